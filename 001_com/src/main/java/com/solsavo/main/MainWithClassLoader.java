/*
 * Entry point that loads and runs Main's main method through the class loader provided by
 * ClassRunner.
 */
package com.solsavo.main;

import com.xk72.util2.ClassRunner;

public class MainWithClassLoader {

    protected MainWithClassLoader() {}

    public static void main(String[] args) throws Throwable {
        ClassLoader classLoader = ClassRunner.getLoader();
        ClassRunner.runMain("com.solsavo.main.Main", args, classLoader);
    }

}
