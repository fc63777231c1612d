package com.talrizo.core.app.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to the view with this id, or else the id resource named by name() or by the field's
 * name, and/or the view carrying tag(). Read by {@link AnnotationUtil#bindView}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int value() default View.NO_ID;

    /** Same as value(); some screens write {@code @BindView(id = ...)}. */
    int id() default View.NO_ID;

    String name() default "";

    String tag() default "";
}
