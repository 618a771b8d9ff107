/*
 * Tests BeanReflectionUtil, which resolves bean properties into Result objects. A Result carries
 * the property name, getter, setter, field, annotation, current value and an adder method, and
 * reads and writes the bean through them. Properties are found by name or by an annotation on
 * either the field or the getter. A subclass that inherits its field is resolved as well, and an
 * unknown name fails with ReflectionUtilException.
 */
package com.lorrilix.libraries.util.reflect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lorrilix.libraries.util.reflect.ReflectionUtilTest.Employee;
import com.lorrilix.libraries.util.reflect.ReflectionUtilTest.Mark;
import com.lorrilix.libraries.util.reflect.ReflectionUtilTest.Person;

class BeanReflectionUtilTest {

	@Test
	void u34_propertiesByNameAndAnnotation() throws Exception {
		BeanReflectionUtil util = new BeanReflectionUtil();
		Person person = new Person();
		// The Result writes and reads through the bean, so getFirstName sees the value set here.
		BeanReflectionUtil.Result byName = util.resolveByName(person, "firstName");
		byName.setValue("Ann");
		assertEquals("Ann", person.getFirstName());
		assertEquals("Ann", byName.getValue());

		// one result for the annotated field, one for the annotated getter
		List<BeanReflectionUtil.Result> results = util.resolveByAnnotation(person, Mark.class);
		assertEquals(2, results.size());
		for (BeanReflectionUtil.Result result : results) {
			// Both results describe the same property, whichever member carried the annotation,
			// and read the value set earlier.
			assertEquals("firstName", result.getPropertyName());
			assertEquals("getFirstName", result.getGetMethod().getName());
			assertEquals("setFirstName", result.getSetMethod().getName());
			assertEquals(Person.class.getDeclaredField("firstName"), result.getField());
			assertTrue(result.getAnnotation() instanceof Mark);
			assertEquals("Ann", result.getValue());
		}
		// the annotated getter of a subclass, whose field is declared in the superclass; a result by name has none
		assertTrue(util.resolveByAnnotation(new Employee(), Mark.class).get(1).getAnnotation() instanceof Mark);
		assertNull(byName.getAnnotation());

		// For the items property, getCreateMethod finds the adder method addItem.
		assertEquals("addItem", util.resolveByName(person, "items").getCreateMethod().getName());
		// A name with no matching property throws instead of returning null.
		assertThrows(ReflectionUtilException.class, () -> util.resolveByName(person, "missing"));
	}
}
