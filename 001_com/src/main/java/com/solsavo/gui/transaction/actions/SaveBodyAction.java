/*
 * Base action that saves one transaction's body to a file the user picks. Subclasses supply the
 * bytes through getBody. actionPerformed fetches the bytes first, then suggests the fileNameFor
 * name in the chooser's current directory, confirms any overwrite and writes the file. Any
 * IOException, including a missing body, is shown in an error dialog.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.UrlDecoder;
import com.solsavo.model.TransactionRecord;
import com.xk72.util.TextUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public abstract class SaveBodyAction extends AbstractAction {

	protected TransactionRecord transaction;

	public SaveBodyAction(String name, TransactionRecord transaction) {
		super(name);
		this.transaction = transaction;
	}

	protected abstract byte[] getBody() throws IOException;

	public void actionPerformed(ActionEvent event) {
		if (transaction != null) {
			try {
				JFileChooser chooser = FileChooserUtil.getChooser();
				byte[] body;
				body = getBody();
				// Checked before the chooser opens, so a missing body is reported without asking
				// for a file.
				if (body == null) {
					throw new IOException("There is no body to save.");
				}
				File directory = chooser.getCurrentDirectory();
				chooser.setSelectedFile(new File(directory, fileNameFor(transaction)));
				if (chooser.showSaveDialog((Component) event.getSource()) != JFileChooser.APPROVE_OPTION) {
					return;
				}
				File file;
				file = chooser.getSelectedFile();
				if (file.exists()) {
					int result;
					result = ExtendedJOptionPane.showOptionDialog((Component) event.getSource(), "A file named \""
							+ file.getName() + "\" already exists.", "Replace Existing File",
							JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Replace",
									"Cancel" }, "Replace");
					// Only Replace (index 0, equal to YES_OPTION) goes on; Cancel or closing the
					// dialog aborts.
					if (result != JOptionPane.YES_OPTION) {
						return;
					}
				}
				try (FileOutputStream os = new FileOutputStream(file)) {
					os.write(body);
					os.flush();
				}
			} catch (IOException e) {
				ExtendedJOptionPane.showMessage((Component) event.getSource(), e, "Save Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Takes the text after the last slash of the path, or of the host when there is no path, then
	 * decodes and re-encodes it. For example, /img/a%20b.png gives a%20b.png, which decodes to "a
	 * b.png". A path ending in "/" yields an empty name.
	 */
	public final static String fileNameFor(TransactionRecord t) {
		String name;
		if (t.getPath() != null) {
			name = t.getPath();
		} else if (t.getHost() != null) {
			name = t.getHost();
		} else {
			name = "";
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		name = UrlDecoder.decode(name);
		return TextUtils.urlEncode(name, false);
	}

}
