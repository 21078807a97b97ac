/*
 * Abstract ModelNode2 whose subclasses must report an integer count through getCount.
 */
package com.solsavo.model;

public abstract class CountedNode extends ModelNode2 {

	public abstract int getCount();

}
