/*
 * Base for tools: it holds the tool's name and the application context, resolves its configuration
 * lazily, and notifies listeners of activation changes. getConfiguration looks up a configuration
 * by the tool's name and, if none is found, builds one reflectively from getConfigurationClass and
 * registers it, so later calls return the registered one. The listener list is created on the
 * first add, and each fire method copies it under the lock and then calls listeners outside the
 * lock.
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

  /**
   * Captured from the singleton at construction; getConfiguration reads the singleton again rather
   * than this field.
   */
  public CharlesContext context;

  private List<ToolListener> toolListeners;

  @Getter
  private final String name;

  public AbstractCharlesTool(final String name) {
    super();
    this.name = name;
    this.context = CharlesContext.getInstance();
  }

  @Override
  public void init() {
  }

  @Override
  public abstract boolean isSupportsActivate();

  @Override
  public abstract boolean isActivatable();

  @Override
  public abstract boolean isActive();

  @Override
  public abstract void activate(boolean active);

  @Override
  public abstract void update();

  @Override
  public abstract Action getAction();

  @Override
  public KeyStroke getAccelerator() {
    return null;
  }

  public @NonNull ConfigInitializer getConfiguration() {
    ConfigInitializer configuration;
    // The configuration is looked up by getName, so two tools with the same name share one
    // configuration entry.
    configuration = CharlesContext.getInstance().getConfiguration().getToolConfiguration().getTool(getName());
    if (configuration == null) {
      configuration = createConfiguration();

      CharlesContext.getInstance().getConfiguration().getToolConfiguration().addTool(getName(), configuration);
    }

    return configuration;
  }

  /**
   * The configuration class needs a no-argument constructor that can be reached by reflection;
   * each reflective failure is rethrown as an IllegalStateException.
   */
  private @NonNull ConfigInitializer createConfiguration() {
    final Class<? extends ConfigInitializer> clazz = getConfigurationClass();

    try {
      return clazz.getDeclaredConstructor().newInstance();
    } catch (final InstantiationException e) {
      throw new IllegalStateException(e);
    } catch (final IllegalAccessException e) {
      throw new IllegalStateException(e);
    } catch (final IllegalArgumentException e) {
      throw new IllegalStateException(e);
    } catch (final InvocationTargetException e) {
      throw new IllegalStateException(e);
    } catch (final NoSuchMethodException e) {
      throw new IllegalStateException(e);
    } catch (final SecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public synchronized void addToolListener(final ToolListener l) {
    // The list is created lazily, so a remove before any add does nothing. Duplicates are allowed,
    // and a listener added twice is notified twice.
    if (toolListeners == null) {
      toolListeners = new ArrayList<ToolListener>();
    }

    toolListeners.add(l);
  }

  @Override
  public synchronized void removeToolListener(final ToolListener l) {
    if (toolListeners != null) {
      // List.remove drops only the first occurrence of the listener.
      toolListeners.remove(l);
    }
  }

  protected final void fireToolActivated() {
    List<ToolListener> listenersCopy;
    // Taking a snapshot lets listeners add or remove listeners during the callback without
    // changing the list being iterated, and the lock is not held while they run.
    synchronized (this) {
      listenersCopy = null;
      if (toolListeners != null) {
        listenersCopy = new ArrayList<ToolListener>(toolListeners);
      }
    }

    if (listenersCopy != null) {
      for (final ToolListener l : listenersCopy) {
        l.toolActivated(this);
      }
    }
  }

  protected final void fireToolDeactivated() {
    List<ToolListener> listenersCopy;
    synchronized (this) {
      listenersCopy = null;
      if (toolListeners != null) {
        listenersCopy = new ArrayList<ToolListener>(toolListeners);
      }
    }

    if (listenersCopy != null) {
      for (final ToolListener l : listenersCopy) {
        l.toolDeactivated(this);
      }
    }
  }
}
