/*
 * Lets an object report unsaved changes and be marked as changed.
 */
package com.solsavo.gui.lib;

public interface Dirtyable {
    boolean isDirty();

    void setDirty();
}
