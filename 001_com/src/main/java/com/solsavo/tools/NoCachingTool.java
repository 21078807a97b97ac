/*
 * Provides the No Caching tool, whose filter is a NoCachingRuleFilter. The nested NoCachingFilter
 * rewrites headers on events that its subclass accepts through isActiveFor, and it skips tunnel
 * events. Requests lose their conditional validators and gain no-cache directives. Responses lose
 * their freshness and validator headers and gain Expires: 0, and each rewritten event is tagged
 * with the filter's tag.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.i18n.BundleUtils;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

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

	public static abstract class NoCachingFilter
			extends ProxyAdapter
			implements CharlesToolFilter {

		private final String tag;

		public NoCachingFilter(final String tag) {
			super();
			this.tag = tag;
		}

		/**
		 * No configuration is read; which events count is left to isActiveFor.
		 */
		@Override
		public void update(final ConfigInitializer configuration) {
		}

		@Override
		public int getOrder() {
			return 100;
		}

		public abstract boolean isActiveFor(final ProxyEvent e);

		@Override
		public void receivedResponseHeader(final ProxyEvent event) {
			if (!isActiveFor(event) || event.isTunnel()) {
				return;
			}

			final Fields header = event.getResponseHeader();
			if (header == null) {
				return;
			}

			// With Last-Modified and ETag gone, the client has no validator to send back on a
			// later request.
			header.removeField("Expires");
			header.removeField("Last-Modified");
			header.removeField("ETag");
			header.addField("Expires", "0");
			// The substring test leaves "private, no-cache" alone but adds a field beside
			// "max-age=60".
			if (header.getField("Cache-Control") == null || header.getField("Cache-Control").indexOf("no-cache") == -1) {
				header.addField("Cache-Control", "no-cache");
			}

			event.addTag(tag);
		}

		@Override
		public void receivedRequestHeader(final ProxyEvent event) {
			if (!isActiveFor(event) || event.isTunnel()) {
				return;
			}

			final Fields header = event.getRequestHeader();
			if (header == null) {
				return;
			}

			// Without these conditional headers the server cannot answer 304 Not Modified and must
			// send the full response.
			header.removeField("If-Modified-Since");
			header.removeField("If-None-Match");
			if (header.getField("Pragma") == null || header.getField("Pragma").indexOf("no-cache") == -1) {
				header.addField("Pragma", "no-cache");
			}
			if (header.getField("Cache-Control") == null || header.getField("Cache-Control").indexOf("no-cache") == -1) {
				header.addField("Cache-Control", "no-cache");
			}

			event.addTag(tag);
		}

	}
}
