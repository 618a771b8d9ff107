package com.lorrilix.libraries.logging.html;

import com.lorrilix.libraries.logging.utility.HtmlReportUtility;
import com.lorrilix.libraries.logging.utility.LoggerUtility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Supported message format for a custom report table message.
 * <HtmlReportCustomMessage><Tablename>somename</Tablename><Column>columname1</Column><Value>columnvalue1</Value><Column>columname2</Column><Value>columnvalue2</Value>...</HtmlReportCustomMessage>
 * The message will be written to the report table with "somename" as row.
 * columname1 = columnvalue1, columname2 = columnvalue2, ...
 *
 */
public class HtmlReportCustomMessage extends HtmlReportBase {

    /**
     * Definition of the message pattern that a custom table row has to match.
     * All parts are in a group and can be fetched by calling the util functions.
     */
    protected static Pattern patternCustomMessage = Pattern.compile("<HtmlReportCustomMessage><Tablename>([^<]*)</Tablename>" + "(.*)"
        + "</HtmlReportCustomMessage>", Pattern.DOTALL);
    /**
     * Definition of the message pattern that column value has to match.
     * All parts are in a group and can be fetched by calling the util functions.
     */
    protected static Pattern patternColumnValues = Pattern.compile("<Column>([^<]*)</Column><Value>([^<]*)</Value>");

    /**
     * Creates a custom message in the defined format for the "addCustomReportMessage" function of LoggerUtility.
     * @param tablename
     * @param columnValues
     * @return
     */
    public static String create(String tablename, Map<String, String> columnValues) {

        // Produces
        // "<HtmlReportCustomMessage><Tablename>T</Tablename><Column>C</Column><Value>V</Value>...</HtmlReportCustomMessage>",
        // where T, C and V are the getHtmlFromAscii results.
        StringBuilder result = new StringBuilder();
        result.append("<HtmlReportCustomMessage>");
        result.append("<Tablename>" + HtmlReportUtility.getHtmlFromAscii(tablename, true) + "</Tablename>");
        // Columns are written in the map's iteration order. Pass a LinkedHashMap to keep a fixed
        // order.
        for (String column : columnValues.keySet()) {
            result.append("<Column>" + HtmlReportUtility.getHtmlFromAscii(column, true) + "</Column>" + "<Value>"
                + HtmlReportUtility.getHtmlFromAscii(columnValues.get(column), true) + "</Value>");
        }
        result.append("</HtmlReportCustomMessage>");
        return result.toString();
    }

    /**
     * Returns if the given message is defined in the format of a single custom message.
     * Checks only if the start of the message is correct.
     * No deeper check for the correctness of the message structure.
     * @param message
     * @return True if is expected format.
     */
    public static boolean isValid(String message) {

        // Only the prefix is checked, so a message can pass here yet fail the full pattern in
        // getTablename.
        if (message.startsWith("<HtmlReportCustomMessage>")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extract the tablename from the given message.
     * @param message
     * @return The tablename of the message. If message is not valid the DEFAULT_TABLE_NAME will be returned.
     */
    public static String getTablename(String message) {

        String result = DEFAULT_TABLE_NAME;
        Matcher m = patternCustomMessage.matcher(message);
        // find, not matches, so text before or after the tags is tolerated. The table name cannot
        // contain '<'.
        if (m.find()) {
            result = m.group(1);
        }
        return result;
    }

    /**
     * Returns a map with all the columns and values of the custom message.
     * @param logRecord
     * @return
     */
    public static Map<String, String> getHtmlMessageRow(LogRecord logRecord) {

        // Keeps column order. A repeated column name keeps its first position but takes the last
        // value.
        Map<String, String> message = new LinkedHashMap<String, String>();

        Matcher m = patternCustomMessage.matcher(logRecord.getMessage());
        if (m.find()) {
            String columValues = m.group(2);
            // The negated class [^<] also matches line breaks, so values may span lines. A pair
            // whose name or value contains '<' does not match and is skipped.
            Matcher c = patternColumnValues.matcher(columValues);
            while (c.find()) {
                // For the severity column, the record's level name replaces whatever value the
                // message carried.
                if (c.group(1).equals(HtmlReportJenkinsTable.COLUMN_SEVERITY)) {
                    message.put(c.group(1), LoggerUtility.getLevelName(logRecord.getLevel()));
                } else {
                    message.put(c.group(1), c.group(2));
                }
            }
            // Empty map when the message does not match the pattern.
            return message;
        } else {
            return message;
        }
    }

    /**
     * Converts a custom message to a string for debug logging.
     * @param message
     * @return
     */
    public static String getDebugLogString(String message) {

        String result = "Report message => <br>";

        Matcher m = patternCustomMessage.matcher(message);
        if (m.find()) {
            String columValues = m.group(2);
            Matcher c = patternColumnValues.matcher(columValues);
            while (c.find()) {
                // Pairs with an empty name or value, and the severity column, are left out. Line
                // breaks become <br>.
                if (!c.group(1).isEmpty() && !c.group(2).isEmpty()) {
                    if (!c.group(1).equals(HtmlReportJenkinsTable.COLUMN_SEVERITY)) {
                        result += c.group(1).replace("\n", "<br>") + ": " + c.group(2).replace("\n", "<br>") + "<br>";
                    }
                }
            }
            return result;
        } else {
            return result;
        }
    }
}
