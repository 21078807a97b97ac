/*
 * Protobuf payload options: a message-type autocomplete field whose icon shows whether the text
 * matches a known type, Binary/JSON radio buttons, and Unknown/Single/Delimited encoding choices
 * that are enabled only while Binary is selected. The option list comes from the protobuf type
 * registry through refreshMessageTypes, which keeps the current selection and re-packs an
 * enclosing dialog. addTo places the controls into a caller's MigLayout panel, and
 * setControlsVisible shows or hides them together. Encoding is tri-state: null for Unknown, true
 * for delimited, false for single message.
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

public final class PayloadOptionsPanel {
    /**
     * Shown when the field's text exactly matches a non-blank option.
     */
    private static final Icon validIcon = IconLoader.loadIcon("valid", "tree");
    private static final Icon warningIcon = IconLoader.loadIcon("valid-warnings", "tree");
    final JButton openRegistryButton = new JButton("Open Descriptor Registry");

    private final JAutocompleteTextField messageTypeField = new JAutocompleteTextField();
    /**
     * Starts as the warning icon; updateIcon switches it once the text matches a known option.
     */
    private final JLabel messageTypeIcon = new JLabel(warningIcon);
    private final JRadioButton binaryButton = new JRadioButton("Binary", true);
    private final JRadioButton jsonButton = new JRadioButton("JSON");
    /**
     * Unknown starts selected; the group below keeps the three encoding choices exclusive.
     */
    private final JRadioButton unknownButton = new JRadioButton("Unknown", true);
    private final JRadioButton singleMessageButton = new JRadioButton("Single Message");
    private final JRadioButton delimitedListButton = new JRadioButton("Delimited List");
    private JPanel panel;
    private JLabel messageTypeLabel;

    public PayloadOptionsPanel() {
        ((JTextField) messageTypeField.getEditorComponent()).getDocument().addDocumentListener(new ClientEndpoint(this::updateIcon));

        // Binary and JSON are mutually exclusive, with Binary selected initially.
        ButtonGroup payloadTypeGroup = new ButtonGroup();
        payloadTypeGroup.add(binaryButton);
        payloadTypeGroup.add(jsonButton);

        ButtonGroup binaryTypeGroup = new ButtonGroup();
        binaryTypeGroup.add(unknownButton);
        binaryTypeGroup.add(singleMessageButton);
        binaryTypeGroup.add(delimitedListButton);

        EnableAwareJPanel typeOptions = new EnableAwareJPanel(new MigLayout("ins 0, fillx", "[]"));
        typeOptions.setOpaque(false);
        typeOptions.add(unknownButton);
        typeOptions.add(singleMessageButton);
        typeOptions.add(delimitedListButton);
        // The listener only fires on later changes, so the initial enabled state is set here from
        // Binary's selection.
        typeOptions.setEnabled(binaryButton.isSelected());

        binaryButton.addItemListener(new EnableOnSelectListener(this, typeOptions));

        panel = new JPanel();
        panel.setLayout(new MigLayout("ins 0, wrap", "[][]"));
        panel.add(new JLabel("Payload encoding:"));
        panel.add(binaryButton, "split 2");
        panel.add(jsonButton);
        // With wrap and two columns, skip leaves the first cell empty, so the encoding choices sit
        // under the Binary/JSON buttons.
        panel.add(typeOptions, "skip");

        // The label is not added here; addTo places it in the caller's panel.
        messageTypeLabel = new JLabel("Message type:");

        openRegistryButton.addActionListener(new DescriptorRegistryAction(this));

        refreshMessageTypes();
    }

    /**
     * Rebuilds the field's options from every descriptor in the registry pool, sorted by name.
     */
    final void refreshMessageTypes() {
        Collection<Descriptors.Descriptor> collection = AbstractProtocolBuffersViewer.getTypeRegistry().getPool().getDescriptors();
        String[] messageTypes = new String[collection.size()];
        int index = 0;
        for (Descriptors.Descriptor descriptor : collection) {
            // The descriptor named Unknown is listed as an empty string. Sorting puts it first,
            // e.g. b.Msg, Unknown, a.Msg becomes "", a.Msg, b.Msg.
            if ("Unknown".equals(descriptor.getFullName())) {
                messageTypes[index++] = "";
            } else {
                messageTypes[index++] = descriptor.getFullName();
            }
        }
        Arrays.sort(messageTypes);
        setMessageTypes(messageTypes);
    }

    /**
     * Since setControlsVisible toggles all controls together, the label's visibility stands for
     * all of them.
     */
    public final boolean isMessageTypeVisible() {
        return messageTypeLabel.isVisible();
    }

    public final void setControlsVisible(boolean visible) {
        messageTypeLabel.setVisible(visible);
        messageTypeField.setVisible(visible);
        messageTypeIcon.setVisible(visible);
        openRegistryButton.setVisible(visible);
        panel.setVisible(visible);
    }

    /**
     * Expects a MigLayout panel: the field and icon share one cell through split 2, and skip
     * aligns the button under the field.
     */
    public final void addTo(JPanel panel) {
        panel.add(messageTypeLabel);
        panel.add(messageTypeField, "split 2, grow");
        panel.add(messageTypeIcon);
        panel.add(openRegistryButton, "skip, grow 0");
        panel.add(this.panel, "span, grow");
    }

    private void setMessageTypes(final String[] messageTypes) {
        // The selection is captured before setOptions and reapplied afterwards, when there was
        // one.
        String selection = messageTypeField.getSelectedOption();
        messageTypeField.setOptions(messageTypes);
        if (selection != null) {
            messageTypeField.setSelectedOption(selection);
        }
        // Re-packs the enclosing Dialog, if any, so its size follows the new options.
        Dialog dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, messageTypeField);
        if (dialog != null) {
            dialog.pack();
        }
        updateIcon(messageTypeField.getSelectedOption());
    }

    public final void setMessageType(final String defaultMessageType) {
        messageTypeField.setSelectedOption(defaultMessageType);
        updateIcon(defaultMessageType);
    }

    private void updateIcon(String messageType) {
        if (isKnownType(messageType)) {
            messageTypeIcon.setIcon(validIcon);
        } else {
            messageTypeIcon.setIcon(warningIcon);
        }
    }

    private boolean isKnownType(final String s) {
        // Blank text is never known, so the empty Unknown option always shows the warning icon.
        if (StringUtil.isBlank(s)) return false;
        for (String string : messageTypeField.getOptions()) {
            if (s.equals(string)) return true;
        }
        return false;
    }

    public final String getMessageType() {
        return messageTypeField.getSelectedOption();
    }

    /**
     * Because both buttons share a group, selecting one deselects the other.
     */
    public final void setJsonSelected(final boolean options) {
        (options ? jsonButton : binaryButton).setSelected(true);
    }

    public final boolean isJsonSelected() {
        return jsonButton.isSelected();
    }

    /**
     * null selects Unknown, TRUE selects Delimited List, FALSE selects Single Message.
     */
    public final void setEncodingType(final Boolean encodingType) {
        if (encodingType == null) {
            unknownButton.setSelected(true);
        } else if (Boolean.TRUE.equals(encodingType)) {
            delimitedListButton.setSelected(true);
        } else if (Boolean.FALSE.equals(encodingType)) {
            singleMessageButton.setSelected(true);
        }
    }

    public final Boolean getEncodingType() {
        // Mirrors setEncodingType. With Unknown selected, neither check matches and null is
        // returned.
        if (singleMessageButton.isSelected()) return false;
        else if (delimitedListButton.isSelected()) return true;
        else return null;
    }
}
