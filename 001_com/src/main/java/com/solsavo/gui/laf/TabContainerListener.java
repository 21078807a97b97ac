/*
 * When a component is added to or removed from the tab pane, both close-mark indices of the
 * FramesTabbedPaneUI are reset to -1, and the tab each one pointed at is repainted.
 */
package com.solsavo.gui.laf;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

final class TabContainerListener
    implements ContainerListener
{
    private FramesTabbedPaneUI tabUI;

    TabContainerListener(FramesTabbedPaneUI ui)
    {
        tabUI = ui;
    }

    @Override
    public final void componentAdded(ContainerEvent event)
    {
        tabUI.setHoverCloseIndex(-1);
        tabUI.setPressedCloseIndex(-1);
    }

    @Override
    public final void componentRemoved(ContainerEvent event)
    {
        tabUI.setHoverCloseIndex(-1);
        tabUI.setPressedCloseIndex(-1);
    }
}
