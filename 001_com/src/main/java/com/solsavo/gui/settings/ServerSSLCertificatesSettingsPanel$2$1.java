/*
 * Action that, when fired, asks the mouse listener to show the certificate chain for the entry and
 * mouse event captured at creation.
 */
package com.solsavo.gui.settings;

import com.xk72.nflv.KeyEntry;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

class ServerSSLCertificatesSettingsPanel$2$1 extends AbstractAction {
   final KeyEntry cert;
   final MouseEvent mouseEvent;
   final CertificatesTableMouseListener mouseListener;

   ServerSSLCertificatesSettingsPanel$2$1(CertificatesTableMouseListener mouseListener, String s, KeyEntry cert, MouseEvent event) {
      // The label becomes the action's name, which is what a menu item built from this action
      // displays.
      super(s);
      this.mouseListener = mouseListener;
      this.cert = cert;
      this.mouseEvent = event;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.mouseListener.showCertificateChain(this.cert, this.mouseEvent);
   }
}
