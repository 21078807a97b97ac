/*
 * Switches a settings view between its store-setup panel and its certificate content according to
 * the secure store's state, acting as an observer that receives each state change. The constructor
 * only stores the six components it will toggle; stateChanged then sets the message text, which of
 * the two panels is visible and which of the three buttons are enabled.
 */
package com.solsavo.gui.settings;

import com.solsavo.ssl.CertificateStore$CertificateStoreState;
import com.solsavo.ssl.CertificateStoreObserver;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

final class CertificateStoreStateUpdater implements CertificateStoreObserver {
   private JTextArea textArea;
   private JPanel storePanel;
   private JComponent contentPanel;
   private JButton unlockButton;
   private JButton importButton;
   private JButton createStoreButton;

   CertificateStoreStateUpdater(JTextArea textArea, JPanel storePanel, JComponent contentPanel, JButton unlockButton, JButton importButton, JButton createStoreButton) {
      this.textArea = textArea;
      this.storePanel = storePanel;
      this.contentPanel = contentPanel;
      this.unlockButton = unlockButton;
      this.importButton = importButton;
      this.createStoreButton = createStoreButton;
   }

   @Override
   public final void stateChanged(CertificateStore$CertificateStoreState state) {
      // A locked store allows unlock or import but not creation; an uninitialised one allows only
      // creation. UNLOCKED shows the content and leaves the text and buttons as the previous state
      // set them; any other state changes nothing.
      switch(state) {
         case LOCKED:
            this.textArea.setText("The Charles Secure Store is locked, you must unlock it for Charles to access your private SSL Certificates.");
            this.storePanel.setVisible(true);
            this.contentPanel.setVisible(false);
            this.unlockButton.setEnabled(true);
            this.importButton.setEnabled(true);
            this.createStoreButton.setEnabled(false);
            break;
         case UNINITIALISED:
            this.textArea.setText("You must create a Charles Secure Store to import private SSL Certificates into Charles.");
            this.storePanel.setVisible(true);
            this.contentPanel.setVisible(false);
            this.unlockButton.setEnabled(false);
            this.importButton.setEnabled(false);
            this.createStoreButton.setEnabled(true);
            break;
         case UNLOCKED:
            this.storePanel.setVisible(false);
            this.contentPanel.setVisible(true);
      }
   }
}
