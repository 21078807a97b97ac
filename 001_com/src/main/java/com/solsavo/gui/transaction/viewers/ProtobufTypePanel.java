/*
 * Builds the Swing controls for choosing a Protocol Buffers message type, a payload encoding and a
 * message mode, and exposes their state through getters and setters. The constructor gives a
 * document listener on the type field the updateStatusIcon method. That method shows the valid
 * icon only when the typed name is one of the current options. refreshDescriptors reloads those
 * options from the shared type registry and keeps the current selection. Callers place the
 * components with addTo and switch them all with setContentVisible.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.lib.JAutocompleteTextField;
import com.solsavo.gui.transaction.viewers.protobuf.AbstractProtocolBuffersViewer;
import com.solsavo.gui.utils.IconLoader;
import com.google.protobuf.Descriptors;
import com.xk72.util.StringUtil;

import java.awt.Dialog;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public final class ProtobufTypePanel {

    final JButton openRegistryButton;
    private static final Icon validIcon = IconLoader.loadIcon("valid", "tree");
    private static final Icon warningIcon = IconLoader.loadIcon("valid-warnings", "tree");
    private final JAutocompleteTextField typeField;
    private final JLabel statusLabel;
    private final JRadioButton binaryButton;
    private final JRadioButton jsonButton;
    private final JRadioButton unknownButton;
    private final JRadioButton singleMessageButton;
    private final JRadioButton delimitedListButton;
    private JPanel rootPanel;
    private JLabel typeLabel;

    public ProtobufTypePanel() {
        this.openRegistryButton = new JButton("Open Descriptor Registry");
        this.typeField = new JAutocompleteTextField();
        // The label starts with the warning icon. refreshDescriptors, at the end of the
        // constructor, sets the icon for the current selection.
        this.statusLabel = new JLabel(warningIcon);
        this.binaryButton = new JRadioButton("Binary", true);
        this.jsonButton = new JRadioButton("JSON");
        // Unknown is preselected in the message-mode group, and getMessageMode maps that choice to
        // null.
        this.unknownButton = new JRadioButton("Unknown", true);
        this.singleMessageButton = new JRadioButton("Single Message");
        this.delimitedListButton = new JRadioButton("Delimited List");
        ((JTextField) this.typeField.getEditorComponent()).getDocument().addDocumentListener(new ClientEndpoint(this::updateStatusIcon));
        final ButtonGroup encodingGroup = new ButtonGroup();
        encodingGroup.add(this.binaryButton);
        encodingGroup.add(this.jsonButton);
        final ButtonGroup messageModeGroup = new ButtonGroup();
        messageModeGroup.add(this.unknownButton);
        messageModeGroup.add(this.singleMessageButton);
        messageModeGroup.add(this.delimitedListButton);
        final EnableAwareJPanel messageModePanel = new EnableAwareJPanel(new MigLayout("ins 0, fillx", "[]"));
        messageModePanel.setOpaque(false);
        messageModePanel.add(this.unknownButton);
        messageModePanel.add(this.singleMessageButton);
        messageModePanel.add(this.delimitedListButton);
        // The panel starts in step with the initial Binary selection, because the toggle listener
        // reacts only to later changes.
        messageModePanel.setEnabled(this.binaryButton.isSelected());
        // A listener on Binary alone is enough, because selecting JSON deselects Binary within the
        // same group and fires a DESELECTED event.
        this.binaryButton.addItemListener(new EncodingPanelToggleListener(this, messageModePanel));
        (this.rootPanel = new JPanel()).setLayout(new MigLayout("ins 0, wrap", "[][]"));
        this.rootPanel.add(new JLabel("Payload encoding:"));
        this.rootPanel.add(this.binaryButton, "split 2");
        this.rootPanel.add(this.jsonButton);
        // skip leaves the label column empty, so the mode buttons line up under the encoding
        // buttons.
        this.rootPanel.add(messageModePanel, "skip");
        this.typeLabel = new JLabel("Message type:");
        this.openRegistryButton.addActionListener(new DescriptorRegistryOpenListener(this));
        // This call must come last, because it reads typeField and changes statusLabel.
        this.refreshDescriptors();
    }

    /**
     * Takes each descriptor name in the shared registry pool, sorts the names and installs them as
     * the field's options. The array is sized to the pool, so every slot gets filled. For example,
     * pool names b.Y and a.X give the options [a.X, b.Y].
     */
    final void refreshDescriptors() {
        final Collection<Descriptors.Descriptor> descriptors = AbstractProtocolBuffersViewer.getTypeRegistry().getPool().getDescriptors();
        final String[] options = new String[descriptors.size()];
        int index = 0;
        for (final Descriptors.Descriptor descriptor : descriptors) {
            // The "Unknown" descriptor is offered as an empty option
            if ("Unknown".equals(descriptor.getFullName())) {
                options[index++] = "";
            } else {
                options[index++] = descriptor.getFullName();
            }
        }
        Arrays.sort(options);
        this.setOptions(options);
    }

    /**
     * The label's visibility stands for the whole group, because only setContentVisible changes
     * it, and that method switches all five components together.
     */
    public final boolean isTypeVisible() {
        return this.typeLabel.isVisible();
    }

    public final void setContentVisible(final boolean visible) {
        this.typeLabel.setVisible(visible);
        this.typeField.setVisible(visible);
        this.statusLabel.setVisible(visible);
        this.openRegistryButton.setVisible(visible);
        this.rootPanel.setVisible(visible);
    }

    /**
     * Adds five components in this order: label, field, status icon, registry button and encoding
     * panel. The target panel's MigLayout puts the field and icon in one split cell and spans the
     * encoding panel across the row.
     */
    public final void addTo(final JPanel panel) {
        panel.add(this.typeLabel);
        panel.add(this.typeField, "split 2, grow");
        panel.add(this.statusLabel);
        panel.add(this.openRegistryButton, "skip, grow 0");
        panel.add(this.rootPanel, "span, grow");
    }

    /**
     * The selection is read before the options are replaced and restored afterwards, so a refresh
     * keeps the user's choice. A null selection is not restored.
     */
    private void setOptions(final String[] options) {
        final String selected = this.typeField.getSelectedOption();
        this.typeField.setOptions(options);
        if (selected != null) {
            this.typeField.setSelectedOption(selected);
        }
        Dialog dialog;
        // A new option list can change the preferred size, so the enclosing dialog is repacked if
        // there is one.
        if ((dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this.typeField)) != null) {
            dialog.pack();
        }
        // The icon is recomputed, because the selected type may have been added to or removed from
        // the registry.
        this.updateStatusIcon(this.typeField.getSelectedOption());
    }

    /**
     * The icon is also updated directly here, without depending on document events from the field.
     */
    public final void setSelectedType(final String type) {
        this.typeField.setSelectedOption(type);
        this.updateStatusIcon(type);
    }

    private void updateStatusIcon(final String type) {
        if (this.isKnownType(type)) {
            this.statusLabel.setIcon(validIcon);
        } else {
            this.statusLabel.setIcon(warningIcon);
        }
    }

    /**
     * A type is known only when it is not blank and equals one of the current options. For
     * example, a.X is known with the options [a.X, b.Y]. The blank option offered for Unknown
     * never counts as known.
     */
    private boolean isKnownType(final String type) {
        if (StringUtil.isBlank(type)) {
            return false;
        }
        for (final String option : this.typeField.getOptions()) {
            if (type.equals(option)) {
                return true;
            }
        }
        return false;
    }

    public final String getSelectedType() {
        return this.typeField.getSelectedOption();
    }

    /**
     * Passing true selects JSON, and the shared encoding group then deselects Binary.
     */
    public final void setJsonSelected(final boolean selected) {
        this.jsonButton.setSelected(selected);
    }

    public final boolean isJsonSelected() {
        return this.jsonButton.isSelected();
    }

    /**
     * Maps the three-state mode onto the radio buttons: null selects Unknown, TRUE selects
     * Delimited List and FALSE selects Single Message.
     */
    public final void setMessageMode(final Boolean mode) {
        if (mode == null) {
            this.unknownButton.setSelected(true);
        } else if (Boolean.TRUE.equals(mode)) {
            this.delimitedListButton.setSelected(true);
        } else if (Boolean.FALSE.equals(mode)) {
            this.singleMessageButton.setSelected(true);
        }
    }

    /**
     * This is the inverse of setMessageMode; Unknown, or no selection at all, yields null.
     */
    public final Boolean getMessageMode() {
        if (this.singleMessageButton.isSelected()) {
            return Boolean.FALSE;
        }
        if (this.delimitedListButton.isSelected()) {
            return Boolean.TRUE;
        }
        return null;
    }
}
