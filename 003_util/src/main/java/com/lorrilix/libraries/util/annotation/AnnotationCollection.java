/*
 * Keeps the annotations of an object as a list that marshals to an Annotations element, with
 * lookup, removal and replacement by the key href, property and name. The list is created lazily,
 * and the public methods reach it through getAnnotations, so they never see null. The set methods
 * remove every match before adding, so each key keeps at most one entry after a set.
 */
package com.lorrilix.libraries.util.annotation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A collection of custom extensions for an object in a model.
 */
@XmlRootElement(name="Annotations")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {  
	"annotations"
})
public final class AnnotationCollection implements Iterable<Annotation> {

	@XmlElementRef
	private List<Annotation> annotations;
	
	public List<Annotation> getAnnotations() {
		// A new instance starts with a null field, so this is where callers first get a mutable
		// list.
		if (this.annotations == null) {
			this.annotations = new ArrayList<Annotation>();
		}
		return this.annotations;
	}
	
	@Override
	public Iterator<Annotation> iterator() {
		return getAnnotations().iterator();
	}
	
	/**
	 * Returns the first inserted annotation with given complete key.
	 * @param href
	 * @param property
	 * @param name
	 * @return annotation or <tt>null</tt> if not found
	 */
	public Annotation getAnnotation(String href, String property, String name) {
		Annotation result = null;
		for(Annotation annotation : getAnnotations()) {
			if (matches(annotation, href, property, name)) {
				result = annotation;
				break;
			}
		}
		return result;
	}
	
	public void removeAnnotation(String href, String property, String name) {
		// Removing through the iterator avoids ConcurrentModificationException and deletes all
		// duplicates of the key, not just the first.
		for(Iterator<Annotation> i = iterator(); i.hasNext(); ) {
			final Annotation annotation = i.next();
			if (matches(annotation, href, property, name)) {
				i.remove();
			}
		}
	}
	
	private boolean matches(Annotation annotation, String href, String property, String name) {
		// href and name must be non-null or this throws NullPointerException, while a null
		// property matches only annotations whose property is also null.
		if (href.equals(annotation.getHref())
				&& (property == null && annotation.getProperty() == null || property != null && property.equals(annotation.getProperty()))
				&& name.equals(annotation.getName()))
			return true;
		else
			return false;
	}
	
	public void setAnnotation(String href, String property, String name, String value) {
		removeAnnotation(href, property, name);
		getAnnotations().add(new Annotation(href, property, name, value));
	}
	
	public void setBooleanAnnotation(String href, String property, String name, boolean value) {
		removeAnnotation(href, property, name);
		// A false value stores nothing, so a later lookup returns null rather than "false".
		if (value) {
			getAnnotations().add(new Annotation(href, property, name, "true"));
		}
	}

}
