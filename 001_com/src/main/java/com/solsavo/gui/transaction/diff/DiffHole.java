/*
 * A tree node holding a start and an end value plus an ordered list of child nodes added through
 * addChild; the no-argument constructor leaves both values at zero.
 */
package com.solsavo.gui.transaction.diff;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public final class DiffHole {
    @Getter
    private final List<DiffHole> children = new ArrayList<>();
    @Getter
    int start;
    @Getter
    private int end;

    public DiffHole(final int start, final int end) {
        this.start = start;
        this.end = end;
    }

    public DiffHole() {}

    public void addChild(final DiffHole child) {
        children.add(child);
    }

    @Override
    public String toString() {
        return null;
    }
}
