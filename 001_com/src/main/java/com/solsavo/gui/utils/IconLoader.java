/*
 * Loads icons from class-path resources under icons/<subdir>/, trying PNG and then GIF, and caches
 * each found icon by name plus subdirectory in a static map guarded by the class lock. Outside
 * macOS each icon bundles any @1.25x, @1.5x and @2x variants into one multi-resolution image. Gray
 * copies are made for dark themes and disabled buttons. setButtonIcon keeps a button's icon in
 * step with theme changes through ThemeUtils.
 */
package com.solsavo.gui.utils;

import com.solsavo.PlatformManager;
import com.solsavo.gui.CharlesFrame;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import com.solsavo.unsafe.ImageUtils;
import org.violetlib.aqua.AquaImageFactory;

public final class IconLoader {
	private static final GrayFilter mildGrayFilter = new GrayFilter(true, 50);
	private static final GrayFilter strongGrayFilter = new GrayFilter(true, 100);

	/**
	 * The key is name and subdirectory joined with no separator. Failed lookups are not cached, so
	 * a missing icon is searched for again on every call.
	 */
	private static Map<String,ImageIcon> iconCache = new HashMap<String,ImageIcon>();

	public static synchronized ImageIcon loadTreeIcon(String name, JComponent jcomp) {
		return ThemeUtils.isDarkAppearance(jcomp) ? loadIcon(name, "treebold") : loadIcon(name, "tree");
	}

	public static synchronized ImageIcon loadIcon(String name, String iconSubDir) {
		ImageIcon img = iconCache.get(name + iconSubDir);
		if(img != null) return img;

		img = loadIconWithExtension(name, iconSubDir, "png");
		if(img == null) img = loadIconWithExtension(name, iconSubDir, "gif");

		if(img != null) iconCache.put(name + iconSubDir, img);

		return img;
	}

	private static ImageIcon loadIconWithExtension(String name, String iconSubDir, String ext) {
		String path = "icons/" + iconSubDir + "/" + name + "." + ext;
		ImageIcon img = loadResourceIcon(path);
		return img;
	}

	private static String insertBeforeExtension(String path, String suffix) {
		int idx = path.lastIndexOf('.');
		return idx != -1? path.substring(0, idx) + suffix + path.substring(idx) : path + suffix;
	}

	private static ImageIcon loadResourceIcon(String path) {
		URL url = CharlesFrame.class.getResource(path);
		if(url != null) {
			if(!PlatformManager.isMac()) {
				// A variant that is not found gives a null URL, which is passed on unchanged.
				URL x = CharlesFrame.class.getResource(insertBeforeExtension(path, "@1.25x"));
				URL x2 = CharlesFrame.class.getResource(insertBeforeExtension(path, "@1.5x"));
				URL z = CharlesFrame.class.getResource(insertBeforeExtension(path, "@2x"));
				return new ImageIcon(ImageUtils.createMultiResolutionImage(url, x, x2, z));
			}else{
				return new ImageIcon(url);
			}
		}
		return null;
	}

	private static ImageIcon toGrayIcon(Icon icon) {
		// Returns null for any icon that is not an ImageIcon, including null, so callers may end
		// up setting a null icon.
		if(!(icon instanceof ImageIcon)) return null;
		return new ImageIcon(ImageUtils.filter(((ImageIcon)icon).getImage(), strongGrayFilter));
	}

	public static ImageIcon loadThemedIcon(String name, String iconSubDir) {
		final ImageIcon icon = loadIcon(name, iconSubDir);
		if(ThemeUtils.isDarkTheme()) {
			return toGrayIcon(icon);
		}else{
			return icon;
		}
	}

	public static void setButtonIcon(final AbstractButton button, final String name, final String iconSubDir) {
		final ImageIcon icon = loadIcon(name, iconSubDir);
		// For an Aqua template icon only the icon itself is set; no disabled icon or theme
		// listener is attached.
		if(UIUtils.isMacAqua() && AquaImageFactory.isTemplateIcon(icon)) {
			button.setIcon(icon);
		}else{
			button.setDisabledIcon(icon instanceof ImageIcon?
				new ImageIcon(ImageUtils.filter(((ImageIcon)icon).getImage(), mildGrayFilter)) : null);
			// registerThemeListener runs the callback once at once, so this sets the initial icon
			// and then updates it on each theme change.
			ThemeUtils.registerThemeListener(button, wp -> {
				if(wp.isHighlight()) {
					final ImageIcon icon2 = toGrayIcon(icon);
					button.setIcon(icon2);
				}else{
					button.setIcon(icon);
				}
			});
		}
	}
}
