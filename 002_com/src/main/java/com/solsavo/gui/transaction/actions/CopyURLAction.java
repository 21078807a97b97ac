/*
 * Copies the URLs of the given nodes to the system clipboard, one per line. Transaction records
 * and tab title listeners give their URL; any other node, and any URL that fails to parse, is
 * skipped. appendURLs is kept separate so subclasses can reuse it with a different set of nodes.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TabTitleListener;
import com.solsavo.model.TransactionRecord;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;

public class CopyURLAction extends AbstractAction
{
	private ModelNode2[] nodes;

	public CopyURLAction(ModelNode2[] nodes)
	{
		super("Copy URL");
		this.nodes = nodes;
	}

	public CopyURLAction(ModelNode2 node)
	{
		this(new ModelNode2[] { node });
	}

	/**
	 * Leaves nodes unset, for subclasses such as CopyURLsAction that keep their own node list and
	 * override actionPerformed.
	 */
	protected CopyURLAction(String name)
	{
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		StringBuilder sb = new StringBuilder();
		appendURLs(this.nodes, sb);
		StringSelection sel = new StringSelection(sb.toString());
		// An empty result still replaces the clipboard contents with an empty string. The
		// selection also acts as its own clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
	}

	protected void appendURLs(ModelNode2[] nodes, StringBuilder sb)
	{
		for (ModelNode2 node : nodes)
		{
			URL url;
			try
			{
				if ((node instanceof TransactionRecord))
					url = ((TransactionRecord) node).getUrl();
				else
				{
					if ((node instanceof TabTitleListener))
						url = ((TabTitleListener) node).getUrl();
					else
					{
						// Nodes of any other type add nothing, and neither do URLs that throw
						// MalformedURLException.
						url = null;
					}
				}
			}
			catch (MalformedURLException e)
			{
				url = null;
			}
			if (url != null)
			{
				// A newline is added only between entries, so three nodes with a malformed second
				// URL give "url1\nurl3", with no leading or trailing break.
				if (sb.length() > 0)
					sb.append('\n');
				sb.append(url);
			}
		}
	}
}
