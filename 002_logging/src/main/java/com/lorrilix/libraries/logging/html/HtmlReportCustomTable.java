package com.lorrilix.libraries.logging.html;

import com.lorrilix.libraries.logging.htmlwriter.HtmlWriterColumnDefinition;
import com.lorrilix.libraries.logging.htmlwriter.HtmlWriterTable;
import com.lorrilix.libraries.logging.utility.HtmlReportUtility;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlReportCustomTable extends HtmlReportBase {

    /**
     * Definition of the pattern to create a custom table in the html report in one message.
     * The custom table definition will be converted into an HtmlWriterTable object.
     * All parts are in a group and can be fetched by calling the util functions.
     */
    protected static Pattern patternCustomTable = Pattern.compile("<HtmlReportCustomTable>" + "<Title>([^<]*)</Title>" + "<Sorted>([^<]*)</Sorted>"
        + "<Columns>(.*)</Columns>" + "</HtmlReportCustomTable>");

    /**
     * sorted must not be null. Columns are serialized by getLogMessageStr in list order inside
     * <Columns>.
     */
    public static String createCustomTable(String title, Boolean sorted, List<HtmlWriterColumnDefinition> columns) {

        String tmpTitle = "<Title>" + HtmlReportUtility.getHtmlFromAscii(title, true) + "</Title>";
        String tmpSorted = "<Sorted>" + sorted.toString() + "</Sorted>";
        String tmpColumns = "<Columns>";
        for (HtmlWriterColumnDefinition col : columns) {
            tmpColumns += col.getLogMessageStr();
        }
        tmpColumns += "</Columns>";

        return "<HtmlReportCustomTable>" + tmpTitle + tmpSorted + tmpColumns + "</HtmlReportCustomTable>";
    }

    /**
     * Returns if the given message is defined as the format of the custom table definition.
     * Checks only if the start of the message is correct.
     * No deeper check for the correctness of the message structure.
     * @param message
     * @return True if is expected format.
     */
    public static boolean isValid(String message) {

        // Only the prefix is checked, so a message can pass here yet fail the full pattern.
        if (message.startsWith("<HtmlReportCustomTable>")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extracts the title of the custom table from the given message.
     * @param message
     * @return The title of the custom table. If message is not correct the DEFAULT_TABLE_NAME will be returned.
     */
    public static String getTitle(String message) {

        // Falls back to DEFAULT_TABLE_NAME when the full pattern does not match.
        String result = DEFAULT_TABLE_NAME;
        Matcher m = patternCustomTable.matcher(message);
        if (m.find()) {
            result = m.group(1);
        }
        return result;
    }

    /**
     * Extract the parts from the custom table message and build an HtmlWriterTable object from it and returns it.
     * @param message
     * @param loggerName The name of the logger which logs this message.
     * @return Null or the custom HtmlWriterTable object from the definition in the message.
     */
    public static HtmlWriterTable getCustomTableDefinition(String message, String loggerName) {

        HtmlWriterTable result = null;
        Matcher m = patternCustomTable.matcher(message);
        if (m.find()) {
            String title = m.group(1);
            String sorted = m.group(2);
            String columnsStr = m.group(3);

            // The Boolean string constructor yields true only for "true", ignoring case. Any other
            // text means unsorted.
            result = HtmlWriterTable.create(title, loggerName, new Boolean(sorted));

            // The raw columns text is handed over and parsed by HtmlWriterColumnDefinition.
            HtmlWriterColumnDefinition.addColumnsToTable(result, columnsStr);
        }

        return result;
    }
}
