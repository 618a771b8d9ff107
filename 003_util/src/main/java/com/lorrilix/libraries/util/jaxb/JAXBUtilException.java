/*
 * Unchecked exception that the JAXB helpers in this package throw in place of JAXBException,
 * keeping the cause; each constructor passes its arguments unchanged to RuntimeException.
 */
package com.lorrilix.libraries.util.jaxb;

public class JAXBUtilException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JAXBUtilException() {
        super();
    }

    public JAXBUtilException(String message) {
        super(message);
    }

    public JAXBUtilException(Throwable cause) {
        super(cause);
    }

    public JAXBUtilException(String message, Throwable cause) {
        super(message, cause);
    }

    public JAXBUtilException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
