package com.lorrilix.libraries.util.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Just a start for now a basic functionality to combine reflection with Beans
 * (Java Beans Spec.)
 * </p>
 * 
 */
public class BeanReflectionUtil {

	/**
	 * One bean property of a specific object: its getter and setter, optional field, optional
	 * create method, and the annotation that selected it.
	 */
	public static class Result implements Comparable<Result> {

		private Class<?> clazz;
		private Field field;
		private Method createMethod;
		private Method getMethod;
		private Method setMethod;
		private String propertyName;
		private Object object;
		private Class<? extends Annotation> annotationClazz;

		Result(String propertyName) {
			this.propertyName = propertyName;
		}

		/**
		 * toResult never returns a Result without both a setter and a getter.
		 */
		public void setValue(Object value) {
			ReflectionUtil.invoke(setMethod.getReturnType(), setMethod, object, value);
		}

		public Object getValue() {
			Class<?> returnType = getMethod.getReturnType();
			return ReflectionUtil.invoke(returnType, getMethod, object);
		}

		public Class<?> getClazz() {
			return clazz;
		}

		protected void setClazz(Class<?> clazz) {
			this.clazz = clazz;
		}

		public Field getField() {
			return field;
		}

		protected void setField(Field field) {
			this.field = field;
		}

		public Method getGetMethod() {
			return getMethod;
		}

		protected void setGetMethod(Method getMethod) {
			this.getMethod = getMethod;
		}

		public Method getSetMethod() {
			return setMethod;
		}

		protected void setSetMethod(Method setMethod) {
			this.setMethod = setMethod;
		}

		public String getPropertyName() {
			return propertyName;
		}

		protected void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}

		public Object getObject() {
			return object;
		}

		/**
		 * Looks on the field, then the getter, then the setter, as field is null for annotated methods
		 * with no declared field of the derived name. Null for results from resolveByName, which have
		 * no annotation class.
		 */
		public Annotation getAnnotation() {
			if (annotationClazz == null) {
				return null;
			}
			Annotation result = field != null ? field.getAnnotation(annotationClazz) : null;
			if (result == null) {
				result = getMethod.getAnnotation(annotationClazz);
			}
			return result != null ? result : setMethod.getAnnotation(annotationClazz);
		}

		protected void setObject(Object object) {
			this.object = object;
		}

		public Class<? extends Annotation> getAnnotationClazz() {
			return annotationClazz;
		}

		protected void setAnnotationClazz(Class<? extends Annotation> annotationClazz) {
			this.annotationClazz = annotationClazz;
		}

		public Method getCreateMethod() {
			return createMethod;
		}

		protected void setCreateMethod(Method createMethod) {
			this.createMethod = createMethod;
		}

