/*
 * Drag-and-drop and clipboard import run through the same two checks, in this order. canImport and
 * importData each resolve an InsertionPoint through findDropTarget and accept only object or array
 * containers. A MOVE into the moved node itself or into one of its descendants is rejected.
 * importData then inserts reparsed values at consecutive indices, and for a move exportDone
 * removes the original nodes. The live node list inside JSONTransferable is the state shared by
 * both halves.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.viewers.json.JSONArrayNode;
import com.solsavo.gui.transaction.viewers.json.JsonTreeNode;
import com.solsavo.gui.transaction.viewers.json.JsonObjectNode;
import com.xk72.json.JsonUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drag-and-drop and clipboard transfer of nodes inside a JTreeTable. The payload is the list of
 * selected JsonTreeNode objects themselves, and each insert is rebuilt by reparsing the node's display
 * text.
 */
public class JSONTransferHandler extends TransferHandler {

    private static final Logger logger = LoggerFactory.getLogger(JSONTransferHandler.class);

    /**
     * Its representation class is JsonTreeNode, but the data carried under it is a List of nodes,
     * so readers cast to List.
     */
    static final DataFlavor jsonFlavor = new DataFlavor(JsonTreeNode.class, "JSON");

    @SuppressWarnings("unchecked")
    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        try {
            // Content offered only as text is refused, since both drops and pastes need this
            // flavor.
            if (support.isDataFlavorSupported(jsonFlavor)) {
                // Pastes are accepted here without resolving a target; importData checks the
                // target itself.
                if (support.isDrop()) {
                    InsertionPoint insertionPoint = findDropTarget(support);
                    // A target that is a primitive, or null because the drop resolved to the
                    // root's parent, fails both tests and is refused.
                    if (!(insertionPoint.getNode() instanceof JsonObjectNode) && !(insertionPoint.getNode() instanceof JSONArrayNode)) return false;
                    
                    // Copies leave their sources in place, so only a move needs the ancestor check
                    // below.
                    if (support.getDropAction() == TransferHandler.MOVE) {
                        // a node cannot be moved into itself or one of its own descendants
                        List<JsonTreeNode> copyNodes = (List<JsonTreeNode>) support.getTransferable().getTransferData(jsonFlavor);
                        for (JsonTreeNode copyNode : copyNodes) {
                            JsonTreeNode node = insertionPoint.getNode();
                            // Walks from the target up to the root. Example: dragging object A
                            // onto its child B gives the chain B, A; A matches, so the drop is
                            // refused.
                            while (node != null) {
                                if (node == copyNode) return false;
                                node = node.getParent();
                            }
                        }
                        return true;
                    }
                }
                return true;
            }
            return false;
        } catch (UnsupportedFlavorException flavorException) {
            logger.warn("Error importing JSON data", flavorException);
        } catch (IOException exception) {
            logger.warn("Error importing JSON data", exception);
        }

