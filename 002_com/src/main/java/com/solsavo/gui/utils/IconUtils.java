/*
 * Loads icons from the classpath at icons/<suffix>/<name> and caches each one per name and suffix.
 * PNG is tried before GIF. Outside Mac, the scaled @1.25x, @1.5x and @2x files join the base
 * image. Gray copies made through GrayFilter serve as disabled icons and as the monochrome look,
 * and button icons switch as that look changes.
 */
package com.solsavo.gui.utils;

import com.solsavo.PlatformManager;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.unsafe.MultiResolutionImage;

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

@Slf4j
public final class IconUtils {
    /**
     * Brighter gray at 50 percent, used for disabled button icons.
     */
    private static final GrayFilter lightGrayFilter;

    static {
        lightGrayFilter = new GrayFilter(true, 50);
    }

    /**
     * Brighter gray at 100 percent, used for the monochrome look.
     */
    private static final GrayFilter grayFilter;

    static {
        grayFilter = new GrayFilter(true, 100);
    }

    public static ImageIcon getTreeIcon(String name, JComponent parent) {
        return LookUtils.usesBoldTreeIcons(parent) ? getIcon(name, "treebold") : getIcon(name, "tree");
    }

    public static ImageIcon getIcon(String name, String suffix) {
        // When both loads return null, computeIfAbsent stores no entry, so a missing icon returns
        // null and is looked up again on the next call.
        return iconCache.computeIfAbsent(name + '/' + suffix,
                (_string) -> {
                    ImageIcon icon;
                    if ((icon = loadIcon(name, suffix, "png")) == null) {
                        icon = loadIcon(name, suffix, "gif");
                    }
                    return icon;
                });
    }

    private static ImageIcon loadIcon(String name, String suffix, String extension) {
        String path;
        ImageIcon icon;
        URL iconURL;
        // Example: name "save" with suffix "toolbar" and extension "png" gives the path
        // "icons/toolbar/save.png". A scaled variant that does not exist comes back from
        // getResource as null.
        icon = (iconURL = CharlesFrame.class.getResource(path = "icons/" + suffix + '/' + name + '.' + extension)) != null ?
                !PlatformManager.isMac() ?
                        new ImageIcon(MultiResolutionImage.create(iconURL,
                                CharlesFrame.class.getResource(appendSuffix(path, "@1.25x")),
                                CharlesFrame.class.getResource(appendSuffix(path, "@1.5x")),
                                CharlesFrame.class.getResource(appendSuffix(path, "@2x"))
                        )) :
                        new ImageIcon(iconURL) : null;

        if (icon == null) {
            return null;
        }

        int count = 0;

        // Up to three retries while the image is still loading. Each retry clears the thread's
        // interrupt flag and rebuilds the icon from its image.
        while (icon.getImageLoadStatus() == MediaTracker.LOADING && count++ < 3) {
            Thread.interrupted();
            icon = new ImageIcon(icon.getImage());
        }

        // An icon that did not fully load is still returned, with a warning logged.
        if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
            log.warn("Failed to load icon: {}", path);
        }
        return icon;
    }

    private static String appendSuffix(String path, String suffix) {
        final int j;
        return (j = path.lastIndexOf('.')) != -1 ? path.substring(0, j) + suffix + path.substring(j) : path + suffix;
    }

    private static ImageIcon toDisabledIcon(Icon icon) {
        // Anything that is not an ImageIcon, null included, gives null.
        return !(icon instanceof ImageIcon) ? null : new ImageIcon(MultiResolutionImage.filter(((ImageIcon) icon).getImage(), grayFilter));
    }

    public static ImageIcon getThemedIcon(String name, String suffix) {
        ImageIcon icon = getIcon(name, suffix);
        return (LookUtils.isMonochrome() ? toDisabledIcon(icon) : icon);
    }

    public static void setButtonIcon(AbstractButton button, String name, String suffix) {
        ImageIcon icon = getIcon(name, suffix);
        // On Aqua, a template icon is set as is, with no disabled copy and no look listener.
        if (!UIUtils.isMacAqua() ? false : (AquaImageFactory.isTemplateIcon(icon))) {
            button.setIcon(icon);
            return;
        }
        // The disabled icon is the 50 percent light gray copy.
        button.setDisabledIcon(!(icon instanceof ImageIcon) ? null :
                new ImageIcon(MultiResolutionImage.filter(((ImageIcon) icon).getImage(), lightGrayFilter)));
        // The listener swaps in the gray copy when the look turns monochrome and restores the
        // original otherwise.
        LookUtils.addChangeListener(button, (event) -> {
            if (event.isMonochrome()) {
                button.setIcon(toDisabledIcon(icon));
            } else {
                button.setIcon(icon);
            }
        });
    }

    /**
     * Keyed by "name/suffix"; the concurrent map allows lookups from several threads.
     */
    private static Map<String, ImageIcon> iconCache = new ConcurrentHashMap<>();
}
