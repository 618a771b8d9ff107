/*
 * Converts objects of type T to and from XML through a JAXBContext built once for the given
 * classes. Each call creates a fresh Marshaller or Unmarshaller. Properties collected through
 * addProperty are applied to every new Marshaller, and the schema and event handler, when set, are
 * applied to every new Unmarshaller, so a setting changed between calls affects only later calls.
 * Null targets and sources are rejected with IllegalArgumentException before any conversion
 * starts. A JAXBException is wrapped in an unchecked JAXBUtilException whose message names the
 * operation, and the file path when there is one.
 */
package com.lorrilix.libraries.util.jaxb;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.validation.Schema;

public class JAXBUtil2<T> {

    private JAXBContext ctx;
    /**
     * Property names and values are not checked when added; an unsupported one fails in
     * createMarshaller on the next marshal call.
     */
    private Map<String, Object> marshallProperties = new HashMap<String, Object>();
    private Schema schema = null;
    private ValidationEventHandler validationEventHandler = null;

    public JAXBUtil2(Class<?>... classesToBeBound) {
        try {
            ctx = JAXBContext.newInstance(classesToBeBound);
        } catch (JAXBException e) {
            throw new JAXBUtilException(e.getMessage(), e);
        }
    }

    /**
     * Returns this, so calls can be chained; adding the same name again replaces the earlier
     * value.
     */
    public JAXBUtil2<T> addProperty(String prop, Object value) {
        marshallProperties.put(prop, value);
        return this;
    }

    /**
     * Each call returns a new Marshaller carrying the current properties, so changes made to it by
     * the caller do not carry over to later calls.
     */
    public Marshaller getMarschaller() {
        return createMarshaller();
    }

    public Unmarshaller getUnmarschaller() {
        return createUnmarshaller();
    }

    public void marshal(T jaxbElement, OutputStream os) {
        if (os == null) {
            throw new IllegalArgumentException("OutputStream shall not be null");
        }
        try {
            getMarschaller().marshal(jaxbElement, os);
        } catch (JAXBException e) {
            throw new JAXBUtilException("Error during marshall to outputstream", e);
        }
    }

    public void marshal(T jaxbElement, File output) {
        if (output == null) {
            throw new IllegalArgumentException("File shall not be null");
        }
        try {
            getMarschaller().marshal(jaxbElement, output);
        } catch (JAXBException e) {
            throw new JAXBUtilException(MessageFormat.format("Error during marshall to file {0}", output.toPath()), e);
        }
    }
    
    /**
     * The wrapped error message says StringWriter for any Writer passed in.
     */
    public void marshal(T elements, Writer writer) {
        if (writer == null) {
            throw new IllegalArgumentException("Writer shall not be null");
        }
        try {
            getMarschaller().marshal(elements, writer);
        } catch (JAXBException e) {
            throw new JAXBUtilException("Error during marshall to StringWriter", e);
        }
    }

    /**
     * The cast is unchecked, so a root bound to a class other than T only fails where the result
     * is used as T.
     */
    @SuppressWarnings("unchecked")
    public T unmarshal(File input) {
        if (input == null) {
            throw new IllegalArgumentException("Input-File cannot be null");
        }
        try {
            return (T) getUnmarschaller().unmarshal(input);
        } catch (JAXBException e) {
            throw new JAXBUtilException(MessageFormat.format("Error during unmarshall from file {0}", input.toPath()), e);
        }
    }

    @SuppressWarnings("unchecked")
    public T unmarshal(InputStream is) {
        if (is == null) {
            throw new IllegalArgumentException("Inputstream cannot be null");
        }
        try {
            return (T) getUnmarschaller().unmarshal(is);
        } catch (JAXBException e) {
            throw new JAXBUtilException("Error during unmarshall from file", e);
        }
    }

    /**
     * Properties are applied in the HashMap's iteration order; a failing property ends the loop
     * and becomes a JAXBUtilException.
     */
    protected Marshaller createMarshaller() {
        try {
            Marshaller marshaller = ctx.createMarshaller();
            for (Map.Entry<String, Object> p : marshallProperties.entrySet()) {
                marshaller.setProperty(p.getKey(), p.getValue());
            }
            return marshaller;
        } catch (JAXBException e) {
            throw new JAXBUtilException(e.getMessage(), e);
        }
    }

    /**
     * A schema or handler left null is not passed on, so the Unmarshaller keeps its own defaults.
     */
    protected Unmarshaller createUnmarshaller() {
        try {
            Unmarshaller unmarshaller = ctx.createUnmarshaller();
            if (schema != null) {
                unmarshaller.setSchema(schema);
            }
            if (validationEventHandler != null) {
                unmarshaller.setEventHandler(validationEventHandler);
            }
            return unmarshaller;
        } catch (JAXBException e) {
            throw new JAXBUtilException(e.getMessage(), e);
        }
    }

    /**
     * Affects only unmarshallers created after this call; null turns validation off for later
     * calls.
     */
    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    public void setEventHandler(ValidationEventHandler schemaValidationEventHandler) {
        this.validationEventHandler = schemaValidationEventHandler;
    }

}
