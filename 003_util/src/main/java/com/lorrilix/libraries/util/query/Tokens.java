/*
 * Token list produced by QueryTokenizer. The parser uses its index-based checks to classify tokens
 * by comparing them with the tokenizer's token strings, along with bracket matching and sub-list
 * extraction.
 */
package com.lorrilix.libraries.util.query;

import java.util.ArrayList;

class Tokens extends ArrayList<String> {

    private static final long serialVersionUID = -2521455895905072431L;

    /**
     * Stays in range and returns false when i is the last index, whereas the is* checks throw
     * IndexOutOfBoundsException for an index outside the list.
     */
    public boolean isFollowedBy(int i, String token) {
        boolean result = false;
        int j = i + 1;
        if (j < this.size()) {
            result = get(j).equals(token);
        }
        return result;
    }

    public boolean isAND(int i) {
        return get(i).equals(QueryTokenizer.TOKEN_AND);
    }
    
    public boolean isOR(int i) {
        return get(i).equals(QueryTokenizer.TOKEN_OR);
    }
    
    public boolean isNOT(int i) {
        return get(i).equals(QueryTokenizer.TOKEN_NOT);
    }
    
    public boolean isOpeningBracket(int i) {
        return get(i).equals(QueryTokenizer.TOKEN_BRACKET_OPEN);
    }
    
    public boolean isClosingBracket(int i) {
        return get(i).equals(QueryTokenizer.TOKEN_BRACKET_CLOSE);
    }
    
    public String getPrefixToken() {
        return QueryTokenizer.TOKEN_PREFIX;
    }

    /**
     * Expects i at a '(' and returns the index of its matching ')'. For (, a, (, b, ), ) from 0
     * the depth runs 1, 1, 2, 2, 1, 0 and 5 is returned, while unbalanced input throws.
     */
    public int getClosingBracket(int i) throws QueryException {
        int j = i;
        int depth = 0;
        for (; j < size(); j++) {
            if (isOpeningBracket(j)) {
                depth++;
            }
            else if (isClosingBracket(j)) {
                if (--depth == 0) break;
            }
        }
        if (depth != 0) {
            throw QueryException.mismatchingOpeningAndClosingBrackets();
        }
        return j;
    }

    /**
     * Both ends are inclusive, and j less than i gives an empty list, as for an empty bracket
     * pair.
     */
    public Tokens getRange(int i, int j) {
        final Tokens range = new Tokens();
        for (int k = i; k <= j; k++) {
            range.add(get(k));
        }
        return range;
    }
    
}
