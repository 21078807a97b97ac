/*
 * Sub-interface of com.xk72.io.PropertyChangeSource declaring listener removal.
 */
package com.xk72.util2;

import java.beans.PropertyChangeListener;

public interface PropertyChangeSource extends com.xk72.io.PropertyChangeSource {

   void removePropertyChangeListener(PropertyChangeListener listener);
}
