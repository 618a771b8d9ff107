package com.lorrilix.libraries.logging.html;

import com.lorrilix.libraries.logging.htmlwriter.HtmlWriterTextbox;
import com.lorrilix.libraries.logging.utility.HtmlReportUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*******************************************************/
/**
 * Wrapper class to create sections inside the HTML log. A section will contain
 * raw HTML content.
 *******************************************************/
public class HtmlReportSection extends HtmlReportBase
{
	/**
	 * Stands in for every '<' of the raw HTML so the content fits the [^<]* group of
	 * patternSection. It holds no regex metacharacters, so it works as a replaceAll pattern.
	 */
	protected static String REPLACE_LEFTBRACKET	= "__HtmlReportSection__";
	
	protected static Pattern patternSection;
	
	static
	{
		patternSection = Pattern.compile("<HtmlReportSection><Title>([^<]*)</Title><RawHtml>([^<]*)</RawHtml></HtmlReportSection>");
	}
	
	/*******************************************************/
	/**
	 * @details Creates a new report section.
	 * @param tablename Title to be shown inside a new tab.
	 * @param rawHtmlCode Content of the tab as rawHTML.
	 ******************************************************/
	public static String create(String tablename, String rawHtmlCode) 
	{
		String tmpTitle   = new StringBuilder("<Title>")  .append(HtmlReportUtility.getHtmlFromAscii(tablename, true)).append("</Title>"  ).toString();
		// Text in rawHtmlCode that already equals the marker also comes back as '<' when the
		// section is read.
		String tmpRawHtml = new StringBuilder("<RawHtml>").append(rawHtmlCode.replaceAll("<", REPLACE_LEFTBRACKET)).append("</RawHtml>").toString();
		
		return new StringBuilder("<HtmlReportSection>").append(tmpTitle).append(tmpRawHtml).append("</HtmlReportSection>").toString();
	}
	
	/*******************************************************/
	/**
	 * @details Checks whether a message is a report section or not.
	 * @param message Message string.
	 ******************************************************/
	public static boolean isValid(String message)
	{
		if(message.startsWith("<HtmlReportSection>"))
		{
			return true;
		}
		
		return false;
	}
	
	/****************************************************/
	/**
	 * @details Converts the passed HTML report message into
	 * a HTML writer textbox object.
	 * @param message HTML report message;
	 * @param loggerName Logger name.
	 * @return Textbox, or null if the message does not match.
	 ***************************************************/
	public static HtmlWriterTextbox getHtmlWriterSection(String message, String loggerName)
	{
		HtmlWriterTextbox textBox = null;
		Matcher m = patternSection.matcher(message);
		
		if(m.find())
		{
			String tmpTitle = m.group(1);
			// Reverses the substitution made in create; "<" holds no '$' or '\', so it is inserted
			// literally.
			String tmpRawHtml = m.group(2).replaceAll(REPLACE_LEFTBRACKET, "<");
			
			textBox = HtmlWriterTextbox.create(tmpTitle, loggerName);
			textBox.setHtmlContent(tmpRawHtml);
		}
		
		return textBox;
	}
}
