/*
 * Provides a read-only hex and ASCII view, titled "Hex", of one side of a transaction. The bytes
 * come from VJlY, are loaded into a non-wrapping HexAsciiTextPane, and are returned wrapped in a
 * CKlS.fPLx. When VJlY yields no bytes, xove returns null.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.lib.HexAsciiTextPane;
import com.solsavo.gui.transaction.viewers.lib.BVbI;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.kEAu;

import java.awt.Rectangle;

import org.eclipse.jdt.annotation.NonNull;

public class HexViewer extends com.solsavo.gui.transaction.viewers.lib.xHUc {
    public HexViewer() {
        super(com.solsavo.gui.transaction.CKlS.fPLx.class);
    }

    public final String qpgr() {
        return "Hex";
    }

    public final boolean qpgr(@NonNull kEAu au, @NonNull TransactionSide side) {
        // Whether this viewer applies to the side is decided by the inherited WjlP check.
        return WjlP(au, side);
    }

    public final int yNlW() {
        return 0;
    }

    protected final BVbI xove(@NonNull kEAu au, @NonNull TransactionSide side) {
        byte[] bytes = VJlY(au, side);
        if (bytes!=null) {
            HexAsciiTextPane textPane = new HexAsciiTextPane() {
                // The empty override keeps the pane from asking its enclosing scroll pane to move
                // when the bytes are set.
                public void scrollRectToVisible(Rectangle aRect) {
                }
            };
            textPane.setEditable(false);
            textPane.setLineWrap(false);
            UIUtils.qpgr(textPane, true);
            textPane.setBytes(bytes);
            return new com.solsavo.gui.transaction.CKlS.fPLx(au, side, textPane);
        }
        return null;
    }
}
