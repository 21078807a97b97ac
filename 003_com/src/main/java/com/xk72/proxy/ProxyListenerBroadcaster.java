/*
 * Fans each proxy lifecycle callback out to the registered listeners in registration order.
 * Registration builds a fresh copy of the list under the object's lock, while dispatch reads the
 * volatile field once and iterates that snapshot without locking. A listener added or removed
 * during a dispatch therefore affects only later events. An exception thrown by one listener ends
 * the loop, so the listeners after it miss that event.
 */
package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.ArrayList;
import java.util.List;

public class ProxyListenerBroadcaster implements ProxyListener {
   
   /**
    * addListener and removeListener never mutate a published list; they replace the reference, so
    * a loop over the old list gets no ConcurrentModificationException from them.
    */
   protected volatile List<ProxyListener> listeners = new ArrayList<>();
   
   /**
    * Synchronized so two concurrent adds both copy the latest list; without the lock one copy
    * could overwrite the other and lose a listener. Duplicates are kept, and a listener added
    * twice receives each event twice.
    */
   public synchronized void addListener(final ProxyListener listener) {
      List<ProxyListener> list = new ArrayList<>(this.listeners);
      list.add(listener);
      this.listeners = list;
   }
   
   /**
    * Removes a listener from the list.
    * @param listener the listener to be removed
    */
   public synchronized final void removeListener(final ProxyListener listener) {
      // ArrayList.remove(Object) drops only the first equal entry, so a listener added twice stays
      // registered once; removing an absent listener just publishes an identical copy.
      List<ProxyListener> list = new ArrayList<>(this.listeners);
      list.remove(listener);
      this.listeners = list;
   }
   
   @Override
   public void connectionEstablished(Connection connection) {
      // The for-each reads the volatile field once, so the whole pass uses one snapshot even if a
      // listener registers or removes others from inside this callback.
      for (ProxyListener listener : listeners) {
         listener.connectionEstablished(connection);
      }
   }

   @Override
   public void connectionTerminated(Connection connection) {
      for (ProxyListener listener : listeners) {
         listener.connectionTerminated(connection);
      }
   }

   @Override
   public void transactionComplete(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.transactionComplete(proxyEvent);
      }
   }

   @Override
   public void transactionConnect(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.transactionConnect(proxyEvent);
      }
   }

   @Override
   public void cancelTransaction(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.cancelTransaction(proxyEvent);
      }
   }

   @Override
   public void receivedRequest(ProxyEvent proxyEvent) throws ProxyException {
      // A ProxyException from any listener propagates straight to the caller, and the listeners
      // after it are not told about the request.
      for (ProxyListener listener : listeners) {
         listener.receivedRequest(proxyEvent);
      }
   }

   @Override
   public void receivedRequestAddress(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.receivedRequestAddress(proxyEvent);
      }
   }

   @Override
   public void receivedRequestHeader(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.receivedRequestHeader(proxyEvent);
      }
   }

   @Override
   public void receivedRequestURL(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.receivedRequestURL(proxyEvent);
      }
   }

   @Override
   public void receivedResponse(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.receivedResponse(proxyEvent);
      }
   }

   @Override
   public void receivedResponseHeader(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.receivedResponseHeader(proxyEvent);
      }
   }

   @Override
   public void receivingRequestBody(ProxyEvent proxyEvent, byte[] buffer, int bytesRead) {
      // Every listener receives the same buffer array, so one that changes its contents changes
      // what later listeners see.
      for (ProxyListener listener : listeners) {
         listener.receivingRequestBody(proxyEvent, buffer, bytesRead);
      }
   }

   @Override
   public void receivingResponseBody(ProxyEvent proxyEvent, byte[] buffer, int bytesRead) {
      // The same shared-array rule holds here: each listener gets the identical buffer reference.
      for (ProxyListener listener : listeners) {
         listener.receivingResponseBody(proxyEvent, buffer, bytesRead);
      }
   }

   @Override
   public void webSocketEstablished(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.webSocketEstablished(proxyEvent);
      }
   }

   @Override
   public void receivingRequestWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage message) {
      for (ProxyListener listener : listeners) {
         listener.receivingRequestWebSocketMessage(proxyEvent, message);
      }
   }

   @Override
   public void receivingResponseWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage message) {
      for (ProxyListener listener : listeners) {
         listener.receivingResponseWebSocketMessage(proxyEvent, message);
      }
   }

   @Override
   public void requestWebSocketMessageParsingAborted(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.requestWebSocketMessageParsingAborted(proxyEvent);
      }
   }

   @Override
   public void responseWebSocketMessageParsingAborted(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.responseWebSocketMessageParsingAborted(proxyEvent);
      }
   }

   @Override
   public void transactionException(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.transactionException(proxyEvent);
      }
   }

   @Override
   public void transactionBlocked(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.transactionBlocked(proxyEvent);
      }
   }

   @Override
   public void resolvingRemote(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.resolvingRemote(proxyEvent);
      }
   }

   @Override
   public void connectingToRemote(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.connectingToRemote(proxyEvent);
      }
   }

   @Override
   public void connectedToRemote(ProxyEvent proxyEvent) {
      for (ProxyListener listener : listeners) {
         listener.connectedToRemote(proxyEvent);
      }
   }
}
