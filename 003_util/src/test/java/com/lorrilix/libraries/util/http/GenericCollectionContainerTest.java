/*
 * Checks that GenericCollectionContainer unmarshals a list of one JAXB type from under a root
 * element of any name and records that name.
 */
package com.lorrilix.libraries.util.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;

class GenericCollectionContainerTest {

	@XmlRootElement(name = "library")
	public static class Library {
		@XmlAttribute
		public String name;
	}

	@Test
	void u26_readsListUnderAnyWrapper() throws Exception {
		// The second child is named lib, not library, yet it still becomes a Library, so child
		// names are not matched, and the comment between children is skipped.
		String xml = "<resolvedLibraries>\n  <library name=\"a\"/><!-- c -->\n  <lib name=\"b\"/>\n</resolvedLibraries>";
		GenericCollectionContainer<Library> container = new GenericCollectionContainer<>(Library.class)
				.unmarshal(JAXBContext.newInstance(Library.class), new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("resolvedLibraries", container.getRootElementName().getLocalPart());
		assertEquals("a,b", StreamSupport.stream(container.spliterator(), false).map(l -> l.name).collect(Collectors.joining(",")));
	}
}
