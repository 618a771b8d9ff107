/*
 * Collects log messages as maps from column display name to text and renders them as one HTML
 * table section with a header, one row per message, a filter script and a side navigation panel.
 * addColumn records each column in order and builds a two-way map between display names and
 * variable names, because messages are keyed by display name while rows, CSS classes and element
 * ids use variable names. getHtmlCode optionally sorts the messages, renders the rows through
 * getMessageLine (which also gathers the distinct values of filterable columns) and only then
 * builds the script that fills the filter drop-downs from those gathered values.
 */
package com.lorrilix.libraries.logging.htmlwriter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HtmlWriterTable extends HtmlWriterBaseSection {
	protected final List<HtmlWriterColumnDefinition> columns = new ArrayList<HtmlWriterColumnDefinition>();
	protected Map<String, List<String>> filterStringsPerColumn = new LinkedHashMap<String, List<String>>();
	protected Map<String, String> nameToVarname = new LinkedHashMap<String, String>();
	protected Map<String, String> varnameToName = new LinkedHashMap<String, String>();
	protected List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
	protected boolean sorted;
	public long counter;

	public static HtmlWriterTable create(String visibleName, String loggerName, boolean sorted) {
		final HtmlWriterTable table = new HtmlWriterTable();

		table.setName(visibleName);
		// Each character outside letters, digits and underscore becomes an underscore, e.g. logger
		// "a.b" and name "My Log" give "varTablea_bMy_Log"; this name is reused in the table,
		// side-nav and filter element ids.
		table.setVariableName("varTable" + loggerName.replaceAll("[^A-Za-z0-9_]", "_")
				+ visibleName.replaceAll("[^A-Za-z0-9_]", "_"));
		table.sorted = sorted;		

		table.counter = 0;
		return table;
	}

	public void addColumn(HtmlWriterColumnDefinition column) {
		columns.add(column);

		// A second column with the same display name or variable name overwrites the map entry,
		// while the column list keeps both.
		nameToVarname.put(column.getName(), column.getVariableName());
		varnameToName.put(column.getVariableName(), column.getName());
	}

	public List<HtmlWriterColumnDefinition> getColumns() {
		return columns;
	}

	/**
	 * Returns "" rather than null when the display name was never added as a column.
	 */
	public String getColumnVariable(String columnName) {
		String result = "";
		if (nameToVarname.containsKey(columnName)) {
			result = nameToVarname.get(columnName);
		}
		return result;
	}

	public void addMessage(Map<String, String> message) {
		this.messages.add(message);
	}

	public String getMessageLine(Map<String, String> message, boolean isLog) {

		// The value of the column whose variable name is "varColSeverity" becomes an extra CSS
		// class on the row, e.g. "error" gives class="message error"; with no such column or an
		// empty value the row keeps class="message".
		String severityClass = getMessageContentFromVariable(message, "varColSeverity");
		if (!severityClass.isEmpty()) {
			severityClass = " " + severityClass;
		}
		StringBuilder messageLine = new StringBuilder();
		// The leading empty cell lines up with the filter-toggle header cell that getHtmlCode adds
		// before the column headers.
		messageLine.append("<tr class=\"message" + severityClass + "\"><td></td>");
		for (HtmlWriterColumnDefinition columnDefinition : columns) {
			String columnName = columnDefinition.getVariableName();

			String messageContent = getMessageContentFromVariable(message, columnName);
			// The text goes into the cell unchanged, so any HTML escaping has to happen before the
			// message is added.
			if (!messageContent.isEmpty()) {
				messageLine.append("<td class=\"" + columnName + "" + "\">" + messageContent + "</td>");
				if (columnDefinition.isHasFilter()) {
					if (!filterStringsPerColumn.containsKey(columnName)) {
						filterStringsPerColumn.put(columnName, new ArrayList<String>());
					}
					// Only non-empty values that pass isValidFilterString are gathered, each at
					// most once per column, in the order rows are rendered.
					if (isValidFilterString(messageContent)
							&& !filterStringsPerColumn.get(columnName).contains(messageContent)) {
						filterStringsPerColumn.get(columnName).add(messageContent);
					}

				}
			} else {
				messageLine.append("<td class=\"" + columnName + "" + "\">" + "" + "</td>");
			}
		}
		messageLine.append("</tr>");
		return messageLine.toString();

	}

	/**
	 * Resolves the variable name to a display name and reads that key from the message; an unknown
	 * variable name, a missing key or a null value all yield "".
	 */
	public String getMessageContentFromVariable(Map<String, String> message, String varName) {
		String result = "";
		String name = varnameToName.get(varName);
		if (name != null) {
			String value = message.get(name);
			if (value != null) {
				result = value;
			}
		}
		return result;
	}

	/**
	 * Returns the same as getMessageContentFromVariable except when the message maps the key to
	 * null, in which case it returns null.
	 */
	public String _getMessageContentFromVariable(Map<String, String> message, String varName) {
		String result = "";
		if (varnameToName.containsKey(varName)) {
			if (message.containsKey(varnameToName.get(varName))) {
				result = message.get(varnameToName.get(varName));
			}
		}
		return result;
	}

	@Override
	public String getHtmlCode() {
		String result = "";

		// Content and Framework of the Table
		if (this.messages.isEmpty()) {
			// Nothing to show
			return result;

		}
		// The id "table_<variable name>" is the prefix the side-nav id and the filter select ids
		// are built from.
		String tableHeader = "<table class=\"messages\" " + "id=\"table_" + getVariableName() + "\">\n"
				+ "<tr class=\"messagesHeader\">\n";


		// The "+" link passes the id "table_<variable name>_sideNav", which is the id
		// getSideNavColumnFilter gives its panel.
		tableHeader += "<th style=\"width:10px;\" class=\"" + "filterCell" + "\"><a href=\"#\"" + " onclick=\"openNav('table_"
			+ getVariableName() + "_sideNav')\">" + "+" + "</a></th>\n";

		for (HtmlWriterColumnDefinition columnDefinition : columns) {
			tableHeader += columnDefinition.getColumnDefinition(getVariableName()) + "\n";
		}

		tableHeader += "</tr>";
		StringBuilder messageBlock = new StringBuilder();
		// Sorting reorders the stored list itself, so later calls see the sorted order.
		if (this.sorted) {
			sortMessages();
		}
		// Rendering rows fills filterStringsPerColumn, which getScriptsAfterContent reads below,
		// so rows must be built first.
		for (Map<String, String> message : messages) {
			messageBlock = messageBlock.append(getMessageLine(message, true));
			messageBlock.append("\n");
		}

		// Addition on scripts for the filter
		result = getSectionStartHtmlCode() + "\n" + tableHeader + "\n" + messageBlock + "</table>\n"
				+ getScriptsAfterContent() + "\n" 
				+ getSideNavColumnFilter() + "\n"
				+ this.getSectionEndHtmlCode() + "\n";

		return result;
	}

	@Override
	public Boolean isEmpty() {
		// True exactly when getHtmlCode would return "", since both test only the message list.
		return messages.isEmpty() ? true : false;
	}

	protected String getColumnFilterInitHtmlCode() {
		// One JavaScript variable is reused for each filterable column; it points at the select
		// with id "<column variable>_table_<table variable>_ColumnFilter", gets an "All" option
		// and then one option per gathered value.
		String columnFilterInit = "var select;\n";
		for (HtmlWriterColumnDefinition columnDefinition : columns) {
			if (columnDefinition.isHasFilter()) {
				columnFilterInit += "select = document.getElementById(" + "\"" + columnDefinition.getVariableName()
						+ "_table_" + getVariableName() + "_ColumnFilter" + "\");\n";
				columnFilterInit += "select.options[select.options.length] = new Option('All','All');\n";
				if (filterStringsPerColumn.containsKey(columnDefinition.getVariableName())) {
					for (String filterStr : filterStringsPerColumn.get(columnDefinition.getVariableName())) {
						final String jsFilterStr = toJsStringContent(filterStr);
						columnFilterInit += "select.options[select.options.length] = new Option('" + jsFilterStr + "','"
								+ jsFilterStr + "');\n";
					}
				}
			}
		}
		return columnFilterInit;
	}

	/**
	 * The panel holds a close link, a link to "#anchor_<variable name>" labelled with the visible
	 * name, and one filter entry per column as produced by the column definition.
	 */
	public String getSideNavColumnFilter() {
		String line = "<div id=\"table_" + getVariableName() + "_sideNav" + "\" class=\"sidenav\">\n";
		line += "<a href=\"javascript:void(0)\" class=\"closebtn\" onclick=\"closeNav(\'" + "table_"
				+ getVariableName() + "_sideNav\')\">&times;</a>\n";
		line += "<div><a href=\"#anchor_" + getVariableName() + "\">" + "<u>" + getName() + "</u></a>" + "</div>\n";
		for (HtmlWriterColumnDefinition columnDefinition : columns) {
			line += columnDefinition.getFilterEntry(getVariableName()) + "\n";
		}
		line += "</div>";

		return line;
	}

	protected String getScriptsAfterContent() {
		String scriptsAfterContent = "<script>\n";

		// Column filter
		scriptsAfterContent += getColumnFilterInitHtmlCode();
		scriptsAfterContent += "</script>";
		return scriptsAfterContent;
	}

	private static String toJsStringContent(String text) {
		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20
					|| c == '\u2028' || c == '\u2029') {
				out.append(String.format("\\u%04X", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	protected boolean isValidFilterString(String filterStr) {
		boolean result = true;

		// Reject overlong strings and strings containing HTML entities or line breaks
		if (filterStr.length() > 127) {
			result = false;
		}
		if (filterStr.contains("&amp;") || filterStr.contains("&quot;") || filterStr.contains("&lt;")
				|| filterStr.contains("&gt;") || filterStr.contains("&#") || filterStr.contains("<br>")) {
			result = false;
		}
		return result;
	}

	protected String getHtmlFromAscii(String text) {
		// The ampersand is replaced first so the entities added by the following replacements are
		// not escaped again.
		String result = text.replace("&", "&amp;");
		result = result.replace("<", "&lt;");
		result = result.replace(">", "&gt;");
		result = result.replace("\"", "&quot;");
		result = result.replace("\'", "&#39;");
		result = result.replace("\\", "&#92;");

		final StringBuilder out = new StringBuilder();
		for (int i = 0; i < result.length(); i++) {
			// Code points above 127 become decimal references, e.g. "é" becomes "&#233;"; for a
			// surrogate pair the index skips the second char so the pair yields one reference.
			final int c = result.codePointAt(i);
			if (c > 127) {
				out.append("&#");
				out.append(c);
				out.append(';');
				i += Character.charCount(c) - 1;
			} else {
				out.append((char) c);
			}
		}
		result = out.toString();

		// Newlines are turned into <br> last, after escaping, so the tag's angle brackets stay
		// unescaped.
		result = result.replace("\n", "<br>");
		return result;
	}

	protected void sortMessages() {
		this.messages.sort(new Comparator<Map<String, String>>() {

			@Override
			public int compare(Map<String, String> first, Map<String, String> second) {
				int result = 0;

				// Column by column in the table's order; a missing or null value counts as empty.
				for (HtmlWriterColumnDefinition column : columns) {
					// String.compareTo orders by UTF-16 values, so "B" sorts before "a" and "10"
					// before "9"; List.sort is stable, so fully equal messages keep their
					// insertion order.
					result = getMessageContentFromVariable(first, column.getVariableName())
							.compareTo(getMessageContentFromVariable(second, column.getVariableName()));

					if (result != 0) {
						break;
					}
				}

				return result;
			}
		});
	}

}
