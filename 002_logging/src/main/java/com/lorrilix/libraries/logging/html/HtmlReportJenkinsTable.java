package com.lorrilix.libraries.logging.html;

import com.lorrilix.libraries.logging.htmlwriter.HtmlWriterColumnDefinition;
import com.lorrilix.libraries.logging.htmlwriter.HtmlWriterTable;
import com.lorrilix.libraries.logging.utility.HtmlReportUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlReportJenkinsTable extends HtmlReportBase
{
	/**
	 * These names serve both as tag names in HtmlReportJenkinsMessage and as row-map keys. They
	 * are read into its pattern once at class initialisation, so they must keep their values after
	 * that.
	 */
	public static String COLUMN_SEVERITY 	= "Severity";
	public static String COLUMN_DESCRIPTION = "Description";
	public static String COLUMN_FILENAME 	= "Filename";
	public static String COLUMN_CATEGORY 	= "Category";
	public static String COLUMN_LINE 		= "Line";
	
	protected static Pattern patternJenkinsTable;
	
	static
	{
		// The title must contain no '<' after escaping, otherwise getTitle returns the default
		// name.
		patternJenkinsTable = Pattern.compile("<HtmlReportJenkinsTable><Title>([^<]*)</Title></HtmlReportJenkinsTable>");
	}
	
	/*******************************************************
	 * @details Creates a table template for a HTML report.
	 * @param title Table title
	 * @returns Template to create a Jenkins table in HTML report.
	 ******************************************************/
	public static String createJenkinsTable(String title)
	{
		String tmpTitle = new StringBuilder("<Title>").append(HtmlReportUtility.getHtmlFromAscii(title, true)).append("</Title>").toString();

		return new StringBuilder("<HtmlReportJenkinsTable>").append(tmpTitle).append("</HtmlReportJenkinsTable>").toString();
	}
	
	/*******************************************************
	 * @details Checks whether a message is an Jenkins table or not.
	 * @param message Message string.
	 ******************************************************/
	public static boolean isValid(String message)
	{
		// Only the opening tag is checked, not the full pattern.
		if(message.startsWith("<HtmlReportJenkinsTable>"))
		{
			return true;
		}
		
		return false;
	}
	
	/*******************************************************
	 * @details Extracts title from table string. If none is set,
	 * the default name is returned. 
	 * @param message Table title template.
	 ******************************************************/
	public static String getTitle(String message)
	{
		String result = DEFAULT_TABLE_NAME;

		Matcher m = patternJenkinsTable.matcher(message);
		
		if(m.find())
		{
			result = m.group(1);
		}
		
		return result;
	}
	
	/*******************************************************/
	/**
	 * @details Creates Jenkins table definition for HTML writer.
	 * @param title Table title.
	 * @param loggerName Logger name.
	 * @return 			Definition
	 ******************************************************/
	public static HtmlWriterTable getJenkinsTableDefinition(String title, String loggerName) 
	{
		HtmlWriterTable tableDefinition = HtmlWriterTable.create(title, loggerName, true);
		
		List<HtmlWriterColumnDefinition> columns = getJenkinsColumns();
		
		for(HtmlWriterColumnDefinition column: columns)
		{
			tableDefinition.addColumn(column);
		}
		
		return tableDefinition;
	}
	
	/*******************************************************
	 * @return Columns needed for Jenkins table.
	 ******************************************************/
	public static List<HtmlWriterColumnDefinition> getJenkinsColumns()
	{
		List<HtmlWriterColumnDefinition> columns = new ArrayList<HtmlWriterColumnDefinition>();
		
		// The order here sets the column order, and getHtmlMessageRow inserts its keys in the same
		// order. Severity and Category get filters.
		columns.add(HtmlWriterColumnDefinition.create(COLUMN_SEVERITY).addSize("100px").addHasFilter(true));
		columns.add(HtmlWriterColumnDefinition.create(COLUMN_DESCRIPTION));
		columns.add(HtmlWriterColumnDefinition.create(COLUMN_FILENAME).addMinSize("80px"));
		columns.add(HtmlWriterColumnDefinition.create(COLUMN_CATEGORY).addHasFilter(true).addMinSize("80px"));
		columns.add(HtmlWriterColumnDefinition.create(COLUMN_LINE).addMinSize("40px"));
		
		return columns;
	}
}
