/*
 * Builds the View menu's settings items once in the constructor and adds them on demand: reset
 * empties the menu and calls addDefaultItems, which appends the highlight, focus and viewer items,
 * then a separator, then the protobuf item. Each item's action opens a SettingsDialog built in
 * createDialog. The viewer item is a checkbox tied to the shared viewer mapping configuration
 * through one listener on the item and another on the configuration. The add overrides and
 * addSeparator share the lastIsSeparator flag.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.actions.CharlesShowDialogAction;
import com.solsavo.gui.actions.SwitchingMenu;
import com.solsavo.gui.settings.FocusSettingsPanel;
import com.solsavo.gui.settings.HighlightSettingsPanel;
import com.solsavo.gui.settings.ProtobufSettingsPanel;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.transaction.viewers.ViewerMappingConfiguration;
import com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

public class ViewMenu extends SwitchingMenu
{
    private final JMenuItem highlightSettingsMenuItem;
    private final JMenuItem focusSettingsMenuItem;
    private final JCheckBoxMenuItem viewerSettingsMenuItem;
    private final JMenuItem protobufSettingsMenuItem;
    /**
     * True only while the last thing appended was a separator; it starts false, so the menu may
     * begin with a separator.
     */
    private boolean lastIsSeparator = false;

    public ViewMenu(String name)
    {
        super(name);

        this.highlightSettingsMenuItem = new JMenuItem(new CharlesShowDialogAction(Strings_.SETTINGS_HIGHLIGHT_ACTION)
        {
            @Override
            public Window createDialog(ActionEvent event)
            {
                return new SettingsDialog(CharlesFrame.getInstance(), BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_NAME), new HighlightSettingsPanel());
            }
        });
        this.highlightSettingsMenuItem.setMnemonic('h');

        this.focusSettingsMenuItem = new JMenuItem(new CharlesShowDialogAction(Strings_.SETTINGS_FOCUSED_ACTION)
        {
            @Override
            public Window createDialog(ActionEvent event)
            {
                return new SettingsDialog(CharlesFrame.getInstance(),
                                          BundleUtils.getString(Strings_.SETTINGS_FOCUSED_NAME),
                                          new FocusSettingsPanel(CharlesGUIContext.getGUIContext().getSessionConfiguration()));
            }
        });
        this.focusSettingsMenuItem.setMnemonic('f');

        final ViewMenu menu = this;
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(new CharlesShowDialogAction(Strings_.SETTINGS_VIEWERCONTENTTYPE_ACTION)
        {
            @Override
            public Window createDialog(ActionEvent event)
            {
                return new SettingsDialog(CharlesFrame.getInstance(),
                                          Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME,
                                          new TransactionViewerContentTypeManager.SettingsPanel());
            }
        });

        // The checkbox starts from the configuration's current tool-enabled flag, so it shows the
        // right state before either listener fires.
        final ViewerMappingConfiguration toolViewer = TransactionViewerContentTypeManager.getOrCreateConfiguration();
        item.setSelected(toolViewer.isToolEnabled());

        item.setMnemonic('v');
        item.addItemListener(new ViewItemSyncListener(menu, item, toolViewer));

        // Registered on the configuration rather than on the item, so changes not made through
        // this checkbox can still reach it.
        toolViewer.addPropertyChangeListener(new ToolEnabledPropertyListener(menu, item));

        this.viewerSettingsMenuItem = item;

        this.protobufSettingsMenuItem = new JMenuItem(new CharlesShowDialogAction(Strings_.SETTINGS_PROTOBUF_ACTION)
        {
            @Override
            public Window createDialog(final ActionEvent actionEvent)
            {
                return new SettingsDialog(CharlesFrame.getInstance(), Strings_.SETTINGS_PROTOBUF_TITLE, new ProtobufSettingsPanel().getPanels());
            }
        });
        this.protobufSettingsMenuItem.setMnemonic('p');
    }

    public void reset()
    {
        // removeAll leaves lastIsSeparator as it was, but addDefaultItems begins with add, which
        // clears it.
        removeAll();
        addDefaultItems();
    }

    public void addDefaultItems()
    {
        add(highlightSettingsMenuItem);
        add(focusSettingsMenuItem);
        add(viewerSettingsMenuItem);
        addSeparator();
        add(protobufSettingsMenuItem);
    }

    /**
     * Only these two add overloads clear the flag; adding through methods not overridden here
     * leaves it unchanged.
     */
    @Override
    public JMenuItem add(Action a)
    {
        lastIsSeparator = false;
        return super.add(a);
    }

    @Override
    public JMenuItem add(JMenuItem a)
    {
        lastIsSeparator = false;
        return super.add(a);
    }

    @Override
    public void addSeparator()
    {
        // avoid two separators in a row
        if (lastIsSeparator)
            return;
        lastIsSeparator = true;
        super.addSeparator();
    }
}
