package com.lorrilix.libraries.logging.html;

import com.lorrilix.libraries.logging.htmlwriter.HtmlWriterFile;
import com.lorrilix.libraries.logging.htmlwriter.HtmlWriterTable;
import com.lorrilix.libraries.logging.htmlwriter.HtmlWriterTextbox;
import com.lorrilix.libraries.logging.utility.LoggerUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Formatter to create html report files.
 * The formatter has to be connected to a FileHandler (or child of java.util.logging.Handler).
 * This FileHandler needs to be connected to a Logger.
 * This Logger needs to be registered in the list of the formatter (or as a child of the logger in the list).
 *
 */
public class HtmlReportFormatter extends Formatter {

    /** Number of messages logged at the SEVERE log level.*/
    protected int errors = 0;
    /** Number of messages logged at the WARNING log level.*/
    protected int warnings = 0;
    /** Number of messages logged at the INFO or lower log level. */
    protected int other = 0;

    /** The class which is responsible to write the final file.*/
    protected HtmlWriterFile writer;
    /** The summary of the report.
     * The Id of the summary section is 0 (defined by convention).
     */
    protected HtmlWriterTextbox summary;
    /** Saves if the helper message for the summary table should be put into the summary of the report or not.*/
    protected boolean addSummary = false;
    /** Target logger of this formatter. Messages of this logger will be put in the first section of the report.
     * Messages of all other loggers need to be subnodes of this node.
     */
    protected Logger targetLogger;
    /** List of all logger which are used in this report from this formatter.*/
    protected Map<String, Logger> loggerChildren = new HashMap<String, Logger>();
    /** List of all HtmlWriterTables which are used in this report from this formatter.
     * One logger can have multiple HtmlWriterTable.
     * The key is the assigned logger.
     */
    protected Map<Logger, Map<String, HtmlWriterTable>> tables = new LinkedHashMap<Logger, Map<String, HtmlWriterTable>>();

    /**
     * Instantiates the formatter and set the given logger as the target logger of the formatter.
     * The title of the table will be the default "Log".
     * @param logger Logger which logs to the report.
     */
    public HtmlReportFormatter(Logger logger) {
        this(logger, "Log");
    }

    /**
     * Instantiates the formatter and set the given logger as the target logger of the formatter.
     * @param logger Logger which logs to the report.
     * @param title The title of the table for the first section (often "Log").
     */
    public HtmlReportFormatter(Logger logger, String title) {
        // The target logger gets its table map and is registered before any record arrives, so
        // getLogger finds it without scanning handlers.
        targetLogger = logger;
        tables.put(targetLogger, new LinkedHashMap<String, HtmlWriterTable>());
        loggerChildren.put(targetLogger.getName(), targetLogger);
        // All sections are collected in memory; nothing reaches the file until getTail.
        writer = new HtmlWriterFile(title);
    }

    /**
     * Returns the logger node with the given name.
     * If the given loggerName can not be found in the logger tree then null will be returned.
     * @param loggerName Name of the logger.
     * @return
     */
    protected Logger getLogger(String loggerName) {

        // check if the logger already exists in the children list
        if (loggerChildren.containsKey(loggerName)) {
            // Only loggers that own an HtmlReportFormatter file handler are cached. A child
            // resolved through an ancestor is scanned again on every record.
            return loggerChildren.get(loggerName);
        }

        // Get instance of the logger.
        Logger childLogger = Logger.getLogger(loggerName);

        // Is this logger an instance of this formatter?
        for (Handler handler : childLogger.getHandlers()) {
            // Only java.util.logging.FileHandler and its subclasses are checked, and any
            // HtmlReportFormatter counts, not only this instance. Logger.getLogger creates the
            // logger if it does not exist yet.
            if (handler instanceof FileHandler) {
                Formatter formatter = ((FileHandler) handler).getFormatter();
                if (formatter instanceof HtmlReportFormatter) {
                    // add the logger to the children list.
                    loggerChildren.put(childLogger.getName(), childLogger);
                    // Every cached logger gets a table map here, so tables.get never returns null
                    // for a logger returned by this method.
                    tables.put(childLogger, new LinkedHashMap<String, HtmlWriterTable>());
                    return childLogger;
                }
            }
        }

        // if not check the parent logger.
        if (childLogger.getParent() != null) {
            // Walks up the parent chain. Reaching the root without a match returns null, and the
            // record is left out of the report.
            return getLogger(childLogger.getParent().getName());
        }

        return null;
    }

