package com.lorrilix.libraries.util.annotation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * General interface for storing annotations of any model objects of any model.
 */
public interface AnnotationStore {
	
	/**
	 * Saves given annotations of object according to its identifier.
	 * @param objectHref object identifier
	 * @param annotations annotation collection
	 * @throws Exception
	 */
	void saveAnnotations(String objectHref, AnnotationCollection annotations) throws Exception;
	
	/**
	 * Loads annotations of object according to its identifier.
	 * @param objectHref object identifier
	 * @return annotations, or <tt>null</tt> when no annotations available
	 * @throws Exception
	 */
	AnnotationCollection loadAnnotations(String objectHref) throws Exception;
	
	/**
	 * Deletes annotations of object according to its identifier (if any).
	 * @param objectHref object identifier
	 * @throws Exception
	 */
	void deleteAnnotations(String objectHref) throws Exception;
	
	/**
	 * A class nested in an interface is implicitly public and static. This one only groups XML
	 * helpers and cannot be instantiated.
	 */
	public final class IOHelper {
		
		private IOHelper() {
		}
		
		/**
		 * Neither this method nor writeAsXML closes the stream; the caller owns it. Any failure,
		 * including a root element that does not map to AnnotationCollection, surfaces as an
		 * IOException.
		 */
		public static AnnotationCollection readFromXML(InputStream inputStream) throws IOException {
			AnnotationCollection collection = null;
			try {
				// A new context is created on every call, so no JAXB state is shared between
				// calls.
				JAXBContext jaxbContext = createContext();
				Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
				// parse without DTDs and external entities
				XMLInputFactory inputFactory = XMLInputFactory.newFactory();
				inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
				inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				XMLStreamReader reader = inputFactory.createXMLStreamReader(inputStream);
				collection = (AnnotationCollection) unmarshaller.unmarshal(reader);
			} catch (Exception e) {
				throw new IOException(e);
			}
			return collection;
		}
		
		public static void writeAsXML(AnnotationCollection collection, OutputStream output) throws IOException {
			try {
				JAXBContext jaxbContext = createContext();
				Marshaller marshaller = jaxbContext.createMarshaller();
				// Produces indented output. Reading does not depend on it because all data sits in
				// attributes.
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				marshaller.marshal(collection, output);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		
		private static JAXBContext createContext() throws JAXBException {
			return JAXBContext.newInstance(Annotation.class, AnnotationCollection.class);
		}
	}
	
}
