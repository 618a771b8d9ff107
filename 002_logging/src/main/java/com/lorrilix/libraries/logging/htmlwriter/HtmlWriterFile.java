/*
 * Assembles one HTML report from sections grouped by java.util.logging Logger. addSection collects
 * the sections, getHeader fills a classpath template with the title, date and stylesheet,
 * getContent renders the sections, and getFooter adds a side navigation and the script template.
 * With several loggers, the target logger's sections come first without a wrapper, and each other
 * logger gets its own div and heading. With a single logger, its sections are written without any
 * wrapper.
 */
package com.lorrilix.libraries.logging.htmlwriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Logger;

public class HtmlWriterFile {
	
	/**
	 * Each list keeps insertion order for its logger, but the HashMap has no fixed order across
	 * loggers, so the non-target loggers appear in hash iteration order.
	 */
	private Map<Logger,List<HtmlWriterBaseSection>> sections = new HashMap<Logger,List<HtmlWriterBaseSection>>();
		
	private String docTitle = "document title";
	
	protected Integer sideNavIndex = 1;	
	
	public HtmlWriterFile(String title) {
		docTitle = title;
	}
	
	protected String getLoggerName(Logger logger) {
		return logger.getName();
	}
	
	public String getLoggerStartHtmlCode(Logger logger) {
		String startSec = "<div id=\"div_logger_"+getLoggerName(logger)+"\">";
		// The logger name becomes anchor_logger_<name>, which the side-navigation links for that
		// logger point to.
		startSec += "\n" + "<a class=\"anchor\" id=\"anchor_logger_"+getLoggerName(logger)+"\"></a>" + "\n" + "<h1 align=\"left\">"+ getLoggerName(logger) +"</h1>";
		return startSec;
	}
	
	public String getLoggerEndHtmlCode() {
		return "</div>";
	}
	
	public String getContent(Logger targetLogger) {
		String content = "";
		
		// The loop below skips the target logger by reference comparison because its sections were
		// already printed above without a wrapper.
		if (sections.keySet().size() >1) {
			if (sections.containsKey(targetLogger)) {
				for (HtmlWriterBaseSection section : sections.get(targetLogger)) {
					content += section.getHtmlCode()+"\n";
				}
			}			
			for (Entry<Logger,List<HtmlWriterBaseSection>> entry : sections.entrySet()) {
				if (targetLogger != entry.getKey()) {
					content += getLoggerStartHtmlCode(entry.getKey())+"\n";
					for (HtmlWriterBaseSection section : entry.getValue()) {
						content += section.getHtmlCode()+"\n";
					}
					content += getLoggerEndHtmlCode()+"\n";
				}
			}
		} else if (sections.keySet().size() == 1) {
			for (Entry<Logger,List<HtmlWriterBaseSection>> entry : sections.entrySet()) {
				for (HtmlWriterBaseSection section : entry.getValue()) {
					content += section.getHtmlCode()+"\n";
				}
			}
		}
		return content;
	}
	
	public String getHeader(boolean skipDate) {
		String header = "";
		try {
			header = getContentFromUrl("/html-default-header.txt");
			String styleContent = getContentFromUrl("/logging.css");
			// Placeholders are replaced in this order: the stylesheet first, then the title, then
			// the date, which is empty when skipDate is true.
			header = header.replace("%styleContent", styleContent);
			header = header.replace("__DOCUMENT_TITLE__", docTitle);
			String date = "";
			if (!skipDate) {
				date = getDate();
			}
			header = header.replace("__DOCUMENT_DATE__", date);
			header += "\n";
		} catch (IOException e) {
			header = "Header source content not found!";
		}
		return header;		
	}	
	
	public String getFooter(Logger targetLogger) {
		String footer = "";
		try {
			// The side navigation is placed before the tail template, and %scriptContent is then
			// replaced with the contents of logging.js.
			footer = getSectionsSideNav(targetLogger) +"\n" + getContentFromUrl("/html-default-tail.txt");
			String scriptContent = getContentFromUrl("/logging.js");
			footer = footer.replace("%scriptContent", scriptContent);
		} catch (IOException e) {
			footer = "Footer source content not found!";
		}
		return footer;
	}
	
	public void addSection(Logger targetLogger, HtmlWriterBaseSection section) {
		if (!sections.containsKey(targetLogger)) {
			sections.put(targetLogger, new ArrayList<HtmlWriterBaseSection>());
		}
		sections.get(targetLogger).add(section);
	}
	
