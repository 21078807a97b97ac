/*
 * Builds the right-click menu for the protobuf editor table. prepare finds the node under the
 * click, or the tree root when there is none, and adds actions that match the node's type. Each
 * action captures the node as it was when the menu was built and changes it directly when chosen.
 * Node-specific items come first, usually followed by a separator. The base popup's own entries
 * are then added by super.prepare.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.protobuf.AbstractProtobufNode;
import com.solsavo.gui.transaction.viewers.protobuf.MessageNode;
import com.solsavo.gui.transaction.viewers.protobuf.PrimitiveNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufNode;
import com.solsavo.gui.transaction.viewers.protobuf.RepeatedFieldListNode;
import com.solsavo.gui.transaction.viewers.protobuf.UnknownFieldsNode;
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
		// Only table components get node-specific actions. Any other component goes straight to
		// the base menu.
		if(component instanceof JTable) {
			JTreeTable table = (JTreeTable)component;
			final Point point = new Point(x,y);
			int row = table.rowAtPoint(point);
			ProtobufNode valueAt = (ProtobufNode)table.getValueAt(row, 0);
			// When no node is found at the clicked row, the model root is used, so clicking empty
			// space acts on the whole message.
			final ProtobufNode treeNode2 = valueAt != null ? valueAt : (ProtobufNode)table.getTreeTableModel().getRoot();
			// The type checks run in this order and the first match wins. A node that matches more
			// than one type gets only the first branch's actions.
			if (treeNode2 instanceof RepeatedFieldListNode) {
				add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_ADDREPEAT)) {
					@Override
					public void actionPerformed(ActionEvent event) {
						((RepeatedFieldListNode)treeNode2).addItem();
					}
				});
				// For a repeated list, the Clear action is wired to refresh.
				add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEAR)) {
					@Override
					public void actionPerformed(ActionEvent event) {
						((RepeatedFieldListNode)treeNode2).refresh();
					}
				});
				addSeparator();
			}else if (treeNode2 instanceof ProtobufMessageNode) {
				add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_ADDENTRY)) {
					@Override
					public void actionPerformed(ActionEvent event) {
						((ProtobufMessageNode)treeNode2).addEntry();
					}
				});
				add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEAR)) {
					@Override
					public void actionPerformed(ActionEvent event) {
						((ProtobufMessageNode)treeNode2).refresh();
					}
				});
				addSeparator();
			}else if (treeNode2 instanceof MessageNode) {
				// addlSep records whether any action was added, so a separator appears only after
				// real items. For example, a message with none of the four flags adds no items and
				// no separator.
				boolean addlSep = false;
				final MessageNode messageNode = (MessageNode)treeNode2;
				// These flag checks are independent ifs, not else-ifs. A message can therefore get
				// repeated-item, map-entry, unknown-field and clear actions together.
				if(messageNode.isRepeatedParent()) {
					addlSep = true;
					// Insert-before goes through the parent list with this node as the anchor,
					// while insert-after and delete are called on the message node itself.
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTBEFORE)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((RepeatedFieldListNode)messageNode.getParent()).insertItemBefore(messageNode);
						}
					});
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTAFTER)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							messageNode.appendItem();
						}
					});
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEREPEAT)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							messageNode.removeItem();
						}
					});
				}
				if(messageNode.isMapParent()) {
					addlSep = true;
					// The parent is cast to ProtobufMessageNode when the action is invoked, not
					// when the menu is built.
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEENTRY)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((ProtobufMessageNode)messageNode.getParent()).removeEntry(messageNode);
						}
					});
				}
				if(messageNode.hasUnknownFields()) {
					addlSep = true;
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARUNKNOWNFIELDS)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							messageNode.discardUnknownFields();
						}
					});
				}
				if(messageNode.isRepeated()) {
					addlSep = true;
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARENTIREMESSAGE)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							messageNode.refresh();
						}
					});
				}
				if(addlSep) {
					addSeparator();
				}
			}else if (treeNode2 instanceof PrimitiveNode) {
				final PrimitiveNode primitive = (PrimitiveNode)treeNode2;
				// For primitives the parent checks are exclusive. A repeated-list parent takes
				// precedence over a map parent, and the isRepeated clear action is offered only
				// when neither applies.
				if(primitive.getParent() instanceof RepeatedFieldListNode) {
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTBEFORE)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((RepeatedFieldListNode)primitive.getParent()).insertItemBefore(primitive);
						}
					});
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_INSERTAFTER)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((RepeatedFieldListNode)primitive.getParent()).appendItem(primitive);
						}
					});
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEREPEAT)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((RepeatedFieldListNode)primitive.getParent()).removeItem(primitive);
						}
					});
					addSeparator();
				}else if(primitive.getParent() instanceof ProtobufMessageNode) {
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_DELETEENTRY)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((ProtobufMessageNode)primitive.getParent()).removeEntry(primitive);
						}
					});
					addSeparator();
				}else if(primitive.isRepeated()) {
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARVALUE)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							primitive.refresh();
						}
					});
					addSeparator();
				}
			}else if (treeNode2 instanceof UnknownFieldsNode) {
				// The unknown-fields action is added only when the owning node is a MessageNode.
				// Without such a parent, no item or separator is added.
				AbstractProtobufNode parent = ((UnknownFieldsNode)treeNode2).getParent();
				if(parent!=null && parent instanceof MessageNode) {
					add(new AbstractAction(BundleUtils.getString(Strings_.LABEL_CLEARUNKNOWNFIELDS)) {
						@Override
						public void actionPerformed(ActionEvent event) {
							((MessageNode)parent).discardUnknownFields();
						}
					});
					addSeparator();
				}
			}
		}
		// super.prepare always runs, after any node-specific items, so the base entries appear
		// below them.
		super.prepare(component, x, y);
	}
}
