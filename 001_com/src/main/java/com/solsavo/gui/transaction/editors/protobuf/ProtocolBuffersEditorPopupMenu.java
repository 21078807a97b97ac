package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.protobuf.AbstractTreeNode;
import com.solsavo.gui.transaction.viewers.protobuf.MessageListNodeBase;
import com.solsavo.gui.transaction.viewers.protobuf.PrimitiveNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersEntryNode;
import com.solsavo.gui.transaction.viewers.protobuf.TreeNode2;
import com.solsavo.gui.transaction.viewers.protobuf.UnknownFieldNode2;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.model.TransactionRecord;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

/**
 * A pop-up menu which appears when right-clicking in the table of field keys and values
 */
public class ProtocolBuffersEditorPopupMenu extends TransactionViewerPopupMenu {

	public ProtocolBuffersEditorPopupMenu(@NonNull TransactionRecord exchange) {
		super(exchange);
	}

	/**
	 * Rebuild the menu when we recognize the component on which this popup appeared
	 */
	@Override
    protected void prepare(Component component, int x, int y) {
		// Only a JTreeTable is expected here, since the cast below is unchecked.
		if(component instanceof JTable) {
			JTreeTable table = (JTreeTable)component;
			final Point point = new Point(x,y);
			int row = table.rowAtPoint(point);
			TreeNode2 valueAt = (TreeNode2)table.getValueAt(row, 0);
			// A null value at the clicked row (for example empty space below the rows) falls back
			// to the root, so list and entry actions still apply there.
			final TreeNode2 treeNode2 = valueAt != null ? valueAt : (TreeNode2)table.getTreeTableModel().getRoot();
			if (treeNode2 instanceof MessageListNodeBase) {
				add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_ADDREPEAT)) {
					@Override
					public void actionPerformed(ActionEvent event) {
						((MessageListNodeBase)treeNode2).addNew();
					}
				});
				add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEAR)) {
					@Override
					public void actionPerformed(ActionEvent event) {
						((MessageListNodeBase)treeNode2).clear();
					}
				});
				addSeparator();
			}else if (treeNode2 instanceof ProtocolBuffersEntryNode) {
				add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_ADDENTRY)) {
					@Override
					public void actionPerformed(ActionEvent event) {
						((ProtocolBuffersEntryNode)treeNode2).addNew();
					}
				});
				add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEAR)) {
					@Override
					public void actionPerformed(ActionEvent event) {
						((ProtocolBuffersEntryNode)treeNode2).clear();
					}
				});
				addSeparator();
			}else if (treeNode2 instanceof ProtobufMessageNode) {
				// The separator is added only if at least one action was added, so no empty
				// separator comes before the base menu items.
				boolean addlSep = false;
				final ProtobufMessageNode messageNode = (ProtobufMessageNode)treeNode2;
				// Repeated, map-entry, unknown-field and clearable actions can all appear together
				// for one message.
				if(messageNode.isRepeated()) {
					addlSep = true;
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTBEFORE)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							messageNode.insertBefore();
						}
					});
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTAFTER)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							messageNode.insertAfter();
						}
					});
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEREPEAT)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((MessageListNodeBase)messageNode.getParentNode()).removeRepeat(messageNode);
						}
					});
				}
				if(messageNode.isMapEntry()) {
					addlSep = true;
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEENTRY)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((ProtocolBuffersEntryNode)messageNode.getParentNode()).removeEntry(messageNode);
						}
					});
				}
				if(messageNode.hasUnknownFields()) {
					addlSep = true;
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARUNKNOWNFIELDS)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							messageNode.clearUnknownFields();
						}
					});
				}
				if(messageNode.isClearable()) {
					addlSep = true;
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARENTIREMESSAGE)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							messageNode.clear();
						}
					});
				}
				if(addlSep) {
					addSeparator();
				}
			}else if (treeNode2 instanceof PrimitiveNode) {
				final PrimitiveNode primitive = (PrimitiveNode)treeNode2;
				// For primitives only one group applies, checked in order: repeated, then entry
				// value, then clearable.
				if(primitive.isRepeatedValue()) {
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTBEFORE)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							primitive.insertNewBefore();
						}
					});
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTAFTER)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							primitive.addNew();
						}
					});
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEREPEAT)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							primitive.clear();
						}
					});
					addSeparator();
				}else if(primitive.isEntryValue()) {
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEENTRY)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((ProtocolBuffersEntryNode)primitive.getParentNode()).removeEntry(primitive);
						}
					});
					addSeparator();
				}else if(primitive.isClearable()) {
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARVALUE)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							primitive.clear();
						}
					});
					addSeparator();
				}
			}else if (treeNode2 instanceof UnknownFieldNode2) {
				AbstractTreeNode parent = ((UnknownFieldNode2)treeNode2).getParentNode();
				// Clearing applies only when the unknown field belongs to a message node.
				if(parent!=null && parent instanceof ProtobufMessageNode) {
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARUNKNOWNFIELDS)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((ProtobufMessageNode)parent).clearUnknownFields();
						}
					});
					addSeparator();
				}
			}
		}
		// Base items are added last, so the node-specific actions always appear above them.
		super.prepare(component, x, y);
	}
}
