package com.lorrilix.libraries.util.doc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Requirement reference for documentation of implemented requirements.
 * Markup of this annotation applies commonly to functions, types(class, interface, ...) and packages.
 * The value refers to one or more requirement IDs. The use of this annotation is encouraged.
 * All requirement IDs shall be written as single strings in an array, e.g. {"my.requirement-1", "my.requirement-2"}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.PACKAGE})
public @interface Requirement
{
  @Deprecated
  String[] ref() default "";

  // Both members default to a one-element array, so a bare Requirement compiles, and reflection
  // then returns one empty string per member rather than an empty array.
  String[] href() default "";
}
