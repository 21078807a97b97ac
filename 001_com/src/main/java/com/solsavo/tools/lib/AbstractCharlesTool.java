/*
 * Base for GUI tools that holds the tool's name and the shared context, finds or creates the
 * tool's configuration, and notifies listeners of activation changes. Subclasses supply activation
 * state, the action and the configuration class. getConfiguration looks the configuration up in
 * the global tool-config map by name and, when there is no entry, builds one from the class's
 * no-argument constructor and stores it, so later calls return the same object. The listener list
 * is guarded by the instance lock and created on first add.
 */
package com.solsavo.tools.lib;

import com.solsavo.CharlesContext;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.tools.CharlesGUITool;
import com.solsavo.tools.spi.lib.ToolListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractCharlesTool implements CharlesGUITool {
	public CharlesContext context;

	private @Getter final String name;
	
	private List<ToolListener> listeners;

	public AbstractCharlesTool(String name) {
		this.name = name;
		context = CharlesContext.getInstance();
	}
	
	@Override
	public void init() {
		// empty
	}
	
	@Override
	public abstract boolean isSupportsActivate();

	@Override
	public abstract boolean isActivatable();
	
	@Override
	public abstract boolean isActive();

	@Override
	public abstract void activate(boolean flag);
	
	@Override
	public abstract void update();

	@Override
	public abstract Action getAction();

	@Override
	public KeyStroke getAccelerator() {
		return null;
	}
	
	public @NonNull ConfigInitializer getConfiguration() {
		// The map is keyed by getName(), so tools that share a name share one configuration
		// object.
		ConfigInitializer configuration = CharlesContext.getInstance().getConfiguration().getToolConfigs().get(getName());
		if (configuration == null) {
			configuration = createConfiguration();
			CharlesContext.getInstance().getConfiguration().getToolConfigs().put(getName(), configuration);
		}
		
		return configuration;
	}
	
	private @NonNull ConfigInitializer createConfiguration() {
		Class<? extends ConfigInitializer> clazz = getConfigurationClass();
		
		try {
			// The configuration class needs an accessible no-argument constructor; every
			// reflection failure is rethrown as IllegalStateException.
			return clazz.getDeclaredConstructor().newInstance();
		} catch (InvocationTargetException | NoSuchMethodException e) {
			throw new IllegalStateException(e);
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException(e);
		} catch (SecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized void addToolListener(ToolListener listener) {
		// Created lazily; null means no listener has ever been added.
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		
		listeners.add(listener);
	}

	@Override
	public synchronized void removeToolListener(ToolListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
	protected final void notifyActivated() {
		List<ToolListener> l;
		synchronized (this) {
			// The listener list is copied under the lock and the callbacks run outside it, so a
			// listener can add or remove listeners during notification without changing the list
			// being iterated.
			l = (listeners != null) ? new ArrayList<ToolListener>(listeners) : null;
		}
		
		if (l != null) {
			for (ToolListener tl : l) {
				tl.toolActivated(this);
			}
		}
	}
	
	protected final void notifyDeactivated() {
		List<ToolListener> l;
		synchronized (this) {
			// Same snapshot-then-notify order as notifyActivated.
			l = (listeners != null) ? new ArrayList<ToolListener>(listeners) : null;
		}
		
		if (l != null) {
			for (ToolListener tl : l) {
				tl.toolDeactivated(this);
			}
		}
	}
}
