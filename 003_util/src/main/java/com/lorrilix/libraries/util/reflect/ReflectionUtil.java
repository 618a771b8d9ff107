/*
 * Static helpers that walk a class's superclass chain and its interfaces to find interfaces,
 * annotations, fields and bean-style accessor methods, and that read or write properties through
 * them. Lookups memoise into static maps keyed by Key, and these entries stay until clear()
 * empties them. Reads go through invokeFieldOrGetMethod or callGetMethod, which use
 * resolveGetMethod and resolveMethodByPrefix to find a getter. They then pass it to invoke, which
 * calls the method only after canInvoke accepts it and checks the result with
 * isValueOfCorrectType. Reflective failures come back as ReflectionUtilException, and a result of
 * the wrong type comes back as ClassCastException.
 */
package com.lorrilix.libraries.util.reflect;

import com.lorrilix.libraries.util.common.Key;
import com.lorrilix.libraries.util.predicate.Collector;
import com.lorrilix.libraries.util.predicate.Predicate;
import com.lorrilix.libraries.util.predicate.Selector;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReflectionUtil {
	
	/**
	 * Lazily created by the deprecated INSTANCE() and reset to null by clear().
	 */
	private static ReflectionUtil util = null;
	
	/**
	 * Keys (class, name) for which getDeclaredField hit NoSuchFieldException, so a missing field
	 * is looked up by reflection only once.
	 */
	private static final Set<Key> declaredFieldsFailed = new HashSet<Key>();
	/**
	 * Shared by resolveMethodByPrefix (key prefix, name, class) and resolveMethod (key name,
	 * class). The wrapper lets a cached null result be told apart from an absent entry, which get
	 * also reports as null.
	 */
	private static final Map<Key, MethodWrapper> methodCache = new HashMap<Key, MethodWrapper>();
	private static final Map<Class<?>, Class<?>[]> allInterfacesCache = new HashMap<Class<?>, Class<?>[]>();
	private static final Map<Key, Field> declaredFields = new HashMap<Key, Field>();
	/**
	 * Keyed by (class, annotation class). A cache hit hands the caller a fresh copy of the stored
	 * list.
	 */
	private static final Map<Key, List<Method>> clazzAnnotationMethodCache = new HashMap<Key, List<Method>>();
	private static final Map<Key, List<Field>> clazzAnnotationFieldCache = new HashMap<Key, List<Field>>();
	/**
	 * Keys are primitive type names such as "int", mapped to their wrapper classes, with void
	 * mapped to Void.
	 */
	private static final Map<String, Class<?>> BUILT_IN_MAP = new ConcurrentHashMap<String, Class<?>>();
	static {
		BUILT_IN_MAP.put(void.class.getName(), Void.class);
	    BUILT_IN_MAP.put(int.class.getName(), Integer.class);
	    BUILT_IN_MAP.put(long.class.getName(), Long.class);
	    BUILT_IN_MAP.put(byte.class.getName(), Byte.class);
	    BUILT_IN_MAP.put(boolean.class.getName(), Boolean.class);
	    BUILT_IN_MAP.put(char.class.getName(), Character.class);
	    BUILT_IN_MAP.put(short.class.getName(), Short.class);
	    BUILT_IN_MAP.put(float.class.getName(), Float.class);
	    BUILT_IN_MAP.put(double.class.getName(), Double.class);
	}
	
	private final static String PREFIX_SET = "set";
	private final static String PREFIX_GET = "get";
	private final static String PREFIX_IS = "is";
	
	private static class MethodWrapper {
		
		private final Method method;
		
		MethodWrapper(Method method) {
			this.method = method;
		}
		
		Method getMethod() {
			return method;
		}
		
	}
	
	/**
	 * Cached by resolveMethod when getMethod throws, so the failed lookup is not retried.
	 */
	private static class NullMethodWrapper extends MethodWrapper {

		NullMethodWrapper() {
			super(null);
		}
		
	}
	
	@Deprecated
	public ReflectionUtil() {}
	
	@Deprecated
	public static ReflectionUtil INSTANCE() {
		if(util == null) {
			util = new ReflectionUtil();
		}
		return util;
	}
	
	/**
	 * Empties the six lookup caches and drops the singleton; BUILT_IN_MAP is kept.
	 */
	public static void clear() {
		util = null;
		
		declaredFieldsFailed.clear();
		methodCache.clear();
		allInterfacesCache.clear();
		declaredFields.clear();
		clazzAnnotationMethodCache.clear();
		clazzAnnotationFieldCache.clear();
	}

	/**
	 * For a field declared as Map<String, Integer>, index 1 gives Integer.class, and a
	 * non-parameterized field gives null. An index past the arguments throws
	 * ArrayIndexOutOfBoundsException. An argument that is not a Class, such as a wildcard, fails
	 * the cast.
	 */
	public static Class<?> resolveGenericType(Field field, int index) {
		Class<?> result = null;
		final Type type = field.getGenericType();
		if (type != null && type instanceof ParameterizedType) {
			ParameterizedType paramType = (ParameterizedType) type;
			result = (Class<?>) paramType.getActualTypeArguments()[index];
		}
		return result;
	}
	
	public static Class<?>[] getDeclaredInterfaces(Class<?> clazz) {
		// Merged through a HashSet, so duplicates are dropped and the order is not kept.
		Set<Class<?>> result = new HashSet<Class<?>>(Arrays.asList(getAllInterfaces(clazz)));
		
		if(clazz.getSuperclass() != null && Object.class.isAssignableFrom(clazz.getSuperclass())) {
			Class<?>[] superDeclared = getDeclaredInterfaces(clazz.getSuperclass());
			result.addAll(Arrays.asList(superDeclared));
		}
		
		return result.toArray(new Class<?>[result.size()]);
    }
	
	/**
	 * int.class becomes Integer.class; any non-primitive class is returned unchanged.
	 */
	public static Class<?> primitiveClassToObjectClass(Class<?> primitiveClazz) {
		Class<?> result = primitiveClazz;
		if(primitiveClazz.isPrimitive()) {
			result = primitiveClassForName(primitiveClazz.getName());
		}
		return result;
	}
	
	public static Class<?> primitiveClassForName(String name) {
	    return BUILT_IN_MAP.get(name);
	}
	
	/**
	 * A Class argument is tested as itself, any other object by its runtime class, and null gives
	 * false.
	 */
	public static boolean isPrimitiveClass(Object object) {
		final boolean result;
		if(object instanceof Class) {
			result = isPrimitiveClass((Class<?>) object);
		} else if(object != null) {
			result = isPrimitiveClass(object.getClass());
		} else {
			result = false;
		}
		return result;
	}
	
	public static boolean isPrimitiveClass(Class<?> clazz) {
		boolean result = false;
		if(clazz != null) {
			// Only primitive names are keys, so int.class gives true while Integer.class, named
			// "java.lang.Integer", gives false.
			result = BUILT_IN_MAP.containsKey(clazz.getName());	
		}
		
		return result;
	}
	
	public static boolean isCollection(Class<?> clazz) {
		// True in either direction: for a supertype of Collection such as Object or Iterable, and
		// for a subtype such as ArrayList.
		boolean result = clazz.isAssignableFrom(Collection.class);
		result = result ? result : Collection.class.isAssignableFrom(clazz);
		return result;
	}
	
	/**
	 * Searches the class's own annotation first, then every interface from getAllInterfaces, then
	 * recurses into the superclass. For an interface or for Object the superclass is null, so only
	 * the direct annotation is checked.
	 */
	public static <T extends Annotation> T getTypeAnnotation(final Class<?> clazz, final Class<T> annotationClazz) {
		T result = clazz.getAnnotation(annotationClazz);
	
		if(result == null) {
			if(clazz.getSuperclass() != null) {
	
				Class<?>[] interfaces = getAllInterfaces(clazz);
				for (Class<?> iClazz : interfaces) {
					result = iClazz.getAnnotation(annotationClazz);
					if(result != null) {
						break;
					}
				}
				
				if(result == null) {
					result = getTypeAnnotation(clazz.getSuperclass(), annotationClazz);
				}
				
			}
		}
	
		return result;
	}
	
	/**
	 * Follows the superclass chain only and never looks at interfaces.
	 */
	public static boolean isClassAnnotatedWith(Class<?> clazz, Class<? extends Annotation> annotationClazz) {
		boolean result = false;
		result = clazz.getAnnotation(annotationClazz) != null;
		if(!result) {
			if(clazz.getSuperclass() != null) {
				result = isClassAnnotatedWith(clazz.getSuperclass(), annotationClazz);
			}
		}
		
		return result;
	}
	
	public static boolean isClazzOrAnyInterfaceAnnotatedWith(Class<?> clazz, Class<? extends Annotation> annotationClazz) {
		// Checks the class chain before any interface.
		boolean result = isClassAnnotatedWith(clazz, annotationClazz);
		if(!result) {
			Class<?>[] allInterfaces = getAllInterfaces(clazz);
			for (Class<?> iClazz : allInterfaces) {
				result = iClazz.getAnnotation(annotationClazz) != null;
				if(result) {
					break;
				}
			}
		}
		return result;
	}
	
	public static boolean isAnyInterfaceAnnotatedWith(Class<?> clazz, Class<? extends Annotation> annotationClazz) {
		boolean result = false;
		Class<?>[] allInterfaces = getAllInterfaces(clazz);
		for (Class<?> iClazz : allInterfaces) {
			result = iClazz.getAnnotation(annotationClazz) != null;
			if(result) {
				break;
			}
		}
		return result;
	}
	
	/**
	 * Gathers direct interfaces, appends the superclass's full set, then appends each interface's
	 * own full set. The enhanced for loop reads the array once, so arrays reassigned inside it are
	 * not walked again. The deduplicated result is cached per class.
	 */
	public static Class<?>[] getAllInterfaces(Class<?> clazz) {
		Class<?>[] returnResult = allInterfacesCache.get(clazz);
		if(returnResult == null) {
			Class<?>[] interfaces = clazz.getInterfaces();
			
			if(clazz.getSuperclass() != null) {
				Class<?>[] superInterfaces = getAllInterfaces(clazz.getSuperclass());
				Class<?>[] result = new Class<?>[interfaces.length + superInterfaces.length];
				System.arraycopy(interfaces, 0, result, 0, interfaces.length);
				System.arraycopy(superInterfaces, 0, result, interfaces.length, superInterfaces.length);
	
				interfaces = result;
			}
			
			for (Class<?> iClazz : interfaces) {
				if(iClazz.getInterfaces() != null) {
					Class<?>[] superInterfaces = getAllInterfaces(iClazz);
					Class<?>[] result = new Class<?>[interfaces.length + superInterfaces.length];
					System.arraycopy(interfaces, 0, result, 0, interfaces.length);
					System.arraycopy(superInterfaces, 0, result, interfaces.length, superInterfaces.length);
					interfaces = result;
				}
			}
	
			// Entfernt Duplikate im Array:
	
			final Collection<Class<?>> interfaceSet = new HashSet<Class<?>>(interfaces.length);
			// An interface counts itself in its own result, so expanding an interface of a class
			// also brings in that interface.
			if(clazz.isInterface()) {
				interfaceSet.add(clazz);
			}
	
			for (Class<?> iface : interfaces) {
				if(interfaceSet.contains(iface) == false) {
					interfaceSet.add(iface);
				}
			}
	
			returnResult = interfaceSet.toArray(new Class<?>[interfaceSet.size()]);
			allInterfacesCache.put(clazz, returnResult);
			return returnResult;
		}
		return returnResult;
	}
	
	public static Method resolveIsMethod(String fieldName, Class<?> clazz) {
		return resolveMethodByPrefix(PREFIX_IS, fieldName, clazz);
	}
	
	/**
	 * With a field found in the hierarchy, the "is" prefix is used only for a primitive boolean
	 * field. Because boolean is not assignable to or from Boolean, a Boolean field uses "get",
	 * with no fallback. Without a field it tries "get" followed by the name.
	 */
	public static Method resolveGetMethodAsBeanConvention(String fieldName, Class<?> clazz) {
		Method method = null;
		
		Field field = resolveFieldByClassAndName(fieldName, clazz);
		if(field != null) {
			method = ReflectionUtil.resolveGetMethodBeanConvention(field, clazz);
		} else {
			method = resolveMethodByPrefix(PREFIX_GET, fieldName, clazz);
		}
		
		return method;
	}
	
	/**
	 * @deprecated use {@link ReflectionUtil#resolveGetMethodAsBeanConvention(String, Class)} when following bean conventions
	 */
	@Deprecated
	public static Method resolveGetMethod(String fieldName, Class<?> clazz) {
		// A found field follows resolveGetMethod(Field), and a missing one tries "get". When
		// either path yields nothing, "is" is tried last.
		Method method;
		
		Field field = resolveFieldByClassAndName(fieldName, clazz);
		if(field != null) {
			method = ReflectionUtil.resolveGetMethod(field, clazz);
		} else {
			method = resolveMethodByPrefix(PREFIX_GET, fieldName, clazz);
		}
		
		if(method == null) {
			method = resolveMethodByPrefix(PREFIX_IS, fieldName, clazz);
		}
		
		return method;
	}
	
	/**
	 * A boolean or Boolean field tries "is" and then "get"; any other type tries "get" only.
	 */
	public static Method resolveGetMethod(Field field, Class<?> clazz) {
		Method method;
		String fieldName = field.getName();
		boolean isBoolean = isBoolean(field);
		String prefix = isBoolean ? PREFIX_IS : PREFIX_GET;
		method = resolveMethodByPrefix(prefix, fieldName, clazz);
		if(isBoolean && method == null) {
			method = resolveMethodByPrefix(PREFIX_GET, fieldName, clazz);
		}
		
		return method;
	}
	
	private static boolean isBoolean(Field field) {
		boolean result = false;
		if(field != null) {
			result = isFieldOfExpectedType(field, boolean.class) || isFieldOfExpectedType(field, Boolean.class);
		}
		
		return result;
	}

	protected static Method resolveGetMethodBeanConvention(Field field, Class<?> clazz) {
		String fieldName = field.getName();
		// For example, a boolean field "active" matches a declared method named isActive in any
		// letter case.
		String prefix = isFieldOfExpectedType(field, boolean.class) ? PREFIX_IS : PREFIX_GET;
		return resolveMethodByPrefix(prefix, fieldName, clazz);
	}
	
	/**
	 * Matches on name alone, ignoring the parameters, so with overloads the first hit in
	 * getDeclaredMethods order wins.
	 */
	public static Method resolveSetMethod(String fieldName, Class<?> clazz) {
		return resolveMethodByPrefix(PREFIX_SET, fieldName, clazz);
	}
	
	public static Collection<Method> resolveAllMethodsWithAnnotationByClass(Class<?> clazz, final Class<? extends Annotation> annotationClazz) {
		List<Method> result = new ArrayList<Method>();
		Key key = new Key(clazz, annotationClazz);
		// On a miss, every method from resolveAllMethodsByClass is tested for the annotation on
		// that method's own declaration.
		if(clazzAnnotationMethodCache.containsKey(key)) {
			result.addAll(clazzAnnotationMethodCache.get(key));
		} else {
			final Method[] methods = resolveAllMethodsByClass(clazz);
			Predicate<Method> predicate = new Predicate<Method>() {
				@Override
				public boolean evaluate(Method method) {
					return method.isAnnotationPresent(annotationClazz);
				}
			};
			new Collector<Method>(result).collect(new Selector<Method>(Arrays.asList(methods), predicate));
			clazzAnnotationMethodCache.put(key, result);
		}
		return result;
	}
	
	/**
	 * Covers every declared field of the class and its superclasses, private ones included, and
	 * caches the matches per (class, annotation).
	 */
	public static Collection<Field> resolveAllFieldsByClassWithAnnotation(Class<?> clazz, Class<? extends Annotation> annotationClazz) {
		List<Field> result = new ArrayList<Field>();

		Key key = new Key(clazz, annotationClazz);
		if(!clazzAnnotationFieldCache.containsKey(key)) {
			Field[] fields = resolveAllFieldsByClass(clazz);
			for (Field field : fields) {
				if(field.isAnnotationPresent(annotationClazz)) {
					result.add(field);
				}
			}
			clazzAnnotationFieldCache.put(key, result);
		} else {
			result.addAll(clazzAnnotationFieldCache.get(key));
		}
		
		return result;
	}
	
	/**
	 * Searches declared fields up the superclass chain only, so interface constants are not found.
	 * Returns null when the field is absent or a SecurityException is logged.
	 */
	public static Field resolveFieldByClassAndName(String name, Class<?> clazz) {
		try {
			Field field = getDeclaredField(name, clazz);
			if(field == null) {
				if(clazz.getSuperclass() != null) {
					field = resolveFieldByClassAndName(name, clazz.getSuperclass());
				}
			}
			return field;
		} catch (SecurityException e) {
			Logger.getLogger(ReflectionUtil.class.getName()).log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Caches both outcomes. Once a miss is recorded in declaredFieldsFailed, later calls return
	 * null without reflection.
	 */
	private static Field getDeclaredField(String name, Class<?> clazz) {
		Key key = new Key(clazz, name);
		Field result = declaredFields.get(key);
		try {
			if(result == null && !declaredFieldsFailed.contains(key)) {
				result = clazz.getDeclaredField(name);
				declaredFields.put(key, result);
			}
		} catch (NoSuchFieldException e) {
			declaredFieldsFailed.add(key);
		}
		return result;
	}
	
	/**
	 * Unites the class's declared methods of any access, the public methods of all its interfaces,
	 * and recursively those of the superclass. Method.equals compares the declaring class, so an
	 * override and the method it overrides both stay.
	 */
	public static Method[] resolveAllMethodsByClass(Class<?> clazz) {
		Set<Method> methods = new HashSet<Method>(Arrays.asList(clazz.getDeclaredMethods()));
		
		Class<?>[] interfaces = getAllInterfaces(clazz);
		if(interfaces != null) {
			for (Class<?> iClazz : interfaces) {
				Method[] iMethods = iClazz.getMethods();
				methods.addAll(Arrays.asList(iMethods));
			}
		}
		
		if(clazz.getSuperclass() != null) {
			Method[] iMethods = resolveAllMethodsByClass(clazz.getSuperclass());
			methods.addAll(Arrays.asList(iMethods));
		}
		
		return methods.toArray(new Method[methods.size()]);
	}
	
	/**
	 * Subclass fields come before superclass fields, with no deduplication, so a shadowed name
	 * appears once per declaring class.
	 */
	public static Field[] resolveAllFieldsByClass(Class<?> clazz) {
		Field[] fields = clazz.getDeclaredFields();
		
		if(clazz.getSuperclass() != null) {
			Field[] returnedFields = resolveAllFieldsByClass(clazz.getSuperclass());
			Field[] result = new Field[fields.length + returnedFields.length];
			System.arraycopy(fields, 0, result, 0, fields.length);
			System.arraycopy(returnedFields, 0, result, fields.length, returnedFields.length);
			fields = result;
		}
		
		return fields;
	}
	
	public static boolean isClassMatchObjectClass(Class<?> clazz, Object that) {
		// Exact class only: an instance of a subclass gives false, and a null that throws
		// NullPointerException.
		if(that.getClass() == clazz) {
			return true;
		}
		return false;
	}
	
	public static boolean isGetAndSetAvailableForField(Field field, Class<?> clazz) {
		// The getter follows the Field-based type rules, while the setter is matched by name
		// alone.
		final Method get = resolveGetMethod(field, clazz);
		final Method set = resolveSetMethod(field.getName(), clazz);
		if(get != null && set != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Prueft, ob der Typ des Field gleich dem Typ <code>clazz</code> ist. Der Type kann
	 * auch Interface und super class sein.
	 */
	public static boolean isFieldOfExpectedType(final Field field, final Class<?> clazz) {
		// Primitive and wrapper do not match, so a boolean field checked against Boolean.class
		// gives false.
		if(field.getType().isAssignableFrom(clazz) || clazz.isAssignableFrom(field.getType())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Prueft, ob der return type der Methode <code>method</code> vom Typ <code>clazz</code> oder oberklasse bzw. interface ist.
	 */
	public static boolean isMethodReturnTypeOfExpectedType(final Method method, final Class<?> clazz) {
		if(method.getReturnType().isAssignableFrom(clazz) || clazz.isAssignableFrom(method.getReturnType())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Needs the exact class of that, which it checks with isClassMatchObjectClass. A missing
	 * getter or a null result both yield an empty ArrayList.
	 */
	public static Collection<Object> invokeChildElements(Field field, Class<?> clazz, Object that) {
		Collection<Object> list = null;
		if(isClassMatchObjectClass(clazz, that)) {
			Method method = resolveGetMethod(field.getName(), clazz);
			list = invoke(Collection.class, method, that);
			if(list == null) {
				list = new ArrayList<Object>();
			}
		} else {
			throw new ReflectionUtilException("clazz != object.class : " + clazz.getName() + " != " + that.getClass().getName());
		}
		return list;
	}
	
	/**
	 * Reads the field directly only when its accessible flag is set, which is false by default
	 * even for public fields. It falls back to the getter when the value is null. A non-null value
	 * whose wrapper type does not fit expectedClazz throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T invokeFieldOrGetMethod(Class<T> expectedClazz, Field field, Object that) {
		T value = null;
		Object raw = callField(field, that);
		if(raw == null) {
			raw = callGetMethod(expectedClazz, field, that);
		}
		if(isValueOfCorrectType(raw, expectedClazz)) {
			value = (T) raw;
		} else {
			if(raw != null && expectedClazz.isAssignableFrom(raw.getClass()) == false) {
				throw new ClassCastException("Cannot cast [" + raw.getClass() + "] to [" + expectedClazz + "]");
			}
		}
		return value;
	}

	public static <T> T callGetMethod(Class<T> expectedClazz, Field field, Object that) {
		// The getter is looked up on the runtime class of that, not on the field's declaring
		// class.
		final Method method = ReflectionUtil.resolveGetMethod(field.getName(), that.getClass());
		return ReflectionUtil.invoke(expectedClazz, method, that);
	}
	
	public static Object callField(Field field, Object that) {
		Object value = null;
		try {
			// A field whose accessible flag is unset yields null without being read.
			if(field.isAccessible()) {
				value = field.get(that);
			}
		} catch (IllegalArgumentException e) {
			throw new ReflectionUtilException(e);
		} catch (IllegalAccessException e) {
			throw new ReflectionUtilException(e);
		}
		return value;
	}
	
	/**
	 * Returns null without calling when canInvoke rejects the method. A null result also gives
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T invoke(Class<T> expectedReturnTypeClazz, Method method, Object that, Object... args) {
		T value = null;
		if(canInvoke(expectedReturnTypeClazz, method, args)) {
			Object raw = _invoke(method, that, args);
			if(isValueOfCorrectType(raw, expectedReturnTypeClazz)) {
				value = (T) raw;
			} else {
				if(raw != null && expectedReturnTypeClazz.isAssignableFrom(raw.getClass()) == false) {
					throw new ClassCastException("Cannot cast [" + raw.getClass() + "] to [" + expectedReturnTypeClazz + "]");
				}
			}
		}
		return value;
	}

	/**
	 * An expected Integer.class rejects a method returning int, because Integer is not assignable
	 * from int, while int.class accepts it. With void.class only void methods pass. A null args
	 * array skips the count check.
	 */
	private static <T> boolean canInvoke(Class<T> expectedReturnTypeClazz, Method method, Object... args) {
		boolean result = false;
		result = method != null && expectedReturnTypeClazz.isAssignableFrom(method.getReturnType());
		if(result && args != null) {
			result = args.length == method.getParameterTypes().length;
		}
		return result;
	}
	
	private static boolean isValueOfCorrectType(Object value, Class<?> clazz) {
		boolean result = false;
		
		if(value != null) {
			// Both sides go through primitiveClassToObjectClass, so an Integer value passes for an
			// expected int.class.
			Class<? extends Object> valueClazz = primitiveClassToObjectClass(value.getClass());
			Class<?> expectedClazz = primitiveClassToObjectClass(clazz);
			result = expectedClazz.isAssignableFrom(valueClazz);
		}
		
		return result;
	}
	
	private static Object _invoke(Method method, Object that, Object... args) {
		try {
			return __invoke(method, that, args);
		} catch (IllegalArgumentException e) {
			throw new ReflectionUtilException(e);
		} catch (IllegalAccessException e) {
			throw new ReflectionUtilException(e);
		} catch (InvocationTargetException e) {
			// Wraps the exception thrown by the called method itself rather than the reflective
			// wrapper.
			throw new ReflectionUtilException(e.getTargetException());
		}
	}
	
	private static Object __invoke(Method method, Object that, Object... args) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		return method == null ? null : method.invoke(that, args);
	}
	
	/**
	 * Compares names ignoring case, so "get" plus "name" matches getName or GETNAME, and
	 * parameters are ignored. Only declared methods of the class and then its superclasses are
	 * searched. The result, including null, is cached for each class visited.
	 */
	public static Method resolveMethodByPrefix(String prefix, String fieldName, Class<?> clazz) {
		Key key = new Key(prefix, fieldName, clazz);
		
		Method method = null;
		MethodWrapper methodWrapper = methodCache.get(key);
		if(methodWrapper == null) {
			String nameToFind = prefix + fieldName;
			for (Method candidate : clazz.getDeclaredMethods()) {
				if (candidate.getName().equalsIgnoreCase(nameToFind)) {
					method = candidate;
					break;
				}
			}
			if (method == null && clazz.getSuperclass() != null) {
				method = resolveMethodByPrefix(prefix, fieldName, clazz.getSuperclass());
			}
			methodCache.put(key, new MethodWrapper(method));
			return method;
		} else {
			method = methodWrapper.getMethod();
		}
		
		return method;
	}
	
	public static Method resolveMethod(String methodName, Class<?> clazz) {
		Key key = new Key(methodName, clazz);
		
		Method method = null;
		MethodWrapper methodWrapper = methodCache.get(key);
		if(methodWrapper == null) {
			try {
				// Finds only a public method with no parameters, inherited ones included. Any
				// exception caches null for the key.
				method = clazz.getMethod(methodName);
				methodCache.put(key, new MethodWrapper(method));
			} catch (Exception e) {
				//Cache null:
				methodCache.put(key, new NullMethodWrapper());
			}
		} else {
			method = methodWrapper.getMethod();
		}
		return method;	
	}
	
	public static void setField(Field field, Object object, Object value) {
		try {
			field.set(object, value);
		} catch (IllegalArgumentException e) {
			throw new ReflectionUtilException(e);
		} catch (IllegalAccessException e) {
			throw new ReflectionUtilException(e);
		}
	}
	
	/**
	 * Sets the field directly only when it is found and its accessible flag is set. Otherwise it
	 * calls the setter with void.class as the expected type. When no setter is found, nothing
	 * happens.
	 */
	public static void setPropertyField(String name, Class<?> clazz, Object that, Object arg) {
		Field field = resolveFieldByClassAndName(name, clazz);
		if(field != null && field.isAccessible()) {
			setField(field, that, arg);
		} else {
			Method method = resolveSetMethod(name, clazz);
			if(method != null) {
				invoke(void.class, method, that, arg);
			}
		}
	}
}
