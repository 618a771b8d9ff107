/*
 * Forwards java.util.logging records to the log returned by Activator.getDefault().getLog(),
 * turning each record into a Status. Only SEVERE, WARNING and INFO map to a severity, and records
 * at other levels are dropped. Each record is logged at once, so flush and close have nothing to
 * do.
 */
package com.lorrilix.libraries.logging.handler;

import com.lorrilix.libraries.logging.internal.Activator;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * All messages of this {@link Handler} will be redirected to the {@link org.eclipse.core.runtime.ILog}.
 * 
 *
 */
public class EclipseLoggerHandler extends Handler {

    private static final Map<Level, Integer> severityMap = new HashMap<Level, Integer>();

    static {
        severityMap.put(Level.SEVERE, IStatus.ERROR);
        severityMap.put(Level.WARNING, IStatus.WARNING);
        severityMap.put(Level.INFO, IStatus.INFO);
    }

    /**
     * FINE, CONFIG and other unmapped levels return null here, which publish treats as "do not
     * log".
     */
    public static Integer getSeverity(Level level) {
        return severityMap.get(level);
    }

    @Override
    synchronized public void publish(LogRecord rec) {

        Integer severity = getSeverity(rec.getLevel());
        if (severity != null && isLoggable(rec)) {

            String msg = "";
            if (rec.getMessage() != null) {
                if ((rec.getParameters() != null) && (rec.getParameters().length > 0)) {
                    // Parameters are substituted only when present: "{0} failed" with ["load"]
                    // gives "load failed", and a null message is logged as empty text.
                    msg = MessageFormat.format(rec.getMessage(), rec.getParameters());
                } else {
                    msg = rec.getMessage();
                }
            }

            String source;
            // A null or empty logger name falls back to this handler's class name as the status
            // source.
            if (rec.getLoggerName() == null || rec.getLoggerName().length() == 0) {
                source = this.getClass().getName();
            } else {
                source = rec.getLoggerName();
            }

            if (rec.getThrown() == null) {
                Activator.getDefault().getLog().log(new Status(severity, source, msg));
            } else {
                Activator.getDefault().getLog().log(new Status(severity, source, msg, rec.getThrown()));
            }
        }
    }

    @Override
    public void flush() {

    }

    @Override
    public void close() throws SecurityException {

    }

}
