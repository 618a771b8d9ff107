package com.lorrilix.libraries.util.reflect;

import com.lorrilix.libraries.util.common.Key;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReflectionConstructorUtil {

	/**
	 * Sorts by parameter count, most parameters first; null sorts last.
	 */
	private static class ConstructorComparator implements Comparator<Constructor<?>>, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(final Constructor<?> o1, final Constructor<?> o2) {
			int result = 0;
			if ((o1 != null) && (o2 == null)) {
				result = 10;
			} //
			else if ((o1 == null) && (o2 != null)) {
				result = -10;
			} //
			else if ((o1 != null) && (o2 != null)) {
				int x1 = o1.getParameterTypes().length;
				int x2 = o2.getParameterTypes().length;
				result = Integer.valueOf(x1).compareTo(Integer.valueOf(x2));
			}
			// descending order: more parameters first
			result = (-1) * result;
			return result;
		}

	}

	protected Logger logger = Logger.getLogger(ReflectionConstructorUtil.class.getName());

	/**
	 * Keyed by class plus parameter types, guarded by synchronizing on the map itself. Keys are
	 * created per call and held only here. Entries may therefore be dropped at any garbage
	 * collection.
	 */
	private static final Map<Key, Constructor<?>> resolveConstructors = new WeakHashMap<Key, Constructor<?>>();

	/* ***************************************************************
	 * Methods - constructors
	 ******************************************************************/

	/**
	 * <p>
	 * Creates a new instance of the given class.
	 * </p>
	 * 
	 * 
	 */
	public <T> T newInstance(final Class<T> clazz) {
		T result = null;
		try {
			result = clazz.newInstance();
		} catch (InstantiationException e) {
			throw new ReflectionUtilException(e);
		} catch (IllegalAccessException e) {
			throw new ReflectionUtilException(e);
		}
		return result;
	}

	/**
	 * <p>
	 * Instances a new instance by Constructor.
	 * </p>
	 * 
	 * 
	 */
	public <T> T instanceByConstructor(final Class<T> clazz, final Constructor<?> constructor, final Object... args) {
		try {
			return _instanceByConstructor(clazz, constructor, args);
		} catch (IllegalArgumentException e) {
			throw new ReflectionUtilException(e);
		} catch (InstantiationException e) {
			throw new ReflectionUtilException(e);
		} catch (IllegalAccessException e) {
			throw new ReflectionUtilException(e);
		} catch (InvocationTargetException e) {
			// Unwraps the invocation wrapper so the constructor's own exception becomes the cause.
			throw new ReflectionUtilException(e.getTargetException());
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T _instanceByConstructor(final Class<T> expectedClazz, final Constructor<?> constructor, final Object... args)
			throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		T instance = null;
		Object obj = null;
		// A constructor with parameters and null or empty args is not called. The result is then
		// null, with a warning.
		if (constructor.getParameterTypes().length == 0) {
			obj = constructor.newInstance();
		} //
		else if ((constructor.getParameterTypes().length >= 1) && (args != null && args.length >= 1)) {
			// take those values, that are needed
			Class<?>[] clazzes = constructor.getParameterTypes();
			List<Object> argList = new ArrayList<Object>(clazzes.length);
			// Matches by type, not position. Each parameter type takes the first arg not yet taken
			// that is assignable to or from it, in args order. A null arg throws
			// NullPointerException.
			boolean[] taken = new boolean[args.length];
			collect: for (Class<?> clazz : clazzes) {
				// now find the elements by assiganability
				for (int i = 0; i < args.length; i++) {
					Object arg = args[i];
					if (!taken[i] && (ReflectionUtil.primitiveClassToObjectClass(clazz).isAssignableFrom(arg.getClass()) || arg.getClass().isAssignableFrom(clazz))) {
						taken[i] = true;
						argList.add(arg);
						continue collect;
					}
				}
			}
			// Too few collected args make newInstance throw IllegalArgumentException, wrapped by
			// the caller.
			obj = constructor.newInstance(argList.toArray());
		}
		if (obj == null) {
			logWarning("Could not instantiate: " + expectedClazz.getName());
		} //
		else if (obj.getClass().isAssignableFrom(expectedClazz) || expectedClazz.isAssignableFrom(obj.getClass())) {
			instance = (T) obj;
		}
		return instance;
	}

	/**
	 * <p>
	 * Resolves the given class. This is a clever mechanism; it might possibly
	 * inspect all constructors; with the given parameter types to find *a*
	 * constructor in best effort.
	 * </p>
	 * 
	 * <p>
	 * So, it is necessary to clean up such constructors.
	 * </p>
	 * 
	 */
	public Constructor<?> resolveConstructor(final Class<?> commandClass, final Class<?>... args) {
		// Only exact-signature hits are cached under this key. Fallback results are recomputed on
		// each call, and the result may be null.
		Key key = toKey(commandClass, args);
		Constructor<?> result;
		synchronized (resolveConstructors) {
			result = resolveConstructors.get(key);
		}
		try {
			if (result == null) {
				result = _resolveConstructor(commandClass, key, args);
			}
		} catch (SecurityException e) {
			throw new ReflectionUtilException(e);
		} catch (NoSuchMethodException e) {
			throw new ReflectionUtilException(e);
		}
		return result;
	}

	private Constructor<?> _resolveConstructor(final Class<?> myClass, final Key key, final Class<?>... args)
			throws SecurityException, NoSuchMethodException {
		// lets take the constructor if exists.
		Constructor<?> c = resolveConstructor(myClass, key, args);
		if (c == null && args != null) {
			// find the compatible 'best' constructor - find first compatible with the order.
			// if many are available, take the one with the most parameters.
			Set<Constructor<?>> hitList = iterateArgs(myClass, 0, args);
			List<Constructor<?>> sorted = new ArrayList<Constructor<?>>(hitList);
			Collections.sort(sorted, new ConstructorComparator());
			// First after sorting is the hit with the most parameters.
			c = hitList.isEmpty() ? null : sorted.iterator().next();
		}
		if (c == null) {
			c = __resolveConstructor(myClass, new Class<?>[] { void.class });
		}
		if (c == null) {
			// Last resort: the public no-arg constructor, or null if there is none.
			c = __resolveConstructor(myClass);
		}
		return c;
	}

	private Constructor<?> __resolveConstructor(final Class<?> myClass, final Class<?>... args) {
		Key key = toKey(myClass, args);
		return resolveConstructor(myClass, key, args);
	}

	private Set<Constructor<?>> iterateArgs(final Class<?> myClass, int i, final Class<?>... args) {
		Constructor<?> possibleHit = null;
		// Constructors with equal parameter counts compare equal here, so the set keeps only the
		// first of them.
		Set<Constructor<?>> hitList = new TreeSet<Constructor<?>>(new ConstructorComparator());
		if (i < args.length) {
			List<Class<?>> argsList = new ArrayList<Class<?>>();
			for (int j = i; j < args.length; j++) {
				argsList.add(args[j]);
				possibleHit = __resolveConstructor(myClass, argsList.toArray(new Class<?>[argsList.size()]));
				if (possibleHit != null) {
					hitList.add(possibleHit);
				}
			}
			i++;
			hitList.addAll(iterateArgs(myClass, i, args));
		}
		// The innermost call (i equal to args.length) always starts empty, so this assignability
		// scan always runs there and its hits are merged upward.
		if (hitList.isEmpty()) { // bad luck. last chance: so see if the arg instances in the
									// constructor are compatible:
			hitList.addAll(___resolveConstructor(myClass, args));
		}
		return hitList;
	}

	/**
	 * Accepts a public constructor when each parameter type is assignable from at least one arg.
	 * Args may repeat or go unused, and a no-arg constructor always qualifies.
	 */
	private List<Constructor<?>> ___resolveConstructor(final Class<?> clazz, final Class<?>... args) {
		List<Constructor<?>> hitList = new ArrayList<Constructor<?>>();
		Constructor<?>[] allConstructors = clazz.getConstructors();
		for (Constructor<?> c : allConstructors) {
			Class<?>[] types = c.getParameterTypes();
			boolean foundC = true;
			for (Class<?> type : types) {
				boolean foundArg = false;
				for (Class<?> arg : args) {
					// is the argument assignable to the types arg at this position?
					if (type.isAssignableFrom(arg)) {
						foundArg = true;
					}
				}
				if (!foundArg) {
					foundC = false;
					break;
				}
			}
			if (foundC) {
				// do we have a constructor that ##might## be compatible?
				hitList.add(c);
			}
		}
		return hitList;
	}

	/**
	 * <p>
	 * Keys for which the constructor resolution failed previously.
	 * </p>
	 */
	private static final Set<Key> resolveConstructorsFailed = Collections
			.newSetFromMap(new ConcurrentHashMap</* Key ; class -> array-of-classes */Key, Boolean>());

	private Constructor<?> resolveConstructor(final Class<?> commandClass, final Key key, final Class<?>... args) {
		Constructor<?> result = null;
		try {
			// Negative cache: a key that failed once is not retried until clear(). It is backed by
			// ConcurrentHashMap, so it takes no lock.
			if (!resolveConstructorsFailed.contains(key)) {
				result = commandClass.getConstructor(args);
				synchronized (resolveConstructors) {
					resolveConstructors.put(key, result);
				}
			}
		} catch (NoSuchMethodException e) {
			resolveConstructorsFailed.add(key);
		}
		return result;
	}

	private Key toKey(final Class<?> commandClass, final Class<?>... args) {
		return new Key(commandClass, args);
	}

	/* ***************************************************************
	 * Methods - tools
	 ******************************************************************/

	private void logInfo(final String message, final Object... args) {
		// message is a MessageFormat pattern, so single quotes and braces in it are special even
		// without args.
		logger.info(MessageFormat.format(message, args));
	}

	private void logWarning(final String message, final Object... args) {
		logger.log(Level.WARNING, MessageFormat.format(message, args));
	}

	/* ***************************************************************
	 * Methods - lifecycle
	 * ******************************************************************/

	/**
	 * <p>
	 * Clears the internal thread-safe resolveConstructor {@link Map}.
	 * </p>
	 * 
	 */
	public static synchronized void clear() {
		// Both caches are static and shared by every instance.
		synchronized (resolveConstructors) {
			resolveConstructors.clear();
		}
		resolveConstructorsFailed.clear();
	}

}
