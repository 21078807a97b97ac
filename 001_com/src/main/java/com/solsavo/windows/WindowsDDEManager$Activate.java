package com.solsavo.windows;

import com.solsavo.CharlesContext;

public class WindowsDDEManager$Activate {

  /**
   * WindowsDDEManager runs this with null arguments, so args must not be read.
   */
  public static void main(final String[] args) {
    CharlesContext.getInstance().activate();
  }
}
