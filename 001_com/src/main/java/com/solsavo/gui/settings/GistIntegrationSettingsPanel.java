/*
 * Settings panel for publishing Gists to GitHub. It edits one ConfigMetadata: open-after-publish,
 * secret or public, publish limit, auth token, enterprise flag and enterprise location.
 * applyConfiguration copies stored values into the widgets, and updateConfiguration copies them
 * back. preSave checks the limit and the location, and save writes every widget into the live
 * metadata. The token is held as the text of a label. showAuthorized and createFileChooser switch
 * between an authorized pair and a request pair of message and button, then re-pack the enclosing
 * dialog. The two button actions reach the package-private fields and saveAuth.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigMetadata;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Dialog;
import java.awt.Font;
import java.net.URI;
import java.net.URISyntaxException;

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
public class GistIntegrationSettingsPanel extends AbstractImportExportSettingsPanel<ConfigMetadata> {
    /**
     * Page opened in the browser by RequestTokenAction for non-enterprise authorization. A static
     * initializer cannot throw a checked URISyntaxException, so it is rethrown unchecked and a bad
     * literal fails class loading.
     */
    final static URI authUri;
    static {
        URI uri;
        try {
            uri = new URI("https://www.vendor.example/github/auth.do");
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
        authUri = uri;
    }

    private final JCheckBox openGist = new JCheckBox("Open Gist after publishing");
    private final JRadioButton secret = new JRadioButton("Secret", true);
    private final JRadioButton pub = new JRadioButton("Public", false);
    private final JTextField publishLimit = new JTextField(7);
    private final JComponent tokenMessage = FormUtils.createWideTextArea("Charles is authorized to publish to your GitHub " +
            "account.");
    private final JComponent requestTokenMessage = FormUtils.createWideTextArea("You must authorize Charles to publish Gists " +
            "using your GitHub account. This will open GitHub.com where you can grant Charles access to publish " +
            "with your account.");
    private final JButton requestToken;
    private final JButton clearToken;
    /**
     * Its text is the current token and is read by updateConfiguration and saveAuth; empty text
     * means no token.
     */
    final JLabel token = new JLabel();
    /**
     * Package-private so RequestTokenAction can choose the enterprise flow from it.
     */
    final JCheckBox enterpriseGitHub = new JCheckBox("Use GitHub Enterprise");
    final JTextField enterpriseURL = new JTextField(20);


    public GistIntegrationSettingsPanel() {
        super(Strings_.SETTINGS_PUBLISHGIST_NAME);

        JPanel layout = new JPanel(FormUtils.createWideLayout());

        JPanel form = new JPanel(FormUtils.createFlowLayout(null, false, false));
        layout.add(form, "span, growx");
        
        FormUtils.addSeparator(layout);

        // Grouping keeps exactly one of secret or public selected after either is set.
        ButtonGroup group = new ButtonGroup();
        group.add(secret);
        group.add(pub);

        JPanel panel2 = new JPanel(FormUtils.createCenteredLayout());
        panel2.add(new JLabel("Publish as:"));
        panel2.add(secret, "split 2, grow 0");
        panel2.add(pub);
        panel2.add(new JLabel("Publish limit (MB):"));
        panel2.add(publishLimit, "grow 0");
        panel2.add(openGist, "skip");

        UIUtils.styleTextField(publishLimit);
        UIUtils.styleCheckBox(openGist);

        panel2.add(enterpriseGitHub, "skip");
        UIUtils.styleCheckBox(enterpriseGitHub);

        // Sets the field's initial enabled state before the item listener is attached for later
        // changes.
        enterpriseURL.setEnabled(enterpriseGitHub.isSelected());
        enterpriseGitHub.addItemListener(new GistAuthTokenListener(this));
        panel2.add(new EnableAwareJLabel("GitHub location:", enterpriseURL));
        panel2.add(enterpriseURL);
        UIUtils.styleTextField(enterpriseURL);

        layout.add(panel2);

        // The token label uses a font two points smaller, for example 13pt gives 11pt. The same
        // smallfont is passed to RequestTokenAction for its paste field.
        Font font = token.getFont();
        Font smallfont = font.deriveFont(font.getSize2D() - 2F);
        token.setFont(smallfont);

        form.add(tokenMessage, "split 2,hidemode 3,left,width 500lp!");
        clearToken = new JButton(new ClearTokenAction(this, "Deauthorize"));
        form.add(clearToken, "hidemode 3, wmin button, growx 0");

        form.add(requestTokenMessage, "hidemode 3,left, width 500lp!");

        requestToken = new JButton(new RequestTokenAction(this, "Authorize", smallfont));
        form.add(requestToken, "hidemode 3, grow 0, wmin button");

        add(layout);
        // Runs last so every widget that loading may touch already exists.
        importConfiguration(ctx.getConfiguration().getConfigMetadata());
    }

    /**
     * A null or empty token takes the same path as deauthorizing, so both states are drawn only by
     * these two methods. For example, a stored null token arrives as "" via emptyIfNull and shows
     * the request controls.
     */
    final void showAuthorized(String authorizationToken) {
        if (authorizationToken==null || authorizationToken.isEmpty()) {
            createFileChooser();
        }
        else {
            token.setText(authorizationToken);
            tokenMessage.setVisible(true);
            token.setVisible(true);
            clearToken.setVisible(true);

            requestTokenMessage.setVisible(false);
            requestToken.setVisible(false);
            // Revalidating and then packing lets the window resize to the newly visible pair. The
            // ancestor is null while the panel is not inside a Dialog, and then packing is
            // skipped.
            this.revalidate();
            Dialog ancestorOfClass = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, this);
            if (ancestorOfClass!=null) {
                ancestorOfClass.pack();
            }
        }
    }

    // Clears the token and shows the controls for requesting authorization.
    final void createFileChooser() {
        token.setText("");
        tokenMessage.setVisible(false);
        token.setVisible(false);
        clearToken.setVisible(false);

        requestTokenMessage.setVisible(true);
        requestToken.setVisible(true);
        this.revalidate();
        Dialog ancestorOfClass = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, this);
        if (ancestorOfClass!=null) {
            ancestorOfClass.pack();
        }
    }

    @Override
    protected void configurationUpdated() {
    }

    @NonNull
    @Override
    protected ConfigMetadata getConfiguration() {
        return ctx.getConfiguration().getConfigMetadata();
    }

    @NonNull
    @Override
    protected ConfigMetadata newConfiguration() {
        return new ConfigMetadata();
    }

    @Override
    protected void updateConfiguration(@NonNull ConfigMetadata s) {
        s.setOpenGist(openGist.isSelected());
        s.setSecret(secret.isSelected());
        s.setPublishLimit(prefToIntSafe(publishLimit.getText()));
        s.setAuthToken(nullIfEmpty(token.getText()));
        s.setEnterpriseGitHub(enterpriseGitHub.isSelected());
        s.setEnterpriseUrl(nullIfEmpty(enterpriseURL.getText()));
    }

    @Override
    protected void applyConfiguration(@NonNull ConfigMetadata s) {
        openGist.setSelected(s.isOpenGist());
        // Public is selected explicitly because nothing else sets it when the group changes.
        if (s.isSecret() ) {
            secret.setSelected(true);
        }
        else {
            pub.setSelected(true);
        }
        publishLimit.setText(String.valueOf(s.getPublishLimit()));
        // The token goes through showAuthorized so the visible controls match whether one exists.
        showAuthorized(emptyIfNull(s.getAuthToken()));
        enterpriseGitHub.setSelected(s.isEnterpriseGitHub());
        enterpriseURL.setText(emptyIfNull(s.getEnterpriseUrl()));
    }

    @SneakyThrows
    @Override
    public boolean preSave() {
        if (prefToInt("Publish Limit",publishLimit.getText()) < 0) {
            throw new SettingsException("Publish Limit","Please enter a non-negative number.");
        }
        if (enterpriseGitHub.isSelected()) {
            String uriString = nullIfEmpty(enterpriseURL.getText());
            if (uriString==null) {
                throw new SettingsException("GitHub Location","Please enter a location for your installation e.g." +
                        " https://api.github.com");
            }
            try {
                URI uri = ConfigMetadata.parseLocation(uriString);
                String path = uri.getPath();
                if (path != null && !path.equals("/") && path.length()>0) {
                    throw new SettingsException("GitHub Location","Please enter a valid location e.g. " +
                    "https://api.github.com");
                }
                String query = uri.getQuery();
                if (query != null && query.length()>0) {
                    throw new SettingsException("GitHub Location","Please enter a valid location e.g. " +
                                                                  "https://api.github.com");
                }
                String fragment = uri.getFragment();
                if (fragment != null && fragment.length()>0) {
                    throw new SettingsException("GitHub Location","Please enter a valid location e.g. " +
                    "https://api.github.com");
                }
            } catch (URISyntaxException e) {
                log.warn("Error parsing URI: "+e.getMessage(), e);
                throw new SettingsException("GitHub Location","Please enter a valid location e.g. " +
                                                              "https://api.github.com");
            }
        }
        // The base check runs only after all of these checks pass.
        return super.preSave();
    }

    /**
     * Writes just the token into the live metadata and persists it at once. save, by contrast,
     * does not call saveConfig.
     */
    public void saveAuth() {
        ctx.getConfiguration().getConfigMetadata().setAuthToken(nullIfEmpty(token.getText()));
        ctx.saveConfig();
    }

    @Override
    public boolean save() {
        // Copies every widget into the live metadata in memory and always reports success.
        updateConfiguration(ctx.getConfiguration().getConfigMetadata());
        return true;
    }

    /**
     * Inverse of nullIfEmpty, so stored nulls can be set as widget text.
     */
    private static String emptyIfNull(String i) {
        if (i==null) {
            return "";
        }
        return i;
    }

    private static String nullIfEmpty(String s) {
        if (s==null || s.length()==0) {
            return null;
        }
        return s;
    }

}
