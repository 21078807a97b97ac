/*
 * Lets the user edit parsed authorization and challenge headers in a tree table, then writes the
 * edits back to the transaction's headers when the view is left. createTableModel supplies an
 * EditableTreeNode model. onDeselect commits any open cell edit, then turns every authorization
 * and challenge held by the content back into header text on the content's side.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.viewers.gen.AuthTableContent;
import com.solsavo.gui.transaction.viewers.gen.AuthenticationViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.AuthorizationUtils;
import com.solsavo.lib.AuthorizationUtils.Authorization;
import com.solsavo.lib.AuthorizationUtils.Challenge;
import com.xk72.proxy.Fields;

import java.awt.Container;

import org.eclipse.jdt.annotation.NonNull;

public final class AuthorizationEditor extends AuthenticationViewer {
	@Override
	protected final TreeTableModel createTableModel(final DefaultTreeTableNode rootTreeTableNode) {
		return new EditableTreeNode(this, rootTreeTableNode);
	}

	@Override
	protected final boolean onDeselect(final boolean b, @NonNull final ViewerContent content) {
		// Stopping edits first commits any value still in an open cell editor, so it is included
		// in the maps formatted below.
		TableUtils.stopEditingRecursively((Container) ((AuthTableContent) content).getTable());
		final Fields headers = ((AuthTableContent) content).getTransaction().getHeaders(((AuthTableContent) content).getSide());
		for (final String name : ((AuthTableContent) content).getAuthorizations().keySet()) {
			final String formatAuthorization = AuthorizationUtils.formatAuthorization(((AuthTableContent) content).getAuthorizations().get(name));
			// Removing before adding replaces every existing field of this name with one formatted
			// value, so no duplicate is added.
			headers.removeField(name);
			headers.addField(name, formatAuthorization);
		}
		final Fields challengeHeaders = ((AuthTableContent) content).getTransaction().getHeaders(((AuthTableContent) content).getSide());
		for (final String name : ((AuthTableContent) content).getChallenges().keySet()) {
			final String formatChallenge = AuthorizationUtils.formatChallenge(((AuthTableContent) content).getChallenges().get(name));
			challengeHeaders.removeField(name);
			challengeHeaders.addField(name, formatChallenge);
		}
		return true;
	}
}
