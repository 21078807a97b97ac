/*
 * Saves the response bodies of completed 2xx transactions under the selected nodes into a chosen
 * directory. The files mirror the host and path tree below the nodes' closest common ancestor. The
 * steps are: find that ancestor, collect each transaction once, name a file from its node chain,
 * and resolve clashes. Finally the file list and the file-to-transaction map go to a background
 * SaveTransactionsTask.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Path2;
import com.solsavo.model.TransactionRecord;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.util.StringUtil;
import com.xk72.util.TextUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class SaveTransactionsAction extends AbstractAction {
	private final ModelNode2[] nodes;

	public SaveTransactionsAction(ModelNode2 node) {
		this(new ModelNode2[] { node });
	}

	public SaveTransactionsAction(ModelNode2[] nodes) {
		super("Save All…");
		this.nodes = nodes;
	}

	public void actionPerformed(ActionEvent e) {
		if (nodes == null || nodes.length <= 0)
			return;

		// Climbs from the first node's parent until every other node is that ancestor or lies
		// below it; nodes /a/b/x and /a/c/y end at a. If no shared ancestor exists, the result is
		// null and names run from the root down.
		ModelNode2 commonParent = nodes[0].getParent();
		while (commonParent != null) {
			boolean result = true;
			for (int i = 1; i < nodes.length; ++i) {
				ModelNode2 nodeA = nodes[i];
				ModelNode2 nodeB = commonParent;
				while (nodeA != nodeB && nodeA != null) {
					nodeA = nodeA.getParent();
				}
				if (nodeA == null) {
					commonParent = commonParent.getParent();
					result = false;
					break;
				}
			}
			if (result)
				break;
		}

		List<TransactionRecord> transactions = new ArrayList<TransactionRecord>();
		// Visited set, so a node reached both directly and through its parent path is collected
		// only once.
		Map<ModelNode2, Boolean> set = new HashMap<ModelNode2, Boolean>();
		for (ModelNode2 node : nodes) {
			collectTransactions(transactions, set, node);
		}

		try {
			JFileChooser chooser = FileChooserUtil.getChooser();

			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setDialogTitle("Select a directory to save into");
			chooser.setApproveButtonText("Select");
			if (chooser.showOpenDialog((Component) e.getSource()) == JFileChooser.APPROVE_OPTION) {
				File directory = chooser.getSelectedFile();
				if (!directory.isDirectory()) {
					ExtendedJOptionPane.showMessage((Component) e.getSource(),
							"Invalid directory selected. Please select a directory to save into.", "Save All",
							JOptionPane.ERROR_MESSAGE);
				} else {
					// 0 means the user has not been asked yet. 1, 2 and 3 store Save Last, Save
					// First and Save All, and that answer is reused for every later duplicate.
					int multipleResponseMode = 0;
					List<File> files = new ArrayList<File>();
					Map<File, TransactionRecord> filesToTransactions = new HashMap<File, TransactionRecord>();
					for (TransactionRecord t : transactions) {
						if (t.getDecodedResponseBody() != null) {
							StringBuffer fileName = new StringBuffer();
							// Builds the relative name by prepending each level up to, but not
							// including, the common ancestor. A host gives host_port/, with the
							// port left out when it is -1. A path gives its name plus "/". A
							// transaction gives its last URL segment, or index.html when that is
							// empty, cut to 200 characters.
							for (ModelNode2 node = t; node != commonParent; node = node.getParent()) {
								if (node instanceof TransactionRecord) {
									String url = SaveBodyAction.fileNameFor((TransactionRecord) node);
									if (url.length() == 0) {
										url = "index.html";
									}
									if (url.length() > 200) {
										url = url.substring(0, 200);
									}
									fileName.insert(0, url);
								} else if (node instanceof Host2) {
									Host2 h = (Host2) node;
									fileName.insert(0, TextUtils.urlEncode(h.getHostName()
											+ (h.getPort() != -1 ? "_" + h.getPort() : "") + "/", true));
								} else if (node instanceof Path2) {
									fileName.insert(0, TextUtils.urlEncode(((Path2) node).getName() + "/", true));
								}
							}

							File file;
							TransactionRecord other;
							file = new File(directory, fileName.toString());
							// On a clash, the earlier file is renamed to its query name if its
							// transaction has a query, and the plain name then maps to null, which
							// marks it free. The current transaction also moves to its query name
							// when it has one.
							if (!filesToTransactions.containsKey(file)) {
								files.add(file);
								filesToTransactions.put(file, t);
							} else {
								other = filesToTransactions.get(file);
								if (other != null && other.getQuery() != null) {
									File file2 = new File(directory, fileNameWithQuery(fileName.toString(), other));
									files.set(files.indexOf(file), file2);
									filesToTransactions.put(file2, other);
									filesToTransactions.put(file, null);
								}
								if (t.getQuery() != null) {
									file = new File(directory, fileNameWithQuery(fileName.toString(), t));
								}
								// Takes a name that is free, or was freed above, directly; only a
								// true duplicate reaches the prompt.
								if (filesToTransactions.get(file) == null) {
									files.add(file);
									filesToTransactions.put(file, t);
								} else {
									if (multipleResponseMode == 0) {
										int choice = ExtendedJOptionPane.showOptionDialog((Component) e.getSource(),
												"Multiple responses for the same file exist.\"" + file.getAbsolutePath()
														+ "\" already exists.", "Duplicate Responses",
												JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null,
												new String[] { "Save Last", "Save First", "Save All", "Cancel" },
												"Save Last");
										if (choice == 0) {
											multipleResponseMode = 1;
										} else if (choice == 1) {
											multipleResponseMode = 2;
										} else if (choice == 2) {
											multipleResponseMode = 3;
										} else {
											return;
										}
									}
									// Save Last replaces the map entry, so the later transaction
									// wins. Save First has no case, so the earlier one stays. Save
									// All adds 1, 2, … before the extension until the name is
									// unused.
									switch (multipleResponseMode) {
									case 1:
										filesToTransactions.put(file, t);
										break;

									case 3:
										String extension = StringUtil.getExtension(file.getName());
										String shortFileName = StringUtil.removeExtension(file.getName());
										int fileNum = 1;
										while (filesToTransactions.containsKey(file)) {
											file = new File(file.getParentFile(), shortFileName + (fileNum++) + extension);
										}
										files.add(file);
										filesToTransactions.put(file, t);
										break;
									}
								}
							}
						}
					}
					ProgressMonitor monitor = new ProgressMonitor((Component) e.getSource(), "Saving files…", "", 0,
							files.size());
					// Writing happens off the event thread. The map may hold null values for names
					// that were replaced by query names.
					BackgroundExecutor.execute(new SaveTransactionsTask(this, files, monitor, filesToTransactions, e));
				}
			}
		} catch (IOException ex) {
			ExtendedJOptionPane.showMessage((Component) e.getSource(), ex, "Save All", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Recurses through path children and keeps only transactions whose status is COMPLETE and
	 * whose HTTP status is 200–299 (integer division by 100 gives 2). Other node types are
	 * ignored.
	 */
	private static void collectTransactions(List<TransactionRecord> transactions, Map<ModelNode2, Boolean> set,
			ModelNode2 node) {
		if (!set.containsKey(node)) {
			set.put(node, Boolean.TRUE);
			if (node instanceof Path2) {
				for (ModelNode2 child : ((Path2) node).getChildren()) {
					collectTransactions(transactions, set, child);
				}
			} else if (node instanceof TransactionRecord) {
				TransactionRecord re = (TransactionRecord) node;
				if (re.getStatus() == ProxyEventStatus.COMPLETE && re.getHttpStatus() / 100 == 2) {
					transactions.add(re);
				}
			}
		}
	}

	/**
	 * Appends the encoded "?query" to the name and cuts the result to 200 characters.
	 */
	private static String fileNameWithQuery(String fileName, TransactionRecord t) {
		String result = fileName + TextUtils.urlEncode("?" + t.getQuery(), false);
		if (result.length() > 200) {
			result = result.substring(0, 200);
		}
		return result;
	}
}
