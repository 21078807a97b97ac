/*
 * Loads images and prefers higher-resolution variants when the default screen's transform scales
 * by more than 1. loadResourceImage tries an "@2x" sibling of a classpath resource and falls back
 * to the plain one. loadImage builds "@1.25x", "@1.5x" and "@2x" sibling URLs and passes them with
 * the base URL to a multi-resolution factory. The scale check runs once and its result is cached.
 */
package com.solsavo.gui.utils;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.unsafe.MultiResolutionImageFactory;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jdt.annotation.Nullable;

public final class HiDpiImages {

  /**
   * Null until the first isHiDpi call, then the cached answer, so later screen changes are not
   * picked up.
   */
  private static Boolean hiDpi;

  public static boolean isHiDpi() {
    if (hiDpi != null) {
      return hiDpi;
    }

    hiDpi = (GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform().getScaleX() > 1);
    return hiDpi;
  }

  public static Image loadResourceImage(String resourceName) {
    if (isHiDpi()) {
      String hiDpiResourceName = resourceName;
      int i0 = resourceName.lastIndexOf('/');
      int i = hiDpiResourceName.lastIndexOf(".");
      if (i != -1 && i > i0) {
        hiDpiResourceName = hiDpiResourceName.substring(0, i) + "@2x" + hiDpiResourceName.substring(i);
      } else {
        hiDpiResourceName = hiDpiResourceName + "@2x";
      }
      URL hiDpiUrl = CharlesFrame.class.getResource(hiDpiResourceName);
      if (hiDpiUrl != null) {
        return Toolkit.getDefaultToolkit().createImage(hiDpiUrl);
      }
    }

    URL url = CharlesFrame.class.getResource(resourceName);
    if (url != null) {
      return Toolkit.getDefaultToolkit().createImage(url);
    }
    return null;
  }

  public static @Nullable Image loadImage(URL url) {
    if (url == null) {
      return null;
    }
    if (isHiDpi()) {
      URL url125 = null;
      URL url15 = null;
      URL url2 = null;
      try {
        url125 = new URL(url, withScaleSuffix(url.getFile(), "1.25x"));
        url15 = new URL(url, withScaleSuffix(url.getFile(), "1.5x"));
        url2 = new URL(url, withScaleSuffix(url.getFile(), "2x"));
      } catch (MalformedURLException mue) {
        // If any variant URL fails to build, all three are passed to the factory as null.
        url125 = null;
        url15 = null;
        url2 = null;
      }
      return MultiResolutionImageFactory.create(url, url125, url15, url2);
    } else {
      return Toolkit.getDefaultToolkit().getImage(url);
    }
  }

  private static String withScaleSuffix(String file, String suffix) {
    int index = file.lastIndexOf('.');
    if (index == -1) {
      return file + "@" + suffix;
    } else {
      return file.substring(0, index) + "@" + suffix + file.substring(index);
    }
  }



}
