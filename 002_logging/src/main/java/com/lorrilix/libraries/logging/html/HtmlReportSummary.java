package com.lorrilix.libraries.logging.html;

/*******************************************************/
/**
 * Creates different types of texts depending on the number of warnings, errors and others.
 *******************************************************/
public class HtmlReportSummary extends HtmlReportBase
{
	/*******************************************************/
	/**
	 * @return A string representing a summary table.
	 ******************************************************/
	public static String create()
	{
		// Carries no content; only the opening tag matters, for isValid.
		return "<HtmlReportSummary></HtmlReportSummary>";
	}

	/*******************************************************/
	/**
	 * @details Checks whether a message is a summary or not.
	 * @param message Message string.
	 ******************************************************/
	public static boolean isValid(String message)
	{
		if(message.startsWith("<HtmlReportSummary>"))
		{
			return true;
		}
		
		return false;
	}
	
	/*******************************************************
	 * @details Assembles the summary string. Depending on the number of errors,
	 * warnings and others different text is used.
	 * @return	String representing the summary.
	 ******************************************************/
	public static String getSummary(int errors, int warnings, int other)
	{
		String content = "";

		// The most severe non-zero count picks the box: errors win over warnings, and warnings win
		// over others. If all three are zero or below, the no-message box is used. E.g. (2, 1, 0)
		// gives an errorBox with "Report contains 2 error messages, 1 warning message and no other
		// messages."
		if		(errors > 0) 	content = getErrorString(errors, warnings, other);
		else if	(warnings > 0) 	content = getWarningString(warnings, other);
		else if	(other > 0) 	content = getOtherString(other);
		else 					content = getNoneString();
		
		return content;
	}
	
	/****************************************************/
	/**
	 * @param errors
	 * @param warnings
	 * @param other
	 * @return String positioned in error box.
	 ***************************************************/
	protected static String getErrorString(int errors, int warnings, int other)
	{
		String content = new StringBuilder("Report contains ").append(getMessageString(errors, "error")).toString();
		content += ", " + getMessageString(warnings, "warning") + " and " + getMessageString(other, "other") + ".";
		content = "<div class=\"errorBox\">" + content + "</div>";
		
		return content;
	}
	
	/****************************************************/
	/**
	 * @param warnings
	 * @param other
	 * @return String positioned in warning box.
	 ***************************************************/
	protected static String getWarningString(int warnings, int other)
	{
		String content = new StringBuilder("Report contains no errors but ").append(getMessageString(warnings, "warning")).toString();
		content += " and " + getMessageString(other, "other") + ".";
		content = "<div class=\"warningBox\">" + content + "</div>";
		
		return content;
	}
	
	/****************************************************/
	/**
	 * @param other
	 * @return String positioned in other box.
	 ***************************************************/
	protected static String getOtherString(int other)
	{
		String content = new StringBuilder("Report contains no errors or warnings, only ").append(getMessageString(other, "other")).toString();
		content += ".";
		content = "<div class=\"otherBox\">" + content + "</div>";
		
		return content;
	}
	
	/****************************************************/
	/**
	 * @return String positioned in OK style.
	 ***************************************************/
	protected static String getNoneString()
	{
		String content = "Report contains no messages.";
		content = "<div class=\"noMessageBox\">" + content + "</div>";
		
		return content;
	}
	
	/****************************************************/
	/**
	 * @details Assembles a string containing information about number of messages.
	 * @param counter
	 * @param counterStr
	 * @return string containing a message in between.
	 ***************************************************/
	protected static String getMessageString(int counter, String counterStr)
	{
		String result = new StringBuilder().append(counter).toString();
		
		// A count of 0 is written as "no" rather than as a number.
		if(counter == 0)	result = "no";
		
		result += " " + counterStr + " message";
		
		// Plural for 0 and for counts above 1. E.g. (1, "warning") gives "1 warning message" and
		// (3, "other") gives "3 other messages". Negative counts stay singular.
		if(counter > 1 || counter == 0)	result += "s";

		return result;
	}
}
