package com.talrizo.core.app.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Makes a method taking one View the click listener of the views with these ids, id resource names
 * or tags. Read by {@link AnnotationUtil#bindClick}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindClick {
    int[] value() default {};

    String[] name() default {};

    String[] tag() default {};
}
