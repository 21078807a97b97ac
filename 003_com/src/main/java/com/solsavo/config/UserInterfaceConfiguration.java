package com.solsavo.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The user interface section: fonts, prompts, viewer layout, tray and window options, the warnings
 * the user has dismissed and free-form GUI properties. Setters of the properties that open windows
 * and the main window follow fire a property change, as do the free-form GUI properties set by key.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UserInterfaceConfiguration extends AbstractConfiguration {
	/** How the query parameters of a URL are highlighted. */
	public enum QueryParamHighlightStyle {
		NONE, GRAY, COLOR
	}

	private String displayFont;
	private Integer lookAndFeelFontSize;
	private Integer displayFontSize;
	private boolean promptToSaveSessions = true;
	private boolean promptToClearSession = true;
	private boolean showLineNumbers;
	private boolean showWhitespace;
	private boolean lineWrap;
	private boolean autoScroll = true;
	private boolean combineHeadersAndBody;
	private boolean combineRequestAndResponse;
	private boolean minimiseToTray;
	private boolean showMemoryUsage;
	private boolean enableHotkeys;
	private boolean alwaysOnTop;
	private boolean showTrayIcon = true;
	private boolean highlightTreeChanges = true;
	private boolean sequenceFocused;
	private boolean sequenceUnencrypted;
	private int sessionNavStructureLayout;
	private int sessionNavSequenceLayout;
	private int unitsSpeed;
	private int unitsTime;
	private QueryParamHighlightStyle queryParamHighlight = QueryParamHighlightStyle.COLOR;
	private Map<String, Boolean> warningsSeen = new HashMap<>();
	private Map<String, Object> properties = new HashMap<>();

	/** The free-form GUI property under this key (divider locations, modes, filters), or false. */
	public boolean getBoolean(final String key) {
		return properties.get(key) instanceof Boolean value && value;
	}

	public void setBoolean(final String key, final boolean value) {
		firePropertyChange(key, properties.put(key, value), value);
	}

	public int getInt(final String key, final int defaultValue) {
		return properties.get(key) instanceof Integer value ? value : defaultValue;
	}

	public void setInt(final String key, final int value) {
		firePropertyChange(key, properties.put(key, value), value);
	}

	public String getString(final String key) {
		return properties.get(key) instanceof String value ? value : null;
	}

	public void setString(final String key, final String value) {
		firePropertyChange(key, properties.put(key, value), value);
	}

	/** A stored GUI value of the given type (a ConfigMarker such as a table's column states), or null. */
	public <T> T getProperty(final String key, final Class<T> type) {
		final Object value = properties.get(key);
		return type.isInstance(value) ? type.cast(value) : null;
	}

	public void setProperty(final String key, final Object value) {
		properties.put(key, value);
	}

	/** Records that the warning with this key was seen and is not to be shown again. */
	public void dismissWarning(final String key) {
		warningsSeen.put(key, Boolean.TRUE);
	}

	public boolean isWarningDismissed(final String key) {
		return Boolean.TRUE.equals(warningsSeen.get(key));
	}

	public void setCombineHeadersAndBody(final boolean value) {
		final boolean old = this.combineHeadersAndBody;
		this.combineHeadersAndBody = value;
		firePropertyChange("combineHeadersAndBody", old, value);
	}

	public void setCombineRequestAndResponse(final boolean value) {
		final boolean old = this.combineRequestAndResponse;
		this.combineRequestAndResponse = value;
		firePropertyChange("combineRequestAndResponse", old, value);
	}

	public void setHighlightTreeChanges(final boolean value) {
		final boolean old = this.highlightTreeChanges;
		this.highlightTreeChanges = value;
		firePropertyChange("highlightTreeChanges", old, value);
	}

	public void setAutoScroll(final boolean value) {
		final boolean old = this.autoScroll;
		this.autoScroll = value;
		firePropertyChange("autoScroll", old, value);
	}

	public void setShowMemoryUsage(final boolean value) {
		final boolean old = this.showMemoryUsage;
		this.showMemoryUsage = value;
		firePropertyChange("showMemoryUsage", old, value);
	}

	public void setAlwaysOnTop(final boolean value) {
		final boolean old = this.alwaysOnTop;
		this.alwaysOnTop = value;
		firePropertyChange("alwaysOnTop", old, value);
	}

	public void setShowTrayIcon(final boolean value) {
		final boolean old = this.showTrayIcon;
		this.showTrayIcon = value;
		firePropertyChange("showTrayIcon", old, value);
	}

	public void setSessionNavStructureLayout(final int value) {
		final int old = this.sessionNavStructureLayout;
		this.sessionNavStructureLayout = value;
		firePropertyChange("sessionNavStructureLayout", old, value);
	}

	public void setSessionNavSequenceLayout(final int value) {
		final int old = this.sessionNavSequenceLayout;
		this.sessionNavSequenceLayout = value;
		firePropertyChange("sessionNavSequenceLayout", old, value);
	}
}
