/*
 * Builds form controls for choosing a viewer content type under a given name: a combo of every
 * ViewerContentType after an empty first entry, then a ProtobufTypePanel shown only while PROTOBUF
 * is selected. setConfig loads a ViewerContentTypeConfig into the controls and getConfig reads
 * them back, with the empty entry standing for a null config.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.utils.FormUtils;

import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ViewerConfigPanel {

    private final String name;
    final JComboBox<ViewerContentType> contentTypeCombo;
    final ProtobufTypePanel fields = new ProtobufTypePanel();

    public ViewerConfigPanel(String name) {
        this.name = name;

        // Content type combo
        ViewerContentType[] types = new ViewerContentType[ViewerContentType.values().length + 1];
        // Index 0 stays null as the empty choice and the enum values fill indexes 1 onward, so the
        // array is one longer than the enum.
        types[0] = null;
        System.arraycopy(ViewerContentType.values(), 0, types, 1, types.length - 1);
        contentTypeCombo = new JComboBox<>(types);
        // Hidden at first because the combo starts on the null first entry.
        fields.setContentVisible(false);
        // Choosing the empty item fires only DESELECTED for the old item, so visibility follows the
        // current selection rather than the event's item.
        contentTypeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                fields.setContentVisible(contentTypeCombo.getSelectedItem() == ViewerContentType.PROTOBUF);
            }
        });
    }

    public final void addTo(JPanel panel, String layoutConstraints) {
        panel.add(new JLabel(name + ":"), layoutConstraints);
        panel.add(contentTypeCombo);
        fields.addTo(panel);
    }

    public final void setConfig(ViewerContentTypeConfig config) {
        // A null config selects the empty entry and resets the protobuf fields to a blank message
        // type, a null message mode and JSON unchecked.
        contentTypeCombo.setSelectedItem(config == null ? null : config.getType());
        fields.setSelectedType(config == null ? "" : config.getProtobufMessageType());
        fields.setMessageMode(config == null ? null : config.getProtobufDelimited());
        fields.setJsonSelected(config == null ? false : config.isJson());
    }

    public final ViewerContentTypeConfig getConfig() {
        ViewerContentType contentType = (ViewerContentType)contentTypeCombo.getSelectedItem();
        // The empty entry yields null, dropping whatever the protobuf fields hold.
        if (contentType == null) return null;
        return new ViewerContentTypeConfig(contentType, fields.getSelectedType(), fields.isJsonSelected(), fields.getMessageMode());
    }

    public static LayoutManager createLayout() {
        return FormUtils.createCenteredLayout("hidemode 3");
    }

}
