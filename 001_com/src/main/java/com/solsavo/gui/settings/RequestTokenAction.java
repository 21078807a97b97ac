/*
 * Action behind the Authorize button. For standard GitHub it opens authUri in the desktop browser.
 * In both cases it then shows a dialog with instructions and a field for pasting the token. The
 * enterprise case instead explains that a personal access token must be made by hand and adds a
 * More Info button. The field and this action go to GistAuthActionListener when the dialog is
 * shown.
 */
package com.solsavo.gui.settings;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.utils.Dialogs;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

class RequestTokenAction extends AbstractAction {
    final Font tokenFont;
    final GistIntegrationSettingsPanel panel;

    RequestTokenAction(GistIntegrationSettingsPanel panel, String name, Font tokenFont) {
        super(name);
        this.panel = panel;
        this.tokenFont = tokenFont;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            boolean enterprise = panel.enterpriseGitHub.isSelected();
            // The browser opens only for standard GitHub; enterprise tokens are generated manually
            // by the user.
            if (!enterprise) {
                Desktop.getDesktop().browse(GistIntegrationSettingsPanel.authUri);
            }

            JPanel content = new JPanel(FormUtils.createInsetLayout());

            // Stays null for standard GitHub and is passed to the dialog as null.
            JButton[] buttons = null;
            if (enterprise) {
                content.add(FormUtils.createWideTextArea("You need to manually generate a personal access token from your " +
                        "enterprise GitHub account. You can then copy and paste that token below to allow Charles " +
                        "to publish gists on your behalf."),"width 400lp!");

                JButton button = new JButton("More Info");
                button.addActionListener(new GistTokenHelpListener(this));
                buttons = new JButton[]{button};
            }
            else {
                content.add(FormUtils.createWideTextArea("Paste the GitHub authorization token below." +
                        "\n\nYou may revoke this access at any time from your GitHub account."),"width 400lp!");
            }
            JTextField token = new JTextField();
            // Matches the smaller font used for the token label on the panel.
            token.setFont(tokenFont);
            UIUtils.styleTextField(token);
            content.add(token);
            Dialogs.showCustomDialog("GitHub Authorization", content, token,
                    new GistAuthActionListener(this, token), buttons, CharlesFrame.getInstance());

        }
        catch (IOException ioe) {
            CharlesContext.getInstance().error("Unable to open OAuth token URI", ioe);
        }
    }
}
