package com.lorrilix.libraries.util.diff;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * The utility for difference detection between all POJOs which have a {@link DiffEntity} annotation.
 * Additional types can be handled by a custom {@link Differentiator}.
 * 
 * A POJO may have more than two differences.
 * Differentiation of lists requires unique elements, match situation can be changed by configuring
 * a specific {@link ListElementMatcher}. Every value is represented  by a DiffNode. The method
 * {@link #diff(Object, Object)} returns the tree structure.
 * 
 * @see DiffEntity
 * @see ListElementMatcher
 * @see Differentiator
 */
public final class Differ {

    
	private final HashMap<Class<?>, DiffSpec> diffSpecs = new HashMap<Class<?>, DiffSpec>();
	
	private final ListElementMatcher listElementMatcher;
    
    public Differ() {
    	this(new ListElementMatcher() {
			@Override
			public boolean matches(Object value1, int index1, Object value2, int index2) {
				// Elements match only at equal positions, so lists are compared position by
				// position.
				return index1 == index2;
			}
		});
    }

	public Differ(ListElementMatcher listElementMatcher) {
		this.listElementMatcher = listElementMatcher;
    }

	/**
	 * @see #diff(String, Object, Object)
	 */
    public DiffNode diff(Object obj1, Object obj2) throws DiffException {
    	return diff(null, obj1, obj2);
    }

    /**
     * Detects the differences of two objects following the instructions of a {@link DiffEntity} annotation.
     * 
     * @param name the name of the root node. If <code>null</code> then simple class name or the property name.
     * @param obj1 the first object to compare.
     * @param obj2 the second object to compare.
     * @return the difference tree.
     * @throws DiffException
     */
    public DiffNode diff(String name, Object obj1, Object obj2) throws DiffException {
        DiffNode result = null;
        try {
        	result = diff(name, obj1, -1, obj2, -1);
        } catch (DiffException ex) {
            throw ex;
        } 
        return result;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private DiffNode diff(String name, Object obj1, int index1, Object obj2, int index2) throws DiffException {
    	
        // Exact classes must be equal; a subclass instance against its superclass instance throws.
        Class<?> commonType = getCommonType(obj1, obj2);
        
        DiffSpec spec = getDiffSpec(commonType);
        
        // An explicit name wins; otherwise the entity name, or null for types without a spec.
        name = name != null || spec == null ? name : spec.entityName;
        
        DiffNode node;
		// A differentiator or property walk is used only when both sides are present; with one
		// side null the node becomes a leaf compared by equals.
		if (spec != null && obj1 != null && obj2 != null) {
        	if (spec.differentiator != null) {
        		node = spec.differentiator.differentiate(name, obj1, index1, obj2, index2);
        	} else {
        		// The node itself is never marked here; its differences live only in its children.
        		node = new DiffNode(new ValuePair(obj1, index1, obj2, index2));
        		node.setName(name);
        		for (DiffSpec.Property property : spec.properties) {
            		Class<?> type = property.getType();
            		Object subobj1 = property.getValue(obj1);
            		Object subobj2 = property.getValue(obj2);
            		
        			if (subobj1 != null && subobj2 != null && type.isArray()) {
        				diffList(node, property, asList(subobj1), asList(subobj2));
        				
        			} else if (List.class.isAssignableFrom(type)) {
        				// A null list counts as empty, so null against an empty list reports
        				// nothing.
        				if (subobj1 == null) {
        					subobj1 = Collections.EMPTY_LIST;
        				}
        				if (subobj2 == null) {
        					subobj2 = Collections.EMPTY_LIST;
        				}
        				diffList(node, property, (List)subobj1, (List)subobj2);
        			} else {
	            		DiffNode child = diff(property.getName(), subobj1, -1, subobj2, -1);
	            		// Property children without differences are dropped to keep the tree
	            		// small.
	            		if (child != null && child.hasDifferences()) {
	            			node.addChild(child);
	            		}
        			}
            	}
        	}
        } else {
        	node = new DiffNode(new ValuePair(obj1, index1, obj2, index2));
        	node.setName(name);
        	// Both directions are checked, so one null side is a difference; two nulls are not.
        	if ((obj1 != null && !obj1.equals(obj2)) || (obj2 != null && !obj2.equals(obj1))) {
        		node.setDifference(true);
        	}
        }
        return node;
    }

    private Class<?> getCommonType(Object obj1, Object obj2) throws DiffException {
    	
    	Class<?> type = null;
    	
    	if (obj1 != null && obj2 != null) {
    		type = obj1.getClass();
            if (!type.equals(obj2.getClass())) {
                throw new DiffException("matching elements must be of the same type");
            }
    	} else if (obj1 != null && obj2 == null) {
    		type = obj1.getClass();
    	} else if (obj1 == null && obj2 != null) {
    		type = obj2.getClass();
    		
    	}
    	return type;
	}

	private DiffSpec getDiffSpec(Class<?> type) throws DiffException {
		
		DiffSpec spec = null;
		
		if (type != null && type.isAnnotationPresent(DiffEntity.class)) {
	    	
			spec = diffSpecs.get(type);
	        if (spec == null) {
	        	try {
	        		spec = DiffSpec.create(type);
	        	} catch (Exception e) {
	        		throw new DiffException(e);
	        	}
	            // Specs are built once per class and reused for later comparisons.
	            diffSpecs.put(type, spec);
	        }
		}
		return spec;
	}

	/**
	 * Also takes arrays of primitives, which cannot be cast to Object[]; their elements are boxed.
	 */
	private static List<Object> asList(Object array) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < Array.getLength(array); i++) {
			list.add(Array.get(array, i));
		}
		return list;
	}

	private void diffList(DiffNode node, DiffSpec.Property property, List<Object> list1, List<Object> list2) throws DiffException {
		
		// work on copies of the given lists
        ArrayList<Object> myList1 = new ArrayList<Object>(list1);
        ArrayList<Object> myList2 = new ArrayList<Object>(list2);
        
		TreeSet<Integer> matchedList2Indices = new TreeSet<Integer>();
		for (int index1 = 0; index1 < myList1.size(); index1++) {
			Object element1 = myList1.get(index1);
			int index2 = matchingListElement(element1, index1, myList2);
			if (index2 < 0) {
                // An unmatched element of list 1 is added without checking for differences; its
                // other side is null with index -1.
                node.addChild(diff(property.getName(), element1, index1, null, -1));
			} else {
				matchedList2Indices.add(index2);
				Object element2 = myList2.get(index2);
                DiffNode child = diff(property.getName(), element1, index1, element2, index2);
                if (child != null && child.hasDifferences()) {
                	node.addChild(child);
                }
			}
		}
		// elements of list 2 without a match
		for (int index2 = 0; index2 < myList2.size(); index2++) {
			// Elements of list 2 that no element of list 1 matched are reported with value 1 null.
			if (!matchedList2Indices.contains(index2)) {
                DiffNode child = diff(property.getName(), null, -1, myList2.get(index2), index2);
                if (child != null && child.hasDifferences()) {
                	node.addChild(child);
                }
			}
		}
	}

    /**
     * Finds matching element in list2.
     * 
     * @param value1 the element from list 1.
     * @param index1 the index of the element in list 1.
     * @param list2 list 2 to match element.
     * @return the index or -1 if no matching element was found.
     */
	public int matchingListElement(Object value1, int index1, ArrayList<Object> list2) {
    	int result = -1;
    	
    	// start at the same index, then wrap around
    	int len2 = list2.size();
    	// Already matched indices are not skipped, so one element of list 2 can match several of
    	// list 1. An empty list 2 gives -1.
    	for (int i = 0; i < len2; i++) {
    		// Example: index1 = 3, len2 = 5 checks 3, 4, 0, 1, 2.
    		int index2 = (index1 + i) % len2;
			Object value2 = list2.get(index2);
    		if (listElementMatcher.matches(value1, index1, value2, index2)) {
    			result = index2;
    			break;
    		}
    	}
		return result;
	}

}
