package com.lorrilix.libraries.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * This class can be used as a {@link JAXBElement} to create a "collection container". A
 * collection container is an element that encloses some elements of the same type.
 * <p>
 * A good example is the {@code <resolvedLibraries>} container that is just an empty
 * element that encloses some {@code <library>} elements. In this example the
 * {@link java.lang.Class Class} that represents the elements in the container is
 * {@code Library}. The name of the {@code containerElement} xs:element (here:
 * {@code resolvedLibraries}) is meaningless and does not need to have the same value for
 * different client applications. Any string could be used for the <code>name</code> of
 * the container (here we use "<code>collection</code>").
 * </p>
 *
 * @param <T>
 *          the element type of the list contained by this type. The type needs to be a
 *          JAXB root element annotated with {@code @XmlRootElement}.
 */
@XmlRootElement(name = "collection")
public class GenericCollectionContainer<T> implements Iterable<T> {
	/**
	 * Passed to the unmarshaller as the declared type, so each child element is bound to this
	 * class whatever its tag name.
	 */
	private final Class<T> elementType;

	/**
	 * Filled in read order by unmarshal. Repeated unmarshal calls append to it and do not replace
	 * it.
	 */
	private final List<T> elements = new ArrayList<T>();
	/**
	 * Stays null until unmarshal reads a start tag.
	 */
	private QName rootElementName;

	/**
	 * @param elementType
	 *          the element type of the list contained by this type
	 */
	public GenericCollectionContainer(final Class<T> elementType) {
		super();

		this.elementType = elementType;
	}

	/**
	 * @return the element type of the list contained by this element type
	 */
	public Class<T> getElementType() {
		return this.elementType;
	}

	/**
	 * @return the list containing the elements whose type is
	 *         {@link GenericCollectionContainer#getElementType() getElementType()}
	 */
	public List<T> getElements() {
		// Returns the internal list itself, not a copy, so changes made by the caller are seen by
		// iterator() as well.
		return this.elements;
	}

	/**
	 * @return the qualified enclosing root element name or {@code null} if this
	 *         collection container has not been unmarshalled.
	 */
	public QName getRootElementName() {
		return this.rootElementName;
	}

	/**
	 * @see java.util.List#iterator()
	 */
	@Override
	public Iterator<T> iterator() {
		return this.elements.iterator();
	}

	/**
	 * Unmarshal elements. The elements are returned in the same order as read. This method
	 * requires the elements to be enclosed within an element
	 *
	 * @param jaxbContext
	 *          the Java Architecture for XML Binding (JAXB) context used for
	 *          unmarshalling.
	 * @param inputStream
	 *          the stream from which to read the enclosed elements of this type
	 * @return this object
	 * @throws JAXBException
	 *           if an unexpected error occurs
	 * @throws IOException
	 *           if the result document is not well formed
	 * @throws XMLStreamException
	 *           if an unexpected error occurs while parsing the xml stream
	 */
	public GenericCollectionContainer<T> unmarshal(final JAXBContext jaxbContext,
			final InputStream inputStream) throws JAXBException, IOException,
	XMLStreamException {
		// A new unmarshaller is created on every call and is not shared with other callers.
		final Unmarshaller u = jaxbContext.createUnmarshaller();
		final XMLInputFactory factory = XMLInputFactory.newInstance();
		// external entities are never resolved
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		final XMLEventReader reader = factory.createXMLEventReader(inputStream);
		try {
			// If the first tag is not a start tag, nothing is read. The container stays empty and
			// the root name stays null.
			final XMLEvent root = reader.nextTag();
			if (!root.isStartElement())
				return this;

			this.rootElementName = root.asStartElement().getName();
			// Peek does not consume, so the unmarshaller still sees the child's start tag. Each
			// unmarshal call consumes the whole child up to and including its end tag. Text and
			// comments between children are skipped one event at a time. The first end tag reached
			// is therefore the container's own.
			while (reader.hasNext()) {
				final XMLEvent e = reader.peek();
				if (e.isStartElement()) {
					final JAXBElement<T> element = u.unmarshal(reader, this.elementType);
					this.elements.add(element.getValue());
					continue;
				}

				if (e.isEndElement())
					break;

				reader.nextEvent();
			}

			// QName equality compares namespace URI and local part but not the prefix.
			if (reader.nextEvent().asEndElement().getName().equals(this.rootElementName))
				return this;
			throw new IOException("container element's start and end tag mismatch");
		} finally {
			// Closing the event reader does not close inputStream. The caller still owns the
			// stream.
			reader.close();
		}
	}

}
