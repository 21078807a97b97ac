/*
 * Builds the network conditions form and keeps its preset chooser in step with its fields. Every
 * text edit and every block size choice calls fieldsChanged, which parses the fields with
 * readConfiguration and selects the first NamedThrottlingConfiguration with the same throttling,
 * or CUSTOM. Choosing a preset in the chooser fills the fields through setConfiguration. The
 * updating flag is set around each change the form makes to its own fields or selection, which
 * stops these two paths from triggering each other. Custom presets are added to or removed from
 * owner.customPresets and saved through the owner before the chooser is changed.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.NamedThrottlingConfiguration;
import com.solsavo.config.ThrottlePreset;
import com.solsavo.config.ThrottlingConfiguration;
import com.solsavo.config.ThrottlingConfiguration2;
import com.solsavo.gui.lib.EnableAwareJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * The network conditions form of the throttle settings: a preset chooser and the fields of one
 * {@link ThrottlingConfiguration} (bandwidth, utilisation, latency, MTU, reliability, stability and
 * the unstable quality range). Editing a field selects the preset with the same values, or "Custom".
 * Custom presets are kept in the owner's list and saved with the configuration.
 */
final class ThrottleConfigPanel {

    /**
     * Shown in the preset chooser when the fields match no preset.
     */
    static final String CUSTOM = "Custom";

    /**
     * Holds customPresets and saves them; this form adds to and removes from that list.
     */
    private final ThrottleSettingsPanel owner;
    /**
     * Three columns: a right-aligned label, a control that fills the spare width, and a
     * left-aligned unit. "wrap 3" starts a new row after three cells, so rows that merge cells
     * with split end with an explicit wrap.
     */
    private final EnableAwareJPanel panel = new EnableAwareJPanel(new MigLayout("wrap 3,ins 0", "[right][fill,grow][left]"));

    /**
     * Typed Object because it holds the CUSTOM string as well as preset objects.
     */
    private final JComboBox<Object> presets = new JComboBox<>();
    private final JButton addPreset = new JButton();
    private final JButton removePreset = new JButton();

    private final JTextField fBandwidthDown = new JTextField(8);
    private final JTextField fBandwidthUp = new JTextField(8);
    private final JTextField fUtilisationDown = new JTextField(4);
    private final JTextField fUtilisationUp = new JTextField(4);
    private final JTextField fLatency = new JTextField(6);
    private final JTextField fMtu = new JTextField(6);
    private final JTextField fReliability = new JTextField(4);
    private final JComboBox<ThrottleSettingsPanel.Blocksize> cBlocksize = new JComboBox<>(ThrottleSettingsPanel.Blocksize.values());
    private final JTextField fStability = new JTextField(4);
    private final JTextField fLowQuality = new JTextField(4);
    private final JTextField fHighQuality = new JTextField(4);

    /**
     * True while the form itself sets fields or the selection, so those changes are not taken as
     * user edits.
     */
    boolean updating;

    /**
     * The listeners are attached after the layout, and clearPresets runs last, so the chooser
     * starts with CUSTOM and the built-in presets.
     */
    ThrottleConfigPanel(ThrottleSettingsPanel owner) {
        this.owner = owner;

        addPreset.setAction(new AbstractAction("Add Preset…") {
            @Override
            public void actionPerformed(ActionEvent e) {
                addCustomPreset();
            }
        });
        removePreset.setAction(new AbstractAction("Remove Preset") {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeCustomPreset();
            }
        });

        panel.add(new JLabel("Throttle preset:"));
        // split 3 puts the chooser and both buttons into the middle cell; that row has only two
        // cells, so it needs the explicit wrap.
        panel.add(presets, "split 3");
        panel.add(addPreset);
        panel.add(removePreset, "wrap");

        addRow("Bandwidth (download):", fBandwidthDown, "kbps");
        addRow("Bandwidth (upload):", fBandwidthUp, "kbps");
        addRow("Utilisation (download):", fUtilisationDown, "%");
        addRow("Utilisation (upload):", fUtilisationUp, "%");
        addRow("Round-trip latency:", fLatency, "ms");
        addRow("MTU:", fMtu, "bytes");
        panel.add(new JLabel("Reliability:"));
        // The field, the "% per" label and the block size chooser share the middle cell, so
        // reliability reads as a percentage per block size.
        panel.add(fReliability, "split 3");
        panel.add(new JLabel("% per"));
        panel.add(cBlocksize, "wrap");
        addRow("Stability:", fStability, "%");
        panel.add(new JLabel("Unstable quality range:"));
        panel.add(fLowQuality, "split 3");
        panel.add(new JLabel("–"));
        panel.add(fHighQuality, "wrap");

