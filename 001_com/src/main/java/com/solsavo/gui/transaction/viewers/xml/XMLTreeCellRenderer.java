/*
 * Labels DOM nodes in a Swing tree by first running the base renderer, then replacing text and
 * icon according to the node's DOM type. Branch rows get the element icon. Leaf attributes, text,
 * comments, processing instructions and style sheets get their own icons. Text, comment,
 * processing-instruction and style-sheet rows show an empty label, so only the icon marks them.
 * Node types not matched here keep whatever the base renderer set.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.utils.IconLoader;

import java.awt.Component;

import javax.swing.JTree;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.stylesheets.StyleSheet;

public final class XMLTreeCellRenderer extends CharlesTreeCellRenderer {
	
	/**
	 * When true, elements are labelled by local name instead of qualified name; the no-argument
	 * constructor leaves it false.
	 */
	private boolean showLocalName;
	
	public XMLTreeCellRenderer(boolean showLocalName) {
		super();
		this.showLocalName = showLocalName;
	}
	
	public XMLTreeCellRenderer() {
		super();
	}
	
	@Override
	public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		
		// Set for every branch up front, so the type cases below only replace it for leaves; a
		// non-leaf attribute therefore keeps the element icon.
		if (!leaf)
			setIcon(IconLoader.loadTreeIcon("element", tree)); //$NON-NLS-1$
		
		if (value instanceof Attr) {
			Attr attr = (Attr)value;
			setText(attr.getName());
			if (leaf)
				setIcon(IconLoader.loadTreeIcon("attribute", tree));			 //$NON-NLS-1$
		} else if (value instanceof Element) {
			if (showLocalName) {
				setText(((Element)value).getLocalName());
			} else {
				setText(((Element)value).getNodeName());
			}
		} else if (value instanceof Text) {
			setText(""); //$NON-NLS-1$
			if (leaf)
				setIcon(IconLoader.loadTreeIcon("text", tree));			 //$NON-NLS-1$
		} else if (value instanceof DocumentType) {
			setText("DOCTYPE"); //$NON-NLS-1$
		} else if (value instanceof Comment) {
			setText(""); //$NON-NLS-1$
			if (leaf)
				setIcon(IconLoader.loadTreeIcon("comment", tree));			 //$NON-NLS-1$
		} else if (value instanceof ProcessingInstruction) {
			setText(""); //$NON-NLS-1$
			if (leaf)
				setIcon(IconLoader.loadTreeIcon("info", tree));			 //$NON-NLS-1$
		} else if (value instanceof StyleSheet) {
			setText(""); //$NON-NLS-1$
			if (leaf)
				setIcon(IconLoader.loadTreeIcon("style", tree));			 //$NON-NLS-1$
		}
		
		return this;
	}
}