		/**
		 * Identity is annotation class plus property name. Object, field and accessors are
		 * ignored, so results for different objects can be equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((annotationClazz == null) ? 0 : annotationClazz.hashCode());
			result = prime * result + ((propertyName == null) ? 0 : propertyName.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object that) {
			if (this == that) {
				return true;
			}
			if (that == null) {
				return false;
			}
			if (getClass() != that.getClass()) {
				return false;
			}
			final Result other = (Result) that;
			if (annotationClazz == null) {
				if (other.annotationClazz != null) {
					return false;
				}
			} else if (!annotationClazz.equals(other.annotationClazz)) {
				return false;
			}
			if (propertyName == null) {
				if (other.propertyName != null) {
					return false;
				}
			} else if (!propertyName.equals(other.propertyName)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return new StringBuilder("Result [propertyName=").append(propertyName).append(", object=").append(object)
					.append("]").toString();
		}

		/**
		 * Orders by property name, then by the string form of the current values, calling both
		 * getters. A non-null value sorts after null. The annotation class plays no part here,
		 * while equals ignores values, so compareTo and equals can disagree.
		 */
		@Override
		public int compareTo(Result that) {
			final int BEFORE = -1;
			final int EQUAL = 0;
			final int AFTER = 1;

			if (this == that) {
				return EQUAL;
			}

			int RESULT = this.getPropertyName().compareTo(that.getPropertyName());
			if (RESULT != EQUAL) {
				return RESULT;
			}

			// so far the properties are the same. Now try to compare the values.
			final Object valueThis = this.getValue();
			final Object valueThat = that.getValue();

			if (valueThis != null && valueThat != null) {
				// String comparison, so a value of 10 sorts before 9.
				RESULT = valueThis.toString().compareTo(valueThat.toString());

			} else if (valueThis != null && valueThat == null) {
				RESULT = AFTER;
			} else if (valueThis == null && valueThat != null) {
				RESULT = BEFORE;
			}

			if (RESULT != EQUAL) {
				return RESULT;
			}
			return EQUAL;
		}

	}

	/**
	 * @deprecated Use default constructor instead.
	 */
	@Deprecated
	public BeanReflectionUtil(final ReflectionUtil util) {
		super();
	}

	/**
	 * <p>
	 * Default constructor.
	 * </p>
	 */
	public BeanReflectionUtil() {
		super();
	}

	/**
	 * Resolves the properties of the given object whose fields or methods carry
	 * the given annotation.
	 */
	public List<Result> resolveByAnnotation(Object obj, Class<? extends Annotation> annotationClazz) {
		// Field results come before method results. A property annotated on both field and getter
		// appears twice. Any matched property without both accessors makes the whole call throw
		// ReflectionUtilException.
		List<Result> results = new ArrayList<Result>();
		Result result;
		// A null obj throws NullPointerException here.
		Class<?> clazz = obj.getClass();
		// take the fields
		{
			// get the field with the Annotation to find the property name
			Collection<Field> fieldsWithAnnotation = ReflectionUtil.resolveAllFieldsByClassWithAnnotation(clazz,
					annotationClazz);
			for (Field field : fieldsWithAnnotation) {
				result = toResult(obj, field);
				result.setAnnotationClazz(annotationClazz);
				results.add(result);
			}
		}
		// take the methods
		{
			Collection<Method> methodsWithAnnotation = ReflectionUtil.resolveAllMethodsWithAnnotationByClass(clazz,
					annotationClazz);
			for (Method method : methodsWithAnnotation) {
				result = toResult(obj, method);
				result.setAnnotationClazz(annotationClazz);
				results.add(result);
			}
		}
		return results;
	}

	/**
	 * Never returns null; a missing getter or setter throws ReflectionUtilException.
	 */
	public Result resolveByName(Object obj, String propertyName) {
		return toResult(obj, propertyName);
	}

	private Result toResult(Object obj, Method method) {
		// Removes a leading "set", "get" or "is" and lowercases the first character: getFirstName
		// gives firstName. The field lookup below uses this name.
		String propertyName = method.getName().replaceFirst("^(set|get|is)", "");
		propertyName = propertyName.substring(0, 1).toLowerCase() + propertyName.substring(1);
		Result result = toResult(obj, propertyName);
		// now, on best's effort take the field
		Field field = resolveFieldByName(obj.getClass(), propertyName);
		result.setField(field);
		return result;
	}

	private Result toResult(Object obj, Field field) {
		String propertyName = field.getName();
		Result result = toResult(obj, propertyName);
		result.setField(field);
		return result;
	}

	private Result toResult(Object obj, String propertyName) {
		Class<?> clazz = obj.getClass();
		Result result = new Result(propertyName);
		// Both accessors are required. The setter is checked first, so a property missing both
		// reports the setter.
		Method setMethod = ReflectionUtil.resolveSetMethod(propertyName, clazz);
		Method getMethod = ReflectionUtil.resolveGetMethod(propertyName, clazz);
		if (setMethod == null) {
			throw new ReflectionUtilException(new StringBuilder("No setMethod for [").append(propertyName)
					.append("] found.").toString());
		}
		if (getMethod == null) {
			throw new ReflectionUtilException(new StringBuilder("No getMethod for [").append(propertyName)
					.append("] found.").toString());
		}
		result.setClazz(clazz);
		result.setSetMethod(setMethod);
		result.setGetMethod(getMethod);
		result.setObject(obj);
		// Only collection-typed properties get a create method; for all others it stays null.
		if (ReflectionUtil.isCollection(getMethod.getReturnType())) {
			handleCreateMethod(result, clazz, propertyName);
		} // else not collection
		return result;
	}

	/**
	 * Lookup order is create+name, create+name minus last character, add+name, then add+name minus
	 * last character. The first hit wins, or null. For "items": createItems, createItem, addItems,
	 * addItem.
	 */
	private void handleCreateMethod(Result result, Class<?> clazz, String propertyName) {
		// retrieve the createMethod, if there is one
		Method createMethod = ReflectionUtil.resolveMethodByPrefix("create", propertyName, clazz);
		// before: maybe propertyname is plural and the prefix is
		// singular? => For now - we only take it for granted - if the
		// createMethod is singular propertyName != singular ;)
		if (createMethod == null) {
			// give it a try, and take out the last chararcter
			String simplePropertyName = propertyName.substring(0, propertyName.length() - 1 /* get rid of the 's' */);
			createMethod = ReflectionUtil.resolveMethodByPrefix("create", simplePropertyName, clazz);
			if (createMethod == null) {
				// new method. Sometimes "create" is seen as this is a
				// db driven interpretation.
				// "add" seems more business friendly
				createMethod = ReflectionUtil.resolveMethodByPrefix("add", propertyName, clazz);
			}
			if (createMethod == null) { // and old one again. In case we
										// tried both "create" and "add"
				createMethod = ReflectionUtil.resolveMethodByPrefix("add", simplePropertyName, clazz);
			}
		}
		result.setCreateMethod(createMethod);
	}

	/**
	 * Returns null when no such field is declared; a SecurityException is rethrown wrapped.
	 */
	private Field resolveFieldByName(Class<?> clazz, String name) {
		Field result = null;
		try {
			result = clazz.getDeclaredField(name);
		} catch (SecurityException e) {
			throw new ReflectionUtilException(e);
		} catch (NoSuchFieldException e) {
			// DONT CARE
		}
		return result;
	}

}
