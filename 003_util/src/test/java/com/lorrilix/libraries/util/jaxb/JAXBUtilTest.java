/*
 * Tests the JAXB helpers JAXBUtil and JAXBUtil2 with a small bound class, Book. JAXBUtil marshals
 * to a byte stream and reads the bytes back. JAXBUtil2 is configured by chained addProperty calls,
 * writes formatted output to a Writer and to a file, reads the file back, and reports malformed
 * input as JAXBUtilException.
 */
package com.lorrilix.libraries.util.jaxb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Path;

import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JAXBUtilTest {

	/**
	 * The bound class: public fields, with title mapped to an XML attribute and pages to a child
	 * element.
	 */
	@XmlRootElement
	public static class Book {
		@XmlAttribute
		public String title;
		@XmlElement
		public int pages;
	}

	@Test
	@SuppressWarnings("deprecation")
	void u29_marshalAndUnmarshalBoundClass(@TempDir Path dir) {
		Book book = new Book();
		book.title = "Dune";
		book.pages = 412;

		JAXBUtil<Book> util = new JAXBUtil<>(Book.class);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		util.marshal(book, out);
		Book back = util.unmarshal(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("Dune/412", back.title + "/" + back.pages);

		// addProperty returns the helper itself, so configuration chains onto the constructor; the
		// formatted-output flag is what produces the newline and indentation checked below.
		JAXBUtil2<Book> util2 = new JAXBUtil2<Book>(Book.class).addProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter writer = new StringWriter();
		util2.marshal(book, writer);
		// With formatting on, pages sits on its own line indented by four spaces; the XML is
		// passed as the failure message to show the actual layout.
		assertTrue(writer.toString().contains("\n    <pages>412</pages>"), writer.toString());
		File file = dir.resolve("book.xml").toFile();
		util2.marshal(book, file);
		back = util2.unmarshal(file);
		assertEquals("Dune/412", back.title + "/" + back.pages);
		// The truncated document "<x" is reported as JAXBUtilException, not as a JAXB or parser
		// exception.
		assertThrows(JAXBUtilException.class, () -> util2.unmarshal(new ByteArrayInputStream("<x".getBytes())));
	}
}
