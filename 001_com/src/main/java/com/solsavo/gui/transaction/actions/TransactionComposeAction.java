package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.session.actions.AbstractComposeAction;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.http.HttpUtils.UnsupportedProtocolException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TransactionComposeAction extends AbstractAction {

   private final TransactionRecord transaction;

   public TransactionComposeAction(TransactionRecord rq) {
      super("Compose");
      this.transaction = rq;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (transaction != null) {

         TransactionRecord source = transaction;
         ModelNode2 parent = source.getParent();
         // Precondition: the exchange has a PathNode ancestor. The loop has no stop at null. The
         // composed pair is added under that ancestor.
         while (!(parent instanceof PathNode)) {
            parent = parent.getParent();
         }

         if (source.getRequestHeader() == null  && source.getRequestStream() == null &&
             source.getResponseHeader() != null && source.getResponseStream() != null) {

            // Response only, so use the response as the request
            source = (TransactionRecord) source.clone();
            // These setters act on the clone, so the header and body swap leaves the displayed
            // transaction as it was.
            source.setRequestHeader(source.getResponseHeader());
            source.setRequestBody(source.getRawResponseBody());
            source.setRequestBodyDecoded(source.isResponseBodyDecoded());
         }

         // Compose a GET in place of a CONNECT, turning a socket protocol into https
         if ("CONNECT".equals(source.getMethod())) {
            // buildEntry builds a fresh exchange, so for CONNECT the response-as-request
            // substitution above no longer applies.
            source = AbstractComposeAction.buildEntry(source.getUrl(), "GET", null, source.getProtocolVersion());
            if ("socket".equals(source.getProtocol())) {
               source.setProtocol("https");
               
               try {
                  int port = HttpUtils.defaultPort("https");
                  // When the port equals the https default, for example 443, the port becomes -1
                  // so it is left out. The actual port still records 443.
                  if (port == source.getPort()) {
                     source.setActualPort(port);
                     source.setPort(-1);
                  }
               } catch (UnsupportedProtocolException e1) {
                  // ignore this
               }
            }
         }
         
         // Create the new pair to compose and select it for viewing/editing.
         final TransactionPair pair = new TransactionPair(source);
         // The property is set before addChild so it is already present when the node is added.
         pair.setProperty("Select", Boolean.TRUE);
         parent.addChild(pair);
      }
   }

}
