package com.solsavo.windows;

import com.xk72.util2.ClassRunner;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsDDEManager {
  @Generated
  static final Logger LOGGER = LoggerFactory.getLogger(WindowsDDEManager.class);

  public static void execute(final String path) {
    try {
      ClassRunner.runMain(WindowsDDEManager$Execute.class.getName(), new String[] {path}, ClassRunner.getLoader());
    }
    catch(final Throwable t) {
      LOGGER.error("WindowsDDEManager failed to execute: " + t, t);
    }
  }

  public static void activate(final String path) {
    try {
      ClassRunner.runMain(WindowsDDEManager$Activate.class.getName(), null, ClassRunner.getLoader());
    }
    catch(final Throwable t) {
      LOGGER.error("WindowsDDEManager failed to activate: " + t, t);
    }
  }

  private WindowsDDEManager() {}
}
