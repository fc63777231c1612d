package com.talrizo.core.app.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout a screen, fragment or controller inflates as its root view: by id or by the layout
 * resource name. Searched up the class chain by {@link AnnotationUtil#inflateRootView}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindLayout {
    int value() default View.NO_ID;

    /** Same as value(); some screens write {@code @BindLayout(id = ...)}. */
    int id() default View.NO_ID;

    String name() default "";
}
