package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.lib.HexAsciiTextPane;

import java.awt.Rectangle;

class CompressedBodyViewer$1 extends HexAsciiTextPane {
    final /* synthetic */ CompressedBodyViewer this$0;

    /**
     * Empty override: requests to scroll this pane into view are ignored.
     */
    @Override
    public void scrollRectToVisible(Rectangle rect) {
    }

    CompressedBodyViewer$1(CompressedBodyViewer this$0) {
        this.this$0 = this$0;
        super();
    }
}
