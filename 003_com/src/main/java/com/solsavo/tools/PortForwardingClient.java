/*
 * Turns each enabled and complete port forwarding rule into one TCP or UDP forwarding server per
 * local port and hands them to the inherited proxy-manager client. A rule covers its port through
 * its end port, or a single port, and maps that range onto consecutive remote ports starting at
 * the rule's target port. A failing rule is reported and skipped while the other rules still
 * start.
 */
package com.solsavo.tools;

import com.solsavo.CharlesContext;
import com.xk72.proxy.forwarding.DatagramForwardingProxyServer;
import com.xk72.proxy.forwarding.TcpForwardingProxyServer;

import java.net.InetSocketAddress;
import java.util.Objects;

final class PortForwardingClient extends AbstractProxyManagerClient {

	private PortForwardingTool tool;

	PortForwardingClient(final PortForwardingTool tool) {
		super(tool.context.getProxyManager());
		Objects.requireNonNull(tool);
		this.tool = tool;
	}

	@Override
	public final void initialiseProxyServers() {
		for (ProxyServerAddress rule : ((PortForwardingConfiguration) this.tool.getConfiguration()).getPortForwardings()) {
			// Rules that lack a port, a remote host label or a target port are skipped without any
			// report.
			if (rule != null && rule.isEnabled() && rule.getPort() != null && rule.getLabel() != null
					&& rule.getWeight() != null) {
				try {
					int startPort = rule.getPort();
					int endPort = rule.getPort();
					// getWeight supplies the first remote port of the range.
					int targetPort = rule.getWeight();
					if (rule.getEndPort() != null) {
						endPort = rule.getEndPort();
					}

					if (endPort < startPort) {
						throw new IllegalArgumentException("End port is less than start port");
					}

					// A rule may span at most 129 ports; for example, a start of 8000 allows an
					// end of up to 8128.
					if (startPort + 128 < endPort) {
						throw new IllegalArgumentException("Too many ports in start port to end port range");
					}

					// A null protocol counts as TCP, and any protocol other than TCP or UDP
					// creates no servers.
					if (rule.getProtocol() == null || rule.getProtocol().equals("TCP")) {
						for (int port = startPort; port <= endPort; ++port) {
							TcpForwardingProxyServer server;
							(server = new TcpForwardingProxyServer()).setRemoteHost(rule.getLabel());
							// With a start of 8000 and a target of 9000, local port 8002 forwards
							// to remote port 9002.
							server.setRemotePort(targetPort + port - startPort);
							// Only TCP servers receive the proxy manager as their address filter
							// and its listeners.
							server.setAddressFilter(this.tool.context.getProxyManager());
							server.setProxyListeners(this.tool.context.getProxyManager().getListeners());
							InetSocketAddress address;
							// Without a host, the server binds the wildcard address on the port.
							if (rule.getHost() != null) {
								address = new InetSocketAddress(rule.getHost(), port);
							} else {
								address = new InetSocketAddress(port);
							}

							server.setLocalAddress(address);
							this.addProxyServer(server);
						}
					} else if (rule.getProtocol().equals("UDP")) {
						for (int port = startPort; port <= endPort; ++port) {
							DatagramForwardingProxyServer server;
							(server = new DatagramForwardingProxyServer()).setRemoteHost(rule.getLabel());
							server.setRemotePort(targetPort + port - startPort);
							InetSocketAddress address;
							if (rule.getHost() != null) {
								address = new InetSocketAddress(rule.getHost(), port);
							} else {
								address = new InetSocketAddress(port);
							}

							server.setLocalAddress(address);
							this.addProxyServer(server);
						}
					}
				} catch (Exception e) {
					// Range errors and server setup failures are reported per rule. Servers
					// already added for earlier ports of the same rule are not removed here.
					CharlesContext.getInstance().error("Port Forwarding",
							"Failed to start port forwarding rule: " + rule, e);
				}
			}
		}

	}
}
