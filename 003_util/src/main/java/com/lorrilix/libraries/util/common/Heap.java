package com.lorrilix.libraries.util.common;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Heap is a tree-based data structure that satisfies the heap property.
 * In a max heap (or a min heap respectively), for any given node C,
 * if P is a parent node of C, then the key (the value) of P is greater than
 * or equal (or less than or equal respectively) to the key of C.
 * This implementation keeps the smallest element at the top.
 */
@SuppressWarnings("javadoc")
public class Heap<T> implements Serializable {
	
	private static final long serialVersionUID = 3226657671309644872L;
	
	/**
	 * Array-backed binary min heap. Slots 0 to size-1 hold elements and the rest stay null. No
	 * slot's parent is greater than the slot itself.
	 */
	private T[] tree;
	private int size;
	
	private Comparator<T> comparator;
	
	/**
	 * Creates a new heap with default capacity of eight values.
	 */
	public Heap() {
		this(8);
	}
	
	/**
	 * Creates a new heap with default capacity of <i>capacity</i> values.
	 * @param capacity default capacity
	 */
	public Heap(int capacity) {
		this(null, capacity);
	}
	
	/**
	 * Creates a new heap with default capacity of eight values
	 * and specified comparator.
	 * @param comparator custom comparator
	 */
	public Heap(Comparator<T> comparator) {
		this(comparator, 8);
	}
	
	/**
	 * Comparator could be null. This means this tree uses functions
	 * of comparable object tree elements.
	 * @param comparator custom comparator
	 * @param capacity default capacity
	 */
	@SuppressWarnings("unchecked")
	public Heap(Comparator<T> comparator, int capacity) {
		this.comparator = comparator;
		// A capacity of zero is allowed; checkCapacity grows it to one on the first add.
		this.tree = (T[]) new Object[capacity];
	}
	
	public boolean isEmpty() {
		if(this.size == 0) {
			return true;
		}
		return false;
	}
	
	public int getSize() {
		return size;
	}
	
	public int getCapacity() {
		return this.tree.length;
	}
	
	/**
	 * Clears all elements of a tree.
	 */
	public void clear() {
		// All slots are nulled, not only the used ones, so removed elements are no longer
		// referenced. The capacity is kept.
		for(int i = 0; i < this.tree.length; i++) {
			this.tree[i] = null;
		}
		this.size = 0;
	}
	
	/**
	 * Compares given object with a tree node stored at given index which is
	 * accessed by internal representation. This simplifies search operations.
	 * @param obj object to be compared with a tree node
	 * @param j index of tree node to compare with
	 * @return see comparators or compare function of comparable objects
	 */
	@SuppressWarnings("unchecked")
	private int compare(T obj, int j) {
		// Without a comparator, elements must implement Comparable, or this cast throws
		// ClassCastException.
		if(this.comparator == null) {
			return ((Comparable<T>) obj).compareTo(this.tree[j]);
		}
		return this.comparator.compare(obj, this.tree[j]);
	}
	
	/**
	 * Compares two tree nodes stored at given indices which are accessed
	 * by internal representation. This simplifies search operations.
	 */
	private int compare(int i, int j) {
		return compare(this.tree[i], j);
	}
	
