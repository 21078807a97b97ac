/*
 * Pairs a combo box of viewer content types with a protobuf PayloadOptionsPanel and converts their
 * state to and from a ViewerContentTypeConfig. addTo lays out the label, combo and options in a
 * caller's panel. setConfiguration and getConfiguration write and read all of them. The combo's
 * first entry is null, standing for no type, which getConfiguration reports as a null
 * configuration.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.utils.FormUtils;

import java.awt.LayoutManager;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ViewerContentTypeSelector {
    private final String label;
    final JComboBox<ViewerContentType> typeCombo;
    final PayloadOptionsPanel optionsPanel = new PayloadOptionsPanel();

    public ViewerContentTypeSelector(final String label) {
        this.label = label;
        ViewerContentType[] types = new ViewerContentType[ViewerContentType.values().length + 1];
        // The null slot at index 0 comes before every enum constant, which are copied in
        // declaration order.
        types[0] = null;
        System.arraycopy(ViewerContentType.values(), 0, types, 1, types.length - 1);
        typeCombo = new JComboBox<>(types);
        // Protobuf options start hidden; the item listener registered next reacts to combo
        // changes.
        optionsPanel.setControlsVisible(false);
        typeCombo.addItemListener(new ProtobufToggleListener(this));
    }

    public final void addTo(JPanel panel, String constraints) {
        panel.add(new JLabel(label + ":"), constraints);
        panel.add(typeCombo);
        optionsPanel.addTo(panel);
    }

    public final void setConfiguration(ViewerContentTypeConfig value) {
        typeCombo.setSelectedItem(value == null ? null : value.getType());
        optionsPanel.setMessageType(value == null ? "" : value.getProtobufMessageType());
        optionsPanel.setEncodingType(value == null ? null : value.getProtobufDelimited());
        // A null configuration resets to no type, an empty message type, Unknown encoding and
        // Binary payload.
        optionsPanel.setJsonSelected(value == null ? false : value.isJson());
    }

    public final ViewerContentTypeConfig getConfiguration() {
        ViewerContentType contentType = (ViewerContentType) typeCombo.getSelectedItem();
        if (contentType == null) return null;
        return new ViewerContentTypeConfig(contentType,
                optionsPanel.getMessageType(),
                optionsPanel.isJsonSelected(),
                optionsPanel.getEncodingType());
    }

    public static LayoutManager createLayout() {
        // hidemode 3 makes invisible components take no space, so hidden options leave no gap.
        return FormUtils.createFormLayout("hidemode 3", null, false, false);
    }
}