    /**
     * Creates the defaultTable with the given logger.
     * The 'Report Messages' table from class HtmlReportJenkinsTable.
     * @param logger Logger which should get the table.
     */
    protected void createDefaultTable(Logger logger) {

        // The default table is created once per logger, before any message can target it.
        if (!tables.get(logger).containsKey(HtmlReportBase.DEFAULT_TABLE_NAME)) {
            HtmlWriterTable tableDefinition = HtmlReportJenkinsTable.getJenkinsTableDefinition(HtmlReportBase.DEFAULT_TABLE_NAME, logger.getName());

            tables.get(logger).put(HtmlReportBase.DEFAULT_TABLE_NAME, tableDefinition);

            writer.addSection(logger, tableDefinition);
        }
    }

    /**
     * Collects a <tt>LogRecord</tt> for the report.
     *
     * @param  rec  description of the log event
     * @return an empty string, the report is written in the tail.
     */
    @Override
    public String format(LogRecord rec) {

        // add a message to the message table of this handler
        Logger targetLogger = this.targetLogger;
        // if there is a logger name set then use this logger.
        if (rec.getLoggerName() != null) {
            // A named record goes to the nearest logger with an HtmlReportFormatter file handler.
            // An unnamed record goes to the target logger.
            targetLogger = getLogger(rec.getLoggerName());
        }

        // The checks run in this order and the first matching prefix wins. Plain log text matches
        // none and adds nothing to the report.
        if (targetLogger != null) {

            // The defaultTable has to be created if it is not already done.
            createDefaultTable(targetLogger);

            // Check if message is a valid jenkins columns definition message
            if (HtmlReportJenkinsTable.isValid(rec.getMessage())) {
                // Get the title of the table form the message.
                String title = HtmlReportJenkinsTable.getTitle(rec.getMessage());
                // Check if this table already exists.
                if (!tables.get(targetLogger).containsKey(title)) {
                    // Create the table definition and add it to all the list.
                    HtmlWriterTable tableDefinition = HtmlReportJenkinsTable.getJenkinsTableDefinition(title, targetLogger.getName());
                    // The first definition of a title wins; later definitions with the same title
                    // are ignored.
                    tables.get(targetLogger).put(title, tableDefinition);
                    writer.addSection(targetLogger, tableDefinition);
                }
            }
            // Check if message is a valid custom table definition message.
            else if (HtmlReportCustomTable.isValid(rec.getMessage())) {
                // Get the title of the table form the message.
                String title = HtmlReportCustomTable.getTitle(rec.getMessage());
                // Check if this table already exists.
                if (!tables.get(targetLogger).containsKey(title)) {
                    // Create the table definition and add it to all the list.
                    HtmlWriterTable tableDefinition = HtmlReportCustomTable.getCustomTableDefinition(rec.getMessage(), targetLogger.getName());
                    // Null when the prefix matched but the full pattern did not.
                    if (tableDefinition != null) {
                        tables.get(targetLogger).put(title, tableDefinition);
                        writer.addSection(targetLogger, tableDefinition);
                    }
                }
            }
            // Check if the message is a valid jenkins message.
            else if (HtmlReportJenkinsMessage.isValid(rec.getMessage())) {
                // Get the tablename of the message.
                String title = HtmlReportJenkinsMessage.getTablename(rec.getMessage());
                // Messages for a table not yet defined on this logger are dropped. Only the
                // default table always exists.
                addMessage(targetLogger, title, rec);
            }
            // Check if the message is a valid custom message.
            else if (HtmlReportCustomMessage.isValid(rec.getMessage())) {
                // Get the tablename of the message.
                String title = HtmlReportCustomMessage.getTablename(rec.getMessage());
                addCustomMessage(targetLogger, title, rec);
            }
            // Check if the message part of the report.
            else if (HtmlReportSection.isValid(rec.getMessage())) {
                // Create a new custom div for the report.
                HtmlWriterTextbox tmpTextBox = HtmlReportSection.getHtmlWriterSection(rec.getMessage(), targetLogger.getName());
                if (tmpTextBox != null) {
                    writer.addSection(targetLogger, tmpTextBox);
                }
            }
            // Check if the message is a summarymessage.
            else if (HtmlReportSummary.isValid(rec.getMessage())) {
                addSummary = true;
            }
        }
        // Nothing is written per record; the whole report comes from getTail.
        return "";
    }