	public void addSection(Logger targetLogger, HtmlWriterBaseSection section, int index) {
		if (!sections.containsKey(targetLogger)) {
			sections.put(targetLogger, new ArrayList<HtmlWriterBaseSection>());
		}
		// List.add(index, ...) requires 0 <= index <= size, so for a logger seen for the first
		// time only index 0 is valid; any other index throws IndexOutOfBoundsException.
		sections.get(targetLogger).add(index, section);
	}
	
	protected String getSectionsSideNav(Logger targetLogger) {
		String result = "";
		// The per-logger checkboxes are numbered headbox1, headbox2 and so on, so each label's for
		// attribute refers to its own checkbox.
		Integer checkboxIndex = 1;
		result += "<div id=\"sections_sidenav\" class=\"sidenav\">\n";
		result += "<a href=\"javascript:void(0)\" class=\"closebtn\" onclick=\"closeNav('sections_sidenav')\">&times;</a>\n";
		
		if (sections.keySet().size() >1) {
			result += "<ul class=\"sideNavList\">\n";
			if (sections.containsKey(targetLogger)) {
				// The target logger's entries are flat items in the outer list; every other logger
				// gets a checkbox, a label and a link, with its sections in a nested list.
				result +=  getSectionSideNav(sections.get(targetLogger),false) +"\n";
			}
			for (Entry<Logger,List<HtmlWriterBaseSection>> entry : sections.entrySet()) {
				if (targetLogger != entry.getKey()) {
					result += "<li class=\"sideNavListItem\"><input class=\"sideNavNode\" type=\"checkbox\" id=\"headbox"+checkboxIndex+"\"/>\n";
					result += "<label class=\"sideNavNodeLabel\" for=\"headbox"+checkboxIndex+"\"></label><a class=\"SideNavNodeLink\" href=\"#anchor_logger_"+getLoggerName(entry.getKey())+"\">"+getLoggerName(entry.getKey())+"</a>\n";
					result += getSectionSideNav(entry.getValue(),true)+"\n";
					checkboxIndex++;
				}
			}
			result += "</ul>\n";
		} else if (sections.keySet().size() == 1){
			for (Entry<Logger,List<HtmlWriterBaseSection>> entry : sections.entrySet()) {
				for (HtmlWriterBaseSection section : entry.getValue()) {
					// Sections whose isEmpty() returns true are left out of the navigation here
					// and in getSectionSideNav, although getContent still renders them.
					if (!section.isEmpty()) {
						result += "<div>"
								+ "<a href=\"#anchor_"+section.getVariableName()+"\">";
						result += escapeHtml(section.getName()) + "</a>"
								+ "</div>\n";
					}					
				}
			}
		}
		result += "</div>";	
		return result;
	}
	
	protected String getSectionSideNav(List<HtmlWriterBaseSection> sections, boolean addList) {
		String result = "";
		if (addList) {
			result += "<ul class=\"sideNavList\">\n";
		}
		for (HtmlWriterBaseSection section : sections) {
			if (!section.isEmpty()) {
				result += "<li class=\"sideNavListItem\">";
				result += "<a class=\"SideNavNodeLink\" href=\"#anchor_"+section.getVariableName()+"\" style=\"text-decoration: none\">";
				result += escapeHtml(section.getName())+ "</a>";
				result +="</li>\n"; 
			}			
		}
		if (addList) {
			result += "</ul>\n";
		}
		return result;
	}
	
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
	
	protected String getDate() {
		// Gives the day, the month name abbreviated in the default locale, the four-digit year and
		// the 24-hour time, using a new formatter on each call.
		SimpleDateFormat dateFormat = new SimpleDateFormat ("dd-MMM-yyyy, HH:mm");
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	private String getContentFromUrl (String urlStr) throws IOException { 
		// A leading slash resolves the path from the classpath root, and reading uses the platform
		// default charset.
		URL url = getClass().getResource(urlStr);
		ArrayList<String> lines = new ArrayList<String>();
		try (BufferedReader input = new BufferedReader(new InputStreamReader(url.openStream()))) {
			for (String line = input.readLine(); line != null; line = input.readLine()) {
				lines.add(line);
			}
		}
		
		// Joining with "\n" makes all line endings the same and drops the final line break.
		return String.join("\n", lines);
	}	
}
