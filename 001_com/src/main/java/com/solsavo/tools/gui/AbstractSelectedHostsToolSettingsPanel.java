/*
 * Base settings panel for tools that are off, on for all hosts, or on for a chosen host list. The
 * two-argument constructor adds optional help text, then the mode panel, then a subclass hook,
 * then attaches the host table. updateConfiguration copies the widget state into a configuration,
 * and applyConfiguration copies a configuration back into the widgets.
 */
package com.solsavo.tools.gui;

import com.solsavo.config.LocationPatterns;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.settings.AbstractImportExportSettingsPanel;
import com.solsavo.gui.tools.ToolModePanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;
import com.xk72.util.CollectionUtils;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractSelectedHostsToolSettingsPanel<T extends AbstractSelectedHostsToolConfiguration> extends AbstractImportExportSettingsPanel<T> {
	private String help;
	private LocationsTableHelper hostsTable;
	
	protected ToolModePanel pMode;

	public AbstractSelectedHostsToolSettingsPanel(String title, String help) {
		// The one-argument constructor runs first, so the superclass is set up before getTitle is
		// read for the mode panel.
		this(title);
		this.help = help;
		
		pMode = new ToolModePanel(getTitle(), 2);
		
		hostsTable = new LocationsTableHelper();
		pMode.bindHelper(hostsTable);
		
		if (this.help != null) {
			add(FormUtils.createWideTextArea(this.help));
		}
		
		add(pMode.getPanel());
		
		// Runs after the mode panel is added and before the host table is attached, so subclasses
		// can add their own components in between.
		afterModePanel();
		
		hostsTable.attachTo(this);
	}
	
	protected abstract void afterModePanel();
	
	/**
	 * Sets up only the superclass; help, pMode and hostsTable are created by the two-argument
	 * constructor.
	 */
	public AbstractSelectedHostsToolSettingsPanel(String title) {
		super(title);
	}
	
	@Override
	protected void updateConfiguration(@NonNull T configuration) {
		configuration.setToolEnabled(pMode.isToolEnabled());
		configuration.setUseSelectedLocations(pMode.isScopeSelected());
		// A new LocationPatterns is built from the table rows on each call, replacing the
		// configuration's list rather than editing it.
		configuration.setLocations(new LocationPatterns(hostsTable.getModel().getRows()));
	}

	@Override
	protected void applyConfiguration(@NonNull T configuration) {
		pMode.setToolEnabled(configuration.isToolEnabled());
		pMode.setScopeSelected(configuration.isUseSelectedLocations());
		hostsTable.getModel().setRows(CollectionUtils.toList(configuration.getLocations().getEntries()));
	}
}
