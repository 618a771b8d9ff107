package com.lorrilix.libraries.logging.html;

/*******************************************************/
/**
 * Marker interface for messages that pass additional information
 * to the HTML report.
 *******************************************************/
public interface HtmlReportMessage
{

}
