/*
 * Wraps a validation message in its own tag, recognises it by that opening tag, and reads its text
 * back for the debug log through one precompiled pattern.
 */
package com.lorrilix.libraries.logging.html;

import com.lorrilix.libraries.logging.utility.HtmlReportUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlReportValidationMessage extends HtmlReportBase
{
	protected static Pattern patternJenkinsMessage;
	
	static
	{
		patternJenkinsMessage = Pattern.compile("<HtmlReportValidationMessage>([^<]*)</HtmlReportValidationMessage>");
	}
	
	public static String create(String msg)
	{
		return new StringBuilder("<HtmlReportValidationMessage>").append(HtmlReportUtility.getHtmlFromAscii(msg, true)).append("</HtmlReportValidationMessage>").toString();
	}
	
	public static boolean isValid(String message)
	{
		if(message.startsWith("<HtmlReportValidationMessage>"))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Without a match only the header text is returned; with one, newlines in the extracted text
	 * become br tags.
	 */
	public static String getDebugLogString(String message)
	{
		String result = "Report validation error: <br>";
		
		Matcher m = patternJenkinsMessage.matcher(message);
		
		if(m.find())
		{
			result += m.group(1).replace("\n", "<br>");
		}
		
		return result;
	}
}
