/*
 * Shows and edits the viewer options held in the user interface configuration. The constructor
 * copies each stored value into a control, and save writes every control back. Nothing is stored
 * until save runs.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ViewersSettingsPanel extends SettingsPanel {

    private final JCheckBox bShowLineNumbers = new JCheckBox("Show line numbers");
    private final JCheckBox bShowWhitespace = new JCheckBox("Show whitespace");
    private final JCheckBox bLineWrap = new JCheckBox("Line wrap");
    /**
     * Names and labels differ: the Horizontal buttons read Tall and stand for layout value 0, the
     * Vertical ones read Wide and stand for 1.
     */
    private final JRadioButton rSessionNavStructureHorizontal = new JRadioButton("Tall");
    private final JRadioButton rSessionNavStructureVertical = new JRadioButton("Wide");
    private final JRadioButton rSessionNavSequenceVertical = new JRadioButton("Wide");
    private final JRadioButton rSessionNavSequenceHorizontal = new JRadioButton("Tall");
    private final JCheckBox bCombineHeadersAndBodyViewers = new JCheckBox("Combine header and body viewers");
    private final JCheckBox bCombineRequestAndResponse = new JCheckBox("Combine request and response");
    private final JComboBox<String> cSpeed;
    private final JComboBox<String> cTime;

    public ViewersSettingsPanel() {
        super("Viewers");

        UserInterfaceConfiguration userInterfaceConfig = ctx.getConfiguration().getUserInterfaceConfiguration();

        bShowLineNumbers.setSelected(userInterfaceConfig.isShowLineNumbers());
        bShowWhitespace.setSelected(userInterfaceConfig.isShowWhitespace());
        bLineWrap.setSelected(userInterfaceConfig.isLineWrap());

        ButtonGroup sessionNavStructureViewLayoutGroup = new ButtonGroup();
        sessionNavStructureViewLayoutGroup.add(rSessionNavStructureHorizontal);
        sessionNavStructureViewLayoutGroup.add(rSessionNavStructureVertical);
        // Only 0 and 1 select a button; any other stored value leaves both buttons in the group
        // unselected, and save would then store 1 because Tall is not selected.
        rSessionNavStructureHorizontal.setSelected(userInterfaceConfig.getSessionNavStructureLayout() == 0);
        rSessionNavStructureVertical.setSelected(userInterfaceConfig.getSessionNavStructureLayout() == 1);

        ButtonGroup sessionNavSequenceViewLayoutGroup = new ButtonGroup();
        sessionNavSequenceViewLayoutGroup.add(rSessionNavSequenceHorizontal);
        sessionNavSequenceViewLayoutGroup.add(rSessionNavSequenceVertical);
        rSessionNavSequenceHorizontal.setSelected(userInterfaceConfig.getSessionNavSequenceLayout() == 0);
        rSessionNavSequenceVertical.setSelected(userInterfaceConfig.getSessionNavSequenceLayout() == 1);

        bCombineHeadersAndBodyViewers.setSelected(userInterfaceConfig.isCombineHeadersAndBodyViewers());
        bCombineRequestAndResponse.setSelected(userInterfaceConfig.isCombineRequestAndResponse());

        // Item order is the stored value: index 0 is bytes per second and 1 is bits per second. A
        // stored value other than -1, 0 or 1 makes setSelectedIndex throw
        // IllegalArgumentException.
        cSpeed = new JComboBox<>();
        cSpeed.addItem("bytes / second");
        cSpeed.addItem("bits / second");
        cSpeed.setSelectedIndex(userInterfaceConfig.getSpeedUnit());

        // Index 0 is minutes and seconds and 1 is milliseconds; the same index range applies as
        // for speed.
        cTime = new JComboBox<>();
        cTime.addItem("minutes and seconds");
        cTime.addItem("milliseconds");
        cTime.setSelectedIndex(userInterfaceConfig.getTimeUnit());

        JPanel panel = new JPanel(FormUtils.createInsetLayout());
        panel.add(bCombineHeadersAndBodyViewers, "skip");
        panel.add(bCombineRequestAndResponse, "skip");

        panel.add(new JLabel("Structure view layout:"));
        panel.add(rSessionNavStructureHorizontal, "split");
        panel.add(rSessionNavStructureVertical, "wrap");
        panel.add(new JLabel("Sequence view layout:"));
        panel.add(rSessionNavSequenceHorizontal, "split");
        panel.add(rSessionNavSequenceVertical, "wrap");

        UIUtils.styleCheckBox(bCombineHeadersAndBodyViewers);
        UIUtils.styleCheckBox(bCombineRequestAndResponse);
        FormUtils.addSeparator(panel);

        panel.add(bShowLineNumbers, "skip");
        panel.add(bShowWhitespace, "skip");
        panel.add(bLineWrap, "skip");
        UIUtils.styleCheckBox(bShowLineNumbers);
        UIUtils.styleCheckBox(bShowWhitespace);
        UIUtils.styleCheckBox(bLineWrap);
        FormUtils.addSeparator(panel);

        panel.add(new JLabel("Speed:"));
        panel.add(cSpeed);
        panel.add(new JLabel("Time:"));
        panel.add(cTime);

        this.add(panel);
    }

    /*
     * Test-harness.
     */
    public static void main(String[] args) {
        // Builds the panel and runs the inherited test method.
        new ViewersSettingsPanel().test();
    }

    @Override
    public boolean save() {
        // The configuration is fetched again rather than kept from the constructor, so save writes
        // into whatever object the context holds at that moment.
        final UserInterfaceConfiguration userInterfaceConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
        userInterfaceConfig.setShowLineNumbers(bShowLineNumbers.isSelected());
        userInterfaceConfig.setShowWhitespace(bShowWhitespace.isSelected());
        userInterfaceConfig.setLineWrap(bLineWrap.isSelected());
        // Example: with Wide picked for structure, rSessionNavStructureHorizontal is not selected,
        // so 1 is stored; Tall stores 0.
        userInterfaceConfig.setSessionNavStructureLayout(rSessionNavStructureHorizontal.isSelected() ? 0 : 1);
        userInterfaceConfig.setSessionNavSequenceLayout(rSessionNavSequenceHorizontal.isSelected() ? 0 : 1);
        userInterfaceConfig.setCombineHeadersAndBodyViewers(bCombineHeadersAndBodyViewers.isSelected());
        userInterfaceConfig.setCombineRequestAndResponse(bCombineRequestAndResponse.isSelected());
        // The combo-box index is stored as it is, so -1 would be written if nothing were selected.
        userInterfaceConfig.setSpeedUnit(cSpeed.getSelectedIndex());
        userInterfaceConfig.setTimeUnit(cTime.getSelectedIndex());

        // The result is always true; none of the values is checked.
        return true;
    }
}
