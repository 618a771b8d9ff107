/*
 * Holds one annotation: a string value stored under the key href, property and name. It has no
 * setters, so the fields are only filled by the four-argument constructor or by JAXB, which maps
 * each field straight onto an XML attribute of an Annotation element.
 */
package com.lorrilix.libraries.util.annotation;

import com.lorrilix.libraries.util.common.Named;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A distinct extension item for an object in a model.
 */
@XmlRootElement(name = "Annotation")
@XmlType(name = "Annotation")
@XmlAccessorType(XmlAccessType.FIELD)
public final class Annotation implements Named, Serializable {

	private static final long serialVersionUID = 3601531334605904081L;

	@XmlAttribute(name="href")
	private String href;
	
	@XmlAttribute(name="property")
	private String property;
	
	@XmlAttribute(name="name")
	private String name;
	
	@XmlAttribute(name="value")
	private String value;

	/**
	 * JAXB needs this no-argument constructor to unmarshal; all four fields stay null until
	 * attributes fill them.
	 */
	public Annotation() {
	}
	
	public Annotation(String href, String property, String name, String value) {
		this.href = href;
		this.property = property;
		this.name = name;
		this.value = value;
	}
	
	/**
	 * Satisfies Named with the annotation's own name, not its href or property.
	 */
	@Override
	public String getName() {
		return name;
	}
	
	public String getHref() {
		return href;
	}
	
	public String getProperty() {
		return property;
	}
	
	public String getValue() {
		return value;
	}
}
