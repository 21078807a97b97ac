package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import lombok.Getter;

/**
 * Editor form for one MapMapping: source location, destination location and the preserve-host
 * flag.
 */
class MapTool$MapFormPanel extends AbstractSettingsFormPanel<MapMapping> {

	private final LocationEditorPanel source;
	private final LocationEditorPanel dest;
	private final JCheckBox preserveHostHeader;

	/**
	 * The mapping passed to setValue. save writes into this same object, so setValue must run
	 * before save.
	 */
	@Getter private MapMapping value;

	MapTool$MapFormPanel(final Component parent) {
		super("Edit Mapping", parent);

		setHelp(BundleUtils.getString(Strings_.TOOLS_MAP_EDITOR_HELP));

		source = new LocationEditorPanel("Map From");
		add(source.getPanel());

		dest = new LocationEditorPanel("Map To");
		add(dest.getPanel());

		final JPanel preserveHostHeaderPanel = new JPanel(FormUtils.createZeroInsetLayout());
		preserveHostHeader = new JCheckBox("Preserve host in header fields");
		UIUtils.styleCheckBox(preserveHostHeader);
		preserveHostHeaderPanel.add(preserveHostHeader);

		String blurb;
		// The blurb label is added only when the bundle string is non-null and non-empty.
		if ((blurb = BundleUtils.getString(Strings_.TOOLS_MAP_EDITOR_BLURB)) != null && blurb.length() > 0) {
			preserveHostHeaderPanel.add(FormUtils.createWideTextArea(blurb), "left");
		}
		add(preserveHostHeaderPanel);
	}

	@Override
	public void setValue(final MapMapping value) {
		this.value = value;
		// A null value throws here, because its getters are called.
		source.setLocation(value.getSourceLocation());
		dest.setLocation(value.getDestLocation());
		preserveHostHeader.setSelected(value.isPreserveHostHeader());
	}

	@Override
	public boolean preSave() throws SettingsException {
		return super.preSave();
	}

	@Override
	public boolean save() {
		// Copies the form fields back onto the edited mapping in place. This always succeeds.
		value.setSourceLocation(source.getLocation());
		value.setDestLocation(dest.getLocation());
		value.setPreserveHostHeader(preserveHostHeader.isSelected());
		return true;
	}

}
