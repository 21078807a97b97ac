package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.i18n.BundleUtils;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public class MirrorTool extends AbstractFilterTool {

	public MirrorTool() {
		super(BundleUtils.getString(Strings_.TOOLS_MIRROR_NAME));
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new MirrorFilter(this);
	}

	@Override
	public boolean isActivatable() {
		// Only a null save path blocks activation. An empty string still lets the tool activate.
		final MirrorConfiguration c = (MirrorConfiguration) getConfiguration();
		if (c.getSavePath() == null) {
			return false;
		}
		return true;
	}

	@Override
	public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
		return MirrorConfiguration.class;
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new MirrorTool$MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

}
