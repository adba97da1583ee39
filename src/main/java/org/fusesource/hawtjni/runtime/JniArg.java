package org.fusesource.hawtjni.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines the JNI signature of a method parameter
 * so the hawtjni tool knows how to re-generate the 
 * correct alternative. 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER}) 
public @interface JniArg
{
    // Defaults to no flags. Runtime retention lets the values be read reflectively.
    ArgFlag[] flags() default {};
    String cast() default "";

}