        return false;
    }
    
    @Override
    protected Transferable createTransferable(JComponent c) {
        JTreeTable treeTable = (JTreeTable)c;
        List<JsonTreeNode> nodes = new ArrayList<>();
        TreePath[] treePaths;
        // With no selection the transferable carries an empty list, which importData accepts as a
        // no-op.
        if ((treePaths = treeTable.getTree().getSelectionPaths()) != null) {
            for (TreePath treePath : treePaths) {
                // The live nodes are stored, not copies; exportDone later removes these same
                // objects after a move.
                nodes.add((JsonTreeNode) treePath.getLastPathComponent());
            }
        }
        
        return new JSONTransferable(nodes);
    }    

    @SuppressWarnings("unchecked")
	@Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        // Only a MOVE deletes the sources. Because importData inserted fresh values parsed from
        // display text, removing the originals leaves those new values in place.
        if (action == TransferHandler.MOVE) {
            try {
                for (JsonTreeNode node : (List<JsonTreeNode>)data.getTransferData(jsonFlavor)) {
                    node.remove();
                }
            } catch (UnsupportedFlavorException flavorException) {
                logger.warn("Error exporting JSON data", flavorException);
            } catch (IOException exception) {
                logger.warn("Error exporting JSON data", exception);
            }
        }
    }
    
    @Override
    public int getSourceActions(JComponent c) {
        // Dragging may either move or copy.
        return MOVE | COPY;
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public boolean importData(TransferHandler.TransferSupport support) {
        try {
            if (support.isDataFlavorSupported(jsonFlavor)) {
                List<JsonTreeNode> inserts = (List<JsonTreeNode>)support.getTransferable().getTransferData(jsonFlavor);
                
                // An empty transfer succeeds with nothing inserted, before any target is resolved.
                if (inserts.isEmpty()) return true;
                
                // Pastes resolve a target too, landing after the selected node or at the end of
                // the root.
                InsertionPoint insertionPoint = findDropTarget(support);
                if (!(insertionPoint.getNode() instanceof JsonObjectNode) && !(insertionPoint.getNode() instanceof JSONArrayNode)) return false;
                
                // A paste is handled like a copy drop.
                if (!support.isDrop() || support.getDropAction() == TransferHandler.COPY) {
                    // source JsonTreeNode copies are inserted as-is
                } else if (support.getDropAction() == TransferHandler.MOVE) {
                    // source JsonNodes will be inserted and the original source removed in the exportDone calls
                    for (JsonTreeNode copyNode : inserts) {
                        try {
                            // Every moved node is reparsed before anything is inserted, so one
                            // unparsable value rejects the whole move with no partial insert.
                            JsonUtils.parseValue(copyNode.getDisplayValue());
                        } catch (JSONException exception) {
                            logger.warn("Error inserting content: " + copyNode.getDisplayValue(), exception);
                            return false;
                        }
                        JsonTreeNode node = insertionPoint.getNode();
                        // The same ancestor walk as in canImport, repeated because importData
                        // validates the target itself.
                        while (node != null) {
                            if (node == copyNode) return false;
                            node = node.getParent();
                        }
                    }
                }
                
                // Each value is parsed afresh from display text, so the inserted value is
                // independent of the source node. For object containers the source's label becomes
                // the key, and the values keep their order from the insertion index onward.
                int index = insertionPoint.getRow();
                // Example: three nodes inserted at row 2 go to indices 2, 3 and 4. A node that
                // fails to parse is logged and skipped without advancing the index, so the rest
                // stay contiguous.
                for (JsonTreeNode source : inserts) {

                    try {
                        Object value = JsonUtils.parseValue(source.getDisplayValue());
                        // Arrays take only the value; objects also take the source label as the
                        // property key.
                        if (insertionPoint.getNode() instanceof JSONArrayNode) {
                            ((JSONArrayNode)insertionPoint.getNode()).insert(index, value);
                        } else if (insertionPoint.getNode() instanceof JsonObjectNode) {
                            // is the source node in the same parent as the insertion point?
                            if (insertionPoint.getNode().getChild(source.getIndex()) == source) {
                                // handle move
                                ((JsonObjectNode)insertionPoint.getNode()).insertProperty(source.getLabel(), index, value);
                            } else {
                                // handle regular insert
                                ((JsonObjectNode)insertionPoint.getNode()).insertProperty(source.getLabel(), index, value);
                            }
                        }
                        index++;
                    } catch (JSONException exception) {
                        logger.warn("Error inserting content: " + source.getDisplayValue(), exception);
                    }
                }
                // Reports success even if some values were skipped for parse errors.
                return true;
            }
            return false;
        } catch (UnsupportedFlavorException flavorException) {
            logger.warn("Error importing JSON data", flavorException);
        } catch (IOException exception) {
            logger.warn("Error importing JSON data", exception);
        }

        return false;
    }
    
    /**
     * Turns the drop location or current selection into a container and a child index. Below all
     * rows, the node is appended to the root. In the gap between rows it goes before or after a
     * neighbouring row, in that row's parent. Onto a row, it is appended to that row's children. A
     * paste goes right after the selected node, or at the end of the root when nothing is
     * selected.
     */
    private static InsertionPoint findDropTarget(final TransferHandler.TransferSupport support) {
        final JTreeTable treeTable = (JTreeTable)support.getComponent();
        
        JsonTreeNode parentNode;
        int row;
        
        if (support.isDrop()) {
            JTable.DropLocation dropLocation = (JTable.DropLocation)support.getDropLocation();
            // No row under the drop, so append after the root's last child.
            if (dropLocation.getRow() < 0) {
                parentNode = (JsonTreeNode)treeTable.getTree().getModel().getRoot();
                row = parentNode.getChildCount();
            } else {
                if (dropLocation.isInsertRow()) {
                    int rowAtPoint = treeTable.rowAtPoint(dropLocation.getDropPoint());
                    // The row under the pointer shows which side of the gap the pointer is on.
                    // Example: a gap reported as row 4, with the pointer over row 4, inserts
                    // before that node; with the pointer over row 3, it inserts after row 3's node
                    // at its index plus one. Past the last row, rowAtPoint is negative and the row
                    // just above the gap is used.
                    if (rowAtPoint == dropLocation.getRow()) {
                        // insert before the node at the drop row
                        JsonTreeNode lastPathComponent = (JsonTreeNode) treeTable.getTree().getPathForRow(dropLocation.getRow()).getLastPathComponent();
                        parentNode = lastPathComponent.getParent();
                        row = lastPathComponent.getIndex();
                    } else {
                        // insert after the node under the drop point
                        JsonTreeNode lastPathComponent = (JsonTreeNode) treeTable.getTree().getPathForRow(rowAtPoint < 0 ? dropLocation.getRow() - 1 : rowAtPoint).getLastPathComponent();
                        parentNode = lastPathComponent.getParent();
                        row = lastPathComponent.getIndex() + 1;
                    }
                    
                } else {
                    // dropped onto a node: append to its children
                    parentNode = (JsonTreeNode) treeTable.getTree().getPathForRow(dropLocation.getRow()).getLastPathComponent();
                    row = parentNode.getChildCount();
                }
            }
        } else {
            // Without a drop, the selected row stands in for the drop point.
            int currentRow = treeTable.getSelectedRow();
            if (currentRow < 0) {
                parentNode = (JsonTreeNode)treeTable.getTree().getModel().getRoot();
                row = parentNode.getChildCount();
            } else {
                JsonTreeNode lastPathComponent = (JsonTreeNode) treeTable.getTree().getPathForRow(currentRow).getLastPathComponent();
                parentNode = lastPathComponent.getParent();
                row = lastPathComponent.getIndex() + 1;
            }
        }

        return new InsertionPoint(parentNode, row);
    }
}
