package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;
import com.xk72.io.WeakSourceListener;

import java.beans.PropertyChangeEvent;

/**
 * Updates orientation on every configuration property change. The source is cast to
 * AbstractSessionFrame, so it must be one.
 */
final class SessionPropertyChangeHandler extends WeakSourceListener {
    /**
     * @param configuration the user interface configuration
     * @param frame the abstract session frame
     */
    SessionPropertyChangeHandler(final UserInterfaceConfiguration configuration, final AbstractSessionFrame frame) {
        super(configuration, frame);
    }

    /** {@inheritDoc} */
    @Override
    public final void onChange(final Object source, final PropertyChangeEvent event) {
        ((AbstractSessionFrame)source).updateOrientation();
    }
}
