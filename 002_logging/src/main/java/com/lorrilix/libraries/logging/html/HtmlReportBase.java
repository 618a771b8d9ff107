package com.lorrilix.libraries.logging.html;

/**
 * Base class for the different html report messages.
 *
 */
public class HtmlReportBase {

    /**
     * Fallback table name used by all subclasses when a message does not match its pattern.
     */
    protected static String DEFAULT_TABLE_NAME = "Report Messages";

    /**
     * Returns if the given message is an html report message.
     * @param message
     * @return
     */
    public static boolean isReportMessage(String message) {

        // Case-sensitive prefix check only; a null message throws NullPointerException.
        if (message.startsWith("<HtmlReport")) {
            return true;
        } else {
            return false;
        }
    }
}
