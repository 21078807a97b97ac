/*
 * Holds startup and window settings with Lombok accessors. The logging level setter is written by
 * hand so that changing it fires a property change event.
 */
package com.solsavo.config;

import java.util.Date;
import java.util.logging.Level;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StartupConfiguration extends AbstractConfiguration {

  /**
   * New sessions and update checks default to on.
   */
  private boolean newSession = true;
  private boolean throttling;
  private boolean checkUpdates = true;
  private boolean maximised;
  private boolean fullscreen = false;
  private Rectangle2 mainWindow;
  private String currentDirectory;

  private Date lastCheckUpdates;
  private String currentProfile;
  private Level loggingLevel;
  private String acceptedEulaVersion;
  
    /**
     * The old value is captured before assignment so that listeners receive both the old and the
     * new level.
     */
    public void setLoggingLevel(Level loggingLevel) {
        Level oldValue = this.loggingLevel;
        this.loggingLevel = loggingLevel;
        firePropertyChange("loggingLevel", oldValue, loggingLevel);
    }

}
