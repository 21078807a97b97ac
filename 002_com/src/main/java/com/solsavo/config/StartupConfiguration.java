package com.solsavo.config;

import java.util.Date;
import java.util.logging.Level;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Settings that need to be read before or early during Charles
 * starting up.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class StartupConfiguration extends AbstractConfiguration {

	/**
	 * Do not load previous session on next start up.
	 */
	private boolean newSession = true;
	/** Is it currently throttling traffic? */
	private boolean throttling;
	/** Check for updates on startup? */
	private boolean checkUpdates = true;
	/** Was it maximised at last close? */
	private boolean maximised;
	/** Was it full screen at last close? */
	private boolean fullscreen = false;
	/** When it was last moved/resized. */
	private WindowBounds mainWindow;
	/** The directory it was last saving things in. */
	private String currentDirectory;
	/** Was it the last time updates were checked for. */
	private Date lastCheckUpdates;
	/** The last profile it launched with. */
	private String currentProfile;
	/** The last level the logging was set to. */
	private Level loggingLevel;
	/**
	 * The version of the EULA the user has accepted. Will be <code>null</code>
	 * if they have never accepted.
	 */
	private String acceptedEulaVersion;

	/**
	 * Only loggingLevel fires a change event here; the other fields use plain Lombok setters. A
	 * null level is accepted and passed on as the new value.
	 */
	public void setLoggingLevel(final Level level) {
		final Level old = loggingLevel;
		loggingLevel = level;
		firePropertyChange("loggingLevel", old, level);
	}

}
