package com.solsavo.gui;

import com.solsavo.PlatformSupport;
import com.solsavo.gui.menus.ProxyMenu;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;
import javax.swing.AbstractButton;

/**
 * Pushes the Proxying toggle's state to the platform support.
 */
final class ProxyToggleListener
  implements ItemListener
{
  /**
   * Defines PlatformSupport.
   */
  private PlatformSupport ps;

  /**
   * Creates a new listener.
   * @param th {@link ToolbarHost}
   * @param ps PlatformSupport
   */
   ProxyToggleListener(ToolbarHost th, PlatformSupport ps)
  {
    this.ps = ps;
    
    Objects.requireNonNull(th);
  }

  /**
   * {@inheritDoc}
   * Updates the proxy enabled state. 
   */
  @Override
  public final void itemStateChanged(ItemEvent e)
  {
    boolean enabled = e.getStateChange() == ItemEvent.SELECTED;
    // When setEnabled returns false, the proxy menu is refreshed and the button is reset to
    // its previous state.
    if (!ps.setEnabled(enabled))
    {
      // If it failed, refresh the menu.
      ProxyMenu.showInactiveProxyError();
      if (e.getSource() instanceof AbstractButton)
      {
        AbstractButton button = (AbstractButton) e.getSource();
        button.removeItemListener(this);
        button.setSelected(!enabled);
        button.addItemListener(this);
      }
    }
  }

}
