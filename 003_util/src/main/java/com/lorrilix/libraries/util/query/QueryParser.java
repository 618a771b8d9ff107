/*
 * Turns a query string into a Query whose term tree combines words, property filters, negation,
 * brackets and AND/OR operators. parse tokenizes with QueryTokenizer, then the private parse walks
 * the tokens with parseExpr and collects operands and infix operators in input order. sortInfix
 * then folds them into And/Or nodes by precedence, with the default operator both joining adjacent
 * operands and binding loosest. Locale, default operator and fuzzy flag are read during each
 * parse, and subclasses can swap the string converter and property accessor through the protected
 * hooks.
 */
package com.lorrilix.libraries.util.query;

import com.lorrilix.libraries.util.query.terms.And;
import com.lorrilix.libraries.util.query.terms.BinaryOp;
import com.lorrilix.libraries.util.query.terms.Nop;
import com.lorrilix.libraries.util.query.terms.Not;
import com.lorrilix.libraries.util.query.terms.Or;
import com.lorrilix.libraries.util.query.terms.Property;
import com.lorrilix.libraries.util.query.terms.Str;
import com.lorrilix.libraries.util.query.terms.Term;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class QueryParser {
    
    /**
     * Passed only to getStringConverter, which by default ignores it.
     */
    private Locale locale = Locale.getDefault();
    private Infix defaultOperator = Infix.AND;
    /**
     * Copied into every Str term that parseExpr creates.
     */
    private boolean fuzzy = false;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
    
    public Infix getDefaultOperator() {
        return defaultOperator;
    }

    public void setDefaultOperator(Infix defaultOperator) {
        this.defaultOperator = defaultOperator;
    }
    
    public boolean isFuzzy() {
        return fuzzy;
    }

    public void setFuzzy(boolean fuzzy) {
        this.fuzzy = fuzzy;
    }

    public Query parse(CharSequence string) throws QueryException {
        final Tokens tokens = new QueryTokenizer().tokenize(string);
        final Term term = parse(tokens);
        return new Query(term);
    }
    
    public static enum Infix {
        
        AND,
        OR
        
    }
    
    /**
     * AND has ordinal 0 and OR has ordinal 1. Negating for a default of OR makes the default
     * operator always rank lowest, e.g. with default AND "a + b | c" parses as a AND (b OR c).
     */
    private int precedence(Infix op) {
        int p = op.ordinal();
        return defaultOperator == Infix.AND ? p : -p;
    }
    
    private Term parse(Tokens tokens) throws QueryException {
        
        final List<Term> vals = new ArrayList<>();
        final List<Infix> ops = new ArrayList<>();
        
        int pos = 0;
        ExprType last = null;
        
        // Runs at least once, so an empty token list still yields one Nop operand.
        do {
            
            final Expr expr = parseExpr(tokens, pos);
            
            switch (expr.type) {
                case OP:
                    ops.add(expr.op);
                    break;
                case VAL:
                    vals.add(expr.val);
                    break;
            }
            
            // Two operands in a row get the default operator between them, e.g. "a b" becomes a
            // AND b. Operator runs such as "a + | b" are left for sortInfix to reject.
            if (expr.type == ExprType.VAL && last == ExprType.VAL) {
                ops.add(defaultOperator);
            }
            
            last = expr.type;
            // end is the index of the last token the expression consumed.
            pos = expr.end + 1;
            
        } while (pos < tokens.size());
        
        return sortInfix(vals, ops);
    }
    
    private Expr parseExpr(Tokens tokens, int pos) throws QueryException {
        
        final Expr expr = new Expr();
        
        // Reached for an empty token list or an empty bracket pair, and after a trailing ':' or
        // '!', which then applies to Nop.
        if (pos >= tokens.size()) {
            // empty expression at end of token list
            expr.type = ExprType.VAL;
            expr.val = new Nop();
            expr.end = pos;
        }
        else if (tokens.isOpeningBracket(pos)) {

            // Parses the tokens strictly between the brackets recursively and resumes after the
            // matching ')'. An unmatched '(' throws here.
            final int j = tokens.getClosingBracket(pos);
            final Tokens subtokens = tokens.getRange(pos + 1, j - 1);
            
            expr.type = ExprType.VAL;
            expr.val = parse(subtokens);
            expr.end = j;

        }
        else if (tokens.isFollowedBy(pos, tokens.getPrefixToken())) {
            
            // A token followed by ':' names a property, and the operand after the ':' becomes the
            // Property's inner term. That operand may be a word, a bracket group, a negation or
            // another property, e.g. name, :, foo gives a Property over "name" holding the Str for
            // foo.
            final String property = tokens.get(pos);
            final Expr subexpr = parseExpr(tokens, pos + 2);
        
            if (subexpr.type == ExprType.OP) {
                throw QueryException.illegalExpressionAfter(QueryTokenizer.TOKEN_PREFIX);
            }

            expr.type = ExprType.VAL;
            expr.val = new Property(property, subexpr.val, getPropertyAccessor(property));
            expr.end = subexpr.end;
            
        }
        else if (tokens.isNOT(pos)) {
            
            // Negation binds to exactly one following operand, so "!a b" is (NOT a) AND b under
            // the default AND.
            final Expr subexpr = parseExpr(tokens, pos + 1);
        
            if (subexpr.type == ExprType.OP) {
                throw QueryException.illegalExpressionAfter(QueryTokenizer.TOKEN_NOT);
            }

            expr.type = ExprType.VAL;
            expr.val = new Not(subexpr.val);
            expr.end = subexpr.end;
            
        }
        else if (tokens.isAND(pos)) {
            expr.type = ExprType.OP;
            expr.op = Infix.AND;
            expr.end = pos;
        }
        else if (tokens.isOR(pos)) {
            expr.type = ExprType.OP;
            expr.op = Infix.OR;
            expr.end = pos;
        }
        else {
            expr.type = ExprType.VAL;
            // Any other token, quoted or not, becomes a Str term.
            expr.val = new Str(tokens.get(pos), getStringConverter(locale), fuzzy);
            expr.end = pos;
        }
        
        return expr;
    }
    
    /**
     * Result of parseExpr: type selects whether val or op is set, and end is the index of the last
     * consumed token.
     */
    private static class Expr {
        public ExprType type;
        public Term val;
        public Infix op;
        public int end;
    }
    
    private static enum ExprType {
        OP,
        VAL
    }
    
    /**
     * Hook for subclasses; the default returns the shared DefaultStringConverter regardless of
     * locale.
     */
    protected StringConverter getStringConverter(Locale locale) {
        return DefaultStringConverter.INSTANCE;
    }
    
    /**
     * Hook for subclasses; the default creates a new BeanPropertyAccessor for each property term.
     */
    protected PropertyAccessor getPropertyAccessor(String property) {
        return new BeanPropertyAccessor(property);
    }

    private Term sortInfix(List<Term> vals, List<Infix> ops) throws QueryException {
        
        // Operator-precedence folding with two stacks. Each pushed operator is immediately
        // followed by its right operand, so the value stack always holds one more entry than the
        // operator stack.
        final Stack<Term> valStack = new Stack<>();
        final Stack<Infix> opStack = new Stack<>();
        
        final Iterator<Term> vali = vals.iterator();
        final Iterator<Infix> opi = ops.iterator();
        
        if (vali.hasNext()) {

            valStack.push(vali.next());

            while (opi.hasNext() || !opStack.isEmpty()) {

                // null marks the end of the operators and forces every pending operator to be
                // folded.
                final Infix nextOp = opi.hasNext() ? opi.next() : null;

                while (!opStack.isEmpty()) {

                    final Infix prevOp = opStack.peek();

                    // Folding on equal precedence makes chains left-associative, e.g. "a + b + c"
                    // gives And(And(a, b), c).
                    if (nextOp == null || precedence(nextOp) <= precedence(prevOp)) {

                        final Infix op = opStack.pop();
                        final Term right = valStack.pop();
                        final Term left = valStack.pop();

                        valStack.push(binaryOpTerm(op, left, right));

                    }
                    else {
                        break;
                    }

                }

                if (nextOp != null) {
                    
                    opStack.push(nextOp);

                    if (vali.hasNext()) {
                        valStack.push(vali.next());
                    }
                    else {
                        // An operator with no operand after it, as in "a +" or "+ a", lands here.
                        throw QueryException.mismatchingNumberOfOperatorsAndOperands();
                    }
                    
                }
                
            }
            
            return valStack.pop();

        }
        
        // A query with no operands at all, such as just "+", is also rejected.
        throw QueryException.mismatchingNumberOfOperatorsAndOperands();
    }

    private BinaryOp binaryOpTerm(Infix op, Term left, Term right) {
        switch (op) {
            case AND:
                return new And(left, right);
            case OR:
                return new Or(left, right);
            default:
                throw new IllegalArgumentException();
        }
    }
    
}
