package com.solsavo.gui.menus;

import com.solsavo.PlatformManager;
import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.frames.RegisterFrame;
import com.solsavo.i18n.BundleUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * The Help menu: registration, the SSL Proxying root certificate (save, export with its key) and,
 * off macOS (where the application menu has it), About.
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
		add(ssl);
		if (!PlatformManager.isMac()) {
			addSeparator();
			add(charlesFrame.aboutCharlesAction);
		}
	}
}
