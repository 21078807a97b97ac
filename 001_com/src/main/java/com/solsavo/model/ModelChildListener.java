/*
 * Callbacks for a node gaining or losing a child, or changing itself.
 */
package com.solsavo.model;

import java.util.EventListener;

public interface ModelChildListener extends EventListener {

	public void modelChildAdded(ModelEvent e);

	public void modelChildRemoved(ModelEvent e);

	public void modelChanged(ModelEvent event);

}
