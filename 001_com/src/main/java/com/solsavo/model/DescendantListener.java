/*
 * Callbacks for additions, removals and changes anywhere below a node, each receiving a
 * ModelEvent.
 */
package com.solsavo.model;

import java.util.EventListener;

public interface DescendantListener extends EventListener {

	public void modelDescendantAdded(ModelEvent e);

	public void modelDescendantRemoved(ModelEvent e);

	public void modelDescendantChanged(ModelEvent e);

}
