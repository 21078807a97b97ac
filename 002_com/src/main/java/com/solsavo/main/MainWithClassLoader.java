/*
 * Launches Main by class name through the launcher's class loader, passing the command-line
 * arguments unchanged.
 */
package com.solsavo.main;

import com.xk72.classloader.ClassLoaderLauncher;

public class MainWithClassLoader {

  protected MainWithClassLoader() {
  }

  public static void main(String[] args) throws Throwable {
    ClassLoaderLauncher.runMain("com.solsavo.main.Main", args, ClassLoaderLauncher.getLoader());
  }

}
