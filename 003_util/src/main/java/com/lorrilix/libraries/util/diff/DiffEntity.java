package com.lorrilix.libraries.util.diff;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotation allows to mark classes which can be handled by the {@link Differ}.
 * 
 * A simple DiffEntity looks like:
 * 
 * <pre>
 * &#64;DiffEntity(properties = { "name", "value", "unit" })
 * public class POJO {
 * 	...
 * }
 * </pre>
 * 
 * If your POJOS does not expose the properties as Javabeans you have to create the getters. Of course
 * the hashCode and equals methods have to be implemented for a complete POJO.
 * 
 *  In some situations (like text properties) it may be not suitable to represent
 *  the properties. In this case you can provide a specialized differentiator:
 *  <pre>
 * &#64;DiffEntity(differentiator = SimpleDifferentiator.class)
 * public static class SimpleClass {
 * 	
 * 	&#64;Override
 * 	public String toString() {
 * 		return "SimpleClass";
 * 	}
 * }
 *  </pre>
 * 
 * @see Differentiator
 */
@Target(ElementType.TYPE)
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface DiffEntity {

	/**
	 * Specifies the property names of the bean the differentiator has to compare.
	 * 
	 * @return the property list.
	 */
	String[] properties() default { "" };

	/**
	 * Specifies an alternative differentiator.
	 * 
	 * @return the differentiator class.
	 */
	Class<? extends Differentiator<?>> differentiator() default Differentiator.DEFAULT.class;
}
