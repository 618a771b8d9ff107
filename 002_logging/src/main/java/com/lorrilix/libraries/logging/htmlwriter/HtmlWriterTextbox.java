/*
 * Renders a single text block as an HTML section: create derives the section's variable name from
 * the logger and visible names with non-word characters turned into underscores, and getHtmlCode
 * wraps whatever content was last set in a textsection div between the section start and end
 * markup.
 */
package com.lorrilix.libraries.logging.htmlwriter;

import java.util.logging.Logger;

public class HtmlWriterTextbox extends HtmlWriterBaseSection {
	private String currentContent = "";
	private Logger logger;

	public static HtmlWriterTextbox create(String visibleName, String loggerName) {
		final HtmlWriterTextbox textbox = new HtmlWriterTextbox();

		textbox.setName(visibleName);
		textbox.setVariableName("varTextbox" + loggerName.replaceAll("[^A-Za-z0-9_]", "_")
				+ visibleName.replaceAll("[^A-Za-z0-9_]", "_"));

		return textbox;
	}

	public void setHtmlContent(String content) {
		// The content is placed into the div unchanged, so it must already be HTML.
		this.currentContent = content;
	}

	@Override
	public String getHtmlCode() {
		String textbox = "<div class=\"textsection\">\n" + currentContent + "\n</div>";
		return getSectionStartHtmlCode() + "\n" + textbox + "\n" + getSectionEndHtmlCode() + "\n";
	}

}
