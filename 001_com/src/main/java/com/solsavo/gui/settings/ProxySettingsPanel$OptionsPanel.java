package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.util.TextUtils;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Holds the list of hosts and domains that bypass the proxy, one entry per line.
 */
class OptionsPanel extends SettingsPanel
{

	private final JTextArea bypassDomains;

/*-----------------------------------------------------------------------
	OptionsPanel()
-----------------------------------------------------------------------*/

	OptionsPanel()
	{
		super(BundleUtils.getString(Strings_.SETTINGS_PROXY_OPTIONS_NAME));

		// fields
		bypassDomains = new JTextArea(3, 20);

		// configure panel
		setHelp(BundleUtils.getString(Strings_.SETTINGS_PROXY_OPTIONS_HELP));

		// get proxy configuration
		ProxyConfiguration proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

		// set fields
		bypassDomains.setText(TextUtils.joinLines(proxyConfiguration.getBypassDomains()));

		// layout components
		add(new JLabel("Bypass Charles for these Hosts & Domains:"));
		UIUtils.styleTextComponent(bypassDomains);
		add(bypassDomains);
		add(FormUtils.createWideTextArea(
				"Configures the browser or OS bypass proxy settings."));
	}

/*...........................................................................
 PUBLIC
	preSave
...........................................................................*/

	@Override
	public boolean preSave() throws SettingsException
	{
		// local variables
		int i;
		String line, namePart;
		int ndx;
		char ch;
		boolean noBadData = true;

		// bypassDomains
		List bypassDomainsList = TextUtils.split(bypassDomains.getText());
		// With no list there is nothing to check, and the result depends only on super.preSave.
		if (bypassDomainsList != null)

		{
			// check to see that the user put right data in there
			for (i = 0; i < bypassDomainsList.size(); i++)

			{
				// get the value
				line = (String) bypassDomainsList.get(i);

				// get rid of protocol prefix (e.g. https://)
				namePart = line;
				if ((ndx = line.indexOf("://")) != -1)

				{
					namePart = namePart.substring(ndx + 3);
				}

				// get rid of port suffix (e.g. :8080)
				if ((ndx = namePart.indexOf(':')) != -1)

				{
					namePart = namePart.substring(0, ndx);
				}

				// get rid of URL (e.g. /index.html?a=foo)
				if ((ndx = namePart.indexOf('/')) != -1)

				{
					namePart = namePart.substring(0, ndx);
				}

				// check for a legal domain name
				for (ndx = 0; ndx < namePart.length(); ndx++)

				{
					// Letters, digits, '.', '*' and '-' are allowed. Character.isLetter also
					// accepts non-ASCII letters. Any other character throws with the original
					// line, before any correction is shown.
					ch = namePart.charAt(ndx);
					if (!Character.isLetter(ch) && !Character.isDigit(ch) &&
							ch != '.' && ch != '*' && ch != '-')

					{
						throw new SettingsException("Invalid domain value '" + line + "'.");
					}
				}

				// did we mess with the value?
				if (!namePart.equals(line))

				{
					// check to see if the name is blank
					if (namePart.length() == 0)

					{
						throw new SettingsException("Invalid domain value '" + line + "'.");
					}

					// replace
					bypassDomainsList.set(i, namePart);
					// Any correction makes preSave return false, so this save stops after the user
					// sees the rewritten text.
					noBadData = false;
				}
			}

			// inform the user that the data was modified
			if (!noBadData)

			{
				// inform user
				ExtendedJOptionPane.showMessage(this,
						"One or more of the bypass values you supplied included " +
								"unnecessary information such as a protocol or port number.  " +
								"Charles has automatically corrected these values.",
						getTitle() + " Warning",
						JOptionPane.WARNING_MESSAGE);

				// set bypass domains; the corrected values are not saved until the user saves again
				bypassDomains.setText(TextUtils.joinLines(bypassDomainsList));
			}
		}

		// return
		return noBadData && super.preSave();
	}

/*...........................................................................
 PUBLIC
	save
...........................................................................*/

	@Override
	public boolean save()
	{
		// local variables
		ProxyConfiguration proxyConfiguration;

		// get the proxy configuration
		proxyConfiguration = ctx.getConfiguration().getProxyConfiguration();

		// save
		proxyConfiguration.setBypassDomains(TextUtils.split(bypassDomains.getText()));

		// OK
		return ProxySettingsPanel.applySystemProxy();
	}

}
