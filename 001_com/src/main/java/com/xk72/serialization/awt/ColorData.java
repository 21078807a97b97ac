/*
 * Mutable holder for the four color channels, with alpha defaulting to 255.
 */
package com.xk72.serialization.awt;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public final class ColorData {
    private int red, green, blue;
    private int alpha = 255;
}
