package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.i18n.BundleUtils;

/**
 * Block Cookies: removes Cookie from requests and Set-Cookie from responses, for all locations or
 * only the selected ones.
 */
public class BlockCookiesTool extends AbstractSimpleFilterTool {

	public BlockCookiesTool() {
		super(BundleUtils.getString(Strings_.TOOLS_BLOCKCOOKIES_NAME));
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new BlockCookiesFilter(this);
	}

	@Override
	protected final String getBlurb() {
		return BundleUtils.getString(Strings_.TOOLS_BLOCKCOOKIES_BLURB);
	}

	@Override
	protected final String getHelpText() {
		return BundleUtils.getString(Strings_.TOOLS_BLOCKCOOKIES_HELP);
	}
}
