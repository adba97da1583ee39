package org.fusesource.hawtjni.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by a hawtjni parser to generate the correct
 * JNI code to access the class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE}) 
public @interface JniClass
{
    // Read at runtime because retention is RUNTIME.
    String conditional() default "";
    ClassFlag[] flags() default {};
}
