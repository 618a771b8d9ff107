/*
 * Binds a JAXBContext to the given classes and uses it to convert objects of type T to and from
 * XML in files and streams. One Marshaller and one Unmarshaller are created in the constructor and
 * reused for every call. Each JAXBException is rethrown as an unchecked JAXBUtilException that
 * keeps the original message and cause.
 */
package com.lorrilix.libraries.util.jaxb;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

@Deprecated
public class JAXBUtil<T> {

    private JAXBContext ctx;
    private Marshaller marschaller;
    private Unmarshaller unmarschaller;

    /**
     * Any failure to build the context or either converter surfaces immediately as a
     * JAXBUtilException.
     */
    public JAXBUtil(Class<?>... classesToBeBound) {
        try {
            ctx = JAXBContext.newInstance(classesToBeBound);
            marschaller = ctx.createMarshaller();
            unmarschaller = ctx.createUnmarshaller();
        } catch (JAXBException e) {
            throw new JAXBUtilException(e.getMessage(), e);
        }
    }

    public Marshaller getMarschaller() {
        return marschaller;
    }

    public Unmarshaller getUnmarschaller() {
        return unmarschaller;
    }

    public void marshal(T jaxbElement, OutputStream os) {
        try {
            marschaller.marshal(jaxbElement, os);
        } catch (JAXBException e) {
            throw new JAXBUtilException(e.getMessage(), e);
        }
    }

    public void marshal(T jaxbElement, File output) {
        try {
            marschaller.marshal(jaxbElement, output);
        } catch (JAXBException e) {
            throw new JAXBUtilException(e.getMessage(), e);
        }
    }

    /**
     * The cast is unchecked, so an XML root bound to a class other than T only fails later, where
     * the result is used as T.
     */
    @SuppressWarnings("unchecked")
    public T unmarshal(File f) {
        try {
            return (T) unmarschaller.unmarshal(f);
        } catch (JAXBException e) {
            throw new JAXBUtilException(e.getMessage(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public T unmarshal(InputStream is) {
        try {
            return (T) unmarschaller.unmarshal(is);
        } catch (JAXBException e) {
            throw new JAXBUtilException(e.getMessage(), e);
        }
    }

}
