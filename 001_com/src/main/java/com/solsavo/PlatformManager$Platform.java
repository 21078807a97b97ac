/*
 * Four operating system kinds, one of them unknown.
 */
package com.solsavo;

public enum PlatformManager$Platform {

	mac, windows, linux, unknown

}
