/*
 * Saves one transaction body to a file the user picks. Subclasses supply the bytes through
 * getBody. actionPerformed rejects a null body, proposes a name from fileNameFor in the chooser's
 * current directory, and asks before replacing an existing file. It then writes the bytes and
 * shows any IOException in an error dialog. The nested Request and Response classes return the
 * decoded bodies with no raw fallback.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.UrlCodec;
import com.solsavo.model.TransactionRecord;
import com.xk72.util.StringUtils;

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

	public SaveBodyAction(final String name, final TransactionRecord transaction) { super(name); this.transaction = transaction; }

	protected abstract byte[] getBody() throws IOException;

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (transaction != null) {
			try {
				final JFileChooser chooser = FileChooserUtil.getChooser();
				// The body is fetched before the dialog opens, so a missing body is reported as an
				// error and no chooser appears.
				final byte[] body = getBody();
				if (body == null) {
					throw new IOException("There is no body to save.");
				}
				chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileNameFor(transaction)));
				// Any other choice saves nothing.
				if (chooser.showSaveDialog((Component) e.getSource()) == JFileChooser.APPROVE_OPTION) {
					final File file = chooser.getSelectedFile();
					if (file.exists()) {
						final int result = ExtendedJOptionPane.showOptionDialog((Component) e.getSource(), "A file named \"" + file.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Replace", "Cancel", }, "Replace");
						// Index 0 is the Replace button. Any other result leaves the existing file
						// untouched.
						if (result != 0) {
							return;
						}
					}
					try (FileOutputStream out = new FileOutputStream(file)) {
						out.write(body);
						out.flush();
						return;
					}
				}
			} catch (final IOException ex) {
				ExtendedJOptionPane.showMessage((Component) e.getSource(), ex, "Save Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			return;
		}
		return;
	}

	/**
	 * Takes the text after the last slash of the path, or of the host when the path is null,
	 * URL-decodes it and encodes it again. A path ending in a slash yields an empty name, and so
	 * does a transaction with neither path nor host.
	 */
	public static final String fileNameFor(final TransactionRecord transaction) {
		final String path = (transaction.getPath() != null) ? transaction.getPath() : ((transaction.getHost() != null) ? transaction.getHost() : "");
		return StringUtils.encode(UrlCodec.decode(path.substring(path.lastIndexOf('/') + 1)), false);
	}

	public static class Request extends SaveBodyAction {
		public Request(TransactionRecord transaction) {
			super("Save Request…", transaction);
		}

		protected byte[] getBody() throws IOException {
			return transaction.getDecodedRequestBody();
		}
	}

	public static class Response extends SaveBodyAction {
		public Response(TransactionRecord transaction) {
			super("Save Response…", transaction);
		}

		protected byte[] getBody() throws IOException {
			return transaction.getDecodedResponseBody();
		}
	}
}
