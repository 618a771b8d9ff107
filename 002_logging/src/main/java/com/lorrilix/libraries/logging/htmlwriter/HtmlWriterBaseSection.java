/*
 * Produces the HTML wrapper for one report section. getSectionStartHtmlCode opens a div and anchor
 * keyed by the variable name and shows the escaped name as a heading, and getSectionEndHtmlCode
 * closes the div. getHtmlCode and isEmpty supply the defaults that HtmlWriterFile reads when it
 * renders sections and builds the side navigation.
 */
package com.lorrilix.libraries.logging.htmlwriter;

public class HtmlWriterBaseSection {
	
    private String name;
    private String variableName;
	
	public String getSectionStartHtmlCode() {
		// The anchor id anchor_<variableName> is the target of the side-navigation links built in
		// HtmlWriterFile.
		String startSec = "<div id=\"div_"+getVariableName()+"\">";
		startSec += "\n" + "<a class=\"anchor\" id=\"anchor_"+getVariableName()+"\"></a>" + "\n" + "<h2 align=\"left\">"+ escapeHtml(getName()) +"</h2>";
		return startSec;
	}
	
	/**
	 * A null name comes back as null, which string concatenation then prints as "null" inside the
	 * heading.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public String getSectionEndHtmlCode() {
		return "</div>";
	}

	public String getHtmlCode() {
		return "";
	}	
	
	public String getVariableName() {
		return this.variableName;
	}
	
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Boolean isEmpty() {
		return false;
	}
}
