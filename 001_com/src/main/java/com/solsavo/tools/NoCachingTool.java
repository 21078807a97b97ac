package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.i18n.BundleUtils;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Simple filter tool using NoCachingRuleFilter, with its own blurb, help and shortcut.
 */
public class NoCachingTool extends AbstractSimpleFilterTool {

	public NoCachingTool() {
		super(BundleUtils.getString(Strings_.TOOLS_NOCACHING_NAME));
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new NoCachingRuleFilter(this, getName());
	}

	@Override
	public KeyStroke getAccelerator() {
		// Menu shortcut key (platform dependent) + Alt + N.
		return KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | java.awt.event.InputEvent.ALT_DOWN_MASK);
	}

	@Override
	protected final String getBlurb() {
		return BundleUtils.getString(Strings_.TOOLS_NOCACHING_BLURB);
	}

	@Override
	protected final String getHelpText() {
		return BundleUtils.getString(Strings_.TOOLS_NOCACHING_HELP);
	}

}
