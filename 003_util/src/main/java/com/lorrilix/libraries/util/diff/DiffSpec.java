package com.lorrilix.libraries.util.diff;

import com.lorrilix.libraries.util.property.PropertyUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A diff spec contains all information about a POJO to run diff algorithms. 1) It has a list of
 * properties to generate DiffNodes for further comparison. 2) It has an optional, injected
 * Differentiator to allow more detailed differences and a own comparison algorithms.
 */
class DiffSpec {

	static class Property {

		private final String name;

		private final Method accessor;

		public Property(String name, Method accessor) {
			this.name = name;
			this.accessor = accessor;
		}

		public String getName() {
			return name;
		}

		public String getMethodName() {
			return accessor.getName();
		}

		/**
		 * A null bean gives a null value; any failure of the getter call is wrapped in a
		 * DiffException.
		 */
		public Object getValue(Object bean) throws DiffException {
			try {
				return bean == null ? null : accessor.invoke(bean, (Object[]) null);
			} catch (Exception e) {
				throw new DiffException(e);
			}
		}

		public Class<?> getType() {
			return accessor.getReturnType();
		}

		@Override
		public String toString() {
			return getName();
		}

	}

	public final Class<?> type;

	public final List<Property> properties;

	public String entityName;

	public Differentiator<Object> differentiator;

	public DiffSpec(Class<?> type) {
		this.type = type;
		this.properties = new ArrayList<Property>();
	}

	/**
	 * Adds the new property. If the property already exists, for instance inherited, then the new
	 * property replaces the old property (overriding).
	 * 
	 * @param newProperty
	 *            the property to add.
	 */
	public void addProperty(Property newProperty) {
		boolean override = false;
		for (int i = 0; i < properties.size(); i++) {
			Property current = properties.get(i);
			if (current.getName().equals(newProperty.getName())) {
				// Replaces in place, so an overriding property keeps the position of the one it
				// replaces.
				properties.set(i, newProperty);
				override = true;
				break;
			}
		}
		if (!override) {
			properties.add(newProperty);
		}
	}

	@Override
	public String toString() {
		return type.getName() + ": " + properties.toString();
	}

	static DiffSpec create(Class<?> diffType) throws Exception {

		DiffSpec diffSpec = new DiffSpec(diffType);
		processDiffEntityAnnotation(diffSpec, diffType);

		if (diffSpec.entityName == null) {
			diffSpec.entityName = diffType.getSimpleName();
		}

		return diffSpec;
	}

	@SuppressWarnings("unchecked")
	private static void processDiffEntityAnnotation(DiffSpec spec, Class<?> type) throws Exception {

		// Check superclass first (if any) and then the children, so that
		// property overriding works as one would expect

		Class<?> superClass = type.getSuperclass();
		// Superclasses first, so properties named again in a subclass replace the inherited ones.
		if (superClass != null) {
			processDiffEntityAnnotation(spec, superClass);
		}

		// DiffEntity is @Inherited, so a subclass without its own annotation gets its
		// superclass's, and those properties are added again with getters looked up on the
		// subclass.
		DiffEntity diffEntity = type.getAnnotation(DiffEntity.class);
		if (diffEntity != null) {
			String[] propertyNames = diffEntity.properties();
			if (propertyNames != null) {
				for (String propertyName : propertyNames) {
					// The annotation default is {""}; empty names are skipped.
					if (!"".equals(propertyName)) {
						String getterName = PropertyUtil.getGetterName(propertyName);
						// Only public getters are found; a missing one fails spec creation.
						Method accessor = type.getMethod(getterName, (Class[]) null);
						spec.addProperty(new Property(propertyName, accessor));
					}
				}
			}

			Class<? extends Differentiator<?>> differentiator = diffEntity.differentiator();
			// DEFAULT marks that no custom differentiator was given.
			if (differentiator != null && differentiator != Differentiator.DEFAULT.class) {
				spec.differentiator = (Differentiator<Object>) differentiator.newInstance();
			}
		}
	}
}
