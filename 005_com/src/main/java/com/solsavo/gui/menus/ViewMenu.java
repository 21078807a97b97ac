/*
 * Builds a View menu of settings items, each opening a settings dialog. The constructor creates
 * the four items once. reset() empties the menu and addDefaultItems() adds the same instances
 * back, so their listeners survive a reset. The add and addSeparator overrides share the
 * lastIsSeparator flag, which lets addSeparator skip a separator placed right after another. The
 * viewer item's check mark is tied to the content type settings by two listeners: one reverts
 * clicks, the other follows the "toolEnabled" property.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.GuiPreferences;
import com.solsavo.gui.actions.CharlesShowDialogAction;
import com.solsavo.gui.actions.SwitchingMenu;
import com.solsavo.gui.settings.FocusSettingsPanel;
import com.solsavo.gui.settings.HighlightSettingsPanel;
import com.solsavo.gui.settings.ProtobufSettingsPanel;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.transaction.viewers.ContentTypeSettings;
import com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.SettingsPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class ViewMenu extends SwitchingMenu {
    private final JMenuItem highlightSettingsMenuItem;
    private final JMenuItem focusSettingsMenuItem;
    private final JCheckBoxMenuItem viewerSettingsMenuItem;
    private final JMenuItem protobufSettingsMenuItem;
    /**
     * True only when the last thing added through these overrides was a separator; it starts false
     * so the first separator is allowed.
     */
    private boolean lastIsSeparator = false;

    public ViewMenu(String menuString) {
        super(menuString);

        // createDialog builds a new SettingsDialog owned by the main frame each time it is called;
        // the highlight panel is constructed with no arguments.
        this.highlightSettingsMenuItem = new JMenuItem(new CharlesShowDialogAction(Strings_.SETTINGS_HIGHLIGHT_ACTION) {
            @Override
            public Window createDialog(ActionEvent actionevent) {
                return new SettingsDialog(CharlesFrame.getInstance(), BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_NAME), new HighlightSettingsPanel());
            }
        });

        this.highlightSettingsMenuItem.setMnemonic(KeyEvent.VK_H);

        this.focusSettingsMenuItem = new JMenuItem(new CharlesShowDialogAction(Strings_.SETTINGS_FOCUSED_ACTION) {
            @Override
            public Window createDialog(ActionEvent actionevent) {
                // The focus panel receives the focus settings read from GuiPreferences at the
                // moment the dialog is created.
                return new SettingsDialog(CharlesFrame.getInstance(), BundleUtils.getString(Strings_.SETTINGS_FOCUSED_NAME), new FocusSettingsPanel(GuiPreferences.getInstance().getFocusSettings()));
            }
        });
        this.focusSettingsMenuItem.setMnemonic(KeyEvent.VK_F);

        this.viewerSettingsMenuItem = new JCheckBoxMenuItem(new CharlesShowDialogAction(Strings_.SETTINGS_VIEWERCONTENTTYPE_ACTION) {
            @Override
            public Window createDialog(ActionEvent actionevent) {
                return new SettingsDialog(CharlesFrame.getInstance(), Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME, new SettingsPanel());
            }
        });
        ContentTypeSettings contentTypeSettings = TransactionViewerContentTypeManager.getContentTypeSettings();
        // The check mark is set from the current setting before either listener is attached, so
        // this initial setSelected reaches neither of them.
        this.viewerSettingsMenuItem.setSelected(contentTypeSettings.isToolEnabled());
        this.viewerSettingsMenuItem.setMnemonic(KeyEvent.VK_V);
        this.viewerSettingsMenuItem.addItemListener(new ViewerToolItemListener(this, viewerSettingsMenuItem, contentTypeSettings));
        contentTypeSettings.addPropertyChangeListener(new ViewerToolSyncListener(this, viewerSettingsMenuItem));

        this.protobufSettingsMenuItem = new JMenuItem(new CharlesShowDialogAction(Strings_.SETTINGS_PROTOBUF_ACTION) {
            @Override
            public Window createDialog(ActionEvent actionevent) {
                return new SettingsDialog(CharlesFrame.getInstance(), Strings_.SETTINGS_PROTOBUF_TITLE, new ProtobufSettingsPanel().getPanel());
            }
        });
        this.protobufSettingsMenuItem.setMnemonic(KeyEvent.VK_P);
    }

    /**
     * removeAll drops every item, including any added by other code, before the defaults return in
     * their fixed order.
     */
    public void reset() {
        removeAll();
        addDefaultItems();
    }

    public void addDefaultItems() {
        add(this.highlightSettingsMenuItem);
        add(this.focusSettingsMenuItem);
        add(this.viewerSettingsMenuItem);
        // Example: after the viewer item the flag is false, so this separator is added and sets
        // the flag to true. Adding the protobuf item then clears it again.
        addSeparator();
        add(this.protobufSettingsMenuItem);
    }

    @Override
    public JMenuItem add(Action action) {
        // Any item added through either add override clears the flag, which allows the next
        // separator.
        this.lastIsSeparator = false;
        return super.add(action);
    }

    @Override
    public JMenuItem add(JMenuItem menuItem) {
        this.lastIsSeparator = false;
        return super.add(menuItem);
    }

    // Never adds two separators in a row.
    @Override
    public void addSeparator() {
        // Example: two addSeparator calls in a row add one separator, because the first sets the
        // flag and the second finds it true.
        if (!this.lastIsSeparator) {
            this.lastIsSeparator = true;
            super.addSeparator();
        }
    }
}
