/*
 * Settings page for content viewers and session layout, editing the same
 * UserInterfaceConfiguration as the UI page. The constructor copies stored values into six check
 * boxes, two radio button pairs and two combo boxes, then lays them out. save writes every control
 * back, storing layouts and units as small integers.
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
	 * rSessionNavStructureHorizontal is labelled "Tall" and stands for layout 0.
	 * rSessionNavStructureVertical is labelled "Wide" and stands for layout 1. The sequence pair
	 * follows the same scheme.
	 */
	private final JRadioButton rSessionNavStructureHorizontal = new JRadioButton("Tall");
	private final JRadioButton rSessionNavStructureVertical = new JRadioButton("Wide");
	private final JRadioButton rSessionNavSequenceVertical = new JRadioButton("Wide");
	private final JCheckBox bCombineHeadersAndBodyViewers = new JCheckBox("Combine header and body viewers");
	private final JCheckBox bCombineRequestAndResponse = new JCheckBox("Combine request and response");
	private final JComboBox<String> cTime;
	private final JComboBox<String> cSpeed;
	private final JRadioButton rSessionNavSequenceHorizontal = new JRadioButton("Tall");

	public ViewersSettingsPanel() {
		super("Viewers");
		final UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
		bShowLineNumbers.setSelected(config.isShowLineNumbers());
		bShowWhitespace.setSelected(config.isShowWhitespace());
		bLineWrap.setSelected(config.isLineWrap());
		final ButtonGroup group = new ButtonGroup();
		group.add(rSessionNavStructureHorizontal);
		group.add(rSessionNavStructureVertical);
		// A stored layout other than 0 or 1 selects neither button. save then writes 1, because
		// the Horizontal button is not selected.
		rSessionNavStructureHorizontal.setSelected(config.getStructureLayout() == 0);
		rSessionNavStructureVertical.setSelected(config.getStructureLayout() == 1);
		final ButtonGroup sequenceGroup = new ButtonGroup();
		sequenceGroup.add(rSessionNavSequenceHorizontal);
		sequenceGroup.add(rSessionNavSequenceVertical);
		// Same rule as the structure layout: any value other than 0 or 1 leaves both unselected,
		// and it becomes 1 on save.
		rSessionNavSequenceHorizontal.setSelected(config.getSequenceLayout() == 0);
		rSessionNavSequenceVertical.setSelected(config.getSequenceLayout() == 1);
		bCombineHeadersAndBodyViewers.setSelected(config.isCombineHeadersAndBodyViewers());
		bCombineRequestAndResponse.setSelected(config.isCombineRequestAndResponse());
		cSpeed = new JComboBox<>();
		cSpeed.addItem("bytes / second");
		cSpeed.addItem("bits / second");
		// The stored value is an item index: 0 for bytes per second, 1 for bits per second. A
		// value outside -1 to 1 makes setSelectedIndex throw IllegalArgumentException. -1 clears
		// the selection and is saved back as -1.
		cSpeed.setSelectedIndex(config.getSpeedUnits());
		cTime = new JComboBox<>();
		cTime.addItem("minutes and seconds");
		cTime.addItem("milliseconds");
		// 0 selects minutes and seconds and 1 selects milliseconds, with the same range rule as
		// speed.
		cTime.setSelectedIndex(config.getTimeFormat());
		JPanel pMain = new JPanel(FormUtils.createInsetLayout());
		pMain.add(bCombineHeadersAndBodyViewers, "skip");
		pMain.add(bCombineRequestAndResponse, "skip");
		pMain.add(new JLabel("Structure view layout:"));
		pMain.add(rSessionNavStructureHorizontal, "split");
		pMain.add(rSessionNavStructureVertical, "wrap");
		pMain.add(new JLabel("Sequence view layout:"));
		pMain.add(rSessionNavSequenceHorizontal, "split");
		pMain.add(rSessionNavSequenceVertical, "wrap");
		UIUtils.styleCheckBox(bCombineHeadersAndBodyViewers);
		UIUtils.styleCheckBox(bCombineRequestAndResponse);
		FormUtils.addSeparator(pMain);
		pMain.add(bShowLineNumbers, "skip");
		pMain.add(bShowWhitespace, "skip");
		pMain.add(bLineWrap, "skip");
		UIUtils.styleCheckBox(bShowLineNumbers);
		UIUtils.styleCheckBox(bShowWhitespace);
		UIUtils.styleCheckBox(bLineWrap);
		FormUtils.addSeparator(pMain);
		pMain.add(new JLabel("Speed:"));
		pMain.add(cSpeed);
		pMain.add(new JLabel("Time:"));
		pMain.add(cTime);
		add(pMain);
	}

	public static void main(String[] args) {
		new ViewersSettingsPanel().test();
	}

	@Override
	public boolean save() {
		final UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
		config.setShowLineNumbers(bShowLineNumbers.isSelected());
		config.setShowWhitespace(bShowWhitespace.isSelected());
		config.setLineWrap(bLineWrap.isSelected());
		// After a save, each layout is only ever 0 or 1.
		config.setStructureLayout(rSessionNavStructureHorizontal.isSelected() ? 0 : 1);
		config.setSequenceLayout(rSessionNavSequenceHorizontal.isSelected() ? 0 : 1);
		config.setCombineHeadersAndBodyViewers(bCombineHeadersAndBodyViewers.isSelected());
		config.setCombineRequestAndResponse(bCombineRequestAndResponse.isSelected());
		// Indexes are stored as they are, so reordering the combo items would change the meaning
		// of values already stored.
		config.setSpeedUnits(cSpeed.getSelectedIndex());
		config.setTimeFormat(cTime.getSelectedIndex());
		return true;
	}
}
