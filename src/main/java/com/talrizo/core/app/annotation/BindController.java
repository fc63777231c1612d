package com.talrizo.core.app.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Puts a {@link com.talrizo.core.app.Controller} field over the views with these ids (an entry of
 * View.NO_ID stands for the id resource named by name()). Read by {@link AnnotationUtil#bindController}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindController {
    int[] value() default {};

    String name() default "";
}
