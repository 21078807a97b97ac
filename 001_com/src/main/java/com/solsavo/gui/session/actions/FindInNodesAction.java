package com.solsavo.gui.session.actions;

import com.solsavo.Strings_;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;

import java.awt.event.ActionEvent;

public class FindInNodesAction extends CharlesAction {

    private final ModelNode2 node;

    private final AdvancedFindDialog findDialog;

    public FindInNodesAction(AdvancedFindDialog findDialog, ModelNode2 node) {
        super(Strings_.ACTION_FINDIN_NAME, Strings_.ACTION_FINDIN_BLURB);
        this.findDialog = findDialog;
        this.node = node;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // For a PathNode, the pattern is the host text, then the path, then a trailing *, so the
        // search covers everything under that path. For example, path /api ends in /api*. Other
        // nodes use their toString.
        String path;
        if (this.node instanceof PathNode) {
            path = ((PathNode) this.node).findHost().toString() + ((PathNode) this.node).getPath() + "*";
        } else {
            path = this.node.toString();
        }
        findDialog.setPath(path);
        findDialog.setVisible(true);
    }
}
