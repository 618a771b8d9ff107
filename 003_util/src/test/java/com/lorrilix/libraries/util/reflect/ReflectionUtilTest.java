/*
 * Checks the static helpers of ReflectionUtil against a small bean hierarchy in which Employee
 * declares nothing and inherits everything from Person. Every field, accessor and annotation
 * lookup on Employee must therefore walk up to Person or to Person's interface Named. The test
 * covers boxing of primitive types, getter and setter lookup, annotation searches, reading generic
 * type arguments, and calling methods that return the wrong type or throw.
 */
package com.lorrilix.libraries.util.reflect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ReflectionUtilTest {

	/**
	 * Runtime retention is needed, or the reflective annotation checks below could not see Mark.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@interface Mark {
	}

	/**
	 * Mark sits on an interface, so Employee carries it only through Person's interfaces and never
	 * on itself.
	 */
	@Mark
	interface Named {
	}

	public static class Person implements Named {
		@Mark
		private String firstName;
		private boolean active;
		private List<String> items = new ArrayList<>();

		@Mark
		public String getFirstName() { return firstName; }
		public void setFirstName(String firstName) { this.firstName = firstName; }
		public boolean isActive() { return active; }
		public void setActive(boolean active) { this.active = active; }
		public List<String> getItems() { return items; }
		public void setItems(List<String> items) { this.items = items; }
		public void addItem(String item) { items.add(item); }
		public String fail() { throw new IllegalStateException("boom"); }
	}

	public static class Employee extends Person {
	}

	@Test
	@SuppressWarnings("deprecation")
	void u33_typesAccessorsFieldsAnnotationsGenericsInvoke() throws Exception {
		assertEquals(Integer.class, ReflectionUtil.primitiveClassToObjectClass(int.class));
		assertEquals(String.class, ReflectionUtil.primitiveClassToObjectClass(String.class));
		assertTrue(ReflectionUtil.isPrimitiveClass(int.class));
		// This overload takes an object, and a boxed Integer does not count as primitive.
		assertFalse(ReflectionUtil.isPrimitiveClass(Integer.valueOf(1)));
		assertTrue(ReflectionUtil.isCollection(ArrayList.class));
		assertFalse(ReflectionUtil.isCollection(String.class));

		// The field is found even though Employee declares no fields, because the search reaches
		// the superclass that declares it.
		Field active = ReflectionUtil.resolveFieldByClassAndName("active", Employee.class);
		assertEquals(Person.class, active.getDeclaringClass());
		// For a boolean field the getter found is isActive, not getActive.
		assertEquals("isActive", ReflectionUtil.resolveGetMethod(active, Employee.class).getName());
		assertEquals("getFirstName", ReflectionUtil.resolveGetMethod("firstName", Employee.class).getName());
		assertEquals("setItems", ReflectionUtil.resolveSetMethod("items", Employee.class).getName());
		assertTrue(ReflectionUtil.isGetAndSetAvailableForField(active, Employee.class));

		assertEquals(List.of("firstName"), ReflectionUtil.resolveAllFieldsByClassWithAnnotation(Employee.class, Mark.class)
				.stream().map(Field::getName).collect(Collectors.toList()));
		assertEquals(List.of("getFirstName"), ReflectionUtil.resolveAllMethodsWithAnnotationByClass(Employee.class, Mark.class)
				.stream().map(Method::getName).collect(Collectors.toList()));
		// The class itself carries no Mark, so this check fails, while the two lookups below also
		// search the interfaces of superclasses and find Named's annotation.
		assertFalse(ReflectionUtil.isClassAnnotatedWith(Employee.class, Mark.class));
		assertNotNull(ReflectionUtil.getTypeAnnotation(Employee.class, Mark.class));
		assertTrue(ReflectionUtil.isClazzOrAnyInterfaceAnnotatedWith(Employee.class, Mark.class));
		assertTrue(Arrays.asList(ReflectionUtil.getAllInterfaces(Employee.class)).contains(Named.class));

		// Index 0 of List<String> gives String; a String field has no type arguments, so the next
		// line gets null.
		assertEquals(String.class, ReflectionUtil.resolveGenericType(Person.class.getDeclaredField("items"), 0));
		assertNull(ReflectionUtil.resolveGenericType(Person.class.getDeclaredField("firstName"), 0));

		Employee employee = new Employee();
		ReflectionUtil.setPropertyField("firstName", Employee.class, employee, "Ann");
		assertEquals("Ann", employee.getFirstName());
		// the field is not accessible, so the value comes through the getter
		assertEquals("Ann", ReflectionUtil.invokeFieldOrGetMethod(String.class,
				Person.class.getDeclaredField("firstName"), employee));
		employee.getItems().add("x");
		assertEquals(List.of("x"), ReflectionUtil.invokeChildElements(Person.class.getDeclaredField("items"), Employee.class, employee));
		Method isActive = Person.class.getMethod("isActive");
		// With boolean.class as the expected type, the primitive result comes back boxed as
		// Boolean.FALSE.
		assertEquals(Boolean.FALSE, ReflectionUtil.invoke(boolean.class, isActive, employee));
		// a return type that does not fit the expected type is not called
		assertNull(ReflectionUtil.invoke(String.class, isActive, employee));
		ReflectionUtilException e = assertThrows(ReflectionUtilException.class,
				() -> ReflectionUtil.invoke(String.class, Person.class.getMethod("fail"), employee));
		// The IllegalStateException thrown inside fail becomes the cause of the
		// ReflectionUtilException.
		assertEquals("boom", e.getCause().getMessage());
	}
}
