package com.lorrilix.libraries.util.doc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Refers to one or more issues (bugs, MES), optionally one refers to an IHR/web link.
 * The one refers to the anomalyIDs of MES.
 * They shall be written as single numbers in an array, e.g. int[].
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.PACKAGE})
public @interface Issue
{
  // annotations are suggested to aggregate, use the href!
  @Deprecated
  int[] ref() default 0;

  // Kept at run time so reflection can read it. The default is a one-element array, not an empty
  // one.
  String[] href() default "";
}
