/*
 * On an action event, switches the SOCKS proxy on in the proxies panel: its checkbox is ticked and
 * the owner's SOCKS host, port and user fields are enabled through the shared enableField helper.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableSocksListener implements ActionListener
{

   private ProxySettingsPanel$ProxiesPanel proxiesPanel;


   EnableSocksListener( ProxySettingsPanel$ProxiesPanel proxiesPanel )
   {
      this.proxiesPanel = proxiesPanel;
   }


   @Override
   public final void actionPerformed( ActionEvent e )
   {
      // setSelected changes the checkbox state without firing an ActionEvent, so ticking it here
      // does not re-run action listeners on that box.
      this.proxiesPanel.enableSOCKSProxy.setSelected( true );

      ProxySettingsPanel$ProxiesPanel.enableField( this.proxiesPanel.owner.socksHostField );
      ProxySettingsPanel$ProxiesPanel.enableField( this.proxiesPanel.owner.socksPortField );
      ProxySettingsPanel$ProxiesPanel.enableField( this.proxiesPanel.owner.socksUserField );
   }
}
