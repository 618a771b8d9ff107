package com.lorrilix.libraries.logging.handler;

import com.lorrilix.libraries.logging.DefaultLoggingConfiguration;

import java.io.IOException;
import java.util.Properties;

/**
 * FileHandler for html report files.
 *
 */
public class HtmlFileHandler extends FileHandler {

    /**
     * Constructor.
     *
     * @param filePath  The name of the output file. Please see  {@link java.util.logging.FileHandler#FileHandler(String, boolean)}
     * @param append
     * @throws SecurityException
     * @throws IOException
     */
    public HtmlFileHandler(String filePath, boolean append) throws SecurityException, IOException {
        // configure passes getClass(), so property lookup is done for HtmlFileHandler, not for
        // FileHandler.
        this(DefaultLoggingConfiguration.getDefaultProperties(), filePath, append);
    }

    /**
     * The pattern may use the JDK FileHandler placeholders such as %g and %u.
     */
    public HtmlFileHandler(Properties properties, String pattern, boolean append) throws SecurityException, IOException {
        super(properties, pattern, append);
    }

}
