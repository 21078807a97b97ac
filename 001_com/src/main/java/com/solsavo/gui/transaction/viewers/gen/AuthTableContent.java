/*
 * Wraps a tree table as the component shown for one side of a transaction. It also keeps two
 * string-keyed maps, one of authorizations and one of challenges, so later code can read them back
 * through the getters.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.lib.AuthorizationUtils.Authorization;
import com.solsavo.lib.AuthorizationUtils.Challenge;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public class AuthTableContent extends ComponentViewer
{
	private final JTreeTable table;
	/**
	 * Stored as passed, with no copy and no null check, and getAuthorizations returns this same
	 * map instance; the challenges map is handled the same way.
	 */
	private final Map<String, Authorization> authorizations;
	private final Map<String, Challenge> challenges;

	public AuthTableContent(@NonNull final TransactionRecord rtEntry, TransactionSide side, @NonNull final JTreeTable table, Map<String, Authorization> authorizations, Map<String, Challenge> challenges)
	{
		super(rtEntry, side, table);
		this.table = table;
		this.authorizations = authorizations;
		this.challenges = challenges;
	}

	public final JTreeTable getTable()
	{
		return table;
	}

	public final Map<String, Authorization> getAuthorizations()
	{
		return authorizations;
	}

	public final Map<String, Challenge> getChallenges()
	{
		return challenges;
	}
}
