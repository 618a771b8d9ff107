/*
 * Keeps string properties as Entry objects keyed by name, each with a value and an optional group,
 * plus a version string, and reads and writes them as XML through JAXB. Writing wraps the store in
 * PropertiesXML, with entries sorted by key. Reading parses through a SAX reader with external
 * DTDs, external entities and validation turned off, then copies the unmarshalled entries into the
 * map. The JAXBContext is built once at class initialisation and shared by every read and write.
 */
package com.lorrilix.libraries.util.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Properties {

    private String version = null;

    /**
     * Keyed by the entry's key, so a later entry with the same key replaces the earlier one.
     */
    private final Map<String, Entry> entries = new HashMap<>();

    public Properties() {
    }

    public Properties(final java.util.Properties source) {
        // stringPropertyNames yields only keys whose key and value are both strings, including
        // those from the source's defaults.
        for (final String key : source.stringPropertyNames()) {
            this.setProperty(key, source.getProperty(key));
        }
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public List<Entry> getEntries() {
        List<Entry> list = new ArrayList<>();
        // Copying the keys into a TreeSet gives the list in ascending key order, so the written
        // XML does not depend on hash order.
        for (final String key : new TreeSet<>(this.entries.keySet())) {
            list.add(this.entry(key));
        }
        return list;
    }

    public void setEntries(final List<Entry> list) {
        for (final Entry e : list) {
            this.entries.put(e.getKey(), e);
        }
    }

    /**
     * Creates and stores an empty Entry on first use, so calling this just to look up a key also
     * adds it. getProperty and containsKey read without that side effect.
     */
    public Entry getEntry(final String key) {
        Entry entry = this.entry(key);
        if (entry == null) {
            entry = new Entry(key);
            this.entries.put(key, entry);
        }
        return entry;
    }

    public boolean containsKey(final String key) {
        return this.entries.containsKey(key);
    }

    private Entry entry(final String key) {
        return this.entries.get(key);
    }

    public void setProperty(final String key, final String value) {
        this.getEntry(key).setValue(value);
    }

    public void setProperty(final String key, final String value, final String group) {
        final Entry e = this.getEntry(key);
        e.setValue(value);
        e.setGroup(group);
    }

    public String getProperty(final String key) {
        return this.getProperty(key, null);
    }

    /**
     * Returns defaultValue only when no entry exists. An existing entry's value is returned even
     * if it is null.
     */
    public String getProperty(final String key, final String defaultValue) {
        final Entry e = this.entry(key);
        return e != null ? e.getValue() : defaultValue;
    }

    /**
     * Scans the entries in hash order, so the result is unsorted. A null group yields an empty
     * list, not the entries that have no group.
     */
    public List<Entry> getEntries(final String group) {
        List<Entry> result = new ArrayList<>();
        if (group != null) {
            for (final Entry e : this.entries.values()) {
                if (group.equals(e.getGroup())) {
                    result.add(e);
                }
            }
            return result;
        } else {
            return result;
        }
    }

    public void storeToXML(final File file) throws JAXBException, IOException {
        // try-with-resources closes the stream even when marshalling fails.
        try (OutputStream out = new FileOutputStream(file)) {
            storeToXML(out);
        }
    }

    public void storeToXML(final Path path) throws JAXBException, IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            storeToXML(out);
        }
    }

    /**
     * Shape of the XML document: a properties root with a version attribute and one entry element
     * per Entry.
     */
    @XmlRootElement(name = "properties")
    @XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
    static class PropertiesXML {

        @XmlAttribute(name = "version")
        public String version = null;

        @XmlElement(name = "entry")
        public final List<Entry> entry;

        public PropertiesXML() {
            this.entry = new ArrayList<>();
        }

        /**
         * Takes a snapshot of the properties at construction, with entries sorted by key through
         * getEntries.
         */
        public PropertiesXML(final Properties properties) {
            this.version = properties.version;
            this.entry = properties.getEntries();
        }
    }

    public void storeToXML(final OutputStream outputStream) throws JAXBException {
        final Marshaller m = JAXB_CONTEXT.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        m.marshal(new PropertiesXML(this), outputStream);
    }

    public static Properties readXML(final URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return readXML(in);
        }
    }

    public static Properties readXML(final File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readXML(in);
        }
    }

    public static Properties readXML(final Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readXML(in);
        }
    }

    /**
     * Built in the static block below. If that fails, an Error is raised and the class cannot
     * initialise.
     */
    private static JAXBContext JAXB_CONTEXT;
    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(PropertiesXML.class);
        } catch (final JAXBException e) {
            throw new Error(e);
        }
    }

    public static Properties readXML(final InputStream inputStream) throws IOException {
        try {
            // first Create a new XMLReader via SAXParserFactory
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            // These features are set before the parser is created, so its reader skips external
            // DTDs and external entities. setFeature throws for names the parser does not support,
            // and that failure ends up as the IOException below.
            spf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://xml.org/sax/features/validation", false); // turn off validation
            final XMLReader xmlReader = spf.newSAXParser().getXMLReader();

            // Create a SAXSource specifying the feed and the XMLReader
            final Source xmlSource = new SAXSource(xmlReader, new InputSource(inputStream));

            final Unmarshaller u = JAXB_CONTEXT.createUnmarshaller();
            final PropertiesXML propertiesXML = (PropertiesXML)u.unmarshal(xmlSource);
            final Properties result = new Properties();
            result.version = propertiesXML.version;
            // When a key repeats, the last entry read is kept.
            for (final Entry e : propertiesXML.entry) {
                result.entries.put(e.getKey(), e);
            }
            return result;
        } catch (final Exception e) {
            // Any failure, whether from parser setup, parsing or unmarshalling, is rethrown as
            // java.io.IOException with the cause kept.
            throw new IOException(e);
        }
    }

}
