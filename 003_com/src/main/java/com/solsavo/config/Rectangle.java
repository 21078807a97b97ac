/*
 * A plain mutable value with integer position and size, which defaults to all zeros.
 */
package com.solsavo.config;

import lombok.Data;

@Data
public final class Rectangle {
    private int x;
    private int y;
    private int width;
    private int height;

    public Rectangle() {}

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
