/*
 * Base panel that shows a subclass-built table in a transparent scroll pane and registers a close
 * action with SavableJPanel.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class JTableFrame extends SavableJPanel {

	protected JTable table;

	protected abstract JTable makeTable();

	public JTableFrame(String labelText) {
		super(labelText);
		// makeTable runs inside this constructor, before any subclass field initialisers, so it
		// must not rely on subclass state.
		this.table = makeTable();
		JScrollPane scroller = new JScrollPane(table);
		UIUtils.makeScrollPaneTransparent(scroller);
		add(scroller, BorderLayout.CENTER);
		setCloseAction(new AbstractAction("Close " + labelText) {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					setClosed(true);
				} catch (PropertyVetoException ex) {
					// the close was refused; the frame stays open
				}
			}
		});
	}

	@Override
	public Component getInitialFocusComponent() {
		return table;
	}

	@Override
	protected void saveToFile(File file) {
		// nothing to save by default
	}

}
