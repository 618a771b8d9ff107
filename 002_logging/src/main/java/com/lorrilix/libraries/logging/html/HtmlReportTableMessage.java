package com.lorrilix.libraries.logging.html;

import java.util.Map;

/*******************************************************/
/**
 * Message interface to show information inside a HTML table.
 * A message is abstractly defined as a map containing key-value pairs
 * showing information about the message itself.
 *******************************************************/
public interface HtmlReportTableMessage extends HtmlReportMessage
{
	/*******************************************************/
	/**
	 * @details Creates a map containing each column name 
	 * of the message table with its corresponding column value.
	 *******************************************************/
	public Map<String, String> getHtmlMessageRow();
	
	/************************************************************/
	/**
	 * @return Optional parameters
	 ***********************************************************/
	public Object[] getParameters();
}
