/*
 * Exposes the frame's shared publish action as a tool labelled "Publish Gist", looking the action
 * up from the frame singleton on each getAction call.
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
    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().publishAction;
    }

}
