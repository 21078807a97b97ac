/*
 * Lets a weak wrapper listener unregister itself from the object it observes.
 */
package com.xk72.io;

import java.beans.PropertyChangeListener;

public interface PropertyChangeSource {
    void removePropertyChangeListener(final PropertyChangeListener listener);
}
