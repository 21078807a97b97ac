/*
 * Builds the settings panel for publishing Gists to GitHub and copies its values to and from a
 * GistConfiguration. The constructor lays out the form and ends by loading the stored settings.
 * applyConfiguration fills the fields, while updateConfiguration and save write them back to the
 * configuration held by ctx. The token is kept as the text of the token label. showToken and
 * showAuthorizePrompt switch between the authorised view (message plus Deauthorize) and the prompt
 * view (message plus Authorize), repacking any enclosing dialog. preSave checks the publish limit
 * and, when enterprise is ticked, the server location, before deferring to the superclass.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.GistConfiguration;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.utils.DialogFactory;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public class GistIntegrationSettingsPanel extends AbstractImportExportSettingsPanel<GistConfiguration> {

	/**
	 * Address opened in the browser for non-enterprise authorisation; it is set once by the static
	 * initialiser below.
	 */
	static final URI authUri;

	private final JCheckBox openGist = new JCheckBox("Open Gist after publishing");

	private final JRadioButton secret = new JRadioButton("Secret", true);

	private final JRadioButton pub = new JRadioButton("Public", false);

	private final JTextField publishLimit = new JTextField(7);

	private final JComponent tokenMessage = FormUtils.createWideTextArea("Charles is authorized to publish to your GitHub account.");

	private final JComponent requestTokenMessage = FormUtils
			.createWideTextArea("You must authorize Charles to publish Gists using your GitHub account. This will open GitHub.com where you can grant Charles access to publish with your account.");

	private final JButton requestToken;

	private final JButton clearToken;

	/**
	 * Holds the current token as its text; an empty text means not authorised, and
	 * updateConfiguration and saveAuth then store the token as null.
	 */
	final JLabel token = new JLabel();

	final JCheckBox enterpriseGitHub = new JCheckBox("Use GitHub Enterprise");

	/**
	 * Enabled only while enterpriseGitHub is ticked, starting from the checkbox's state at
	 * construction.
	 */
	final JTextField enterpriseURL = new JTextField(20);

	public GistIntegrationSettingsPanel() {
		super(Strings_.SETTINGS_PUBLISHGIST_NAME);

		final JPanel overPanel = new JPanel(FormUtils.createInsetLayout());

		final JPanel authPanel = new JPanel(FormUtils.createFlowLayout(null, false, false));
		overPanel.add(authPanel, "span, growx");
		FormUtils.addSeparator(overPanel);

		final ButtonGroup group = new ButtonGroup();
		group.add(secret);
		group.add(pub);

		final JPanel panel = new JPanel(FormUtils.createInsetLayout());
		panel.add(new JLabel("Publish as:"));
		panel.add(secret, "split 2, grow 0");
		panel.add(pub);

		panel.add(new JLabel("Publish limit (MB):"));
		panel.add(publishLimit, "grow 0");

		panel.add(openGist, "skip");

		UIUtils.styleTextField(publishLimit);
		UIUtils.styleCheckBox(openGist);

		panel.add(enterpriseGitHub, "skip");
		UIUtils.styleCheckBox(enterpriseGitHub);
		// Syncs the field with the checkbox's initial state, since the item listener added next
		// only reacts to later changes.
		enterpriseURL.setEnabled(enterpriseGitHub.isSelected());
		enterpriseGitHub.addItemListener(new GistTokenToggleListener(this));
		panel.add(new EnableAwareJLabel("GitHub location:", enterpriseURL));
		panel.add(enterpriseURL);
		UIUtils.styleTextField(enterpriseURL);

		overPanel.add(panel);

		final Font font = token.getFont();
		// Token text is drawn two points smaller than the label's default, e.g. 13 pt becomes 11
		// pt; the same font is reused for the token field in the Authorize dialog.
		final Font tokenFont = font.deriveFont(font.getSize2D() - 2.0F);
		token.setFont(tokenFont);

		// Both view pairs are added up front; showToken and showAuthorizePrompt only toggle their
		// visibility, and the hidemode constraint keeps hidden components from taking space.
		authPanel.add(tokenMessage, "split 2,hidemode 3,left,width 500lp!");

		clearToken = new JButton(new AbstractAction("Deauthorize") {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// The order matters: showAuthorizePrompt empties the token label first, so
				// saveAuth then writes a null token to the live configuration and saves it at
				// once, without waiting for the settings to be saved.
				showAuthorizePrompt();
				saveAuth();
			}

		});
		authPanel.add(clearToken, "hidemode 3, wmin button, growx 0");

		authPanel.add(requestTokenMessage, "hidemode 3,left, width 500lp!");

		requestToken = new JButton(new AbstractAction("Authorize") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					final boolean selected = enterpriseGitHub.isSelected();
					// enterprise installations need a manually created token, so the browser is only opened otherwise
					if (!selected){
						Desktop.getDesktop().browse(authUri);
					}

					// Enterprise users get the manual-token text and a More Info button; others
					// get a short paste prompt and no extra buttons, so additionalButtons stays
					// null.
					final JPanel contain = new JPanel(FormUtils.createFillLayout());

					JButton[] additionalButtons = null;
					if(selected) {
						final JComponent paste = FormUtils.createWideTextArea("You need to manually generate a personal access token from your enterprise GitHub account. "
								+ "You can then copy and paste that token below to allow Charles to publish gists on your behalf.");
						contain.add(paste, "width 400lp!");
						final JButton moreInfo = new JButton("More Info");
						moreInfo.addActionListener(new GistTokenHelpLinkListener(GistIntegrationSettingsPanel.this));
						additionalButtons = new JButton[] { moreInfo };
					} else {
						final JComponent paste = FormUtils.createWideTextArea("Paste the GitHub authorization token below.\n\n"
								+ "You may revoke this access at any time from your GitHub account.");
						contain.add(paste, "width 400lp!");
					}

					final JTextField tokenField = new JTextField();
					tokenField.setFont(tokenFont);
					UIUtils.styleTextField(tokenField);
					contain.add(tokenField);

					// The token typed into tokenField is handed on through
					// AuthFieldActionListener, which receives this panel and the field.
					DialogFactory.createOkCancelDialog("GitHub Authorization", contain, tokenField, new AuthFieldActionListener(GistIntegrationSettingsPanel.this, tokenField), additionalButtons, CharlesFrame.getInstance());
				} catch (IOException e1) {
					CharlesContext.getInstance().error("Unable to open OAuth token URI", e1);
				}
			}

		});

		authPanel.add(requestToken, "hidemode 3, grow 0, wmin button");

		add(overPanel);

		// Runs last, once all fields and both token buttons exist, to fill the form from the
		// stored Gist settings.
		importConfiguration(ctx.getConfiguration().getGistConfiguration());
	}

	static {
		// Runs when the class is initialised, before any instance exists, despite sitting below
		// the constructor; a malformed literal would surface as a RuntimeException that fails
		// class initialisation.
		try {
			authUri = new URI("https://auth.vendor.example/github/auth.do");
		} catch (final URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Null or empty input falls back to the prompt view, so only a non-empty token is ever
	 * displayed.
	 */
	final void showToken(final String val) {
		if (val == null || val.isEmpty()) {
			showAuthorizePrompt();
		} else {
			token.setText(val);
			tokenMessage.setVisible(true);
			token.setVisible(true);
			clearToken.setVisible(true);
			requestTokenMessage.setVisible(false);
			requestToken.setVisible(false);
			revalidate();

			// Packing the enclosing dialog, if there is one, resizes it to fit the components that
			// just became visible; outside a dialog only revalidate takes effect.
			final Dialog ancestorOfClass = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this);
			if (ancestorOfClass != null) {
				ancestorOfClass.pack();
			}
		}
	}

	/**
	 * Resets the token text to empty, which is what marks the panel as unauthorised for
	 * updateConfiguration and saveAuth.
	 */
	final void showAuthorizePrompt() {
		token.setText("");
		tokenMessage.setVisible(false);
		token.setVisible(false);
		clearToken.setVisible(false);
		requestTokenMessage.setVisible(true);
		requestToken.setVisible(true);
		revalidate();

		final Dialog ancestorOfClass = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this);
		if (ancestorOfClass != null) {
			ancestorOfClass.pack();
		}
	}

	/**
	 * Left empty, so nothing extra happens after a configuration update.
	 */
	@Override
	protected void configurationUpdated() {

	}

	@Override
	protected @NonNull GistConfiguration getConfiguration() {
		return ctx.getConfiguration().getGistConfiguration();
	}

	@Override
	protected @NonNull GistConfiguration newConfiguration() {
		return new GistConfiguration();
	}

	@Override
	protected void updateConfiguration(@NonNull final GistConfiguration config) {
		config.setOpenGist(openGist.isSelected());
		config.setSecret(secret.isSelected());
		config.setPublishLimit(prefToIntSafe(publishLimit.getText()));
		config.setToken(emptyToNull(token.getText()));
		config.setEnterpriseGitHub(enterpriseGitHub.isSelected());
		config.setEnterpriseUrl(emptyToNull(enterpriseURL.getText()));
	}

	@Override
	protected void applyConfiguration(@NonNull final GistConfiguration config) {
		openGist.setSelected(config.isOpenGist());
		if (config.isSecret()) {
			secret.setSelected(true);
		} else {
			pub.setSelected(true);
		}
		// The limit is shown as plain digits, e.g. a stored 5 becomes "5".
		publishLimit.setText(String.valueOf(config.getPublishLimit()));
		// Ticked before the token is shown, so GistTokenToggleListener does not take it for the
		// user switching servers.
		enterpriseGitHub.setSelected(config.isEnterpriseGitHub());
		// A null token becomes "", which showToken treats as unauthorised.
		showToken(nullToEmpty(config.getToken()));
		enterpriseURL.setText(nullToEmpty(config.getEnterpriseUrl()));
	}

	@Override
	@SneakyThrows
	public boolean preSave() {
		// Only negative values are rejected here, so 0 passes.
		if (prefToInt("Publish Limit", publishLimit.getText()) < 0) {
			throw new SettingsException("Publish Limit", "Please enter a non-negative number.");
		}

		// The location is validated only while enterprise is ticked; otherwise any text in the
		// field is accepted.
		if (enterpriseGitHub.isSelected()) {
			final String enterpriseURLText = emptyToNull(enterpriseURL.getText());
			if (enterpriseURLText == null) {
				throw new SettingsException("GitHub Location", "Please enter a location for your installation e.g. https://api.github.com");
			}
			try {
				final URI parseUri = GistConfiguration.parseUri(enterpriseURLText);

				// paths other than the root are rejected
				final String path = parseUri.getPath();
				if (path != null && !path.equals("/") && path.length() > 0) {
					throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
				}
				// Query strings are not supported
				final String query = parseUri.getQuery();
				if (query != null && query.length() > 0) {
					throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
				}
				// ditto for fragments
				final String fragment = parseUri.getFragment();
				if (fragment != null && fragment.length() > 0) {
					throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
				}
			} catch (URISyntaxException e) {
				log.warn("Error parsing URI: " + e.getMessage(), e);
				throw new SettingsException("GitHub Location", "Please enter a valid location e.g. https://api.github.com");
			}

		}

		return super.preSave();
	}

	/**
	 * Persists only the token, leaving every other stored field as it was, and writes the
	 * configuration out immediately.
	 */
	public void saveAuth() {
		ctx.getConfiguration().getGistConfiguration().setToken(emptyToNull(token.getText()));
		ctx.saveConfig();
	}

	@Override
	public boolean save() {
		updateConfiguration(ctx.getConfiguration().getGistConfiguration());
		return true;
	}

	/**
	 * This and emptyToNull convert between the null used in the configuration and the empty text
	 * used by Swing fields.
	 */
	private static String nullToEmpty(final String str) {
		if (str == null) {
			return "";
		}
		return str;
	}

	private static String emptyToNull(final String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		return text;
	}

}