	/**
	 * Stores an object in tree. It uses set comparator or compare method
	 * of an comparable object by this tree which will be clearly defined in
	 * between.
	 * @param object stored object
	 */
	public void add(T object) {
		// The new element starts at the end and moves up while its parent is greater than or equal
		// to it. An equal element is therefore swapped past its parent.
		checkCapacity();
		int i = this.size;
		int j = 0;
		this.tree[i] = object;
		this.size++;
		
		boolean finish = (i == 0) ? true : false;
		
		// compare with parent until find place for new element
		while(!finish) {
			j = parent(i);
			
			if(compare(j, i) < 0) {
				finish = true;
			} else {
				swap(i, j);
				i = j;
				if(i == 0) {
					finish = true;
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void checkCapacity() {
		if(this.size >= this.tree.length) {
			// Doubles the array. Math.max stops a zero-length array from staying at zero, e.g. 0
			// grows to 1 and 8 grows to 16. The array never shrinks.
			T[] newTree = (T[])new Object[Math.max(1, 2 * this.tree.length)];
			System.arraycopy(this.tree, 0, newTree, 0, this.tree.length);
			this.tree = newTree;
		}
	}
	
	/**
	 * Searches for an object in tree which is logically possible in
	 * subtree of its parents. It returns true when object is in tree
	 * otherwise false.
	 * @param obj object to search
	 * @return return true when object is in tree otherwise false 
	 */
	public boolean contains(T obj) {
		// Finds a match when compare returns 0, not by equals().
		if(isEmpty()) {
			return false;
		} else {
			return search(obj, 0);
		}
	}
		
	/**
	 * Searches recursively for an object in the subtree rooted at given index.
	 * @param obj object to search
	 * @param i index of parent object
	 * @return return true when object is in tree otherwise false
	 */
	private boolean search(T obj, int i) {
		boolean foundRight, foundLeft;
		foundRight = foundLeft = false;
		int rc;
		int lc;
		
		// In a min heap every node below slot i is at least tree[i], so an object smaller than
		// tree[i] cannot be in that subtree.
		int comp = compare(obj, i);

		if(comp < 0) {
			return false;
		} else if(comp == 0) {
			return true;
		}
		
		rc = rightChild(i);
		lc = leftChild(i);
		
		// Both children are searched, even when the right one has already matched.
		if(rc < this.size) {
			foundRight = search(obj, rc);
		}		
		if(lc < this.size) {
			foundLeft = search(obj, lc);
		}
		
		if(!foundRight && !foundLeft) {
			return false;
		}
		
		return true;
	}
		
	/**
	 * Concerning to heap property the root value can be read directly.
	 * @return root value
	 */
	public T top() {
		// Returns null on an empty heap, since unused slots are null.
		return this.tree[0];
	}
	
	/**
	 * Removes root node. The last node takes its place and is moved down
	 * until the heap property holds again. Root gets returned.
	 * @return root value
	 */
	public T removeTop() {
		// Call only on a non-empty heap.
		T root = this.tree[0];
		int i, j;
		
		i = j = 0;
	
		this.size--;
		// The last element replaces the root and its old slot is cleared. It then moves down to
		// restore heap order.
		swap(this.size, 0);
		this.tree[this.size] = null;
		
		boolean finish = (this.size == 0) ? true : false;
		
		while(!finish) {
			// choose smallest child to swap with
			int lc = leftChild(i);
			// On ties the left child is chosen. The right child is taken only when it exists and
			// is strictly smaller.
			int rc = rightChild(i);
			
			// select smallest child
			if(rc < this.size && compare(rc, lc) < 0) {
				j = rc;
			} else { 
				j = lc;
			}
			// if tree is not compressed and element is smaller than
			// saved it will be swapped
			if(j < this.size && compare(j, i) < 0) {
				// Stops when slot i has no child, or its smaller child is not strictly less than
				// it.
				swap(i, j);
				i = j;
			} else { 
				finish = true;
			}
		}
		
		return root;
	}

	/**
	 * Internal sort functions. Returns index of parent.
	 */
	private int parent(int i) {
		// Slots form a complete tree in level order, e.g. slots 1 and 2 have parent 0, and slots 3
		// and 4 have parent 1.
		return ((i + 1) / 2) - 1;
	}
		
	/**
	 * Internal sort functions. Returns index of left child.
	 */
	private int leftChild(int i) {
		return (2 * i) + 1;
	}

	/**
	 * Internal sort functions. Returns index of right child.
	 */
	private int rightChild(int i) {
		return (2 * i) + 2; 
	}
	
	/**
	 * Internal sort functions. Swaps two nodes in tree which are
	 * described by their indices.
	 */
	private void swap(int i, int j) {
		T temp = this.tree[i];
		this.tree[i] = this.tree[j];
		this.tree[j] = temp;
	}
	
}
