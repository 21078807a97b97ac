package com.solsavo.windows;

import com.solsavo.PlatformManager;

import java.awt.GraphicsEnvironment;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WindowsManager {
  @Generated
  private static final Logger LOGGER = LoggerFactory.getLogger(WindowsManager.class);

  private static boolean jawtLoaded;
  private static boolean charlesLoaded;

  static {
    if(PlatformManager.isWindows() && !GraphicsEnvironment.isHeadless()) {
      LOGGER.info("Loading native libraries");

      try {
        System.loadLibrary("jawt");
        jawtLoaded = true;
      }
      catch(Throwable e) {
        LOGGER.warn("Failed to load jawt library", e);
        jawtLoaded = false;
      }

      try {
		  System.loadLibrary("charles");
		  charlesLoaded = true;
	  } catch (Throwable th) {
		  LOGGER.warn("Failed to load Charles native library", th);
		  charlesLoaded = false;
	  }
    }
    else
    {
      jawtLoaded = false;
      charlesLoaded = false;
    }
  }

  public static boolean isCharlesLoaded() {
    return charlesLoaded;
  }

  public static boolean isJawtLoaded() {
    return jawtLoaded;
  }

}
