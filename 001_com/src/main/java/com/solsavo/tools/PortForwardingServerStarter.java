/*
 * Starts one listening server per port for each enabled, complete forwarding rule in the tool's
 * configuration. Each server is registered through addServer. A rule covers ports from its port up
 * to its optional end port, and each source port forwards to the destination port shifted by the
 * same offset. A rule that fails is reported and the loop moves on, but servers already started
 * for it stay registered.
 */
package com.solsavo.tools;

import com.solsavo.CharlesContext;
import com.xk72.proxy.forwarding.DatagramForwardingProxyServer;
import com.xk72.proxy.forwarding.ForwardingProxyFactory;

import java.net.InetSocketAddress;
import java.util.Iterator;

final class PortForwardingServerStarter extends AbstractProxyManagerClient {
  private PortForwardingTool tool;

  PortForwardingServerStarter(PortForwardingTool tool) {
    super(tool.context.getProxyManager());
    this.tool = tool;
  }

  @Override
  public final void initialiseProxyServers() {
    Iterator iterator =
        ((PortForwardingConfiguration) this.tool.getConfiguration())
            .getPortForwardings()
            .iterator();

    while (iterator.hasNext()) {
      HostPortSpec rule = (HostPortSpec) iterator.next();
      // Disabled rules, and rules missing a port, destination host or destination port, are
      // skipped without any report.
      if (rule != null
          && rule.isEnabled()
          && rule.getPort() != null
          && rule.getDestHost() != null
          && rule.getDestPort() != null) {
        try {
          int startPort = rule.getPort();
          // End port defaults to the start port, which gives a single-port rule.
          int endPort = rule.getPort();
          int destPort = rule.getDestPort();
          if (rule.getEndPort() != null) {
            endPort = rule.getEndPort();
          }

          if (endPort < startPort) {
            throw new IllegalArgumentException("End port is less than start port");
          }

          // Allows at most 129 ports. With start 8000, end 8128 passes, while 8129 throws.
          if (startPort + 128 < endPort) {
            throw new IllegalArgumentException("Too many ports in start port to end port range");
          }

          // A null protocol means TCP. Any protocol other than TCP or UDP starts nothing and
          // reports nothing.
          if (rule.getProtocol() == null || rule.getProtocol().equals("TCP")) {
            for (int port = startPort; port <= endPort; ++port) {
              ForwardingProxyFactory server;
              (server = new ForwardingProxyFactory()).setHost(rule.getDestHost());
              // Offset mapping: with start 8000 and destination 9000, port 8002 forwards to 9002.
              server.setPort(destPort + port - startPort);
              server.setProxyManager(this.tool.context.getProxyManager());
              server.setExecutor(this.tool.context.getProxyManager().getExecutor());
              InetSocketAddress address;
              // With no source address, InetSocketAddress(port) binds the wildcard address.
              if (rule.getSourceAddress() != null) {
                address = new InetSocketAddress(rule.getSourceAddress(), port);
              } else {
                address = new InetSocketAddress(port);
              }

              server.start(address);
              this.addServer(server);
            }
          } else if (rule.getProtocol().equals("UDP")) {
            // Same range and offset rules as TCP, but each port gets a datagram server.
            for (int port = startPort; port <= endPort; ++port) {
              DatagramForwardingProxyServer server;
              (server = new DatagramForwardingProxyServer()).setTargetHost(rule.getDestHost());
              server.setTargetPort(destPort + port - startPort);
              server.setProxyManager(this.tool.context.getProxyManager());
              server.setExecutor(this.tool.context.getProxyManager().getExecutor());
              InetSocketAddress address;
              if (rule.getSourceAddress() != null) {
                address = new InetSocketAddress(rule.getSourceAddress(), port);
              } else {
                address = new InetSocketAddress(port);
              }

              server.start(address);
              this.addServer(server);
            }
          }
        } catch (Exception e) {
          CharlesContext.getInstance()
              .error(
                  "Port Forwarding", "Failed to start port forwarding rule: " + rule, e);
        }
      }
    }
  }
}
