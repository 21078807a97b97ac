/*
 * Builds the Viewers settings page from the user interface configuration and writes the controls
 * back on save. The constructor reads each stored value into a check box, a radio pair or a combo
 * box, then lays them out in one form. save copies the state of every control into the same
 * configuration object and reports success.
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

public class ViewersSettingsPanel  extends SettingsPanel {

	private final JCheckBox bShowLineNumbers = new JCheckBox("Show line numbers");
	private final JCheckBox bShowWhitespace = new JCheckBox("Show whitespace");
	private final JCheckBox bLineWrap = new JCheckBox("Line wrap");
	private final JRadioButton rSessionNavStructureHorizontal = new JRadioButton("Tall");
	private final JRadioButton rSessionNavStructureVertical = new JRadioButton("Wide");
	private final JRadioButton rSessionNavSequenceVertical = new JRadioButton("Wide");
	private final JCheckBox bCombineHeadersAndBodyViewers = new JCheckBox("Combine header and body viewers");
	private final JCheckBox bCombineRequestAndResponse = new JCheckBox("Combine request and response");
    /**
     * Their items must exist before setSelectedIndex runs, so both combo boxes are filled in the
     * constructor before selection.
     */
    private final JComboBox<String> cTime;
    private final JComboBox<String> cSpeed;
    private final JRadioButton rSessionNavSequenceHorizontal = new JRadioButton("Tall");

    public ViewersSettingsPanel() {
		super("Viewers");

		final UserInterfaceConfiguration t = ctx.getConfiguration().getUserInterfaceConfiguration();

		bShowLineNumbers.setSelected(t.isShowLineNumbers());
		bShowWhitespace.setSelected(t.isShowWhitespace());
		bLineWrap.setSelected(t.isLineWrap());

		// Each radio pair gets its own group, so choosing one layout deselects only its partner. A
		// stored 0 selects the "Tall" button and 1 the "Wide" button; any other value leaves both
		// unselected.
		ButtonGroup group = new ButtonGroup();
		group.add(rSessionNavStructureHorizontal);
		group.add(rSessionNavStructureVertical);
		rSessionNavStructureHorizontal.setSelected(t.getSessionNavStructureLayout() == 0);
		rSessionNavStructureVertical.setSelected(t.getSessionNavStructureLayout() == 1);

		group = new ButtonGroup();
		group.add(rSessionNavSequenceHorizontal);
		group.add(rSessionNavSequenceVertical);
        rSessionNavSequenceHorizontal.setSelected(t.getSessionNavSequenceLayout() == 0);
        rSessionNavSequenceVertical.setSelected(t.getSessionNavSequenceLayout() == 1);

		bCombineHeadersAndBodyViewers.setSelected(t.isCombineHeadersAndBody());
		bCombineRequestAndResponse.setSelected(t.isCombineRequestAndResponse());

        cSpeed = new JComboBox<String>();
        cSpeed.addItem("bytes / second");
		cSpeed.addItem("bits / second");
        // The stored unit is used directly as the item index, so item order matters: 0 is bytes
        // per second and 1 is bits per second. Any index outside -1 to 1 makes JComboBox throw
        // IllegalArgumentException.
        cSpeed.setSelectedIndex(t.getUnitsSpeed());

		cTime = new JComboBox<String>();
		cTime.addItem("minutes and seconds");
		cTime.addItem("milliseconds");
        // Time uses the same index rule: 0 is minutes and seconds, 1 is milliseconds.
        cTime.setSelectedIndex(t.getUnitsTime());

		final JPanel panel = new JPanel(FormUtils.createCenteredLayout());
		// The strings are constraints for the layout returned by FormUtils.createCenteredLayout.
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

        add(panel);
	}

	@Override
	public boolean save() {
		final UserInterfaceConfiguration t = ctx.getConfiguration().getUserInterfaceConfiguration();
		t.setShowLineNumbers(bShowLineNumbers.isSelected());
		t.setShowWhitespace(bShowWhitespace.isSelected());
		t.setLineWrap(bLineWrap.isSelected());
		// A horizontal selection saves 0 and anything else saves 1, so a pair loaded with neither
		// button selected is stored as 1.
		t.setSessionNavStructureLayout(rSessionNavStructureHorizontal.isSelected() ? 0 : 1);
		t.setSessionNavSequenceLayout(rSessionNavSequenceHorizontal.isSelected() ? 0 : 1);
		t.setCombineHeadersAndBody(bCombineHeadersAndBodyViewers.isSelected());
		t.setCombineRequestAndResponse(bCombineRequestAndResponse.isSelected());
		// Combo indexes are saved as they are, matching how the constructor reads them back.
		t.setUnitsSpeed(cSpeed.getSelectedIndex());
        t.setUnitsTime(cTime.getSelectedIndex());

		// Always reports success; nothing on this page is checked before saving.
		return true;
	}

    /**
     * Builds this panel on its own and runs the inherited test method.
     */
    public static void main(String[] args) {
        new ViewersSettingsPanel().test();
    }

}