    /**
     * Adds a JenkinsMessage to the targetLogger.
     *
     * @param targetLogger
     * @param title
     * @param rec
     */
    protected void addMessage(Logger targetLogger, String title, LogRecord rec) {

        // Check if the table already exists.
        if (tables.get(targetLogger).containsKey(title)) {
            HtmlWriterTable tableDefinition = tables.get(targetLogger).get(title);

            // compute if we have warnings or errors.
            String logLevelStr = String.valueOf(LoggerUtility.getLevelName(rec.getLevel())).toLowerCase();
            // The level name is compared in lower case. "error" and "warning" are counted
            // separately and every other name, or a level without one, goes to other. Counts cover
            // all loggers and only messages that reached a table.
            if (logLevelStr.equals("error")) {
                errors++;
            } else if (logLevelStr.equals("warning")) {
                warnings++;
            } else {
                other++;
            }

            tableDefinition.addMessage(HtmlReportJenkinsMessage.getHtmlMessageRow(rec));
        }
    }

    /**
     * Adds a CustomMessage to the targetLogger.
     *
     * @param targetLogger
     * @param title
     * @param rec
     */
    protected void addCustomMessage(Logger targetLogger, String title, LogRecord rec) {

        // Check if the table already exists.
        if (tables.get(targetLogger).containsKey(title)) {
            HtmlWriterTable tableDefinition = tables.get(targetLogger).get(title);

            // compute if we have warnings or errors.
            String logLevelStr = String.valueOf(LoggerUtility.getLevelName(rec.getLevel())).toLowerCase();
            // The level name is compared in lower case. "error" and "warning" are counted
            // separately and every other name, or a level without one, goes to other. Counts cover
            // all loggers and only messages that reached a table.
            if (logLevelStr.equals("error")) {
                errors++;
            } else if (logLevelStr.equals("warning")) {
                warnings++;
            } else {
                other++;
            }

            tableDefinition.addMessage(HtmlReportCustomMessage.getHtmlMessageRow(rec));
        }
    }

    /**
     * Return the header string for a specific Handler.
     * Always empty, the whole report is written in the tail.
     * @param h The target handler (can be null)
     * @return header String
     */
    @Override
    public String getHead(Handler h) {
        // Empty, so that nothing precedes the report built in getTail.
        return "";
    }

    /**
     * Return the tail string for a specific Handler.
     * It contains the complete html report.
     * @param h The target handler (can be null)
     * @return tail String
     */
    @Override
    public String getTail(Handler h) {
        // StreamHandler writes the tail on close, and a rotating FileHandler also writes it before
        // each rotation. The first call inserts the Summary section at index 0, later calls renew it.
        String header = writer.getHeader(true);
        // Example: 2 errors, 1 warning and 5 others give <div
        // class="messageTypeCounters">2,1,5</div>.
        String messageTypeCounters = "<div class=\"messageTypeCounters\">" + errors + "," + warnings + "," + other + "</div>" + "\n";
        // Add summary with result values to the report.
        if (summary == null) {
            summary = HtmlWriterTextbox.create("Summary", targetLogger.getName());
            // Index 0 puts the summary first, matching the convention on the summary field that its
            // id is 0.
            writer.addSection(targetLogger, summary, 0);
        }
        String contentSummary = HtmlReportSummary.getSummary(errors, warnings, other);
        summary.setHtmlContent(contentSummary);

        String content = writer.getContent(targetLogger);
        String footer = writer.getFooter(targetLogger);

        return header + messageTypeCounters + content + footer;
    }

}
