/*
 * Holds the settings read at startup: session, throttling, update-check and window state, the
 * current directory and profile, the logging level and the accepted EULA version. Lombok generates
 * the accessors, equality and toString.
 */
package com.solsavo.config;

import java.util.Date;
import java.util.logging.Level;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
public class StartupConfiguration extends AbstractConfiguration {

    /**
     * newSession and checkUpdates start true; every other boolean starts false.
     */
    private @Getter @Setter boolean newSession = true;

    private @Getter @Setter boolean throttling;

    private @Getter @Setter boolean checkUpdates = true;

    private @Getter @Setter boolean maximised;

    private @Getter @Setter boolean fullscreen = false;

    private @Getter @Setter Rectangle mainWindow;

    private @Getter @Setter String currentDirectory;

    private @Getter @Setter Date lastCheckUpdates;

    private @Getter @Setter String currentProfile;

    /**
     * No setter is generated for this field; the hand-written setLoggingLevel below takes its
     * place.
     */
    private @Getter Level loggingLevel;

    private @Getter @Setter String acceptedEulaVersion;

    /**
     * Stores the new level, then passes the old and new values to AbstractConfiguration's
     * firePropertyChange under "loggingLevel".
     */
    public void setLoggingLevel(Level loggingLevel) {
        final Level oldValue = this.loggingLevel;
        this.loggingLevel = loggingLevel;
        firePropertyChange("loggingLevel", oldValue, loggingLevel);
    }
}
