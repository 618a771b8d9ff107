/*
 * QueryException subclass with a fixed message, created by QueryException.tooManyMatches.
 */
package com.lorrilix.libraries.util.query;

public class TooManyMatchesException extends QueryException {

    private static final long serialVersionUID = 6957895953680237959L;

    public TooManyMatchesException() {
        super("too many matches");
    }

}
