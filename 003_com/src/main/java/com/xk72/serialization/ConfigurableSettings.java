/*
 * Settings store whose values are set by name and can be enabled, disabled or locked one at a time
 * or all together.
 */
package com.xk72.serialization;

import java.util.Set;

import org.eclipse.jdt.annotation.NonNullByDefault;

@NonNullByDefault
public interface ConfigurableSettings {
    /**
     * The two-argument form stores the value as disabled.
     */
    default void set(String name, Object value) {
        set(name, value, false);
    }

    void set(String name, Object value, boolean enabled);

    void clear();

    void enable(String setting);

    void disable(String setting);

    void disableAll();

    void lock(String setting);

    void lockAll();

    Set<Class<?>> supportedTypes();
}
