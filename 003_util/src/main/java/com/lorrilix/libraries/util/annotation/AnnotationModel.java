package com.lorrilix.libraries.util.annotation;

import java.util.HashMap;
import java.util.Map;

/**
 * Annotation model for concrete class of model objects.
 * This implementation is not thread-safe.
 * @param <T> concrete class of model objects
 */
public abstract class AnnotationModel<T> {

	/** mapping from href to annotation collection */
	private final Map<String, AnnotationCollection> cache = new HashMap<String, AnnotationCollection>();
	
	protected abstract AnnotationStore getAnnotationStore();
	
	/**
	 * Supposed to return an unique identification string.
	 * @param object model object for which annotation shall be loaded, never <tt>null</tt>
	 * @return unique identification string of given object
	 */
	public abstract String getHRef(T object);
	
	/**
	 * getHRef must return the same string for the same object every time. It is both the cache key
	 * and the key matched inside the collection.
	 */
	public AnnotationCollection getAnnotations(T object) throws AnnotationModelException {
		String href = getHRef(object);
		return getAnnotations(href);
	}
	
	public String getAnnotationValue(T object, String propertyName, String annotationName) throws AnnotationModelException {
		String value = null;
		AnnotationCollection annotations = getAnnotations(object);
		Annotation annotation = annotations.getAnnotation(getHRef(object), propertyName, annotationName);
		if (annotation != null) {
			value = annotation.getValue();
		}
		return value;
	}
	
	public boolean isAnnotationValueTrue(T object, String propertyName, String annotationName) throws AnnotationModelException {
		String value = getAnnotationValue(object, propertyName, annotationName);
		return "true".equals(value);
	}
	
	public void setBooleanAnnotation(T object, String propertyName, String annotationName, boolean value) throws AnnotationModelException {
		AnnotationCollection annotations = getAnnotations(object);
		annotations.setBooleanAnnotation(getHRef(object), propertyName, annotationName, value);
	}
	
	/**
	 * Loads from the store at most once per href until cleared. Callers edit the cached instance,
	 * and that instance is what a later save writes.
	 */
	protected AnnotationCollection getAnnotations(String href) throws AnnotationModelException {
		AnnotationCollection collection = cache.get(href);
		if (collection == null) {
			AnnotationStore annotationStore = getAnnotationStore();
			try {
				collection = annotationStore.loadAnnotations(href);
			} catch (Exception e) {
				throw new AnnotationModelException(e);
			}
			// A store without data returns null. An empty collection is cached instead, so later
			// calls do not reach the store again.
			if (collection == null) {
				collection = new AnnotationCollection();
			}
			cache.put(href, collection);
		}
		return collection;
	}
	
	/**
	 * Removes any annotations associated with given object from cache.
	 * @param object
	 */
	public void clearAnnotations(T object) {
		// Unsaved edits in the cached collection are lost; the next access reloads from the store.
		String href = getHRef(object);
		cache.remove(href);
	}
	
	/**
	 * Deletes all annotations of given object in cache as well as in its store. 
	 * @param object model object for which to delete any annotations
	 * @throws AnnotationModelException
	 */
	public void deleteAnnotations(T object) throws AnnotationModelException {
		try {
			// The cache is cleared before the store call, so even a failing delete leaves the
			// object uncached.
			clearAnnotations(object);
			getAnnotationStore().deleteAnnotations(getHRef(object));
		} catch (Exception e) {
			throw new AnnotationModelException(e);
		}
	}
	
	public void saveAnnotations(T object) throws AnnotationModelException {
		String href = getHRef(object);
		try {
			internalSaveAnnotations(href);
		} catch (Exception e) {
			throw new AnnotationModelException(e);
		}
	}

	protected void internalSaveAnnotations(String href) throws Exception {
		// If this href was never loaded, or was cleared, nothing is written and the store keeps
		// its data.
		AnnotationCollection collection = cache.get(href);
		if (collection != null) {
			getAnnotationStore().saveAnnotations(href, collection);
		}
	}

}
