package com.talrizo.core.app.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout of a screen, as {@link BindLayout#value()} (older name, read by
 * {@link AnnotationUtil#inflateRootView} where no BindLayout is found).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    int value() default View.NO_ID;
}
