/*
 * Mutable holder for nullable raw bytes, a name and rkLW content.
 */
package com.solsavo.export;

import org.eclipse.jdt.annotation.Nullable;

final class ContentHolder {
    byte @Nullable [] rawBytes;
    @Nullable String name;
    com.solsavo.lib.@Nullable rkLW<?> content;
}
