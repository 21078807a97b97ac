/*
 * Opens a socket to a remote SOCKS 5 proxy and runs the handshake so that the returned socket
 * becomes a tunnel to the target. The connect method always takes the same steps in order. It
 * sends a greeting that lists the authentication methods, runs the username/password exchange if
 * the proxy asks for it, and sends a CONNECT request. It then reads the reply, checking the status
 * and discarding the bound address and port. If any IOException or RuntimeException occurs, the
 * socket is closed before the exception is rethrown. The socket itself is created by the protected
 * openSocket hook, which a subclass can override.
 */
package com.xk72.proxy.socks;

import com.xk72.proxy.InterfaceBindingSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

import lombok.Setter;

/**
 * An implementation of the SOCKS 5 specification that operates as a client with remote proxy servers.
 */
public class SOCKSProxyClient {

    /**
     * Credentials are offered only when both username and password are non-null; if just one is
     * set, the greeting offers only the no-authentication method.
     */
    @Setter private String username;
    @Setter private String password;

    /**
     * This is the address and port of the SOCKS proxy itself, not of the target, and they are
     * fixed at construction.
     */
    private InetAddress proxyAddress;
    private int proxyPort;
    
    public SOCKSProxyClient(InetAddress proxyAddress, int proxyPort) {
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
    }
    
