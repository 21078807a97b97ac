/*
 * Loads image resources, choosing higher-resolution variants when the default screen is scaled
 * above 1.0. The scale check runs once and is cached in a static field, and both loaders consult
 * it first. The path loader tries a single '@2x' sibling found through CharlesFrame's class and
 * falls back to the plain path. The URL loader derives '@1.25x', '@1.5x' and '@2x' sibling URLs
 * and passes all four to ImageUtils to build a multi-resolution image.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.unsafe.ImageUtils;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jdt.annotation.Nullable;

public final class HiDpiUtils {

    /**
     * Null means not yet computed; after the first isHiDpi call it keeps that answer for the rest
     * of the run, so later screen changes are not seen.
     */
    private static Boolean hiDpiCache = null;

    public static boolean isHiDpi() {
        if (hiDpiCache != null) {
            return hiDpiCache;
        }

        // Only the default screen's X scale counts: a scale of 1.5 gives true, exactly 1.0 gives
        // false.
        return hiDpiCache = GraphicsEnvironment.getLocalGraphicsEnvironment().
                getDefaultScreenDevice().getDefaultConfiguration().
                getDefaultTransform().getScaleX() > 1.0;

    }

    public static Image loadImage(final String path) {
        if (isHiDpi()) {
            final String name = path;
            final int slashIndex = name.lastIndexOf('/');
            final int dotIndex = name.lastIndexOf(".");

            final String hiResPath;
            if (dotIndex != -1 && dotIndex > slashIndex) {
                hiResPath = name.substring(0, dotIndex) + "@2x" + name.substring(dotIndex);
            } else {
                hiResPath = name + "@2x";
            }

            // A relative path resolves against CharlesFrame's package; a missing variant gives
            // null and falls through to the normal image.
            final URL imageURL = CharlesFrame.class.getResource(hiResPath);
            if (imageURL != null) {
                return Toolkit.getDefaultToolkit().createImage(imageURL);
            }
        }

        final URL imgURL = CharlesFrame.class.getResource(path);
        if (imgURL != null) {
            return Toolkit.getDefaultToolkit().createImage(imgURL);
        }

        // Returned when neither the variant nor the plain resource exists.
        return null;
    }

    public static @Nullable Image loadImage(final URL imageURL) {
        if (imageURL == null) {
            return null;
        }

        if (isHiDpi()) {
            URL imageURL125x;
            URL imageURL15x;
            URL imageURL2x;
            try {
                final URL url = imageURL;
                imageURL125x = new URL(url, withScaleSuffix(url.getFile(), "1.25x"));
                imageURL15x = new URL(url, withScaleSuffix(url.getFile(), "1.5x"));
                imageURL2x = new URL(url, withScaleSuffix(url.getFile(), "2x"));
            } catch (MalformedURLException e) {
                imageURL125x = null;
                imageURL15x = null;
                imageURL2x = null;
            }

            return ImageUtils.createMultiResolutionImage(imageURL, imageURL125x, imageURL15x, imageURL2x);
        }

        return Toolkit.getDefaultToolkit().getImage(imageURL);
    }

    private static String withScaleSuffix(String s, String suffix) {
        String suffixString = "@" + suffix;
        final int pointIndex = s.lastIndexOf('.');
        if (pointIndex == -1) {
            // No extension
            return s + suffixString;
        } else {
            return s.substring(0, pointIndex) + suffixString + s.substring(pointIndex);
        }
    }
}
