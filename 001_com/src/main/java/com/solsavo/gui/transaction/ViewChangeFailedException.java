package com.solsavo.gui.transaction;

/**
 * Thrown when changing a view fails.
 *
 */
public class ViewChangeFailedException extends RuntimeException {

}
