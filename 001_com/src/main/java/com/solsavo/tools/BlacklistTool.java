package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.util.BeanUtils;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Block List: requests to the listed locations are refused, either with an error response or by
 * dropping the connection. The filtering is done by BlacklistFilter.
 */
public class BlacklistTool extends AbstractLocationSelectingTool {

	public BlacklistTool() {
		super(BundleUtils.getString(Strings_.TOOLS_BLACKLIST_NAME));
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	@Override
	@NonNull
	public Class<? extends ConfigInitializer> getConfigurationClass() {
		return BlacklistConfiguration.class;
	}

	/** The list itself decides what is blocked, so the tool works whenever it is enabled. */
	@Override
	protected final boolean isConfigEnabled(final EnabledToolConfiguration toolConfiguration) {
		return toolConfiguration.isToolEnabled();
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new BlacklistFilter(this);
	}

	/** The listed locations and the blocking action: 0 drops the connection, 1 returns a 403 response. */
	public static class BlacklistConfiguration extends AbstractSelectedHostsToolConfiguration {
		@Getter
		@Setter
		private int action;

		/** Stores the locations, the enabled flags and the action; subclasses name the type. */
		public abstract static class AbstractSerialization<T extends BlacklistConfiguration> extends AbstractSelectedHostsToolConfiguration.Serialization<T> {
			@Override
			public void configure(@NonNull final PropertyBinder binder, @NonNull final String name, @NonNull final T bean,
					@NonNull final SerializationContext context) {
				super.configure(binder, name, bean, context);
				binder.bindInt("action", bean::getAction, bean::setAction);
			}
		}
	}

	class MySettingsPanel extends EnabledToolSettingsPanel<BlacklistConfiguration> {
		private static final long serialVersionUID = 1L;

		private final JComboBox<String> actionSelector;
		private final LocationsTableHelper hostsTable;

		final BlacklistTool tool;

		MySettingsPanel(final BlacklistTool t, final String name) {
			super(name, BundleUtils.getString(Strings_.TOOLS_BLACKLIST_BLURB));
			tool = t;
			setHelp(BundleUtils.getString(Strings_.TOOLS_BLACKLIST_HELP));
			actionSelector = new JComboBox<>();
			// The selected index is stored as the action.
			actionSelector.addItem("Drop connection");
			actionSelector.addItem("Return 403 response");

			final EnableAwareJPanel panel = new EnableAwareJPanel(FormUtils.createCenteredLayout());
			panel.add(new JLabel("Blocking action:"));
			panel.add(actionSelector);
			pMode.bindComponentEnabled(panel);

			add(panel);
			hostsTable = new LocationsTableHelper();
			pMode.bindHelper(hostsTable);
			hostsTable.attachTo(this);
		}

		@NonNull
		@Override
		protected BlacklistConfiguration getConfiguration() {
			return (BlacklistConfiguration) tool.getConfiguration();
		}

		@NonNull
		@Override
		protected BlacklistConfiguration newConfiguration() {
			return new BlacklistConfiguration();
		}

		@Override
		protected void configurationUpdated() {
			tool.update();
		}

		@Override
		protected void populate(final BlacklistConfiguration configuration) {
			configuration.setAction(actionSelector.getSelectedIndex());
			configuration.setLocations(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
		}

		@Override
		protected void applyConfiguration(@NonNull final BlacklistConfiguration configuration) {
			super.applyConfiguration(configuration);
			actionSelector.setSelectedIndex(configuration.getAction());
			hostsTable.getModel().setRows(BeanUtils.cloneAll(configuration.getLocations().getLocationPatterns()));
		}
	}
}