        // One listener serves all ten text fields. setText also fires these events, and
        // fieldsChanged ignores them while updating is true.
        final DocumentListener edits = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                fieldsChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fieldsChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fieldsChanged();
            }
        };
        for (JTextField f : fields()) {
            f.getDocument().addDocumentListener(edits);
        }
        // Only SELECTED counts, because a change of choice also fires DESELECTED for the old item.
        cBlocksize.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                fieldsChanged();
            }
        });
        // A preset is applied only when the user picks it: selections made by the form are skipped
        // through updating, and CUSTOM is a String, not a ThrottlingConfiguration. updateControls
        // runs on every event, so the Remove button follows the selection.
        presets.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED && !updating && e.getItem() instanceof ThrottlingConfiguration) {
                applyPreset((ThrottlingConfiguration) e.getItem());
            }
            updateControls();
        });
        clearPresets();
    }

    private void addRow(String label, JTextField field, String unit) {
        panel.add(new JLabel(label));
        panel.add(field);
        panel.add(new JLabel(unit));
    }

    /**
     * Builds a new array on each call and lists only the text fields; cBlocksize has its own item
     * listener.
     */
    private JTextField[] fields() {
        return new JTextField[]{fBandwidthDown, fBandwidthUp, fUtilisationDown, fUtilisationUp, fLatency, fMtu, fReliability, fStability,
                fLowQuality, fHighQuality};
    }

    EnableAwareJPanel getPanel() {
        return panel;
    }

    /**
     * Leaves "Custom" and the built-in presets in the chooser.
     */
    void clearPresets() {
        // removeAllItems and addItem fire item events; with updating set, no preset is applied
        // while the list is rebuilt.
        updating = true;
        try {
            presets.removeAllItems();
            // CUSTOM is added first, so it is the item selected in the emptied chooser.
            presets.addItem(CUSTOM);
            for (ThrottlePreset preset : ThrottlingConfiguration2.PRESETS) {
                presets.addItem(preset);
            }
        } finally {
            updating = false;
        }
        updateControls();
    }

    /**
     * The preset goes at the end, after the built-in presets.
     */
    void addPreset(NamedThrottlingConfiguration preset) {
        addItem(preset);
    }

    /**
     * With updating set, a selection caused by adding, such as the first item of an empty chooser,
     * does not rewrite the fields.
     */
    void addItem(Object item) {
        updating = true;
        try {
            presets.addItem(item);
        } finally {
            updating = false;
        }
    }

    /**
     * Shows the given network conditions and selects the preset that has them.
     */
    void setConfiguration(ThrottlingConfiguration config) {
        updating = true;
        try {
            fBandwidthDown.setText(formatNumber(config.getBandwidthDown()));
            fBandwidthUp.setText(formatNumber(config.getBandwidthUp()));
            fUtilisationDown.setText(Integer.toString(config.getUtilisationDown()));
            fUtilisationUp.setText(Integer.toString(config.getUtilisationUp()));
            fLatency.setText(Integer.toString(config.getLatency()));
            fMtu.setText(Integer.toString(config.getMtu()));
            fReliability.setText(Integer.toString(config.getReliability()));
            fStability.setText(Integer.toString(config.getStability()));
            fLowQuality.setText(Integer.toString(config.getLowQuality()));
            fHighQuality.setText(Integer.toString(config.getHighQuality()));
            // A reliability block size that matches no Blocksize constant leaves the chooser as it
            // was.
            ThrottleSettingsPanel.Blocksize blocksize = blocksizeFor(config.getReliabilityBlocksize());
            if (blocksize != null) {
                cBlocksize.setSelectedItem(blocksize);
            }
        } finally {
            updating = false;
        }
        // Matching runs once, after all fields are set, rather than after each setText while the
        // fields hold a mix of old and new values. It selects the preset whose values were just
        // shown, or CUSTOM.
        fieldsChanged();
    }

    /**
     * Reads and checks the fields.
     *
     * @throws SettingsException naming the first field that is no valid number or out of range
     */
    ThrottlingConfiguration readConfiguration() throws SettingsException {
        // Fields are read in form order, so the first bad field decides the message.
        ThrottlingConfiguration config = new ThrottlingConfiguration();
        config.setBandwidthDown(readDouble(fBandwidthDown, "Bandwidth (download)"));
        config.setBandwidthUp(readDouble(fBandwidthUp, "Bandwidth (upload)"));
        config.setUtilisationDown(readInt(fUtilisationDown, "Utilisation (download)", 0, 100));
        config.setUtilisationUp(readInt(fUtilisationUp, "Utilisation (upload)", 0, 100));
        // Latency and MTU are bounded only by the int range.
        config.setLatency(readInt(fLatency, "Round-trip latency", 0, Integer.MAX_VALUE));
        config.setMtu(readInt(fMtu, "MTU", 0, Integer.MAX_VALUE));
        config.setReliability(readInt(fReliability, "Reliability", 0, 100));
        config.setStability(readInt(fStability, "Stability", 0, 100));
        // Both ends report under "Unstable quality range". Low 80 and high 50 pass each range
        // check but fail the ordering check below.
        config.setLowQuality(readInt(fLowQuality, "Unstable quality range", 0, 100));
        config.setHighQuality(readInt(fHighQuality, "Unstable quality range", 0, 100));
        if (config.getLowQuality() > config.getHighQuality()) {
            throw new SettingsException("Unstable quality range", "The lower end of the unstable quality range must not exceed the upper end.");
        }
        // If no block size is selected, the config keeps the block size that a new
        // ThrottlingConfiguration holds.
        ThrottleSettingsPanel.Blocksize blocksize = (ThrottleSettingsPanel.Blocksize) cBlocksize.getSelectedItem();
        if (blocksize != null) {
            config.setReliabilityBlocksize(blocksize.getValue());
        }
        return config;
    }

    /**
     * A field changed: select the preset with the shown values, or "Custom".
     */
    void fieldsChanged() {
        // Changes made by the form itself are ignored; setConfiguration calls this once when it is
        // done.
        if (updating) {
            return;
        }
        // Starts as CUSTOM, so an unfinished entry or values that match no preset select it.
        Object match = CUSTOM;
        try {
            ThrottlingConfiguration shown = readConfiguration();
            // The first match in chooser order wins, so when two presets have equal values the
            // earlier one is selected.
            for (int i = 0; i < presets.getItemCount(); i++) {
                Object item = presets.getItemAt(i);
                if (item instanceof NamedThrottlingConfiguration && ((NamedThrottlingConfiguration) item).sameThrottling(shown)) {
                    match = item;
                    break;
                }
            }
        } catch (SettingsException e) {
            // an unfinished entry matches no preset
        }
        // setSelectedItem fires the chooser's item listener. updating stops that listener from
        // applying the match and rewriting the fields while the user is typing in them.
        updating = true;
        try {
            presets.setSelectedItem(match);
        } finally {
            updating = false;
        }
        updateControls();
    }

    private void applyPreset(ThrottlingConfiguration preset) {
        setConfiguration(preset);
    }

    /**
     * Remove is offered for a selected custom preset only.
     */
    void updateControls() {
        // Called after every selection change and every change to the preset list, so the button
        // follows the selection and the panel's enabled state.
        removePreset.setEnabled(panel.isEnabled() && owner.customPresets.contains(presets.getSelectedItem()));
    }

    private void addCustomPreset() {
        final ThrottlingConfiguration shown;
        try {
            // The preset is taken from the fields as shown. Invalid fields stop the add with an
            // error message before a name is asked for.
            shown = readConfiguration();
        } catch (SettingsException e) {
            JOptionPane.showMessageDialog(panel, e.getMessage(), "Throttle Preset", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String name = JOptionPane.showInputDialog(panel, "Preset name:", "Add Throttle Preset", JOptionPane.QUESTION_MESSAGE);
        // Cancel gives null. The name is trimmed, so "  Slow " becomes "Slow", and a blank name
        // adds nothing.
        if (name == null || (name = name.trim()).isEmpty()) {
            return;
        }
        // The name is compared exactly, case included, against every named item in the chooser.
        for (int i = 0; i < presets.getItemCount(); i++) {
            Object item = presets.getItemAt(i);
            if (item instanceof NamedThrottlingConfiguration && name.equals(((NamedThrottlingConfiguration) item).getName())) {
                JOptionPane.showMessageDialog(panel, "A preset named \"" + name + "\" already exists.", "Add Throttle Preset",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        NamedThrottlingConfiguration preset = new NamedThrottlingConfiguration();
        preset.setName(name);
        // readConfiguration returns a plain ThrottlingConfiguration, so its values are copied
        // field by field into the new named preset.
        copy(shown, preset);
        owner.customPresets.add(preset);
        owner.saveCustomPresets();
        addPreset(preset);
        // The new preset already holds the shown values, so it is selected without being applied
        // again.
        updating = true;
        try {
            presets.setSelectedItem(preset);
        } finally {
            updating = false;
        }
        updateControls();
    }

    private void removeCustomPreset() {
        Object selected = presets.getSelectedItem();
        // Does nothing unless the selection is one of the owner's custom presets.
        if (!owner.customPresets.contains(selected)) {
            return;
        }
        owner.customPresets.remove(selected);
        owner.saveCustomPresets();
        updating = true;
        try {
            presets.removeItem(selected);
        } finally {
            updating = false;
        }
        // Removing the selected item moves the selection to another item without applying it;
        // fieldsChanged then matches the unchanged fields again and selects a preset with the same
        // values, or CUSTOM.
        fieldsChanged();
    }

    /**
     * Copies all eleven settings, including the reliability block size; a setting left out here
     * would not be carried into custom presets.
     */
    static void copy(ThrottlingConfiguration from, ThrottlingConfiguration to) {
        to.setBandwidthDown(from.getBandwidthDown());
        to.setBandwidthUp(from.getBandwidthUp());
        to.setUtilisationDown(from.getUtilisationDown());
        to.setUtilisationUp(from.getUtilisationUp());
        to.setLatency(from.getLatency());
        to.setMtu(from.getMtu());
        to.setReliability(from.getReliability());
        to.setReliabilityBlocksize(from.getReliabilityBlocksize());
        to.setStability(from.getStability());
        to.setLowQuality(from.getLowQuality());
        to.setHighQuality(from.getHighQuality());
    }

    /**
     * The text is trimmed before parsing, so " 256.5 " gives 256.5, while "-1" fails. NaN and
     * infinite values get the same message as negative values.
     */
    private static double readDouble(JTextField field, String name) throws SettingsException {
        try {
            double value = Double.parseDouble(field.getText().trim());
            if (value < 0 || Double.isNaN(value) || Double.isInfinite(value)) {
                throw new SettingsException(name, name + " must not be negative.");
            }
            return value;
        } catch (NumberFormatException e) {
            throw new SettingsException(name, name + " must be a number.");
        }
    }

    /**
     * The bounds are inclusive: 0 and 100 pass for a percentage and 101 fails. "2.5", an empty
     * field, or a value beyond the int range gives the whole-number message.
     */
    private static int readInt(JTextField field, String name, int min, int max) throws SettingsException {
        try {
            int value = Integer.parseInt(field.getText().trim());
            if (value < min || value > max) {
                throw new SettingsException(name, name + " must be between " + min + " and " + max + ".");
            }
            return value;
        } catch (NumberFormatException e) {
            throw new SettingsException(name, name + " must be a whole number.");
        }
    }

    /**
     * Returns null for a value that no Blocksize constant has.
     */
    private static ThrottleSettingsPanel.Blocksize blocksizeFor(int value) {
        for (ThrottleSettingsPanel.Blocksize blocksize : ThrottleSettingsPanel.Blocksize.values()) {
            if (blocksize.getValue() == value) {
                return blocksize;
            }
        }
        return null;
    }

    /**
     * Whole numbers lose the fraction: 2.0 gives "2" and 2.5 gives "2.5".
     */
    private static String formatNumber(double value) {
        // The cast truncates toward zero, so the test holds only for whole values within the long
        // range; 1.0E30 falls through to Double.toString.
        if (value == (long) value) {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }
}
