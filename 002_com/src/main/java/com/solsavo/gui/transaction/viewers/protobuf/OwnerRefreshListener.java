/*
 * Listener that rebuilds the descriptor registry on any property change. It clears the registry
 * and then reloads its descriptors, in that order, so the reload starts from an empty registry.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class OwnerRefreshListener implements PropertyChangeListener {

	private ProtobufDescriptorRegistry owner;

	OwnerRefreshListener(ProtobufDescriptorRegistry registry) {
		this.owner = Objects.requireNonNull(registry);
	}

	@Override
	public final void propertyChange(PropertyChangeEvent arg0) {
		owner.clear();
		owner.reloadDescriptors();
	}

}
