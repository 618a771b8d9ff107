package com.lorrilix.libraries.logging.handler;

import com.lorrilix.libraries.logging.LoggingException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * handler is used to detect any log records with log level SEVERE
 * and will cause an indication of validation problems.
 * If the property StopOnError is set to true, an instance of the Exception,
 * which is set in the constructor will be thrown when handleValidation is called.
 *
 */
public class ValidationLoggingHandler extends Handler {

    /**
     * The result of the validation.
     */
    private boolean validationFailed = false;

    /**
     * An exception will be thrown if validationFailed = true and stopOnError is set to true.
     */
    private Class<? extends RuntimeException> validationException;

    private Logger logger;

    /**
     * if removeHandler is set to true all handlers of the remove list will be removed from the logger and closed
     * when method handleValidation of ValidationLoggingHandler is called.
     * Default value is true.
     */
    private boolean removeHandler = true;

    /**
     * List of all handlers which will be removed when method handleValidation of ValidationLoggingHandler is called.
     * By default it contains only this handler.
     */
    private List<Handler> removeHandlerList = new ArrayList<Handler>();

    /**
     * If set to true an Exception will be thrown when method handleValidation of ValidationLoggingHandler is called.
     * if false a error message will be logged.
     * Default value is true.
     */
    private boolean stopOnError = true;

    /**
     * Registers itself with the logger at once. It is the first entry of the remove list, so
     * handleValidation closes and detaches it by default.
     */
    public ValidationLoggingHandler(Logger logger, Class<? extends RuntimeException> validationException) {
        this.logger = logger;
        this.validationException = validationException;

        removeHandlerList.add(this);
        logger.addHandler(this);
    }

    public boolean isRemoveHandler() {
        return removeHandler;
    }

    public void setRemoveHandler(boolean removeHandler) {
        this.removeHandler = removeHandler;
    }

    public void addRemoveHandler(Handler removeHandler) {
        this.removeHandlerList.add(removeHandler);

    }

    public void setStopOnError(boolean stopOnError) {
        this.stopOnError = stopOnError;
    }

    /**
     * @param  message
     */
    public void handleValidation(String message) {

        if (validationFailed) {

            if (stopOnError) {
                // Saved so the finally block can restore it on every path, including a thrown
                // exception.
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                RuntimeException exception;
                try {
                    // hack to instantiate the exception with a context classloader which knows the classes
                    Thread.currentThread().setContextClassLoader(validationException.getClassLoader());
                    // The exception class needs a public constructor with a single String
                    // parameter. Otherwise a LoggingException carrying the same message is thrown
                    // instead.
                    Constructor<? extends RuntimeException> ec = validationException.getConstructor(new Class[] {
                        String.class
                    });
                    exception = ec.newInstance(message);
                } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | SecurityException
                    | InvocationTargetException | NoSuchMethodException e) {
                    logger.warning("Problem creating the expected exception " + validationException.getName()
                        + " using default LoggingException instead.");
                    throw new LoggingException(message, e);
                } finally {
                    // Runs on both the thrown and the fallback path: the message is logged as
                    // SEVERE and handlers are removed before the exception leaves.
                    logger.severe(message);
                    removeHandlers();
                    // restore the original context classloader
                    Thread.currentThread().setContextClassLoader(classLoader);
                }
                throw exception;
            } else {
                logger.severe(message);
            }
        }
        // Reached only when nothing was thrown. The flag is never reset, so a handler kept with
        // removeHandler false reports failure on every later call.
        removeHandlers();
    }

    public boolean isValidationFailed() {
        return validationFailed;
    }

    protected void removeHandlers() {
        if (removeHandler) {
            // Each handler is closed before it is detached. Null entries are skipped, and a
            // handler added twice is closed twice.
            for (Handler h : removeHandlerList) {
                if (h != null) {
                    h.close();
                    logger.removeHandler(h);
                }
            }
        }
    }

    @Override
    public void publish(LogRecord rec) {

        // Identity comparison: only the Level.SEVERE constant counts, not a custom Level with the
        // same value.
        if (rec.getLevel() == Level.SEVERE) {
            this.validationFailed = true;
        }

    }

    @Override
    public void flush() {

    }

    @Override
    public void close() throws SecurityException {

    }

}
