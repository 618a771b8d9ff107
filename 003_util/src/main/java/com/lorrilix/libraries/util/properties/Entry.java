/*
 * Holds one key with its string value and optional group for JAXB binding; the key is fixed when
 * the Entry is created, while value and group are set afterwards.
 */
package com.lorrilix.libraries.util.properties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * One key/value pair of Properties, written as &lt;entry key="k" group="g"&gt;value&lt;/entry&gt;;
 * the group attribute is left out when null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Entry {

    @XmlAttribute(name = "key")
    private String key;

    @XmlAttribute(name = "group")
    private String group;

    @XmlValue
    private String value;

    /**
     * JAXB needs this no-argument constructor to create an Entry when reading XML; key, group and
     * value are then filled straight into the fields.
     */
    public Entry() {
    }

    public Entry(final String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getGroup() {
        return this.group;
    }

    public void setGroup(final String group) {
        this.group = group;
    }
}
