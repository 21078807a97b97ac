package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.transaction.lib.HexAsciiTextPane;

import java.awt.Rectangle;

class HexBodyViewer$1 extends HexAsciiTextPane {
    final /* synthetic */ HexBodyViewer this$0;

    @Override
    public void scrollRectToVisible(Rectangle rect) {
    }

    HexBodyViewer$1(HexBodyViewer this$0) {
        this.this$0 = this$0;
        super();
    }
}
