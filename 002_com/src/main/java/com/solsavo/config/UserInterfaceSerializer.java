/*
 * Maps the display, prompt, layout and unit settings of a UserInterfaceConfiguration onto named
 * properties for the serialization framework. create returns a new UserInterfaceConfiguration, and
 * configure registers each setting with the sink as a name plus a getter and setter pair. Plain
 * flags use property, values with a stated class use typedProperty, and the layout and unit values
 * use untypedProperty. Two map-valued settings close the list, with their key and value types
 * spelled out.
 */
package com.solsavo.config;

import java.util.HashMap;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.ConfigurableSerializer;

public final class UserInterfaceSerializer implements ConfigurableSerializer {

    @Override
    public final void configure(@NonNull final PropertyBinder sink, @NonNull final String name, @NonNull final Object o, @NonNull final SerializationContext context) {
        final UserInterfaceConfiguration i = (UserInterfaceConfiguration) o;

        // The font name and the two font sizes state String and Integer as their value types.
        sink.typedProperty("displayFont", String.class, i::getDisplayFont, i::setDisplayFont);
        sink.typedProperty("lookAndFeelFontSize", Integer.class, i::getLookAndFeelFontSize, i::setLookAndFeelFontSize);
        sink.typedProperty("displayFontSize", Integer.class, i::getDisplayFontSize, i::setDisplayFontSize);
        sink.property("promptToSaveSessions", i::getPromptToSaveSessions, i::setPromptToSaveSessions);
        sink.property("promptToClearSession", i::getPromptToClearSession, i::setPromptToClearSession);
        sink.property("showLineNumbers", i::getShowLineNumbers, i::setShowLineNumbers);
        sink.property("showWhitespace", i::getShowWhitespace, i::setShowWhitespace);
        sink.property("lineWrap", i::getLineWrap, i::setLineWrap);
        sink.property("autoScroll", i::getAutoScroll, i::setAutoScroll);
        sink.property("combineHeadersAndBody", i::getCombineHeadersAndBody, i::setCombineHeadersAndBody);
        sink.property("combineRequestAndResponse", i::getCombineRequestAndResponse, i::setCombineRequestAndResponse);
        sink.property("minimiseToTray", i::getMinimiseToTray, i::setMinimiseToTray);
        sink.property("showMemoryUsage", i::getShowMemoryUsage, i::setShowMemoryUsage);
        sink.property("enableHotkeys", i::getEnableHotkeys, i::setEnableHotkeys);
        sink.property("alwaysOnTop", i::getAlwaysOnTop, i::setAlwaysOnTop);
        sink.property("showTrayIcon", i::getShowTrayIcon, i::setShowTrayIcon);
        sink.property("highlightTreeChanges", i::getHighlightTreeChanges, i::setHighlightTreeChanges);
        sink.property("sequenceFocused", i::getSequenceFocused, i::setSequenceFocused);
        sink.property("sequenceUnencrypted", i::getSequenceUnencrypted, i::setSequenceUnencrypted);
        // The two session navigation layouts and the speed and time units go through
        // untypedProperty with no declared class.
        sink.untypedProperty("sessionNavStructureLayout", i::getSessionNavStructureLayout, i::setSessionNavStructureLayout);
        sink.untypedProperty("sessionNavSequenceLayout", i::getSessionNavSequenceLayout, i::setSessionNavSequenceLayout);
        sink.untypedProperty("unitsSpeed", i::getUnitsSpeed, i::setUnitsSpeed);
        sink.untypedProperty("unitsTime", i::getUnitsTime, i::setUnitsTime);
        // queryParamHighlight is the only binding followed by required(), which is called on the
        // value that typedProperty returns.
        sink.typedProperty("queryParamHighlight", UserInterfaceConfiguration.QueryParamHighlightStyle.class, i::getQueryParamHighlight, i::setQueryParamHighlight).required();

        // warningsSeen is a map bound with String keys and Boolean values.
        sink.typedProperty("warningsSeen", String.class, Boolean.class, i::getWarningsSeen, i::setWarningsSeen);
        // properties allows Boolean, Integer and String values, plus any type marked
        // SerializableProperty, the marker for richly typed values; HashMap::new builds the map.
        sink.typedProperty(
                "properties",
                String.class,
                new Class[] {Boolean.class, Integer.class, String.class},
                new Class[] {SerializableProperty.class},
                HashMap::new,
                i::getProperties,
                i::setProperties);

    }

    @Override
    public final @NonNull Object create() {
        return new UserInterfaceConfiguration();
    }

}
