package com.solsavo.gui.transaction.diff;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Holds a start/end range and an ordered child list. The no-argument constructor leaves start and
 * end at 0.
 */
public final class DiffNode2 {
    @Getter
    private final List<DiffNode2> children = new ArrayList<>();
    @Getter
    int start;
    @Getter
    private int end;

    public DiffNode2(final int start, final int end) {
        this.start = start;
        this.end = end;
    }

    public DiffNode2() {}

    public void addChild(final DiffNode2 child) {
        children.add(child);
    }

    @Override
    public String toString() {
        return null;
    }
}
