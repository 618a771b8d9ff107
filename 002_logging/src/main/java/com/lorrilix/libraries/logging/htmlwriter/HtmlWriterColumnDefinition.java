/*
 * Describes one table column and converts it between three forms. getLogMessageStr writes it as a
 * tag string for log messages, and addColumnsToTable reads such strings back through a fixed
 * regular expression. It is also rendered as HTML, either as a header cell with optional width
 * styles and a filter dropdown, or as a checkbox entry that links to the table. The size fields
 * default to empty and hasFilter to false, so a column built only by create renders a plain header
 * cell.
 */
package com.lorrilix.libraries.logging.htmlwriter;

import com.lorrilix.libraries.logging.utility.HtmlReportUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlWriterColumnDefinition {

	/**
	 * The fields must appear in exactly this order, and none may contain '<' because each group is
	 * [^<]*; a block that differs is not matched and is skipped without notice.
	 */
	protected static Pattern patternCustomColumn = Pattern.compile("<Column><Name>([^<]*)</Name><VariableName>([^<]*)</VariableName><Size>([^<]*)</Size><MinSize>([^<]*)</MinSize><MaxSize>([^<]*)</MaxSize><HasFilter>([^<]*)</HasFilter></Column>");
	
	private String name;
	private String variableName;
	private String size = "";
	private String minSize = "";
	private String maxSize = "";
	private Boolean hasFilter = false;
	
	public static HtmlWriterColumnDefinition create(String visibleName) {
		HtmlWriterColumnDefinition column = new HtmlWriterColumnDefinition();
		column.setName(visibleName);
		// The variable name is prefixed with "varCol", and every character other than a letter,
		// digit or underscore becomes '_', so "Start time" becomes "varColStart_time".
		column.setVariableName("varCol"+visibleName.replaceAll("[^A-Za-z0-9_]", "_"));
		return column;
	}
	
	public String getLogMessageStr() {
		return "<Column>"
				  + "<Name>"+HtmlReportUtility.getHtmlFromAscii(name, true)+"</Name>"
				  + "<VariableName>"+variableName+"</VariableName>"
                  + "<Size>"+size+"</Size>"
				  + "<MinSize>"+minSize+"</MinSize>"
                  + "<MaxSize>"+maxSize+"</MaxSize>"
				  + "<HasFilter>"+hasFilter.toString()+"</HasFilter>"
				  + "</Column>";
	}
	
	public static void addColumnsToTable(HtmlWriterTable tableDefinition, String columnsStr) {
		Matcher matcher = patternCustomColumn.matcher(columnsStr);
		// find scans the string from left to right, so columns are added in the order their blocks
		// appear, and any text between blocks is ignored.
		while(matcher.find()) {
			String name = matcher.group(1);
			String variableName = matcher.group(2);
			String size = matcher.group(3);
			String minSize = matcher.group(4);
			String maxSize = matcher.group(5);
			String hasFilter = matcher.group(6);
			// A block with an empty name creates no column; for the other fields, an empty value
			// keeps the default set by create.
			if (false == name.isEmpty()) {
				HtmlWriterColumnDefinition newCol = HtmlWriterColumnDefinition.create(name);
				if (false == variableName.isEmpty()) {
					newCol.addVariableName(variableName);
				}
				if (false == size.isEmpty()) {
					newCol.addSize(size);
				}
				if (false == minSize.isEmpty()) {
					newCol.addMinSize(minSize);
				}
				if (false == maxSize.isEmpty()) {
					newCol.addMaxSize(maxSize);
				}
				if (false == hasFilter.isEmpty()) {
					// new Boolean(String) gives true only for "true" in any letter case; any other
					// text gives false.
					newCol.addHasFilter(new Boolean(hasFilter));		
				}
				tableDefinition.addColumn(newCol);
			}
		}
	}
	
	public HtmlWriterColumnDefinition addVariableName(String variableName) {
		// Unlike create, this adds no prefix: "my-col" becomes "my_col".
		setVariableName(variableName.replaceAll("[^A-Za-z0-9_]", "_"));
		return this;
	}
	
	public HtmlWriterColumnDefinition addSize(String size) {
		this.size  = size;
		return this; 
	}
	
	public HtmlWriterColumnDefinition addMinSize(String minSize) {
		this.minSize = minSize;
		return this; 
	}
	
	public HtmlWriterColumnDefinition addMaxSize(String maxSize) {
		this.maxSize = maxSize;
		return this; 
	}
	
	public HtmlWriterColumnDefinition addHasFilter(boolean hasFilter) {
		setHasFilter(hasFilter);
		return this; 
	}
		
	public String getColumnDefinition(String tableName) {
		String line = "<th ";
		// The style attribute is written only when at least one size is set, and the values go
		// into the CSS unchanged; for example, size "100px" alone gives style="width:100px;".
		if (!size.isEmpty() || !minSize.isEmpty() || !maxSize.isEmpty()) {
			line += "style=\"";
			if (!size.isEmpty()) {
				line += "width:"+size+";";
			}
			if (!minSize.isEmpty()) {
				line += "min-width:"+minSize+";";
			}
			if (!maxSize.isEmpty()) {
				line += "max-width:"+maxSize+";";
			}
			line += "\" ";
		}
		line += "class=\"messagesHeaderCell "+getVariableName()+"\">";
		if (!isHasFilter()) {
			line += escapeHtml(getName());
		} else {
			// The select id joins the column and table names, for example
			// varColA_table_T1_ColumnFilter, and its onchange handler receives 'table_' followed
			// by tableName.
			line += escapeHtml(getName())+"<br><select class = \"columnFilter\" id = \""+getVariableName()+"_table_"+tableName+"_ColumnFilter\" title =\"Content with special characters, multi-line or more than 127 characters will not be filtered.\" onchange=\"filter('table_"+tableName+"')\">";
			line += "</select>";
		}
		line += "</th>";
		return line;
	}
	
	public String getFilterEntry(String tableVarName) {
		String line = "<div>"
				+ "<a href=\"#anchor_"+tableVarName+"\">";
		// The checkbox passes the table id, this column's variable name and its own checked state
		// to updateFilter.
		line += "<input type=\"checkbox\" checked=\"checked\" title=\""+escapeHtml(getName())+"\" onchange=\"updateFilter('"+"table_"+tableVarName+"','"+getVariableName()+"', this.checked)\">";
		line += " "+ escapeHtml(getName()) +"</a>"
				+ "</div>";
		return line;		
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
		
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getVariableName() {
		return this.variableName;
	}
	
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public boolean isHasFilter() {
		return hasFilter;
	}

	public void setHasFilter(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}
}
