/*
 * Extends the session table model with user-defined columns placed after the base columns and
 * stored as a UJmp in the user interface configuration. Every live model sits in a weak set;
 * adding or removing a column, or a "userInterfaceConfiguration" property change, reloads the
 * stored configuration and pushes it to all models, each firing a TableColumnsChangedEvent. A
 * column index at or above baseColumnCount maps to a config entry by offset. Those columns are
 * read-only strings with no sizing hints. Their identifiers are "custom:" plus a per-entry ID, so
 * an identifier stays the same when the list is reordered.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.CharlesContext;
import com.solsavo.config.tRNk;
import com.solsavo.gui.lib.table.TableColumnsChangedEvent;
import com.solsavo.model.KOcV;
import com.solsavo.model.Kywp;
import com.solsavo.model.OHBY;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import lombok.Getter;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtensibleSessionSequenceTableModel extends SessionSequenceTableModel {
	private static final Logger logger = LoggerFactory.getLogger(ExtensibleSessionSequenceTableModel.class);

	/**
	 * Weak keys let a model that is no longer referenced drop out without being unregistered.
	 */
	private static final Set<ExtensibleSessionSequenceTableModel> MODELS = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * Records which configuration objects already carry the property listener, so each one gets a
	 * single listener however many models are built.
	 */
	private static final Set<tRNk> CONFIGURATIONS = Collections.newSetFromMap(new WeakHashMap<>());

	/**
	 * Reads the stored entry or creates and stores an empty one, then gives a random UUID to any
	 * column lacking an ID; being static synchronized, two callers cannot each store their own
	 * fresh config.
	 */
	private static synchronized UJmp loadConfig() {
		UJmp config = CharlesContext.getInstance().getConfiguration().PIQB().VJmN(ExtensibleSessionSequenceTableModel.class.getSimpleName() + ".CUSTOM_COLUMNS", UJmp.class);
		if (config == null) {
			config = new UJmp();
			CharlesContext.getInstance().getConfiguration().PIQB().VJmN(ExtensibleSessionSequenceTableModel.class.getSimpleName() + ".CUSTOM_COLUMNS", config);
		}
		synchronized (config) {
			for (final WgsK ccc : config.VJmN()) {
				if (ccc.OPvq() == null) ccc.VJmN(UUID.randomUUID().toString());
			}
		}
		return config;
	}

	/**
	 * Volatile because notifyConfigChanged swaps it from other calls; readers copy it to a local
	 * first so they lock and read the same object.
	 */
	private volatile UJmp config = loadConfig();

	/**
	 * Field initializers run after the super constructor, and super.getColumnCount() ignores
	 * custom columns, so this is the index of the first custom column.
	 */
	@Getter private final int baseColumnCount = super.getColumnCount();

	public ExtensibleSessionSequenceTableModel(List<Kywp> transactions) {
		super(transactions);
		synchronized (MODELS) {
			MODELS.add(this);
			final com.solsavo.config.WgsK configuration = CharlesContext.getInstance().getConfiguration();
			if (CONFIGURATIONS.add(configuration)) {
				configuration.addPropertyChangeListener("userInterfaceConfiguration", evt -> {
					// Table events must be fired on the Swing event thread, so a change arriving
					// on another thread is deferred there.
					if (SwingUtilities.isEventDispatchThread()) {
						notifyConfigChanged(loadConfig());
					} else {
						SwingUtilities.invokeLater(() -> notifyConfigChanged(loadConfig()));
					}
				});
			}
		}
	}

	public void addColumn(WgsK customColumn) {
		final UJmp config = loadConfig();
		synchronized (config) {
			// A new ID is always assigned, replacing any the caller set, so each entry's
			// identifier is unique.
			customColumn.VJmN(UUID.randomUUID().toString());
			config.VJmN().add(customColumn);
		}
		notifyConfigChanged(config);
	}

	/**
	 * Finds the ID through this model's current config, then removes by ID from a freshly loaded
	 * config, so the right entry goes even if the stored list was replaced. Example: with 10 base
	 * columns, column 12 is custom entry 2. A column below baseColumnCount gives a negative index
	 * and the list lookup throws.
	 */
	public void removeColumn(int column) {
		final String columnConfigId;
		{
			final UJmp config = this.config;
			synchronized (config) {
				columnConfigId = config.VJmN().get(column - baseColumnCount).OPvq();
			}
		}

		final UJmp config = loadConfig();
		final boolean removed;
		synchronized (config) {
			removed = config.VJmN().removeIf(existing -> columnConfigId.equals(existing.OPvq()));
		}
		// If no entry with that ID exists, nothing is changed and no event is fired.
		if (!removed) {
			logger.warn("Failed to remove a custom column that the current configuration does not have: " + columnConfigId);
			return;
		}
		notifyConfigChanged(config);
	}

	/**
	 * Copies the set under its lock and loops without holding it. Each model's exception is
	 * caught, so one failing table does not stop the others from updating.
	 */
	private static void notifyConfigChanged(UJmp config) {
		final List<ExtensibleSessionSequenceTableModel> models;
		synchronized (MODELS) {
			models = new ArrayList<>(MODELS);
		}
		for (final ExtensibleSessionSequenceTableModel model : models) {
			model.config = config;
			try {
				model.fireTableChanged(new TableColumnsChangedEvent(model));
			} catch (RuntimeException ex) {
				logger.warn("Failed to change the custom columns of a session table", ex);
			}
		}
	}

	@Override
	public int getColumnCount() {
		final int base = super.getColumnCount();
		return base + config.VJmN().size();
	}

	@Override
	public int[] getInitialPositions() {
		// Custom columns get positions after the largest base position. Example: base {0, 2, 1}
		// gives max 2, so two custom columns get 3 and 4; with no base columns the first custom
		// column gets 0.
		final int[] base = super.getInitialPositions();
		final UJmp config = this.config;
		final int[] pos = Arrays.copyOf(base, base.length + config.VJmN().size());
		int max = -1;
		for (int p : base) {
			if (p > max) max = p;
		}
		for (int index = base.length; index < pos.length; index++) {
			pos[index] = ++max;
		}
		return pos;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column >= baseColumnCount) return String.class;
		return super.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int column) {
		if (column >= baseColumnCount) return false;
		return super.isCellEditable(rowIndex, column);
	}

	private WgsK customColumn(int column) {
		return config.VJmN().get(column - baseColumnCount);
	}

	@Override
	public String getColumnName(int column) {
		if (column >= baseColumnCount) return customColumn(column).VJmN();
		return super.getColumnName(column);
	}

	@Override
	public String getColumnFullName(int column) {
		if (column >= baseColumnCount) return customColumn(column).VJmN();
		return super.getColumnFullName(column);
	}

	@Override
	public String getColumnIdentifier(int column) {
		if (column >= baseColumnCount) {
			final UJmp config = this.config;
			synchronized (config) {
				return identifierOf(config.VJmN().get(column - baseColumnCount));
			}
		}
		return super.getColumnIdentifier(column);
	}

	/**
	 * Appends the identifiers of every custom column to the superclass list, or returns null when
	 * the superclass has none.
	 */
	@Override
	public String @Nullable [] getLegacyColumnIdentifiers(int column) {
		final UJmp config = this.config;
		synchronized (config) {
			final int custom = config.VJmN().size();
			final String[] base = super.getLegacyColumnIdentifiers(column - custom);
			if (base == null) return null;
			final String[] ids = Arrays.copyOf(base, base.length + custom);
			for (int index = 0; index < custom; index++) {
				ids[base.length + index] = identifierOf(config.VJmN().get(index));
			}
			return ids;
		}
	}

	private static String identifierOf(WgsK column) {
		return "custom:" + column.OPvq();
	}

	/**
	 * A KOcV row is evaluated through its rghi() value and an OHBY row directly; any other row
	 * type falls through to the superclass even for a custom column.
	 */
	@Override
	public Object getValueAt(int column, Kywp t) {
		if (column >= baseColumnCount) {
			if (t instanceof KOcV) {
				return customColumn(column).VJmN(((KOcV)t).rghi());
			} else if (t instanceof OHBY) {
				return customColumn(column).VJmN((OHBY)t);
			}
		}
		return super.getValueAt(column, t);
	}

	/**
	 * This and the overrides below give custom columns no measuring, null widths, no width cap and
	 * zero grow weight, leaving their layout to the table's defaults.
	 */
	@Override
	public boolean measureColumnValues(int column) {
		if (column >= baseColumnCount) return false;
		return super.measureColumnValues(column);
	}

	@Override
	public Object referenceValue(int column) {
		if (column >= baseColumnCount) return null;
		return super.referenceValue(column);
	}

	@Override
	public Integer minWidth(int column) {
		if (column >= baseColumnCount) return null;
		return super.minWidth(column);
	}

	@Override
	public Integer preferredWidth(int column) {
		if (column >= baseColumnCount) return null;
		return super.preferredWidth(column);
	}

	@Override
	public boolean preferredWidthIsMaxWidth(int column) {
		if (column >= baseColumnCount) return false;
		return super.preferredWidthIsMaxWidth(column);
	}

	@Override
	public float growWeight(int column) {
		if (column >= baseColumnCount) return 0;
		return super.growWeight(column);
	}

}
