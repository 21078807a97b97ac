/*
 * Gives tree-table XML viewers the "XML" title, a tab index shifted from the parent's, and a
 * shared table setup.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;

import java.util.EnumSet;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Abstract base class for viewers that show an XML document with a JTreeTable.
 */
abstract class XmlViewerBase<@NonNull V extends ViewerContent> extends AbstractXmlViewer<V> {

	@Override
	public String getTitle() {
		return "XML";
	}

	@Override
	public int getTabIndex() {
		// matched moves the tab one place after the parent's index, or one before it otherwise; 5
		// becomes 6 or 4.
		return super.getTabIndex() + (this.matched ? 1 : -1);
	}

	XmlViewerBase(@NonNull Class<V> viewerClass) {
		super(viewerClass);
	}

	/**
	 * Used by XmlTreeViewer and by both tables in XmlDiffViewer, so all of them get the same style
	 * and double-click handling.
	 */
	protected static void configureTable(JTreeTable treeTable) {
		TableUtils.applyTableStyle(treeTable, EnumSet.noneOf(TableUtils.TableOptions.class));
		treeTable.addMouseListener(new CellDoubleClickListener(2));
	}
}
