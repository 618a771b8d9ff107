/*
 * ListDecorator with a convenience constructor that wraps a new empty ArrayList when no list is
 * given.
 */
package com.lorrilix.libraries.util.common;

import java.util.ArrayList;
import java.util.List;

public class ObservingList<E> extends ListDecorator<E> {

    public ObservingList(List<E> decoratedList) {
        super(decoratedList);
    }

    public ObservingList() {
        this(new ArrayList<E>());
    }

}
