/*
 * Serves the application's version name over HTTP to a single local client and then stops.
 * Constructing it binds a loopback socket on a free port. getPort reports that port, and run then
 * answers exactly one connection with a 200 text/plain reply. I/O errors are logged, and the
 * server socket is closed whether or not the reply succeeds.
 */
package com.solsavo.server;

import com.solsavo.CharlesContext;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.io.HttpRequestWriter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

final class VersionServer implements Runnable {
   /**
    * Port 0 lets the OS pick a free port, a null host resolves to the loopback address, and 10 is
    * the backlog.
    */
   private final ServerSocket serverSocket = new ServerSocket(0, 10, InetAddress.getByName((String)null));

   VersionServer() throws IOException {
   }

   @Override
   public final void run() {
      try {
         // Serves a single connection with the version name, then shuts the server down.
         try (Socket socket = this.serverSocket.accept();
              HttpHeaderInputStream httpHeaderInputStream = new HttpHeaderInputStream(socket.getInputStream());
              HttpRequestWriter httpRequestWriter = new HttpRequestWriter(socket.getOutputStream())) {
            HttpFields newHeaders = new HttpFields();
            newHeaders.setResponseStatus(200, "OK");
            newHeaders.addField("Content-Type", "text/plain");
            newHeaders.addField("Connection", "close");
            httpRequestWriter.writeFields(newHeaders, true);
            httpRequestWriter.writeString(CharlesContext.getInstance().getVersionName());
            httpRequestWriter.flush();
         } catch (IOException e) {
            ServerManager.logger.warn(e.toString(), e);
         }
      } finally {
         try {
            this.serverSocket.close();
         } catch (IOException e) {
            ServerManager.logger.warn(e.toString(), e);
         }
      }
   }

   /**
    * The port is known as soon as construction finishes, because binding happens in the field
    * initializer.
    */
   public final int getPort() {
      return this.serverSocket.getLocalPort();
   }
}
