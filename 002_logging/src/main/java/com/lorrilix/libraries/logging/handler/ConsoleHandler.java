package com.lorrilix.libraries.logging.handler;

import com.lorrilix.libraries.logging.DefaultLoggingConfiguration;
import com.lorrilix.libraries.logging.LoggerPropertiesUtil;

import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

/**
 * This Class handles a console. It is configured with the given configuration properties.
 *
 */
public class ConsoleHandler extends StreamHandler {

    /**
     * Uses the shared default properties; LoggerPropertiesUtil resolves the keys used in configure
     * against this class.
     */
    public ConsoleHandler() {
        this(DefaultLoggingConfiguration.getDefaultProperties());
    }

    public ConsoleHandler(Properties properties) {
        // Writes to System.out, unlike the JDK ConsoleHandler, which writes to System.err.
        this(properties, System.out);
    }

    public ConsoleHandler(Properties properties, OutputStream outputStream) {
        configure(properties, outputStream);
    }

    private void configure(Properties properties, OutputStream outputStream) {
        // The stream must be set before setEncoding, because StreamHandler applies the encoding by
        // wrapping the stream that is already set.
        setOutputStream(outputStream);

        LoggerPropertiesUtil propertyUtil = new LoggerPropertiesUtil(getClass(), properties);

        setLevel(propertyUtil.getLevelProperty(".level", Level.INFO));
        setFilter(propertyUtil.getFilterProperty(".filter", null));
        setFormatter(propertyUtil.getFormatterProperty(".formatter", new SimpleFormatter()));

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

    /**
     * Format and publish a <tt>LogRecord</tt>.
     *
     * @param record description of the log event. A null record is silently
     *               ignored and is not published
     */
    @Override
    public void publish(LogRecord record) {
        super.publish(record);
        // Flushes after every record so console output appears at once rather than staying in the
        // writer buffer.
        flush();
    }

    /**
     * Override <tt>StreamHandler.close</tt> to do a flush but not
     * to close the output stream.
     */
    @Override
    public void close() {
        // Only flushes and never closes System.out, which is shared by the whole process.
        flush();
    }

}
