/*
 * Starts the program by passing the command-line arguments straight to MainWithClassLoader.main.
 */
package com.solsavo.main.macos.gui;

import com.solsavo.main.MainWithClassLoader;

public class Main extends MainWithClassLoader {
  public static void main(String[] args) throws Throwable {
    MainWithClassLoader.main(args);
  }
}
