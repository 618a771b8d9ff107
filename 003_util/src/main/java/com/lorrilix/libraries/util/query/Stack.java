/*
 * List-backed stack for the parser. pop and peek return null on an empty stack instead of
 * throwing, and peekParent returns the entry below the top, or null with fewer than two entries.
 */
package com.lorrilix.libraries.util.query;

import java.util.ArrayList;

class Stack<E> extends ArrayList<E> {

    private static final long serialVersionUID = 4887855512145203617L;

    public void push(E e) {
        add(e);
    }

    public E pop() {
        return isEmpty() ? null : remove(this.size() - 1);
    }

    public E peek() {
        return isEmpty() ? null : get(this.size() - 1);
    }

    public E peekParent() {
        return this.size() <= 1 ? null : get(this.size() - 2);
    }

}
