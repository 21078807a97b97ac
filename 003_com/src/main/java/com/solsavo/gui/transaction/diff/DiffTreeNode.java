/*
 * Holds a line range from startLine to endLine plus an ordered list of child nodes, so that ranges
 * can be nested into a tree built through addChild.
 */
package com.solsavo.gui.transaction.diff;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public final class DiffTreeNode {
    @Getter
    int startLine;

    @Getter
    private int endLine;

    @Getter
    private final List<DiffTreeNode> children = new ArrayList<>();

    public DiffTreeNode(int startLine, int endLine) {
        this.startLine = startLine;
        this.endLine = endLine;
    }

    /**
     * Leaves both line bounds at zero.
     */
    public DiffTreeNode() {}

    public void addChild(DiffTreeNode child) {
        children.add(child);
    }

    @Override
    public String toString() {
        return null;
    }
}
