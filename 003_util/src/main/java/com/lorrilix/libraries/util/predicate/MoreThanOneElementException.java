/*
 * Unchecked exception that Selector.single throws when a second match appears.
 */
package com.lorrilix.libraries.util.predicate;

public class MoreThanOneElementException extends RuntimeException {

    private static final long serialVersionUID = 1614664025368134203L;

}
