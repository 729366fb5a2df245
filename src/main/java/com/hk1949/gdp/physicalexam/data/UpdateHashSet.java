package com.hk1949.gdp.physicalexam.data;

import java.util.Collection;
import java.util.HashSet;

/**
 * A HashSet where adding an element equal to one already held replaces the held one, so the
 * newest copy wins (a plain HashSet keeps the first). addAll and the copying constructor go
 * through add, so they replace too.
 */
public class UpdateHashSet<T> extends HashSet<T> {

    public UpdateHashSet() {
        super();
    }

    public UpdateHashSet(Collection<? extends T> c) {
        super(c);
    }

    /**
     * @return true if no equal element was held before
     */
    @Override
    public boolean add(T t) {
        boolean existed = super.remove(t);
        super.add(t);
        return !existed;
    }
}
