/*
 * Checks HTMLUtil escaping, XHTML page creation, validating and lenient parsing, and extraction of
 * the body, its source and its plain text.
 */
package com.lorrilix.libraries.util.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

class HTMLUtilTest {

	@Test
	void u27_escapeCreateParseValidateAndExtract() throws Exception {
		// Markup characters and quotes become entities, and non-ASCII text becomes numeric
		// references taken per code point, so a surrogate pair gives one reference.
		assertEquals("a&lt;b &amp; &#39;c&#39; &quot;d&quot; &#233;&gt;", HTMLUtil.toHTML("a<b & 'c' \"d\" \u00e9>"));
		assertEquals("&#128512;", HTMLUtil.toHTML("\ud83d\ude00"));

		String page = HTMLUtil.createXHTML("T<", "Hello  <world>");
		HTMLUtil.parseXHTML(page, true);
		assertEquals("body", HTMLUtil.getXHTMLBody(page).getLocalName());
		assertEquals("<p>Hello  &lt;world&gt;</p>", HTMLUtil.getXHTMLBodySource(page));
		// Short text collapses runs of whitespace and unescapes entities.
		assertEquals("Hello <world>", HTMLUtil.createShortTextFromXHTML(page));
		// A fragment without its closing html tag still yields the body.
		assertEquals("x", HTMLUtil.getXHTMLBodySource("<html><body>x</body>"));

		String blink = page.replace("<p>", "<blink>").replace("</p>", "</blink>");
		HTMLUtil.parseXHTML(blink, false);
		// With validation on, an element unknown to XHTML fails parsing, while the same page
		// parses without validation.
		assertThrows(SAXException.class, () -> HTMLUtil.parseXHTML(blink, true));

		String entities = HTMLUtil.XHTML_DTD_TRANSITIONAL + page.replace("Hello  &lt;world&gt;", "a&nbsp;b &euro; &lt;&amp;&mdash;&eacute;");
		Document document = HTMLUtil.parseXHTML(entities, true);
		// Named entities from the transitional DTD resolve to their characters, and short text
		// turns the no-break space into a plain space.
		assertEquals("a\u00a0b \u20ac <&\u2014\u00e9", document.getElementsByTagName("p").item(0).getTextContent());
		assertEquals("a b \u20ac <&\u2014\u00e9", HTMLUtil.createShortTextFromXHTML(entities));
	}
}
