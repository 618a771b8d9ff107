package com.lorrilix.libraries.util.diff;

/**
 * Specifies a more general differentiator for a POJO. A default differentiator can be
 * configured in the POJO containing {@link DiffEntity} annotation.
 * 
 * @param <T> the type of classes the differentiator can handle.
 * 
 * @see DiffEntity
 */
public interface Differentiator<T> {


	/**
	 * Returns the difference tree between the two values of type <T>.
	 * 
	 * @param name the name of the resulting {@link DiffNode}.
	 * @param obj1 the first object to match.
	 * @param index1 of an element in an list. -1 on other object types.
	 * @param obj2 the second object to match.
	 * @param index2 of an element in an list. -1 on other object types.
	 * @return the root difference tree for obj1, obj2. May be an empty tree, what means that the objects are the same.
	 * @throws DiffException
	 */
	DiffNode differentiate(String name, T obj1, int index1, T obj2, int index2) throws DiffException;

	
	/**
	 * Default class, just serves as a place holder for annotation {@link DiffEntity} 
	 */
	public static abstract class DEFAULT implements Differentiator<Object> {
		/**
		 * Abstract with a private constructor, so it is never instantiated; DiffSpec treats this
		 * class as meaning no custom differentiator.
		 */
		private DEFAULT() {
		}
	}
	
	
}
