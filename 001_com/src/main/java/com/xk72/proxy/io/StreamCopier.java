/*
 * Copies an InputStream to an OutputStream on a background task launched by start, tracking bytes
 * copied and the time of the last activity. run loops until the input ends, an IOException occurs
 * (it is kept for getIoException), or stop clears running, which is only checked between reads.
 * Output is flushed on every exit, and threads waiting on this object are notified. The idle
 * methods poll lastActivityTime in 250 ms steps so callers can wait for traffic to go quiet.
 */
package com.xk72.proxy.io;

import com.xk72.common.util.BackgroundExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class StreamCopier
    implements Runnable
{

    private final InputStream input;
    private final OutputStream output;
    @Getter
    private volatile IOException ioException;
    private volatile int bytesCopied;
    private volatile boolean running;
    private volatile boolean finished;
    private volatile long lastActivityTime;

    public StreamCopier(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public final synchronized void start() {
        running = true;
        finished = false;
        BackgroundExecutor.execute(this);
    }

    @Override
    public void run() {
        try {
            if (log.isTraceEnabled())
                log.trace(this + " starting");
            byte[] buffer = new byte[28960];
            lastActivityTime = System.currentTimeMillis();
            bytesCopied = 0;
            while (running) {
                int read;
                // flush unless a full buffer was read and more data is already waiting
                boolean flush = !(((read = input.read(buffer, 0, buffer.length)) >= buffer.length) && (input.available() != 0));
                // A negative read means end of input and ends the loop; a zero-byte read just
                // loops again.
                if (read >= 0) {
                    if (log.isTraceEnabled())
                        log.trace(this + " READ: " + read + ": " + new String(buffer, 0, read));
                    output.write(buffer, 0, read);
                    bytesCopied += read;
                    if (flush)
                        output.flush();
                    // Subclasses see each chunk after it has been written, together with the
                    // running total.
                    onDataCopied(buffer, read, bytesCopied);
                    lastActivityTime = System.currentTimeMillis();
                }
                else
                    break;
            }
        }
        catch (IOException ioException) {
            this.ioException = ioException;
        }
        finally {
            // A flush failure here is ignored, so it cannot replace an exception already stored.
            try {
                output.flush();
            }
            catch (IOException ioException2) {
            }
        }
        // Threads waiting on this object's monitor are woken once finished is set.
        synchronized (this) {
            running = false;
            finished = true;
            notifyAll();
            if (log.isTraceEnabled())
                log.trace(this + " ended");
        }
    }

    public final void stop() {
        running = false;
    }

    /**
     * Sleeps until 250 ms have passed with no activity or the copier stops; for example, activity
     * 100 ms ago means a 150 ms sleep. Returns the timestamp of the last activity, not a duration.
     */
    public final long getIdleTime() {
        try {
            for (long idleMillis; (running) && ((idleMillis = idleMillis()) < 250);)
                Thread.sleep(250 - idleMillis);
        }
        catch (InterruptedException ex) {
        }
        return lastActivityTime;
    }

    /**
     * First waits for activity at or after atTime, then for 250 ms of quiet. It returns early only
     * if running turns false or the thread is interrupted.
     */
    public final void awaitIdle(long atTime) {
        try {
            for (long idleMillis; running;) {
                idleMillis = idleMillis();
                if (lastActivityTime < atTime) {
                    Thread.sleep(250);
                    continue;
                }
                if (idleMillis >= 250)
                    break;
                Thread.sleep(250 - idleMillis);
            }
        }
        catch (InterruptedException ex) {
        }
    }

    private long idleMillis() {
        return System.currentTimeMillis() - lastActivityTime;
    }

    public final boolean isIdleSince(long atTime) {
        return (lastActivityTime <= atTime);
    }

    protected void onDataCopied(byte[] data, int length, int totalCopied) {
    }

    /**
     * Also true before start has been called, since finished starts out false.
     */
    public final boolean isActive() {
        return (!finished);
    }

}
