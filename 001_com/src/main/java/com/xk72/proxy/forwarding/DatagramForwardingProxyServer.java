/*
 * Forwards UDP datagrams from a local port to one target host and port, keeping one session per
 * client source address. start opens a non-blocking listening channel and a selector, then starts
 * one non-daemon thread in run. That thread owns the selector, the session collections and one 64
 * KiB buffer shared by all sessions. Keys with no attachment are client datagrams bound for the
 * target, and keys carrying a DatagramSession are replies for that client. With throttling on,
 * sends are copied into DatagramRelayTask jobs and queued on the executor, which applies the
 * shared throttle settings and the per-direction limiters.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.server.AbstractProxyEngine;
import com.xk72.proxy.hostrule.ThrottleControl;
import com.xk72.proxy.hostrule.ThrottleRule;
import com.xk72.throttle.ThrottleProfile;
import com.xk72.throttle.control.ThrottleSettings;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatagramForwardingProxyServer extends AbstractProxyEngine implements ThrottleControl, Runnable
{
    /**
     * Package-visible so DatagramRelayTask can log send failures through it.
     */
    static final Logger log   =    LoggerFactory.getLogger (DatagramForwardingProxyServer.class);

    /**
     * Read each time a new client session is created, so a change applies only to sessions created
     * afterwards; an existing session keeps the address it was built with.
     */
    @Setter
    private String        targetHost;
    @Setter
    private int           targetPort;

    // ---- Proxy ---- //

    DatagramChannel channel;

    // ---- Thread ---- //

    private Thread thread;

    // ----- Session ---- //

    boolean throttled;
    /**
     * The list and the map hold the same sessions: the list drives the idle scan by index, and the
     * map finds a session by client address. Every add, remove and clear touches both.
     */
    private final List<DatagramSession> sessions        =    new ArrayList<> ();
    private final Map<SocketAddress, DatagramSession> sessionsByAddress  =    new HashMap<> ();
    private Selector selector;

    // ---- Throttling ---- //

    final ThrottleSettings    throttle			=    new ThrottleSettings ();
    /**
     * outboundStats limits client-to-target sends (DatagramRelayTask with outbound true), and
     * inboundStats limits target-to-client sends.
     */
    final ThrottleRule        inboundStats		=    new ThrottleRule ();
    final ThrottleRule        outboundStats		=    new ThrottleRule ();
    /**
     * With a core size of zero and an unbounded queue, ThreadPoolExecutor never grows past one
     * worker. Queued sends therefore run one at a time in submission order, and the lone worker
     * ends after 60 seconds idle.
     */
    private final ExecutorService   executor	        =    new ThreadPoolExecutor (
                                                                0, 100,
                                                                60L, TimeUnit.SECONDS,
                                                                new LinkedBlockingQueue<Runnable>(),
                                                                new DatagramThreadFactory (this));

    // ---- Buffers ---- //

    private ByteBuffer buffer;
    
    public final void start (final SocketAddress bindAddress) throws IOException
    {
        // Allowed only when no channel exists or it is unbound; a second start on a bound server
        // throws BindException instead of rebinding.
        if (this.channel == null || !this.channel.socket ().isBound ())
        {
            this.channel = DatagramChannel.open ();
            this.channel.configureBlocking (false);
            // On bind failure the new channel is closed before rethrowing, so no selector, buffer
            // or thread is created.
            try  {this.channel.socket ().bind (bindAddress);}
            catch (final IOException ex)  {this.channel.close (); throw ex;}

            this.selector = Selector.open ();
            this.channel.register (this.selector, SelectionKey.OP_READ);

            // Larger than any UDP payload, so a receive never drops part of a datagram; the run
            // thread reuses it for every read.
            this.buffer = ByteBuffer.allocate (65536);

            // thread
            this.thread = new Thread (this, "Datagram Proxy Thread");
            this.thread.setPriority (Thread.NORM_PRIORITY); // see java.lang.Thread for priority values
            // Non-daemon, so the JVM keeps running after main returns for as long as the forwarder
            // is up.
            this.thread.setDaemon (false);
            this.thread.start ();
        }
        else
            throw new BindException ("DatagramForwardingProxyServer is already bound and cannot rebind");
    }

    /**
     * Steps run in this order: the executor stops taking tasks, and thread is nulled (run's loop
     * condition) and interrupted to wake the select. Then the selector and listening channel
     * close. A select that still fails with ClosedSelectorException is not logged, because thread
     * is already null. Sessions are closed by run on its way out.
     */
    @Override
    public final void shutdown ()
    {
        // thread
        this.executor.shutdown ();
        if (this.thread != null)
        {
            this.thread.interrupt ();
            this.thread = null;
        }
        // channels
        if (this.selector != null)
        {
            try  {this.selector.close ();}
            catch (final IOException ex)  {log.warn (ex.toString (), ex);}
        }
        if (this.channel != null)
        {
            try  {this.channel.close ();}
            catch (final IOException ex)  {log.warn (ex.toString (), ex);}
        }
        // statistics
        inboundStats.stop ();
        outboundStats.stop ();
    }

    public static void main (final String args[]) throws IOException
    {
        // arguments
        for (final String arg : args)
        {
            final StringTokenizer    st    =    new StringTokenizer (arg, ":");
            if (st.countTokens () != 3)
                throw new IllegalArgumentException (arg);

            final int    localPort    =    Integer.parseInt (st.nextToken ());
            final String    targetHost    =    st.nextToken ();
            final int    targetPort    =    Integer.parseInt (st.nextToken ());

            final DatagramForwardingProxyServer    server    =    new DatagramForwardingProxyServer ();
            server.setTargetHost (targetHost);
            server.setTargetPort (targetPort);
            server.start (new InetSocketAddress (localPort));

            System.out.println ("Started UDP forwarding "+localPort+" to "+targetHost+":"+targetPort);
        }
    }

    /**
     * Select wakes at least every 225 s, cleanup runs about every 450 s, and a session is idle
     * after 900 s. A session last used at time t is therefore closed on the first pass after t+900
     * s, roughly 15 to 26 minutes later.
     */
    @Override
    public void run()
    {
        long nextSessionCleanup    =    System.currentTimeMillis() + 450000L;

        while (this.thread != null)
        {
            try
            {
                // wait for datagrams from clients or targets
                if (this.selector.select (225000) > 0)
                {
                    for (final Iterator it = this.selector.selectedKeys ().iterator (); it.hasNext ();)
                    {
                        final SelectionKey    key    =    (SelectionKey) it.next ();
                        // Selected keys stay in the set until removed; without this a handled key
                        // would be processed again after the next select.
                        it.remove ();

                        // keys of target channels carry their session
                        DatagramSession    session    =    (DatagramSession) key.attachment ();
                        if (session != null)
                        {
                            // read from target, then write to client
                            session.relayToClient(buffer);
                        }
                        else // session == null
                        {
                            // datagram from a client: use its session or create a new one
                            buffer.clear ();
                            // The sender address returned by receive is the key for the session
                            // map.
                            final SocketAddress sourceAddress    =    channel.receive (buffer);
                            final DatagramSession    oldSession    =    sessionsByAddress.get (sourceAddress);
                            if (oldSession != null)
                                session = oldSession;
                            else
                            {
                                if (log.isTraceEnabled ())
                                    log.trace ("New connection from "+sourceAddress+" to "+targetHost+":"+targetPort);

                                // Each client gets its own unbound target channel, so a reply can
                                // be matched to its client through the key attachment.
                                // DatagramChannel.send binds it to an automatically assigned port
                                // on first use.
                                final DatagramChannel    targetChannel    =    DatagramChannel.open ();
                                targetChannel.configureBlocking (false);
                                // InetSocketAddress resolves the host name here, once per new
                                // session.
                                final SocketAddress targetAddress    =    new InetSocketAddress (targetHost, targetPort);
                                session =    new DatagramSession (this, targetChannel, sourceAddress, targetAddress);
                                sessionsByAddress.put (sourceAddress, session);
                                sessions.add (session);
                                targetChannel.register (this.selector, SelectionKey.OP_READ, session);
                            }

                            // The buffer was filled by the receive above; relayToTarget flips it
                            // before sending.
                            session.relayToTarget (buffer);
                        }
                    }
                }

                // close idle sessions
                if (!sessions.isEmpty ()  && System. currentTimeMillis() >= nextSessionCleanup)
                {
                    final long idleCutoff    =    System. currentTimeMillis() - 900000L;
                    // After remove(i), the next session shifts down into slot i, so i-- makes the
                    // loop look at slot i again. For example, removing index 2 moves the old index
                    // 3 into slot 2, which is checked next.
                    for (int i=0; i<sessions.size(); i++)
                    {
                        final DatagramSession    oldSession    =    sessions.get(i);
                        if (oldSession.getLastActivity() < idleCutoff)
                        {
                            oldSession.close();
                            sessions.remove(i--);
                            sessionsByAddress.remove (oldSession.getClientAddress());
                        }
                    }
                    nextSessionCleanup    =     System.currentTimeMillis() + 450000L;
                }
            }
            catch (final IOException | ClosedSelectorException ex)
            {
                // A null thread means shutdown caused the failure, so it is not logged. Any
                // IOException, including one from a single session's send, ends the loop.
                if (this.thread != null)
                    log.warn (ex.toString (), ex);
                break;
            }
        }
        // close all sessions
        for (final DatagramSession oldSession : sessions)
        {
            // Each close is guarded separately, so one failing session does not stop the others
            // from closing.
            try  {oldSession.close ();}
            catch (final Exception ex)  {log.warn (ex.toString (), ex);}
        }
        sessions.clear ();
        sessionsByAddress.clear ();
    }

    /**
     * Queues a throttled send on the executor; see the executor field for ordering.
     */
    public final void isLoopbackProxy (final DatagramRelayTask task)
    {
        this.executor.execute (task);
    }

    /**
     * One switch covers all throttling: the flag sessions read to choose queued or direct sends,
     * the bandwidth settings, and both direction limiters.
     */
    @Override
    public final void setEnabled(final boolean     enabled)
    {
        this.throttled = enabled;
        this.throttle.setEnabled (enabled);
        this.inboundStats.setEnabled (enabled);
        this.outboundStats.setEnabled (enabled);
    }
    
    /**
     * Bandwidth goes to the shared settings, the profile's session to inbound limits and its
     * limits to outbound.
     */
    @Override
    public final void setThrottle (final ThrottleProfile profile)
    {
        this.throttle.configure (profile.getBandwidth ());
        this.inboundStats.configure (profile.createSession ());
        this.outboundStats.configure (profile.asLimits ());
    }
}
