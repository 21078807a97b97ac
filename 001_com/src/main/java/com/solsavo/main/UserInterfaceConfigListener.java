package com.solsavo.main;

import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.utils.UIUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class UserInterfaceConfigListener implements PropertyChangeListener {

    private Runnable startupTask;

    UserInterfaceConfigListener(Runnable startupTask) {
        this.startupTask = startupTask;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Registered for userInterfaceConfiguration, whose new value is expected to be a
        // UserInterfaceConfiguration.
        UserInterfaceConfiguration s = (UserInterfaceConfiguration)event.getNewValue();
        String fontName = s.getFontName();
        Integer fontSize = s.getFontSize();
        // Only apply when the values differ from the unset defaults
        boolean changed = java.util.Objects.equals((Object)null, (Object)fontName) && java.util.Objects.equals((Object)Integer.MAX_VALUE, (Object)fontSize) ? false : true;
        if (changed) {
            UIUtils.applyFont(fontName, fontSize);
        }
    }

}
