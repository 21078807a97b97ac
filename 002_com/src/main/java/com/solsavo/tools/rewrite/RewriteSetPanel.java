/*
 * Edit form for one rewrite set, with a name field, a hosts table and a rules table. The name
 * field and the rules table report edits through listeners built around this panel. editRule opens
 * a modal sub-dialog for a single rule. save stops any open host-cell edit, then copies the name
 * and host rows into the set.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.LocationList;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.helper.TableHelper;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

class RewriteSetPanel extends SettingsPanel {
    private final RewriteSet set;
    final JTextField nameField = new JTextField();

    private final LocationsTableHelper hostsTable;
    final RewriteRulesTableModel rulesTableModel;

    RewriteSetPanel(RewriteSet set) {
        super("Rewrite Set");
        this.set = set;

        nameField.setText(set.getName());
        UIUtils.applyDefaults(nameField);
        // The listener is given both this panel and the set, so name edits are handled outside
        // this class.
        nameField.getDocument().addDocumentListener(new NameFieldListener(this, set));

        rulesTableModel = new RewriteRulesTableModel(this, set.getRules());
        TableHelper rulesHelper = new com.solsavo.gui.helper.AddRemoveUpDownTableHelper<>(rulesTableModel);
        ((JTable) rulesHelper.getTable()).setShowGrid(false);
        ((JTable) rulesHelper.getTable()).setRowSelectionAllowed(true);
        ((JTable) rulesHelper.getTable()).getColumnModel().getColumn(0).setMaxWidth(30);
        ((JTable) rulesHelper.getTable()).getColumnModel().getColumn(1).setMaxWidth(60);
        rulesHelper.setEditListener(new RulesTableActionListener(this));

        LayoutManager layout = FormUtils.createFormLayout();
        this.setLayout(layout);

        // Components are added in order: the name row, then the hosts table, then the rules table.
        // The hosts and rules tables are each added with "grow".
        this.add(new JLabel("Name:"), "label, split 2, gapbottom u");
        this.add(nameField, "grow, gapbottom u");

        // The hosts table starts from the set's current locations, and save rebuilds a new
        // LocationList from its rows.
        hostsTable = new LocationsTableHelper(this.set.getHosts().getLocations());
        hostsTable.addTo(this, "grow");

        rulesHelper.addTo(this, "grow");
    }

    final void editRule(RewriteRule rule, int index) {
        // A fresh rule panel is built for each edit and loaded with the rule before the dialog
        // wraps it.
        RewriteRulePanel panel = new RewriteRulePanel();
        panel.setRule(rule);
        SettingsDialog.SubSettingsDialog dialog = SettingsDialog.SubSettingsDialog.create(this, "Rewrite Rule", panel);
        // The listener is given this panel, the row index and the rule, so a reported change can
        // be tied back to its table row.
        dialog.addChangeListener(new RulesRowListener(this, index, rule));
        dialog.setModal(true);
        dialog.showDialog();
    }


    @Override
    public boolean save() {
        // Stopping any active cell edit first commits a value still in the editor, so it is
        // included in the rows read below.
        TableUtils.stopEditing((Container) this.hostsTable.getTable());

        set.setName(nameField.getText());
        set.setHosts(new LocationList(this.hostsTable.getModel().getRows()));

        // save always reports success; nothing is validated here.
        return true;
    }
}
