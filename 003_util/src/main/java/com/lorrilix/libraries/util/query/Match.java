/*
 * Pairs an item with its match score and orders matches by that score. BEST_FIRST sorts in
 * descending order, BEST_LAST in ascending order, and the natural order is BEST_FIRST.
 */
package com.lorrilix.libraries.util.query;

import java.util.Comparator;

public class Match implements Comparable<Match> {
    
    public static Comparator<Match> BEST_FIRST = new Comparator<Match>() {
        @Override
        public int compare(Match m1, Match m2) {
            // Negating Float.compare puts higher scores first, e.g. 0.9 before 0.4.
            return -Float.compare(m1.quantifier, m2.quantifier);
        }
    };
    public static Comparator<Match> BEST_LAST = new Comparator<Match>() {
        @Override
        public int compare(Match m1, Match m2) {
            return Float.compare(m1.quantifier, m2.quantifier);
        }
    };
    
    private final float quantifier;
    private final Object item;

    public Match(float quantifier, Object item) {
        this.quantifier = quantifier;
        this.item = item;
    }

    public float getQuantifier() {
        return quantifier;
    }

    public Object getItem() {
        return item;
    }
    
    /**
     * A score of 1 or higher counts as a full match.
     */
    public boolean isFullMatch() {
        if (quantifier >= 1f) {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(Match that) {
        return BEST_FIRST.compare(this, that);
    }
    
}
