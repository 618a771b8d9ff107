/*
 * Encodes a log message into one tagged string holding a table name, description, filename,
 * category and line, and later decodes such strings from log records into rows for the Jenkins
 * table. create builds the string and isValid recognises it by its opening tag. The other readers
 * parse it with one shared precompiled pattern, whose tag names come from the column constants of
 * HtmlReportJenkinsTable, so writer and readers must keep the same field order.
 */
package com.lorrilix.libraries.logging.html;

import com.lorrilix.libraries.logging.utility.HtmlReportUtility;
import com.lorrilix.libraries.logging.utility.LoggerUtility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlReportJenkinsMessage extends HtmlReportBase
{
	/**
	 * Five capture groups in fixed order: table name, description, filename, category and line.
	 * Each group accepts any text without a left angle bracket, so a field holding one makes the
	 * whole message fail to match.
	 */
	protected static Pattern patternJenkinsMessage;
	
	static
	{
		patternJenkinsMessage = Pattern.compile("<HtmlReportJenkinsMessage><Tablename>([^<]*)</Tablename><" + HtmlReportJenkinsTable.COLUMN_DESCRIPTION + ">([^<]*)</" + HtmlReportJenkinsTable.COLUMN_DESCRIPTION + "><" + HtmlReportJenkinsTable.COLUMN_FILENAME + ">([^<]*)</" + HtmlReportJenkinsTable.COLUMN_FILENAME + "><" + HtmlReportJenkinsTable.COLUMN_CATEGORY + ">([^<]*)</" + HtmlReportJenkinsTable.COLUMN_CATEGORY + "><" + HtmlReportJenkinsTable.COLUMN_LINE + ">([^<]*)</" + HtmlReportJenkinsTable.COLUMN_LINE + ">" + "</HtmlReportJenkinsMessage>");
	}
	
	public static String create(String msg, String filename, String category, int line)
	{
		return create(DEFAULT_TABLE_NAME, msg, filename, category, line);
	}
	
	/**
	 * Passes -1 as the line so the Line field stays empty; filename and category are empty as
	 * well.
	 */
	public static String create(String msg)
	{
		return create(DEFAULT_TABLE_NAME, msg, "", "", -1);
	}
	
	/**
	 * Each text field goes through HtmlReportUtility.getHtmlFromAscii before being wrapped in its
	 * tag; the line number is written as digits without that step.
	 */
	public static String create(String tablename, String msg, String filename, String category, int line)
	{
		String lineStr = "";
		
		Integer lineInt = new Integer(line);
		
		// Any negative line leaves the Line field empty; for example, 42 is written as the text
		// 42, while -1 gives an empty field.
		if(lineInt > -1)
		{
			lineStr = lineInt.toString();
		}
		
		StringBuilder result = new StringBuilder();
		
		result.append("<HtmlReportJenkinsMessage>");
		result.append(new StringBuilder("<Tablename>").append(HtmlReportUtility.getHtmlFromAscii(tablename, true)).append("</Tablename>").toString());
		result.append(new StringBuilder("<" + HtmlReportJenkinsTable.COLUMN_DESCRIPTION + ">").append(HtmlReportUtility.getHtmlFromAscii(msg, true)).append("</" + HtmlReportJenkinsTable.COLUMN_DESCRIPTION + ">").toString());
		result.append(new StringBuilder("<" + HtmlReportJenkinsTable.COLUMN_FILENAME + ">").append(HtmlReportUtility.getHtmlFromAscii(filename, true)).append("</" + HtmlReportJenkinsTable.COLUMN_FILENAME + ">").toString());
		result.append(new StringBuilder("<" + HtmlReportJenkinsTable.COLUMN_CATEGORY + ">").append(HtmlReportUtility.getHtmlFromAscii(category, true)).append("</" + HtmlReportJenkinsTable.COLUMN_CATEGORY + ">").toString());
		result.append(new StringBuilder("<" + HtmlReportJenkinsTable.COLUMN_LINE + ">").append(lineStr).append("</" + HtmlReportJenkinsTable.COLUMN_LINE + ">").toString());

		result.append("</HtmlReportJenkinsMessage>");

		return result.toString();
	}
	
	/**
	 * Checks only the opening tag, not whether the rest of the message matches the pattern.
	 */
	public static boolean isValid(String message)
	{
		if(message.startsWith("<HtmlReportJenkinsMessage>"))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Falls back to DEFAULT_TABLE_NAME when the pattern does not match.
	 */
	public static String getTablename(String message)
	{
		String result = DEFAULT_TABLE_NAME;

		Matcher m = patternJenkinsMessage.matcher(message);
		
		if(m.find())
		{
			result = m.group(1);
		}
		
		return result;
	}
	
	public static Map<String, String> getHtmlMessageRow(LogRecord logRecord) 
	{
		// The insertion order of the LinkedHashMap fixes the column order: Severity, Description,
		// Filename, Category, Line, the same order as HtmlReportJenkinsTable.getJenkinsColumns.
		Map<String, String> message = new LinkedHashMap<String, String>();
				
		Matcher m = patternJenkinsMessage.matcher(logRecord.getMessage());
		
		if(m.find())
		{
			//----------- create HTML message text -----------
			message.put(HtmlReportJenkinsTable.COLUMN_SEVERITY, LoggerUtility.getLevelName(logRecord.getLevel()));
			// Newlines are turned into br tags only after matching. The line group is left as is,
			// since create writes it as digits or leaves it empty.
			message.put(HtmlReportJenkinsTable.COLUMN_DESCRIPTION, m.group(2).replace("\n", "<br>"));
			message.put(HtmlReportJenkinsTable.COLUMN_FILENAME, m.group(3).replace("\n", "<br>"));
			message.put(HtmlReportJenkinsTable.COLUMN_CATEGORY, m.group(4).replace("\n", "<br>"));
			message.put(HtmlReportJenkinsTable.COLUMN_LINE, m.group(5));
		}
		else
		{
			//----------- create HTML message text -----------
			message.put(HtmlReportJenkinsTable.COLUMN_SEVERITY, LoggerUtility.getLevelName(logRecord.getLevel()));
			// A plain message that does not match gets only Severity and Description, so the
			// filename, category and line keys are absent from the map.
			message.put(HtmlReportJenkinsTable.COLUMN_DESCRIPTION, HtmlReportUtility.getHtmlFromAscii(logRecord.getMessage(), true).replace("\n", "<br>"));
		}
				
		return message;
	}
	
	public static String getDebugLogString(String message)
	{
		String result = "Report message => <br>";
		
		// Without a match only the header text is returned; filename, category and line are
		// appended only when non-empty.
		Matcher m = patternJenkinsMessage.matcher(message);
		
		if(m.find())
		{
			result += HtmlReportJenkinsTable.COLUMN_DESCRIPTION + ": " + m.group(2).replace("\n", "<br>") + "<br>";
			if(!m.group(3).isEmpty()) result += HtmlReportJenkinsTable.COLUMN_FILENAME + ": " + m.group(3).replace("\n", "<br>") + "<br>";
			if(!m.group(4).isEmpty()) result += HtmlReportJenkinsTable.COLUMN_CATEGORY + ": " + m.group(4).replace("\n", "<br>") + "<br>";
			if(!m.group(5).isEmpty()) result += HtmlReportJenkinsTable.COLUMN_LINE + ": " + m.group(5);
		}
		
		return result;
	}
}
