package com.lorrilix.libraries.logging.handler;

import com.lorrilix.libraries.logging.DefaultLoggingConfiguration;
import com.lorrilix.libraries.logging.LoggerPropertiesUtil;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.XMLFormatter;

/**
 * Simple file logging <tt>Handler</tt>.
 * <p>
 * The <tt>FileHandler</tt> can either write to a specified file,
 * or it can write to a rotating set of files.
 * </p>
 * <p>
 * <b>Configuration:</b>
 * Each <tt>FileHandler</tt> is initialized using the given configuration
 * properties where <tt>&lt;handler-name&gt;</tt> refers to the
 * handler class. If properties are not defined
 * (or have invalid values) then the specified default values are used.
 * <ul>
 * <li>&lt;handler-name&gt;.level
 *     specifies the default level for the <tt>Handler</tt>
 *     (defaults to <tt>Level.ALL</tt>).
 * <li>&lt;handler-name&gt;.filter
 *     specifies the name of a <tt>Filter</tt> class to use
 *     (defaults to no <tt>Filter</tt>).
 * <li>&lt;handler-name&gt;.formatter
 *     specifies the name of a <tt>Formatter</tt> class to use
 *     (defaults to <tt>java.util.logging.XMLFormatter</tt>).
 * <li>&lt;handler-name&gt;.encoding
 *     the name of the character set encoding to use (defaults to
 *     the default platform encoding).
 * </ul>
 * <p>
 * To unlock log files, invoke the {@link #close()} method.
 * </p>
 */

public class FileHandler extends java.util.logging.FileHandler {

    /**
     * @throws IOException
     * @throws SecurityException
     * @see java.util.logging.FileHandler#FileHandler()
     */
    public FileHandler() throws IOException, SecurityException {
        this(DefaultLoggingConfiguration.getDefaultProperties());
    }

    /**
     * This calls the implicit no-arg JDK FileHandler constructor. It takes pattern, limit and
     * count from the LogManager configuration, not from the given properties.
     */
    public FileHandler(Properties properties) throws IOException, SecurityException {
        configure(properties);
    }

    /**
     * @param filePath
     * @throws IOException
     * @throws SecurityException
     * @see java.util.logging.FileHandler#FileHandler(String)
     */
    public FileHandler(String filePath) throws IOException, SecurityException {
        this(DefaultLoggingConfiguration.getDefaultProperties(), filePath);
    }

    public FileHandler(Properties properties, String filePath) throws IOException, SecurityException {
        // The JDK constructor opens the file and applies LogManager level, filter, formatter and
        // encoding. configure then overrides these from the given properties; it cannot change the
        // file location.
        super(filePath);
        configure(properties);
    }

    /**
     * @param filePath
     * @param append
     * @throws IOException
     * @throws SecurityException
     * @see java.util.logging.FileHandler#FileHandler(String, boolean)
     */
    public FileHandler(String filePath, boolean append) throws IOException, SecurityException {
        this(DefaultLoggingConfiguration.getDefaultProperties(), filePath, append);
    }

    public FileHandler(Properties properties, String filePath, boolean append) throws IOException, SecurityException {
        // With append true, an existing file is extended instead of truncated.
        super(filePath, append);
        configure(properties);
    }

    /**
     * @param filePath
     * @param limit
     * @param count
     * @throws IOException
     * @throws SecurityException
     * @see java.util.logging.FileHandler#FileHandler(String, int, int)
     */
    public FileHandler(String filePath, int limit, int count) throws IOException, SecurityException {
        this(DefaultLoggingConfiguration.getDefaultProperties(), filePath, limit, count);
    }

    public FileHandler(Properties properties, String filePath, int limit, int count) throws IOException, SecurityException {
        // Rotation example: pattern "app%g.log", limit 1000000, count 3 gives app0.log to
        // app2.log. Each file holds about 1000000 bytes before the next rotation. A limit of 0
        // means no size limit.
        super(filePath, limit, count);
        configure(properties);
    }

    /**
     * @param filePath
     * @param limit
     * @param count
     * @param append
     * @throws IOException
     * @throws SecurityException
     * @see java.util.logging.FileHandler#FileHandler(String, int, int, boolean)
     */
    public FileHandler(String filePath, int limit, int count, boolean append) throws IOException, SecurityException {
        this(DefaultLoggingConfiguration.getDefaultProperties(), filePath, limit, count, append);
    }

    public FileHandler(Properties properties, String filePath, int limit, int count, boolean append) throws IOException, SecurityException {
        super(filePath, limit, count, append);
        configure(properties);
    }

    /**
     * The head is written lazily on the first publish, so a formatter set here, after the file is
     * opened, still supplies it.
     */
    private void configure(Properties properties) {
        LoggerPropertiesUtil propertyUtil = new LoggerPropertiesUtil(this.getClass(), properties);
        // initialize global properties
        setLevel(propertyUtil.getLevelProperty(".level", Level.ALL));
        setFilter(propertyUtil.getFilterProperty(".filter", null));
        setFormatter(propertyUtil.getFormatterProperty(".formatter", new XMLFormatter()));

        // An unknown or unsupported encoding name falls back to the platform default (null). Only
        // a failure of that fallback is printed.
        try {
            setEncoding(propertyUtil.getStringProperty(".encoding", null));
        } catch (Exception ex) {
            try {
                setEncoding(null);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    @Override
    synchronized public void publish(LogRecord record) {
        // The JDK implementation also rotates to the next file once the size limit is reached.
        super.publish(record);
    }

}
