/*
 * Holds a parsed term tree and scores items against it. execute streams items through match and
 * keeps only the best maxMatches in a heap ordered by BEST_LAST. It returns them in the reverse of
 * the heap's drain order. print dumps the tree with one indented line per term.
 */
package com.lorrilix.libraries.util.query;

import com.lorrilix.libraries.util.common.Heap;
import com.lorrilix.libraries.util.query.terms.Nop;
import com.lorrilix.libraries.util.query.terms.Term;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Query {
    
    public static final Query EMPTY_QUERY = new Query(new Nop());
    
    private Term term;
    
    public Query(Term query) {
        this.term = query;
    }
    
    public Term getTerm() {
        return term;
    }
    
    public void setTerm(Term term) {
        this.term = term;
    }
    
    public List<Match> execute(Iterator<?> iterator, int maxMatches) throws Exception {
        
        final Heap<Match> heap = new Heap<>(Match.BEST_LAST);
        // Scores below 0.1 are never kept. Each overflow removal raises the threshold to the
        // removed score if that is larger, so later items must reach it to enter.
        float threshold = 0.1f;
        
        while (iterator.hasNext()) {
            
            Match match = match(iterator.next());
            
            if (match.getQuantifier() >= threshold) {
                
                heap.add(match);

                // With maxMatches zero or negative, every added match is removed at once and the
                // result is empty.
                while (heap.getSize() > maxMatches) {
                    float worst = heap.removeTop().getQuantifier();
                    if (worst > threshold) {
                        threshold = worst;
                    }
                }
                
            }
        
        }
        
        final List<Match> resultList = new ArrayList<>();
        while (!heap.isEmpty()) {
            resultList.add(heap.removeTop());
        }
        Collections.reverse(resultList);
        
        return resultList;
    }
    
    public Match match(Object item) {
        final float quantifier = term.eval(item);
        return new Match(quantifier, item);
    }
    
    public void print() {
        print(term, 0);
    }
    
    /**
     * Indents two spaces per depth d and prints "(d)" followed by the term's toString, then
     * recurses into the term's children at depth d + 1.
     */
    private static void print(Term qnode, int d) {
        for (int i = 0; i < d; i++) {
            System.out.print("  ");
        }
        System.out.println(new StringBuilder()
            .append("(")
            .append(d)
            .append(")")
            .append(qnode)
            .toString()
        );
        for (Term child : qnode) {
            print(child, d + 1);
        }
    }
    
}
