package com.lorrilix.libraries.util.diff;

import com.lorrilix.libraries.util.common.Named;
import com.lorrilix.libraries.util.property.Property;
import com.lorrilix.libraries.util.property.PropertyUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The DiffNode represents a difference in {@link #getName()} property. If the property is not null
 * and represents a basic type then the DiffNode represents the content of a {@link ValuePair}. If the type
 * has a DiffEntity annotation, so if the DiffNode is a complex object, then new DiffNodes will be added
 * to the parent tree. The tree structure becomes more detailed during the level of the differences. If no
 * difference exists the node is called equals and has no differences.
 */
public class DiffNode implements Named, Iterable<DiffNode> {

	private final ValuePair valuePair;

	private String name;

	private boolean difference;

	private final ArrayList<DiffNode> children = new ArrayList<DiffNode>();

	private DiffNode parent;
	
	private static final String INDENT = "    ";
	

	/**
	 * Constructs a DiffNode with the given parent and property name containing the two
	 * different objects.
	 * 
	 * @param parent the parent in the difference tree.
	 * @param nodeName the property name.
	 * @param object1 the first object to compare.
	 * @param object2 the second object to compare.
	 * @param difference indicates whether the two objects have differences between them.
	 */
	public DiffNode(DiffNode parent, String nodeName, Object object1, Object object2, boolean difference) {
		// -1 marks both values as not taken from a list.
		this(parent, nodeName, object1, -1, object2, -1, difference);
	}

	/**
	 * Constructs a DiffNode with the given parent and property name containing the two
	 * different objects.
	 * 
	 * @param parent the parent in the difference tree.
	 * @param nodeName the property name.
	 * @param object1 the first object to compare.
	 * @param index1 index into list if value 1 is a list (or -1).
	 * @param object2 the second object to compare.
	 * @param index2 index into list if value 2 is a list (or -1).
	 * @param difference indicates whether the two objects have differences between them.
	 */
	public DiffNode(DiffNode parent, String nodeName, Object object1, int index1, Object object2, int index2, boolean difference) {
		this(nodeName, object1, index1, object2, index2, difference);
		// Registers this node in the parent's children and sets its parent link; parent must not
		// be null.
		parent.addChild(this);
	}

	/**
	 * Constructs a DiffNode containing two different objects. 
	 * 
	 * @param nodeName the property name.
	 * @param object1 the first object to compare.
	 * @param index1 index into list if value 1 is a list (or -1).
	 * @param object2 the second object to compare.
	 * @param index2 index into list if value 2 is a list (or -1).
	 * @param difference indicates whether the two objects have differences between them.
	 */
	public DiffNode(String nodeName, Object object1, int index1, Object object2, int index2, boolean difference) {
		this(new ValuePair(object1, index1, object2, index2));
		setName(nodeName);
		setDifference(difference);
	}

	/**
	 * Leaves name null and difference false; callers set them afterwards.
	 */
	DiffNode(ValuePair valuePair) {
		this.valuePair = valuePair;
	}

	@Override
	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the parent node.
	 * 
	 * @return the parent node or <code>null</code> if this node is the root-node.
	 */
	public DiffNode getParent() {
		return parent;
	}

	public boolean isDifference() {
		return difference;
	}

	void setDifference(boolean difference) {
		this.difference = difference;
	}

	/**
	 * Returns <code>true</code> if the sub-tree of this contains differences.
	 *   
	 * @return <code>true</code> if a subtree of this contains differences.
	 */
	public boolean hasDifferences() {
		// A node counts when it or any descendant is marked; the search stops at the first marked
		// node.
		boolean result = isDifference();
		if (!result) {
			for (DiffNode child : children) {
				if (child.hasDifferences()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	void addChild(DiffNode child) {
		children.add(child);
		child.parent = this;
	}

	/**
	 * Returns the child node for the given Property if one exists.
	 * 
	 * @param property the property.
	 * @return the child node if exists. <code>null</code> else.
	 * 
	 * @see PropertyUtil#getPropertyPath(String)
	 */
	public DiffNode getChildNodeForProperty(Property property) {
		DiffNode current = this;
		// Each path part selects, among the children with its name, the first one whose value pair
		// holds the part's list index (index1, or index2 when the element is only in list 2).
		for (Property part : PropertyUtil.getPropertyPath(property.getName())) {
			
			List<DiffNode> matchingChildren = new ArrayList<DiffNode>();
			for (DiffNode child : current.children) {
				int listIndex = child.valuePair.getIndex1() >= 0 ? child.valuePair.getIndex1() : child.valuePair.getIndex2();
				if (part.getName().equals(child.getName()) && (!part.hasIndex() || part.getIndex() == listIndex)) {
					matchingChildren.add(child);
				}
			}
			// A part without an index takes the first child of that name. An empty path returns
			// this node.
			// No such child means no node exists for the property.
			if (matchingChildren.isEmpty()) {
				return null;
			}
			current = matchingChildren.get(0);
		}
		return current;
	}

	/**
	 * Returns the value containing the differences.
	 * 
	 * @return the value pair containing obj1 and obj2 and index info.
	 */
	public ValuePair getValuePair() {
		return valuePair;
	}

	public boolean hasChildren() {
		return getChildCount() > 0;
	}

	public int getChildCount() {
		return children.size();
	}

	public DiffNode[] getChildArray() {
		return children.toArray(new DiffNode[children.size()]);
	}

	@Override
	public Iterator<DiffNode> iterator() {
		return children.iterator();
	}

	@Override
	public String toString() {
		return name + (difference ? ": " + valuePair.toString() : "");
	}
	
	/**
	 * Returns a path to this node containing the index (as saved in the left value
	 * object) of each node if the node has any children.
	 * 
	 * @return path up to this node.
	 */
	public String getPathWithLeftIndex() {
        ArrayList<String> pathParts = new ArrayList<String>();
        DiffNode node = this;
        while (node != null) {
        	String nodeName = node.getName();
        	// Only nodes with children get an index, so a list leaf shows no index. Example:
        	// "Order.items[2].price".
        	if (node.hasChildren() && node.getValuePair().getIndex1() >= 0) {
        		nodeName += "[" + node.getValuePair().getIndex1() + "]";
        	}
            // Collected from this node up to the root, then reversed so the root comes first.
            pathParts.add(nodeName);
            node = node.getParent();
        }
        StringBuilder path = new StringBuilder();
        for (int i = pathParts.size() - 1; i >= 0; i--) {
            path.append(pathParts.get(i));
            if (i > 0) {
                path.append('.');
            }
        }
        return path.toString();
	}
	
	/**
	 * Prints the difference tree into the specified stream.
	 *  
	 * @param out stream for print output.
	 */
	public void print(PrintStream out) {
		print(this, out, 0);
	}
	
	/**
	 * Prints the difference tree into the specified stream starting at the given node.
	 *  
	 * @param out stream for output. 
	 */
	public static void print(DiffNode node, PrintStream out, int level) {
		// Each level adds four spaces, while the line still prints the full path from the root.
		for (int i = 0; i < level; i++) {
			out.print(INDENT);
		}
		out.println(node.getPathWithLeftIndex()
				+ (node.isDifference() ? ": " + node.getValuePair().toString() : ""));
		List<DiffNode> children = node.children;
		if (children != null) {
			for (DiffNode child: children) {
				DiffNode.print(child, out, level+1);
			}
		}
	}
}
