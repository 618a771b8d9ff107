package com.lorrilix.libraries.logging.html;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This class is a {@link LogRecord} to add the definition for a Jenkins table
 * to the html report.
 */
public class HtmlReportJenkinsColumns extends LogRecord implements HtmlReportMessage {

    private static final long serialVersionUID = -7586794292379139351L;

    /**
     * Constructor.
     */
    private HtmlReportJenkinsColumns(String tablename) {
        // FINEST is shown only where logger and handler levels allow it. The library FileHandler
        // defaults to ALL, ConsoleHandler to INFO.
        super(Level.FINEST, "create Jenkins columns for table '" + tablename + "'.");
    }

    /**
     * Add the columns definition for a table in the html report.
     *
     * @param tablename table where messages should be added to.
     */
    public static HtmlReportJenkinsColumns addToTable(String tablename) {
        HtmlReportJenkinsColumns columns = new HtmlReportJenkinsColumns(tablename);
        // The message text has no {0} placeholder, so this parameter only carries the table name
        // for code that reads getParameters().
        Object[] parameters = {tablename};
        columns.setParameters(parameters);
        return columns;
    }
}
