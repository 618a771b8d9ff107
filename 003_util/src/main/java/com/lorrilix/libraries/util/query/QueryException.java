/*
 * Checked error for query parsing and execution, built through static factories with fixed
 * messages. tooManyMatches returns the TooManyMatchesException subclass, and the package-private
 * factories serve the parser and token classes.
 */
package com.lorrilix.libraries.util.query;

public class QueryException extends Exception {

    private static final long serialVersionUID = 6942653724476318512L;

    public QueryException(String msg) {
        super(msg);
    }
    
    public static QueryException tooManyMatches() {
        return new TooManyMatchesException();
    }
    
    /**
     * Quotes the offending token, e.g. ":" gives "illegal expression after ':'".
     */
    static QueryException illegalExpressionAfter(String s) {
        return new QueryException(new StringBuilder()
            .append("illegal expression after '")
            .append(s)
            .append("'")
            .toString()
        );
    }
    
    static QueryException mismatchingNumberOfOperatorsAndOperands() {
        return new QueryException("mismatching number of operators/operands");
    }
    
    static QueryException mismatchingOpeningAndClosingBrackets() {
        return new QueryException("mismatching opening/closing brackets");
    }

}
