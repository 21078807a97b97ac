/*
 * Base for findable content panels, holding a fixed title exposed by a Lombok getter and a
 * component field for subclasses.
 */
package com.solsavo.gui.transaction;

import javax.swing.JComponent;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public abstract class NamedContentPanel implements TransactionFindable {
    @Getter
    private @NonNull String title;
    protected JComponent component;

    protected NamedContentPanel(@NonNull String title) {
        this.title = title;
    }
}
