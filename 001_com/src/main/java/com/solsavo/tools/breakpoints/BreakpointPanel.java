/*
 * Base frame for one paused breakpoint, held as this frame's model. It builds an Overview tab and
 * leaves the request and response tabs to subclasses. Its Cancel, Abort and Execute buttons
 * release the breakpoint through their listeners. applyModel feeds the breakpoint's transaction to
 * every sub-panel, while isReady and executeIfValid hold back while any editor has invalid input.
 * responsePanel may stay null, and each use of it checks for null.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.lib.CharlesTabbedPane;
import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.transaction.RequestViewPanel;
import com.solsavo.gui.transaction.ResponsePanel;
import com.solsavo.gui.transaction.frames.ThrottledViewFrame;
import com.solsavo.gui.transaction.general.GeneralPanel;
import com.solsavo.gui.transaction.general.TransactionEntry;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

abstract class BreakpointPanel extends ThrottledViewFrame
{
    private final JPanel mainPanel = new JPanel();

    /**
     * These fields are protected so that subclass constructors can add tabs and assign the request
     * and response panels.
     */
    protected CharlesTabbedPane tabbedPane;
    protected RequestViewPanel requestPanel;
    protected ResponsePanel responsePanel;
    private final GeneralPanel overviewPanel;

    protected BreakpointPanel()
    {
        this.mainPanel.setLayout(new BorderLayout());
        this.tabbedPane = new CharlesTabbedPane();

        UIUtils.makeTabbedPaneTransparent(this.tabbedPane);

        this.overviewPanel = new GeneralPanel("Overview", new TransactionEntry());
        this.tabbedPane.add(this.overviewPanel.getComponent(), this.overviewPanel.getTitle());

        this.mainPanel.add(this.tabbedPane, BorderLayout.CENTER);

        JPanel buttonsPanel = new JPanel(new MigLayout("ins r, center"));
        JButton cancelButton = new JButton("Cancel");
        JButton abortButton = new JButton("Abort");
        JButton executeButton = new JButton("Execute");

        buttonsPanel.add(cancelButton, "wmin button");
        buttonsPanel.add(abortButton, "wmin button");
        buttonsPanel.add(executeButton, "wmin button");
        this.mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

        cancelButton.addActionListener(new CancelAction(this));
        abortButton.addActionListener(new AbortAction(this));
        executeButton.addActionListener(new ExecuteAction(this));
        // Allows Execute to become the root pane's default button; this call alone does not make
        // it the default.
        executeButton.setDefaultCapable(true);
    }

    /**
     * Validates only the side being edited. On invalid input it returns without completing, so the
     * proxy thread stays blocked. A valid breakpoint is completed with neither done flag set,
     * which makes BreakpointFilter apply the edits.
     */
    final void executeIfValid()
    {
        Breakpoint breakpoint = (Breakpoint) this.getModel();
        if (breakpoint != null)
        {
            switch (breakpoint.getSide())
            {
            case REQUEST:
                if (!this.requestPanel.isValid())
                {
                    return;
                }
                break;

            case RESPONSE:
                if (!this.responsePanel.isValid())
                {
                    return;
                }
                break;
            }

            // The lock is the monitor awaitRelease waits on, and notifyAll must be called while
            // holding it.
            synchronized (breakpoint)
            {
                breakpoint.complete();
                breakpoint.notifyAll();
            }
        }
    }

    @Override
    protected final void populateViewMenu(ViewMenu viewMenu)
    {
        // nothing to do
    }

    /**
     * Every sub-panel receives the same one-element array that holds the breakpoint's transaction.
     */
    @Override
    protected final void applyModel(@NonNull Object model)
    {
        Breakpoint breakpoint = (Breakpoint) model;
        @NonNull ModelNode2[] models = new @NonNull ModelNode2[]{ breakpoint.getTransaction() };

        this.overviewPanel.setModels(models);
        this.requestPanel.setModels(models);
        if (this.responsePanel != null)
        {
            this.responsePanel.setModels(models);
        }
    }

    @Override
    public Component getComponent()
    {
        return this.mainPanel;
    }

    /**
     * The frame is ready only when the superclass is ready and both present panels report valid
     * input.
     */
    @Override
    public boolean isReady()
    {
        if (! super.isReady())
        {
            return false;
        }

        if (! this.requestPanel.isValid())
        {
            return false;
        }

        if (this.responsePanel != null && ! this.responsePanel.isValid())
        {
            return false;
        }

        return true;
    }

    /**
     * The response panel is cleared only when it exists, matching applyModel.
     */
    @Override
    public void clearModel()
    {
        super.clearModel();

        this.requestPanel.clear();

        if (this.responsePanel != null)
        {
            this.responsePanel.clear();
        }
    }
}
