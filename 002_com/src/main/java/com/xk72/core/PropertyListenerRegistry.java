/*
 * A property change source whose listeners can also be removed.
 */
package com.xk72.core;

import java.beans.PropertyChangeListener;

public interface PropertyListenerRegistry extends com.xk72.io.PropertyChangeSource {
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
