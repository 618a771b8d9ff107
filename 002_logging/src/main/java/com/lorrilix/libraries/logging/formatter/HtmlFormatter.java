/*
 * Renders log records as an HTML document. The constructor builds head, table head, row format,
 * table tail, tail and per-level colors from properties, classpath templates or built-in defaults.
 * setFormat maps the row placeholders to String.format indexes, and format fills them for each
 * record via getArgumentsFromLogRecord while counting records by level. getTail writes those
 * counts and a summary into the table tail, so it belongs after the last record.
 */
package com.lorrilix.libraries.logging.formatter;

import com.lorrilix.libraries.logging.DefaultLoggingConfiguration;
import com.lorrilix.libraries.logging.html.HtmlReportBase;
import com.lorrilix.libraries.logging.html.HtmlReportSummary;
import com.lorrilix.libraries.logging.utility.LoggerUtility;
import com.lorrilix.libraries.util.html.HTMLUtil;
import com.lorrilix.libraries.util.properties.PropertiesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class HtmlFormatter extends CustomFormatter {

  private static final String       NEW_LINE                = System.getProperty("line.separator");

  /**
   * After setFormat this row becomes <tr><td>%4$tT.%4$tL</td><td>%1$s</td><td>%7$s%2$s…, with
   * time, level, logger and message taken from arguments 3, 0, 6 and 1.
   */
  private static final String       DEFAULT_FORMAT          = "<tr><td>%d$tT.%d$tL</td><td>%level$s</td><td>%logger$s%msg$s%n</td></tr>%n";
  private static final String       DEFAULT_FORMAT_HEAD     = "<html><body>%n";
  private static final String       DEFAULT_FORMAT_TABLE_HEAD = "<table><tr><th>Time</th><th>Level</th><th>Message</th></tr>%n";
  private static final String       DEFAULT_FORMAT_TABLE_TAIL = "</table>%n";
  private static final String       DEFAULT_FORMAT_TAIL     = "</body></html>%n";
  
  /**
   * Classpath resources for style and script; if either cannot be read, DEFAULT_STYLE or
   * DEFAULT_SCRIPT is used instead.
   */
  private static final String       DEFAULT_STYLE_FILE  = "/logging.css";
  private static final String       DEFAULT_STYLE       = "table {border-collapse: collapse; width: 100%; white-space: pre; font-family: monospace;} " + 
          "th, td {padding: 8px; text-align: left; border-bottom: 1px solid #ddd;}  " +
          "th {background-color: #4CAF50; color: white;}" + 
          "tr:hover {background-color: #f5f5f5;}";  

  private static final String       DEFAULT_SCRIPT_FILE = "/logging.js";
  private static final String       DEFAULT_SCRIPT      = "";

  /**
   * Filled by initLogLevelColorMapSettings; levels without an entry are drawn in #000000.
   */
  protected final Map<Level,String> levelColorMap           = new HashMap<Level,String>();

  protected String head;
  
  protected String        tableHead;

  /**
   * Text am Ende des Dokuments
   */
  protected String tail;
  
  /**
   * Keeps %messageTypeCounters and %summaryContent until getTail replaces them.
   */
  protected String tableTail;

  /**
   * Zaehler der ausgegebenen Meldungen je Art (Fehler, Warnungen, sonstige)
   */
  protected int                            errors ;
  protected int                            warnings ;
  protected int                            other ;

  protected String                         styleContent                    = "";
  
  protected String         scriptContent                    = "";

  public HtmlFormatter() {
    this(DefaultLoggingConfiguration.getDefaultProperties());
  }

  /**
   * The implicit super() already calls the overridden setFormat with the default properties, and
   * initTableRowFormat then replaces that format. Field initializers of this class run only after
   * that super call, so fields such as levelColorMap are not yet set during the first setFormat.
   */
  public HtmlFormatter(final Properties properties) {

    final PropertiesUtil propertyUtil = new PropertiesUtil(getClass(), properties);
    
    this.initHeaderFormat(propertyUtil);
    this.initTableHeaderFormat(propertyUtil);
    this.initTableRowFormat(propertyUtil);
    this.initTableTailFormat(propertyUtil);
    this.initTailFormat(propertyUtil);
    this.initLogLevelColorMapSettings(propertyUtil);
    
  }

  @Override
  protected void init(final String format) {
    // Das Format wird ueber die Properties gesetzt
  }

  /**
   * The head carries the construction time, formatted in the default locale, not the time of the
   * first record.
   */
  protected void initHeaderFormat(final PropertiesUtil propertyUtil) {
    this.head = this.getLoggingConfiguration(propertyUtil, "formatHead", DEFAULT_FORMAT_HEAD);
    final String styleContentFile = propertyUtil.getStringProperty(".styleContent", DEFAULT_STYLE_FILE);
    this.styleContent = DEFAULT_STYLE;
    try {
      styleContent = getContentFromUrl(styleContentFile);
    } catch (IOException e) {
      this.styleContent = DEFAULT_STYLE;
    }
    this.head = this.head.replace("%styleContent", this.styleContent);
    this.head = this.head.replace("__DOCUMENT_TITLE__", "Log");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy, HH:mm");
    Date date = new Date();
    String dateStr = dateFormat.format(date);
    this.head = this.head.replace("__DOCUMENT_DATE__", dateStr);
  }

  protected void initTableHeaderFormat(final PropertiesUtil propertyUtil) {
    this.tableHead = this.getLoggingConfiguration(propertyUtil, "formatTableHead", DEFAULT_FORMAT_TABLE_HEAD);
  }

  protected void initTableRowFormat(final PropertiesUtil propertyUtil) {
    final String rowFormat = this.getLoggingConfiguration(propertyUtil, "format", DEFAULT_FORMAT);
    setFormat(rowFormat);
  }
  
  protected void initTableTailFormat(final PropertiesUtil propertyUtil) {
    this.tableTail = this.getLoggingConfiguration(propertyUtil, "formatTableTail", DEFAULT_FORMAT_TABLE_TAIL);
  }

  protected void initTailFormat(final PropertiesUtil propertyUtil) {
    this.tail = this.getLoggingConfiguration(propertyUtil, "formatTail", DEFAULT_FORMAT_TAIL);
    final String scriptContentFile = propertyUtil.getStringProperty(".scriptContent", DEFAULT_SCRIPT_FILE);
    this.scriptContent = DEFAULT_SCRIPT;
    try {
      this.scriptContent = getContentFromUrl(scriptContentFile);
    } catch (IOException e) {
      this.scriptContent = DEFAULT_SCRIPT;
    }
    this.tail = this.tail.replace("%scriptContent", this.scriptContent);
  }

  /**
   * Liest den Inhalt des unter "key + Template" angegebenen Dokuments; ist
   * keines vorhanden, wird der Wert von key bzw. der Default verwendet.
   */
  private String getLoggingConfiguration(final PropertiesUtil propertyUtil, String key, String defaultValue) {
    key = "." + key;

    String value;
    // Example: key format tries the template named by .formatTemplate, then .format, then
    // defaultValue. Any failure reading the template, such as no name configured or no such
    // resource, selects the property branch. Template text is used as is, while property values
    // get %n turned into the line separator.
    try {
      final String templateName = propertyUtil.getStringProperty(key + "Template", null);
      value = getContentFromUrl(templateName);
    } catch (Exception e) {
      value = propertyUtil.getStringProperty(key, defaultValue).replace("%n", NEW_LINE);
    }
    
    return value;
  }

  protected void initLogLevelColorMapSettings(final PropertiesUtil propertiesUtil) {
    final Properties properties = propertiesUtil.getProperties();
    // Example: x.formatLevelColor_SEVERE=#ff0000 splits into x. and SEVERE and maps Level.SEVERE
    // to #ff0000. A key ending in the prefix yields one part and is skipped; an unknown level name
    // makes Level.parse throw out of the constructor.
    for (Object key : properties.keySet()) {
      String strkey = key.toString();
      String value = (String)properties.get(strkey);
      String[] keyParts = strkey.split("formatLevelColor_");
      if(keyParts != null && keyParts.length > 1) {
        Level level = Level.parse(keyParts[1]);
        this.levelColorMap.put(level, value);
      }
    }
  }

  @Override
  public String format(final LogRecord record) {
    String out = "";
    // Records without a message, and report messages, yield an empty string and are not counted.
    if (record.getMessage() != null && !HtmlReportBase.isReportMessage(record.getMessage()) ) {
      String logLevelStr = record.getLevel().toString();
      // Counting goes by level name: SEVERE goes to errors, WARNING to warnings, and every other
      // level to other.
      if( logLevelStr.equals("SEVERE") ) this.errors++;
      else if( logLevelStr.equals("WARNING") ) this.warnings++;
      else this.other++;
      out = super.format(record);
    }
    return out;
  }
 
  @Override
  public String getHead(final Handler handler) {
    return this.head + NEW_LINE + this.tableHead;
  }

  @Override
  public String getTail(final Handler handler) {
    // Example: 2 errors, 1 warning and 5 others give 2,1,5. Because tableTail itself is
    // overwritten, a later call finds no placeholders and repeats the first values.
    String messageTypeCounters = errors + "," + warnings + "," + other;
    this.tableTail = this.tableTail.replace("%messageTypeCounters", messageTypeCounters);
    this.tableTail = this.tableTail.replace("%summaryContent", HtmlReportSummary.getSummary(errors, warnings, other));
    return this.tableTail + NEW_LINE + this.tail;
  }

  @Override
  protected String normalize(final String input) {
    // Escapes the whole message, including the stack trace appended by getMessage, and the logger
    // name; null becomes empty.
    return input == null ? "" : HTMLUtil.toHTML(input);
  }

  @Override
  protected Object[] getArgumentsFromLogRecord(final LogRecord record) {
    // Method and class are always ?, so %method, %class and %simpleClass render as ?.
    final Object[] arguments = new Object[9];
    // Log-Level - 1
    arguments[0] = LoggerUtility.getLevelName(record.getLevel());
    // Nachricht - 2
    arguments[1] = this.getMessage(record);
    // Methode - 3
    arguments[2] = "?";
    // Time-Stamp - 4
    arguments[3] = new Date(record.getMillis());
    // Name der Klasse - 5
    arguments[4] = "?";
    // Thread ID - 6
    arguments[5] = record.getThreadID();
    // Logger Name - 7
    arguments[6] = this.normalize(record.getLoggerName());
    // gekuerzter Klassenname - 8
    arguments[7] = arguments[4];
    // Farbe
    String color = this.levelColorMap.get(record.getLevel());
    if (color == null) {
      color = "#000000"; 
    }
    // lastKeywordIndex is 7 after setFormat, so the color lands in arguments[8], which %textColor
    // reaches as %9.
    arguments[this.lastKeywordIndex + 1] = color;

    return arguments;
  }

  /**
   * Ersetzt %textColor durch den Platzhalter fuer die Farbe des Log-Levels.
   * @see CustomFormatter#setFormat(String)
   */
  @Override
  public synchronized HtmlFormatter setFormat(final String format) {
    super.setFormat(format);
    // %textColor becomes %9 and still needs a conversion after it, such as %textColor$s.
    this.format = this.format.replace("%textColor", "%"+Integer.toString(this.lastKeywordIndex + 2));
    return this;
  }
  
  private String getContentFromUrl(final String urlStr) throws IOException {
    // A name without a leading slash resolves relative to this class's package. A missing resource
    // becomes an IOException, which every caller catches.
    URL url = getClass().getResource(urlStr);
    if (url == null) {
      throw new IOException("Resource not found: " + urlStr);
    }

    ArrayList<String> lines = new ArrayList<String>();
    // Reads with the platform default charset and rejoins lines with \n, dropping the last line
    // terminator and any \r.
    try (BufferedReader input = new BufferedReader(new InputStreamReader(url.openStream()))) {
      for(String line=input.readLine(); line != null; line=input.readLine()) {
        lines.add(line);
      }
    }
    
    return String.join("\n", lines);
  }

}
