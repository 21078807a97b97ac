package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;
import com.solsavo.PlatformManager;
import com.solsavo.Strings_;
import com.solsavo.UpdateChecker;
import com.solsavo.bundle.BrowserLauncher;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.frames.RegisterFrame;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.network.NetworkAddress;
import com.solsavo.network.NetworkAddressComparator;

import java.awt.event.ActionEvent;
import java.net.SocketException;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * The Help menu: registration, the SSL Proxying root certificate (save, export with its key, reset),
 * the update check, this machine's IP addresses, the website and, off macOS (where the application
 * menu has it), About.
 */
public class HelpMenu extends JMenu {

	/**
	 * Opens the registration window, where a bought licence is entered; also the toolbar's Buy button.
	 */
	public static final Action purchaseAction = new CharlesAction(Strings_.HELP_PURCHASE) {
		@Override
		public void actionPerformed(ActionEvent e) {
			new RegisterFrame(CharlesFrame.getInstance()).setVisible(true);
		}
	};

	public HelpMenu(String name, CharlesFrame charlesFrame) {
		super(name);
		add(new CharlesAction(Strings_.HELP_REGISTERCHARLES) {
			@Override
			public void actionPerformed(ActionEvent e) {
				new RegisterFrame(charlesFrame).setVisible(true);
			}
		});
		add(purchaseAction);
		addSeparator();
		// SSL Proxying: hand the root certificate to clients that must trust it
		final JMenu ssl = new JMenu(BundleUtils.getString(Strings_.HELP_SSL_ROOTCERTIFICATEHELP_TITLE));
		ssl.add(new SaveSSLCACertificateAction());
		ssl.add(new ExportSSLCACertificateAction());
		ssl.add(new CharlesAction(Strings_.HELP_SSL_RESET) {
			@Override
			public void actionPerformed(ActionEvent e) {
				final String title = BundleUtils.getString(Strings_.HELP_SSL_RESET_TITLE);
				// index 0 is the "Reset" choice; clients that trust the old root certificate must be given the new one
				if (CharlesContext.getInstance().options(title, "Are you sure you want to reset the root certificate? A new one is made, and clients must trust it again.",
						title, 0, new String[] { "Reset", "Cancel" }, null) == 0) {
					CharlesContext.getInstance().getSslManager().resetCertificates();
				}
			}
		});
		add(ssl);
		addSeparator();
		add(new CharlesAction(Strings_.HELP_CHECKFORUPDATES) {
			@Override
			public void actionPerformed(ActionEvent e) {
				UpdateChecker.checkForUpdates(true);
			}
		});
		add(new CharlesAction(Strings_.HELP_LOCALADDRESS) {
			@Override
			@SuppressWarnings("unchecked")
			public void actionPerformed(ActionEvent e) {
				final StringBuilder text = new StringBuilder();
				try {
					final List<NetworkAddress> addresses = NetworkAddress.listAddresses();
					addresses.sort(new NetworkAddressComparator());
					for (final NetworkAddress address : addresses) {
						text.append(address.getNetworkInterface().getDisplayName()).append(": ").append(address.getAddress().getHostAddress()).append('\n');
					}
				} catch (SocketException ex) {
					text.append(ex.getMessage());
				}
				CharlesContext.getInstance().info(BundleUtils.getString(Strings_.HELP_LOCALADDRESS), text.length() > 0 ? text.toString() : "No network address");
			}
		});
		add(new CharlesAction(Strings_.HELP_VISITWEBSITE) {
			@Override
			public void actionPerformed(ActionEvent e) {
				BrowserLauncher.openUrl("https://www.proxy-app.example/");
			}
		});
		if (!PlatformManager.isMac()) {
			addSeparator();
			add(charlesFrame.aboutCharlesAction);
		}
	}
}
