/*
 * Abstract model node whose subclasses must report an integer count.
 */
package com.solsavo.model;

public abstract class BaseEntry extends ModelNode2 {
	public abstract int getCount();
}