    /**
     * A non-null targetAddress takes precedence and is sent as raw bytes; only when it is null is
     * targetHost sent for the proxy to resolve. If both are null, an IllegalArgumentException is
     * thrown and the socket is closed. On success, the next bytes read from the socket come from
     * the target.
     */
    public final InterfaceBindingSocket connect(String interfaceName, InetAddress targetAddress, String targetHost, int targetPort) throws IOException {
        // The socket connects to the proxy, not the target; interfaceName and targetHost are only
        // handed on to the hook.
        InterfaceBindingSocket _return = openSocket(interfaceName, proxyAddress, targetHost, proxyPort);
        try {
        
        DataOutputStream output = new DataOutputStream(_return.getOutputStream());
        DataInputStream input = new DataInputStream(_return.getInputStream());

        int val;

        // Write greeting with the supported authentication methods
        
        output.writeByte(5);
        
        // The greeting is the version, then a count of methods, then the methods themselves, where
        // 0 means no authentication and 2 means username/password. With credentials the bytes sent
        // are 5, 2, 0, 2; without them they are 5, 1, 0.
        if (username != null && password != null) {
            output.writeByte(2);
            output.writeByte(0);
            output.writeByte(2);
        } else {
            output.writeByte(1);
            output.writeByte(0);
        }
        output.flush();

        // Read response
        
        if ((val = input.readUnsignedByte()) != 5) {
            throw new IOException("External SOCKS proxy version is incompatible: " + val);
        }
        // The proxy's chosen method must be 0 or 2; any other value, such as 0xFF for no
        // acceptable method, ends the handshake.
        if ((val = input.readUnsignedByte()) != 0 && val != 2) {
            throw new IOException("Authentication required for external SOCKS proxy: " + val);
        }
     
        // If authentication, continue
        
        if (val == 2) {
            // The sub-negotiation has version 1, and each field is preceded by a single length
            // byte.
            output.writeByte(1);
            output.writeByte(username.length());
            output.writeBytes(username);
            output.writeByte(password.length());
            output.writeBytes(password);
            
            output.flush();
            
            // The reply is a version byte, which is ignored, and then a status; only 0 counts as
            // success.
            input.readUnsignedByte();
            val = input.readUnsignedByte();

            if (val != 0) {
                throw new IOException("Authentication failed for external SOCKS proxy");
            }            
        }
        
        // Write CONNECT request
        
        output.writeByte(5);
        // Command 1 is CONNECT.
        output.writeByte(1);
        output.writeByte(0); // Reserved
        if (targetAddress != null) {
            if (targetAddress instanceof Inet4Address) {
                output.writeByte(1); // Address type 1 = IPv4 address
                // getAddress returns the address in network byte order: 4 bytes for IPv4 and 16
                // for IPv6.
                output.write(targetAddress.getAddress());
            }
            else
            if (targetAddress instanceof Inet6Address) {
                output.writeByte(4); // Address type 4 = IPv6 address
                output.write(targetAddress.getAddress());
            }
            else {
                throw new IllegalArgumentException("Invalid host address class provided to SOCKSProxyClient: " + targetAddress.getClass().getName());
            }
        }
        else
        if (targetHost != null) {
            output.writeByte(3); // Address type 3 = DOMAINNAME
            // The host name is sent as a length byte followed by its characters.
            output.writeByte(targetHost.length());
            output.writeBytes(targetHost);
        } else {
            throw new IllegalArgumentException("Neither host address or name were provided to " + SOCKSProxyClient.class.getSimpleName());
        }
        // writeShort sends the port big-endian, so for example 443 becomes 0x01 0xBB.
        output.writeShort(targetPort);
        output.flush();

        // Read response
        
        input.readUnsignedByte(); // VERSION
        
        int responseCode;
        // Codes 1 to 9 each get their own message; any other non-zero code reaches the generic
        // message below the switch.
        if ((responseCode = input.readUnsignedByte()) != 0) {
            switch (responseCode) {
                case 1:
                    throw new IOException("External SOCKS proxy reports: general SOCKS server failure");
                case 2:
                    throw new IOException("External SOCKS proxy reports: connection not allowed by ruleset");
                case 3:
                    throw new IOException("External SOCKS proxy reports: Network unreachable");
                case 4:
                    throw new IOException("External SOCKS proxy reports: Host unreachable");
                case 5:
                    throw new IOException("External SOCKS proxy reports: Connection refused");
                case 6:
                    throw new IOException("External SOCKS proxy reports: TTL expired");
                case 7:
                    throw new IOException("External SOCKS proxy reports: Command not supported");
                case 8:
                    throw new IOException("External SOCKS proxy reports: Address type not supported");
                case 9:
                    throw new IOException("External SOCKS proxy reports: unknown error: " + responseCode);
            }
            throw new IOException("External SOCKS proxy rejected connection with status: " + responseCode);
        }
        
        int bindAddressType;
        
        input.readUnsignedByte(); // Reserved
        bindAddressType = input.readUnsignedByte();

        // The bound address must be consumed to keep the stream aligned. Its length depends on the
        // type: 4 bytes for type 1, a length byte plus that many bytes for type 3, and 16 bytes
        // for type 4. Any other type aborts the handshake.
        switch (bindAddressType) {
            case 1:
                input.readUnsignedByte();
                input.readUnsignedByte();
                input.readUnsignedByte();
                input.readUnsignedByte();
                break;
            case 3:
                val = input.readUnsignedByte();
                for (int i = 0; i < val; i++) {
                    input.readUnsignedByte();
                }
                break;
            case 4:
                for (int i = 0; i < 16; i++) {
                    input.readUnsignedByte();
                }
                break;
            default:
                throw new IOException("Unsupported address type in connect reply: " + bindAddressType);
        }
        // The bound port is discarded as well; after it, the stream carries only target data.
        input.readUnsignedShort();
        
        return _return;
        } catch (IOException | RuntimeException e) {
            // Closing on failure keeps the socket from staying open, and a failure during close is
            // attached as suppressed so the original error is the one reported.
            try {
                _return.close();
            } catch (Exception closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }
    
    /**
     * The default implementation connects straight to the proxy and ignores interfaceName and
     * targetHost; an override can use them.
     */
    protected InterfaceBindingSocket openSocket(String interfaceName, InetAddress proxyAddress, String targetHost, int proxyPort) throws IOException {
        return new InterfaceBindingSocket(proxyAddress, proxyPort);
    }
}
