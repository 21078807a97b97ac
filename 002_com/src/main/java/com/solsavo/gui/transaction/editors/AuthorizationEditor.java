/*
 * Writes edited authorization and challenge values from an authentication viewer back into the
 * transaction's header fields, and supplies tree-table nodes whose value column can be edited.
 * applyEdits first commits any open cell edit. It then formats each entry of the viewer's
 * authorization map and challenge map, and writes it under its header name on the viewer's side.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.gui.lib.treetable.TreeTableNode;
import com.solsavo.gui.transaction.viewers.gen.AbstractAuthorizationViewer;
import com.solsavo.gui.transaction.viewers.gen.AuthenticationViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.AuthorizationUtils;
import com.solsavo.lib.AuthorizationUtils$Authorization;
import com.solsavo.lib.AuthorizationUtils$Challenge;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;

import java.awt.Container;

import org.eclipse.jdt.annotation.NonNull;

public final class AuthorizationEditor extends AbstractAuthorizationViewer {
    @Override
    protected final boolean applyEdits(boolean silent, @NonNull TransactionViewer2 e) {
        AuthenticationViewer viewer;
        // Ending any in-progress cell edit first makes sure a value still being typed reaches the
        // maps before they are formatted.
        TableUtils.stopEditingRecursively((Container) (viewer = (AuthenticationViewer) e).getComponent());
        AuthenticationViewer viewer1 = viewer;
        TransactionSide side;
        final Fields fields = viewer.getTransaction().getFields(side = viewer1.getSide());
        for (String key : viewer1.getAuthorizations().keySet()) {
            String formattedAuth = AuthorizationUtils.formatAuthorization((AuthorizationUtils$Authorization) viewer1.getAuthorizations().get(key));
            // Removing before adding replaces the existing header of this name with the single
            // formatted value instead of adding a second one.
            fields.removeField(key);
            fields.addField(key, formattedAuth);
        }
        AuthenticationViewer viewer2 = viewer;
        TransactionSide side1;
        final Fields fields1 = viewer.getTransaction().getFields(side1 = viewer2.getSide());
        // Challenges get the same replace-by-name step, on the fields of the same side as the
        // authorizations.
        for (String key : viewer2.getChallenges().keySet()) {
            String formattedChallenge = AuthorizationUtils.formatChallenge((AuthorizationUtils$Challenge) viewer2.getChallenges().get(key));
            fields1.removeField(key);
            fields1.addField(key, formattedChallenge);
        }
        // Reports success even when both maps were empty and nothing changed.
        return true;
    }

    @Override
    protected final TreeTableNode createNode(DefaultTreeTableNode node) {
        // Each node is wrapped so that property rows become editable in the value column.
        return new PropertyValueNode(this, node);
    }
}
