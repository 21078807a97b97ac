/*
 * Wraps dragged or copied JSON nodes in two flavors. The JSON flavor hands back the node list
 * itself for moves and copies inside the tree. The string flavor gives text for other targets: one
 * node's display value alone, or several values joined by commas inside brackets.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.transaction.viewers.json.JsonTreeNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

final class JSONTransferable implements Transferable {
    
    private final List<JsonTreeNode> items;

    JSONTransferable(List<JsonTreeNode> items) {
        this.items = items;
    }
    
    @Override
    public final boolean isDataFlavorSupported(DataFlavor flavor) {
        if (JSONTransferHandler.jsonFlavor.equals(flavor)) return true;
        if (DataFlavor.stringFlavor.equals(flavor)) return true;
        return false;
    }
    
    @Override
    public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { JSONTransferHandler.jsonFlavor, DataFlavor.stringFlavor };      
    }
    
    @Override
    public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    	if (JSONTransferHandler.jsonFlavor.equals(flavor)) {
            // Hands out the same list instance, so importers and exportDone see the exact source
            // nodes.
            return items;
        } else if (DataFlavor.stringFlavor.equals(flavor)) {
            // An empty selection yields an empty string rather than brackets.
            if (items.isEmpty()) return "";
            if (items.size() == 1) return items.get(0).getDisplayValue();
            
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            for (JsonTreeNode node : items) {
                builder.append(node.getDisplayValue());
                builder.append(',');
            }
            // Reached only with two or more nodes, so a trailing comma always exists to become the
            // closing bracket. Example: display values 1 and 2 give [1,2].
            builder.setCharAt(builder.length() - 1, ']');
            return builder.toString();
        }
        
        throw new UnsupportedFlavorException(flavor);        
    }
}
