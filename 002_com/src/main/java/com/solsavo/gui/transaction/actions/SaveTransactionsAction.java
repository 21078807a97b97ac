/*
 * Writes the response bodies of the selected nodes' successful transactions into a chosen
 * directory, mirroring the host and path tree below the selection's nearest common ancestor. Each
 * transaction is mapped to a relative file. Name clashes are first split by query string and then
 * settled by a one-time user choice. The file list and file-to-transaction map then go to a
 * SaveTransactionsTask on BackgroundExecutor, with a ProgressMonitor sized to the file count.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.TransactionRecord;
import com.app.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.lib.CompressionUtils;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.util.StringUtil;
import com.xk72.util.StringUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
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

	public SaveTransactionsAction(final ModelNode2 node) {
		this(new ModelNode2[] { node });
	}

	public SaveTransactionsAction(final ModelNode2[] nodes) {
		super("Save All…");
		this.nodes = nodes;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (this.nodes != null && this.nodes.length > 0) {
			// find the nearest ancestor shared by all selected nodes
			ModelNode2 commonParent = this.nodes[0].getParent();
			A: while (commonParent != null) {
				for (int i = 1; i < this.nodes.length; ++i) {
					ModelNode2 m = this.nodes[i];
					while (m != commonParent && m != null) {
						m = m.getParent();
					}
					if (m == null) {
						commonParent = commonParent.getParent();
						continue A;
					}
				}
				break;
			}
			final List<TransactionRecord> transactions = new ArrayList<>();
			// Records visited nodes, so a node reached both directly and through a selected parent
			// adds its transactions once.
			final Map<ModelNode2, Boolean> transactionCache = new HashMap<>();
			for (final ModelNode2 node : this.nodes) {
				collectTransactions(transactions, transactionCache, node);
			}
			final JFileChooser chooser = FileChooserUtil.getChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setDialogTitle("Select a directory to save into");
			chooser.setApproveButtonText("Select");
			if (chooser.showOpenDialog((Component) e.getSource()) == JFileChooser.APPROVE_OPTION) {
				final File directory = chooser.getSelectedFile();
				if (directory.isDirectory()) {
					final List<File> files = new ArrayList<>();
					final Map<File, TransactionRecord> currentFiles = new HashMap<>();
					// 0 = not asked yet, 1 = save last, 2 = save first, 3 = save all
					byte duplicatesAction = 0;
					for (final TransactionRecord transaction : transactions) {
						byte[] body = null;
						try {
							// Decoding failures fall back to the raw body. A transaction without a
							// body gets no file.
							body = transaction.getDecodedResponseBody();
						} catch (final CompressionUtils.ContentEncodingException ex) {
							body = transaction.getRawResponseBody();
						} catch (final CompressionUtils.UnsupportedContentEncodingException e2) {
							body = transaction.getRawResponseBody();
						}
						if (body != null) {
							final ModelNode2 stop = commonParent;
							final StringBuilder sb = new StringBuilder();
							// Prepends names while climbing to the common ancestor: the
							// transaction's file name (empty becomes index.html, cut to 200
							// characters), each path name plus a slash, and each host with "_port"
							// unless the port is -1. For example host h, port 8080, path p and
							// file f.png give h_8080/p/f.png before encoding.
							ModelNode2 m = transaction;
							while (m != stop) {
								if (m instanceof TransactionRecord) {
									String name = SaveBodyAction.fileNameFor((TransactionRecord) m);
									if (name.length() == 0) {
										name = "index.html";
									}
									if (name.length() > 200) {
										name = name.substring(0, 200);
									}
									sb.insert(0, name);
								} else if (m instanceof Host2) {
									final Host2 host = (Host2) m;
									sb.insert(0, StringUtils.encode(host.getHost() + ((host.getPort() != -1) ? ("_" + host.getPort()) : "") + "/", true));
								} else if (m instanceof PathNode) {
									sb.insert(0, StringUtils.encode(((PathNode) m).getName() + "/", true));
								}
								m = m.getParent();
							}
							File file = new File(directory, sb.toString());
							fileHandled: {
								// On a clash, an earlier transaction with a query moves in place
								// to a query-suffixed name. Its old key stays mapped to null, so
								// it no longer counts as taken. The current transaction also gets
								// its query appended if it has one.
								if (currentFiles.containsKey(file)) {
									final TransactionRecord previousTransaction = currentFiles.get(file);
									if (previousTransaction != null && previousTransaction.getQuery() != null) {
										final File newPreviousTransactionFile = new File(directory, nameWithQuery(sb.toString(), previousTransaction));
										files.set(files.indexOf(file), newPreviousTransactionFile);
										currentFiles.put(newPreviousTransactionFile, previousTransaction);
										currentFiles.put(file, null);
									}
									if (transaction.getQuery() != null) {
										file = new File(directory, nameWithQuery(sb.toString(), transaction));
									}
									// Only a name still mapped to a transaction is a real
									// duplicate. The dialog appears at most once and its answer
									// covers all later duplicates. Cancel aborts the save before
									// anything is written.
									if (currentFiles.get(file) != null) {
										if (duplicatesAction == 0) {
											final int result = ExtendedJOptionPane.showOptionDialog((Component) e.getSource(), "Multiple responses for the same file exist." + "\"" + file.getAbsolutePath() + "\" already exists.", "Duplicate Responses", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Save Last", "Save First", "Save All", "Cancel", }, "Save Last");
											switch (result) {
												case 0: {
													duplicatesAction = 1;
													break;
												}
												case 1: {
													duplicatesAction = 2;
													break;
												}
												case 2: {
													duplicatesAction = 3;
													break;
												}
												default: {
													return;
												}
											}
										}
										// Save Last points the existing file at this transaction.
										// Save First matches no case, so the earlier transaction
										// keeps the file.
										switch (duplicatesAction) {
											case 1: {
												currentFiles.put(file, transaction);
												break fileHandled;
											}
											case 3: {
												// Save All inserts a counter, starting at 1, between
												// base name and extension until the name is not yet
												// a key.
												int counter = 1;
												final String name2 = file.getName();
												final String extension = StringUtil.getExtension(name2);
												final String baseName = StringUtil.removeExtension(name2);
												while (currentFiles.containsKey(file)) {
													file = new File(file.getParentFile(), baseName + counter + extension);
													++counter;
												}
												files.add(file);
												currentFiles.put(file, transaction);
												break fileHandled;
											}
										}
									} else {
										files.add(file);
										currentFiles.put(file, transaction);
									}
								} else {
									files.add(file);
									currentFiles.put(file, transaction);
								}
							}
						}
					}
					final ProgressMonitor progressMonitor = new ProgressMonitor((Component) e.getSource(), "Saving files…", "", 0, files.size());
					BackgroundExecutor.execute(new SaveTransactionsTask(this, files, progressMonitor, currentFiles, e));
					return;
				}
				ExtendedJOptionPane.showMessage((Component) e.getSource(), "Invalid directory selected. Please select a directory to save into.", "Save All", JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				return;
			}
		}
	}

	/**
	 * Only PathNode children are descended into. A TransactionRecord is kept when it is COMPLETE
	 * and its status divided by 100 is 2, which is 200 through 299. Other node types add nothing
	 * themselves.
	 */
	private static void collectTransactions(final List<TransactionRecord> transactions, final Map<ModelNode2, Boolean> transactionCache, final ModelNode2 node) {
		if (!transactionCache.containsKey(node)) {
			transactionCache.put(node, Boolean.TRUE);
			if (node instanceof PathNode) {
				final List<ModelNode2> children = ((PathNode) node).getChildren();
				for (final ModelNode2 child : children) {
					collectTransactions(transactions, transactionCache, child);
				}
			} else if (node instanceof TransactionRecord) {
				final TransactionRecord transaction = (TransactionRecord) node;
				if (transaction.getStatus() == ProxyEventStatus.COMPLETE && transaction.getResponseStatus2() / 100 == 2) {
					transactions.add(transaction);
				}
			}
		}
	}

	/**
	 * Appends the encoded query and cuts the result to 200 characters, which can drop part of the
	 * query.
	 */
	private static String nameWithQuery(final String basename, final TransactionRecord transaction) {
		final String result = basename + StringUtils.encode("?" + transaction.getQuery(), false);
		if (result.length() > 200) {
			return result.substring(0, 200);
		}
		return result;
	}
}
