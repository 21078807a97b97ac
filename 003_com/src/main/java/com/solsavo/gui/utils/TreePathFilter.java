/*
 * A single-method predicate that decides whether a tree path is accepted, so it can be written as
 * a lambda.
 */
package com.solsavo.gui.utils;

import javax.swing.tree.TreePath;

public interface TreePathFilter {

    boolean accept(TreePath treePath);
}
