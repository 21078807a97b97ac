/*
 * A low-priority daemon thread that polls once a second while the shared enabled flag is set. It
 * clears the flag and fires an enabled change when none of its port files still exist.
 */
package com.solsavo.mozilla;

import java.io.File;

public final class MonitorThread extends Thread {

  private final File[] portFiles;

  public MonitorThread() {
    super("MozillaProxySettings Monitor");
    setPriority(MIN_PRIORITY);
    setDaemon(true);
    // The list is taken once here, so profiles that appear later are never watched by this thread.
    this.portFiles = MozillaProxySettings.getPortFiles();
  }

  @Override
  public final void run() {
	  try {
	    while(true) {
	      if(MozillaProxySettings.enabled) {
	        boolean filesPresent = false;
	        for(final File portFile: this.portFiles) {
	          if(portFile.exists()) {
	            filesPresent = true;
	            break;
	          }
	        }
	
	        if(!filesPresent) {
	          MozillaProxySettings.enabled = false;
	          MozillaProxySettings.changeSupport.firePropertyChange("enabled", true, false);
	        }
	      }
	
	      try {
	        sleep(1000);
	      }
	      catch(InterruptedException e) {
	        break;
	      }
	    }
	  }
	  finally {
		  // Clearing the monitor reference lets a later enable start a new thread.
		  MozillaProxySettings.resetMonitor(); 
	  }
  }

}
