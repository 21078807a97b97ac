/*
 * Binds the settings of a UserInterfaceConfiguration, grouped by kind of value: a display font
 * name, Integer font sizes, boolean flags, int layout and unit values, one enum, and two maps.
 * Only the enum binding calls setNonNull, on the binding object that bindNamed returns.
 * newInstance gives a fresh configuration. configure casts whatever instance it is handed, so a
 * mismatched object throws ClassCastException.
 */
package com.solsavo.config;

import java.util.HashMap;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.ConfigurableSupport;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

public final class UserInterfaceConfigSerializer implements ConfigurableSupport {
    @Override
    public final void configure(@NonNull final PropertyBinder binder, @NonNull final String type, @NonNull final Object instance, @NonNull final SerializationContext registry) {
        final var config = (UserInterfaceConfiguration) instance;

        // string
        binder.bindNamed("displayFont", String.class, config::getDisplayFont, config::setDisplayFont);

        // integers
        binder.bindNamed("lookAndFeelFontSize", Integer.class, config::getLookAndFeelFontSize, config::setLookAndFeelFontSize);
        // The two font sizes use bindNamed with Integer.class rather than bindInt. The layout and
        // unit values further down use bindInt.
        binder.bindNamed("displayFontSize", Integer.class, config::getDisplayFontSize, config::setDisplayFontSize);

        // booleans
        binder.bindBoolean("promptToSaveSessions", config::isPromptToSaveSessions, config::setPromptToSaveSessions);
        // Each flag pairs an is accessor with a setter under a key matching the property name.
        binder.bindBoolean("promptToClearSession", config::isPromptToClearSession, config::setPromptToClearSession);
        binder.bindBoolean("showLineNumbers", config::isShowLineNumbers, config::setShowLineNumbers);
        binder.bindBoolean("showWhitespace", config::isShowWhitespace, config::setShowWhitespace);
        binder.bindBoolean("lineWrap", config::isLineWrap, config::setLineWrap);
        binder.bindBoolean("autoScroll", config::isAutoScroll, config::setAutoScroll);
        binder.bindBoolean("combineHeadersAndBody", config::isCombineHeadersAndBody, config::setCombineHeadersAndBody);
        binder.bindBoolean("combineRequestAndResponse", config::isCombineRequestAndResponse, config::setCombineRequestAndResponse);
        binder.bindBoolean("minimiseToTray", config::isMinimiseToTray, config::setMinimiseToTray);
        binder.bindBoolean("showMemoryUsage", config::isShowMemoryUsage, config::setShowMemoryUsage);
        binder.bindBoolean("enableHotkeys", config::isEnableHotkeys, config::setEnableHotkeys);
        binder.bindBoolean("alwaysOnTop", config::isAlwaysOnTop, config::setAlwaysOnTop);
        binder.bindBoolean("showTrayIcon", config::isShowTrayIcon, config::setShowTrayIcon);
        binder.bindBoolean("highlightTreeChanges", config::isHighlightTreeChanges, config::setHighlightTreeChanges);
        // The two sequence flags are stored apart from the session layout ints bound below.
        binder.bindBoolean("sequenceFocused", config::isSequenceFocused, config::setSequenceFocused);
        binder.bindBoolean("sequenceUnencrypted", config::isSequenceUnencrypted, config::setSequenceUnencrypted);

        // ints
        binder.bindInt("sessionNavStructureLayout", config::getSessionNavStructureLayout, config::setSessionNavStructureLayout);
        // The structure layout and sequence layout are separate int keys, so each view keeps its
        // own value.
        binder.bindInt("sessionNavSequenceLayout", config::getSessionNavSequenceLayout, config::setSessionNavSequenceLayout);
        // The speed and time units are plain ints. Their meaning is set by the configuration, not
        // by this binding.
        binder.bindInt("unitsSpeed", config::getUnitsSpeed, config::setUnitsSpeed);
        binder.bindInt("unitsTime", config::getUnitsTime, config::setUnitsTime);

        // enums
        binder.bindNamed("queryParamHighlight", UserInterfaceConfiguration.QueryParamHighlightStyle.class, config::getQueryParamHighlight, config::setQueryParamHighlight).setNonNull();

        // maps
        binder.bindHashMap("warningsSeen", String.class, Boolean.class, config::getWarningsSeen, config::setWarningsSeen);

        // The "properties" map has String keys, and its values may be Boolean, Integer or String.
        // ConfigMarker is passed in a second class array, and HashMap::new is given as the map
        // factory. Unlike warningsSeen, whose values are only Boolean, this map allows several
        // value types.
        binder.bindMapTypes("properties",
                String.class,
                new Class<?>[]{Boolean.class, Integer.class, String.class},
                new Class<?>[]{ConfigMarker.class},
                HashMap::new,
                config::getProperties,
                config::setProperties
        );
    }

    /**
     * newInstance returns the type that configure casts to, so the two must change together.
     */
    @Override @NonNull
    public final Object newInstance() {
        return new UserInterfaceConfiguration();
    }
}
