/*
 * Loads icons from resources at icons/<category>/<name>.png, falling back to .gif, resolved
 * relative to the CharlesFrame class, and caches each result under "name/category". On Mac a plain
 * ImageIcon is built from the single file. Elsewhere the @1.25x, @1.5x and @2x variants are
 * combined into a multi-resolution image. The adaptive and button helpers use that cache and swap
 * in a gray-filtered copy when the theme is dark; the button helper keeps following later theme
 * changes through AppearanceManager.
 */
package com.solsavo.gui.utils;

import com.solsavo.PlatformManager;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.unsafe.ImageUtils;

import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import lombok.extern.slf4j.Slf4j;

import org.violetlib.aqua.AquaImageFactory;

@Slf4j(topic = "com.solsavo.gui.utils.IconUtils")
public final class IconLoader {

    /** Cached gray filter for disabled icon appearance when not using Aqua template icons. */
    private static final GrayFilter brightGrayFilter = new GrayFilter(true, 50);
    /**
     * Full-strength gray filter used by toDisabledIcon for dark-theme icons, while
     * brightGrayFilter is used only for a button's disabled icon.
     */
    private static final GrayFilter grayFilter = new GrayFilter(true, 100);

    private static Map<String,ImageIcon> iconCache = new ConcurrentHashMap<>();

    /**
     * Picks the category from the component's own appearance, e.g. name "folder" on a dark
     * component loads icons/treebold/folder.png.
     */
    public static ImageIcon loadTreeIcon(String name, JComponent component) {
        if (AppearanceManager.isComponentDark(component)) {
            return loadIcon(name,"treebold");
        } else {
            return loadIcon(name,"tree");
        }
    }

    public static ImageIcon loadIcon(String name, String category) {
        String key = name + "/" + category;
        // ConcurrentHashMap stores nothing when the function returns null, so a missing or failed
        // icon is searched for again on every call.
        return iconCache.computeIfAbsent(key, key2 -> {
            ImageIcon icon = loadIconFile(name, category, "png");
            if (icon == null) {
                icon = loadIconFile(name, category, "gif");
            }
            return icon;
        });
    }

    private static ImageIcon loadIconFile(String name, String category, String ext) {
        ImageIcon icon;
        // E.g. name "save", category "toolbar", ext "png" gives "icons/toolbar/save.png".
        String iconPath = "icons/" + category + "/" + name + "." + ext;
        URL iconURL = CharlesFrame.class.getResource(iconPath);
        if (iconURL != null) {
            if (PlatformManager.isMac()) {
                icon = new ImageIcon(iconURL);
            } else {
                URL iconURL125 = CharlesFrame.class.getResource(insertSuffixBeforeExtension(iconPath, "@1.25x"));
                URL iconURL150 = CharlesFrame.class.getResource(insertSuffixBeforeExtension(iconPath, "@1.5x"));
                URL iconURL200 = CharlesFrame.class.getResource(insertSuffixBeforeExtension(iconPath, "@2x"));
                Image img = ImageUtils.createMultiResolutionImage(iconURL, iconURL125, iconURL150, iconURL200);
                // null when loading gave up (an interrupted render); the icon is looked up again next time
                icon = img == null ? null : new ImageIcon(img);
            }
        } else {
            icon = null;
        }
        if (icon == null) {
            return null;
        }
        // Loading may be aborted by a pending interrupt; clear it and retry a few times.
        for (int i=0; icon.getImageLoadStatus() == MediaTracker.ABORTED && i++ < 3 ;) {
            Thread.interrupted();
            ImageIcon nIcon = new ImageIcon(icon.getImage());
            icon =  nIcon;
        }
        // An incomplete icon is still returned and cached, so the warning is the only sign of the
        // failure.
        if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
            log.warn("Failed to load icon: {}", iconPath);
        }
        return icon;
    }

    private static String insertSuffixBeforeExtension(String filename, String suffix) {
        int dotIndex = filename.lastIndexOf('.');
        if (dotIndex != -1) {
            return filename.substring(0, dotIndex) + suffix + filename.substring(dotIndex);
        }
        // No extension found (no dot), just append
        return filename + suffix;
    }

    /**
     * Returns a grayed copy of the icon, or null if it is not an ImageIcon.
     */
    private static ImageIcon toDisabledIcon(Icon icon) {
        if (!(icon instanceof ImageIcon)) {
            return null;
        }
        return new ImageIcon(ImageUtils.filter(((ImageIcon) icon).getImage(),grayFilter));
    }

    /**
     * In a dark theme this returns a gray copy. If the icon failed to load, toDisabledIcon gets
     * null and returns null.
     */
    public static ImageIcon loadAdaptiveIcon(String name, String category) {
        ImageIcon icon = IconLoader.loadIcon(name, category);
        if (!AppearanceManager.isDarkTheme()) {
            return icon;
        } else {
            return toDisabledIcon(icon);
        }
    }

    /**
     * addThemeListener calls the listener once immediately, so the icon is set before any theme
     * change. Each dark event builds a fresh gray copy, while the disabled icon is computed only
     * once.
     */
    public static void setButtonIcon(AbstractButton button, String name, String category) {
        ImageIcon icon = IconLoader.loadIcon(name, category);
        if (UIUtils.isMacAqua() && AquaImageFactory.isTemplateIcon(icon)) {
            button.setIcon(icon);
        } else {
            button.setDisabledIcon(icon == null ? null : new ImageIcon(ImageUtils.filter(icon.getImage(), brightGrayFilter)));
            AppearanceManager.addThemeListener(button, event -> {
                if (event.isDark()) {
                    button.setIcon(toDisabledIcon(icon));
                } else {
                    button.setIcon(icon);
                }
            });
        }
    }

}
