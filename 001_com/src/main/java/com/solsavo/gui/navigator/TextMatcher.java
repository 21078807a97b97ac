package com.solsavo.gui.navigator;

/**
 * The TextMatcher passed in to Navigator.matchesText or Navigator.matchesPattern has its
 * accept method called by the Navigator; it is the responsibility of the Navigator to decide
 * how the Java object is converted to a String for comparison. A text Navigator can call the
 * accept method of the TextMatcher using the toString method of the Object.
 */
public interface TextMatcher<T> {
	/**
	 * Order is query first, then the text taken from the object.
	 */
	boolean accept(T pattern, String text);
}
