/*
 * Forwards each of the three document callbacks to ThrottlePresetForm.fieldsChanged; the owner
 * must be non-null at construction, so a missing form fails at once rather than on the first edit.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * Notifies the owning form whenever the text of a watched field changes.
 */
final class DocumentChangeListener implements DocumentListener {
    private ThrottlePresetForm owner;

    DocumentChangeListener(ThrottlePresetForm owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Attribute-only changes count as field changes too.
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {
        owner.fieldsChanged();
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        owner.fieldsChanged();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        owner.fieldsChanged();
    }
}
