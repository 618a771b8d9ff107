package com.lorrilix.libraries.util.doc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MES reference - references an issue in MES and shall be written depending on the organization, e.g. one-number-ticker.
 * It aggregates individual references.
 * At least one reference shall be given, otherwise this annotation is not valid.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(
{
  ElementType.METHOD, // functions that implement requirements
  ElementType.TYPE, // class that implements requirement
  ElementType.PACKAGE // seldom used package to implement the requirement
})
public @interface IMES
{
  // Has no default, so every use must set ref. CLASS retention keeps the annotation in class
  // files, but reflection cannot read it at run time.
  String[] ref();
}
