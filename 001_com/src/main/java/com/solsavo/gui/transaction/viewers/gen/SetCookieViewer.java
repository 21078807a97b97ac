/*
 * Lists cookies from one transaction side's Set-Cookie headers as a tree table. canView requires a
 * Set-Cookie header. createViewer parses the headers with SetCookie.parseSetCookies, and
 * buildTreeModel groups the results into permanent and session cookies. Each cookie node carries
 * its value plus one row per attribute that is present. The table has no header row and is fully
 * expanded, and configureTable adds a double-click listener and a popup menu.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TreeExpansions;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.cookies.CookieList;
import com.xk72.proxy.lib.cookies.CookiePair;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class SetCookieViewer extends AbstractScrollPaneTransactionViewer
{
	public SetCookieViewer()
	{
		super(TreeTableViewer.class);
	}

	@Override
	public final String getTitle()
	{
		return "Set Cookie";
	}

	@Override
	public final int getTabIndex()
	{
		return 70;
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord rtEntry, @NonNull TransactionSide side)
	{
		// Null headers for this side mean nothing to show; otherwise only the presence of a
		// Set-Cookie entry is checked, not whether it parses.
		final Fields headers = rtEntry.getHeaders(side);
		if (headers == null)
		{
			return false;
		}

		return headers.get("Set-Cookie") != null;
	}

	protected TreeTableModel buildTreeModel(List<SetCookie> setCookies)
	{
		final List<SetCookie> permanentCookies = new ArrayList<>();
		final List<SetCookie> sessionCookies = new ArrayList<>();

		for (final SetCookie cookie : setCookies)
		{
			// A cookie counts as a session cookie only when both Max-Age and Expires are absent;
			// one with only Expires, or only Max-Age, goes under Permanent Cookies. Input order is
			// kept within each group.
			final boolean session = cookie.getMaxAge() == null && cookie.getExpires() == null;
			if (session)
			{
				sessionCookies.add(cookie);
			}
			else
			{
				permanentCookies.add(cookie);
			}
		}

		final DefaultTreeTableNode root = new DefaultTreeTableNode("Root");

		// Empty groups are left out, and when both groups exist Permanent Cookies comes first.
		if (!permanentCookies.isEmpty())
		{
			final DefaultTreeTableNode cookies = new DefaultTreeTableNode("Permanent Cookies");
			addCookieNodes(cookies, permanentCookies);
			root.add(cookies);
		}

		if (!sessionCookies.isEmpty())
		{
			final DefaultTreeTableNode cookies = new DefaultTreeTableNode("Session Cookies");
			addCookieNodes(cookies, sessionCookies);
			root.add(cookies);
		}

		final TreeTableModel ttm = new TreeTableModel(root);
		ttm.addColumn("Name");
		ttm.addColumn("Value");

		return ttm;
	}

	/**
	 * Called by createViewer after the table is built; an override replaces both the listener and
	 * the popup menu setup unless it calls super.
	 */
	protected void configureTable(final JTreeTable table)
	{
		table.addMouseListener(new CellDoubleClickListener(1, 0));

		this.createPopupMenu(table);
	}

	private static void addCookieNodes(DefaultTreeTableNode parent, List<SetCookie> cookies)
	{
		for (final SetCookie cookie : cookies)
		{
			// The value is wrapped in a one-element String array, the same shape addAttributeNode
			// uses for attribute rows.
			final DefaultTreeTableNode cookieNode = new DefaultTreeTableNode(cookie.getName(), new String[]{cookie.getValue()});

			addAttributeNode(cookieNode, "Expires", cookie.getExpires());
			addAttributeNode(cookieNode, "Max Age", cookie.getMaxAge());
			addAttributeNode(cookieNode, "Domain", cookie.getDomain());
			addAttributeNode(cookieNode, "Path", cookie.getPath());

			// Flags carry no value, so each becomes a "true" row only when set; an unset flag adds
			// no row.
			if (cookie.isSecure())
			{
				addAttributeNode(cookieNode, "Secure", "true");
			}
			if (cookie.isHttpOnly())
			{
				addAttributeNode(cookieNode, "Http Only", "true");
			}

			addAttributeNode(cookieNode, "Comment", cookie.getComment());

			final CookieList extraAttributes = cookie.getExtraAttributes();
			// When extra attributes exist, an "Other attributes" child is added even if the list
			// holds no pairs, and each pair still skips a null value.
			if (extraAttributes != null)
			{
				final DefaultTreeTableNode attrs = new DefaultTreeTableNode("Other attributes");

				for (final CookiePair nvp : extraAttributes.getCookies())
				{
					addAttributeNode(attrs, nvp.getName(), nvp.getValue());
				}

				cookieNode.add(attrs);
			}

			parent.add(cookieNode);
		}
	}

	/**
	 * Null values are dropped, so missing attributes leave no empty rows.
	 */
	private static void addAttributeNode(DefaultTreeTableNode parent, String name, String value)
	{
		if (value != null)
		{
			parent.add(new DefaultTreeTableNode(name, new String[]{value}));
		}
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord rtEntry, @NonNull TransactionSide side)
	{
		final TreeTableModel treeModel = buildTreeModel(SetCookie.parseSetCookies(rtEntry.getHeaders(side)));

		final JTreeTable table = new JTreeTable(treeModel);

		table.getTree().setRootVisible(false);
		table.getTree().setShowsRootHandles(true);

		table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
		// Removing the header hides the Name and Value column titles.
		table.setTableHeader(null);

		this.configureTable(table);

		// Expands every level, including Other attributes, unlike the SWF viewer, which expands
		// only the top level.
		TreeExpansions.expandAll(table.getTree());

		return new TreeTableViewer(rtEntry, side, table);
	}

  /**
   * Resizes its columns to fit their content before each layout pass, then lets JTreeTable lay
   * out.
   */
  static class AutoSizeTreeTable
    extends JTreeTable
  {
    AutoSizeTreeTable(SetCookieViewer paramSetCookieViewer, TreeTableModel2 matchTableModel)
    {
      super(matchTableModel);
    }

    @Override
    public void doLayout()
    {
      TableUtils.autoSizeColumns(this);
      super.doLayout();
    }
  }
}
