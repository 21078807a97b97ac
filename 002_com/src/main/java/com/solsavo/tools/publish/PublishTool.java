/*
 * Exposes the main frame's shared publish-gist action as a tool named "Publish Gist"; the tool
 * holds no state and only forwards to that action.
 */
package com.solsavo.tools.publish;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class PublishTool extends ActionOnlyCharlesTool {
    public PublishTool() {
        super("Publish Gist");
    }

    @Override
    protected final String getToolName() {
        return "Publish Gist";
    }

    @Override
    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().publishGistAction;
    }
}
