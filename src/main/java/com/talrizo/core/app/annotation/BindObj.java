package com.talrizo.core.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fills a field with an object of its declared type (no-argument constructor), created or taken
 * from the objects registered under key() (default: the field type's name). Read by
 * {@link AnnotationUtil#bindObj}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindObj {
    String key() default "";

    Type type() default Type.Shared;

    enum Type {
        /** one instance per key, created once and registered */
        SingleTon,
        /** a new instance for every field */
        MutliInstance,
        /** the registered instance when there is one, else a new unregistered one */
        Shared
    }
}
