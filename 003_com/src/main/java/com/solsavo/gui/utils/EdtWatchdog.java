package com.solsavo.gui.utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import javax.swing.SwingUtilities;

import lombok.extern.slf4j.Slf4j;

/**
 * Diagnostic-only watchdog for the Event Dispatch Thread.
 *
 * <p>Activated by the system property {@code charles.edtWatchdog=true}. When active:
 * <ul>
 *   <li>Pings the EDT once a second and logs the latency to the log file each beat,
 *       so the log gives visibility into EDT responsiveness even when nothing has
 *       gone wrong.</li>
 *   <li>If the EDT does not respond to the ping within {@link #STALL_THRESHOLD_MS}
 *       milliseconds, dumps every JVM thread (with stacks) to a file in
 *       {@code java.io.tmpdir}.</li>
 *   <li>Stalls are reported (and a dump written) at most
 *       once per {@link #COOLDOWN_MS} so we don't fill the disk if the EDT
 *       stays hung.</li>
 *   <li>A separate dump is always written at JVM shutdown.</li>
 * </ul>
 *
 * <p>When the system property is unset, {@link #start()} is a no-op and there
 * is zero overhead.
 */
@Slf4j(topic = "com.solsavo.gui.utils.EDTWatchdog")
public final class EdtWatchdog {

    private static final long POLL_INTERVAL_MS = 1_000L;
    private static final long STALL_THRESHOLD_MS = 5_000L;
    private static final long COOLDOWN_MS = 30_000L;

    private static volatile boolean started = false;

    /**
     * Written on the EDT and read by the monitor thread, hence volatile. lastDumpTime and stalled
     * are only touched by the monitor thread.
     */
    private volatile long lastHeartbeat;
    private long lastDumpTime;
    private boolean stalled;

    private EdtWatchdog() {
    }

    /** Starts the watchdog if {@code charles.edtWatchdog=true}; otherwise a no-op. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (!Boolean.getBoolean("charles.edtWatchdog")) {
            return;
        }
        // Set before the thread starts and under the class lock, so repeated calls start at most
        // one monitor.
        started = true;
        EdtWatchdog watchdog = new EdtWatchdog();
        watchdog.lastHeartbeat = System.currentTimeMillis();
        Thread t = new Thread(watchdog::monitor, "Charles EDT Watchdog");
        // Daemon, so the watchdog never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
        // When enabled, every JVM exit writes one dump, whether or not a stall occurred.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> writeThreadDump("shutdown"), "Charles Shutdown Dump"));
    }

    private void monitor() {
        String tmpdir = System.getProperty("java.io.tmpdir");
        log.info("EDT watchdog running; stall threshold = {} ms; will write dumps to {}", STALL_THRESHOLD_MS, tmpdir);
        while (true) {
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends monitoring.
                Thread.currentThread().interrupt();
                return;
            }

            long now = System.currentTimeMillis();
            SwingUtilities.invokeLater(() -> lastHeartbeat = System.currentTimeMillis());
            // delta is the time since the last ping that ran. With a 1 s poll, a responsive EDT
            // reads up to about 1000 ms, so the logged latency is not a pure round trip.
            long delta = now - lastHeartbeat;
            if (delta >= STALL_THRESHOLD_MS) {
                // Rate-limit dumps so we don't fill the disk if the EDT stays hung.
                if (!stalled || now - lastDumpTime >= COOLDOWN_MS) {
                    // The first stall dumps at once; a continuing hang dumps again only every 30
                    // s, e.g. at 5 s and 35 s.
                    writeThreadDump(String.format("EDT unresponsive for %d ms", delta));
                    lastDumpTime = now;
                }
                stalled = true;
            } else {
                if (stalled) {
                    log.warn("EDT recovered after being unresponsive for {} ms", delta);
                    stalled = false;
                } else {
                    log.info("EDT watchdog tick: pong latency = {} ms", delta);
                }
            }
        }
    }

    private static void writeThreadDump(String reason) {
        String tmpdir = System.getProperty("java.io.tmpdir");
        // One file per dump, named by the current millisecond.
        String filename = "charles-threaddump-" + System.currentTimeMillis() + ".txt";
        Path path = Path.of(tmpdir, filename);
        log.warn("Writing thread dump ({}) to {}", reason, path);
        try (BufferedWriter w = Files.newBufferedWriter(path)) {
            w.write(String.format("Charles thread dump — %s%n", reason));
            w.write(String.format("Timestamp: %s%n", Instant.now()));
            w.write(String.format("JVM: %s %s%n", System.getProperty("java.vm.name"), System.getProperty("java.vm.version")));
            w.write(String.format("OS: %s %s (%s)%n", System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch")));
            w.write("Note: virtual threads blocked in I/O are not listed — only platform threads and virtual threads currently running on a carrier.\n\n");
            // Flushed after the header and after each thread, so a dump that is cut short keeps
            // what was already written.
            w.flush();

            Thread[] threads = listAllThreads();
            w.write(String.format("%d platform threads%n%n", threads.length));
            w.flush();

            for (Thread t : threads) {
                if (t == null) continue;
                try {
                    writeThreadStack(w, t, t.getStackTrace());
                } catch (Throwable e) {
                    // Defensive: never let one bad thread abort the whole dump.
                    w.write(String.format("\"%s\" id=%d — failed to capture stack: %s%n%n", t.getName(), t.threadId(), e));
                }
                w.flush();
            }
            log.warn("Thread dump ({}) complete: {}", reason, path);
        } catch (IOException e) {
            log.warn("Thread dump ({}) failed: {}", reason, e.toString());
        }
    }

    /**
     * Returns all live threads visible from the top-level ThreadGroup.
     */
    private static Thread[] listAllThreads() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        // Example: 100 active threads gives max(264, 256) = 264 slots.
        int guess = Math.max(root.activeCount() * 2 + 64, 256);
        Thread[] threads = new Thread[guess];
        int n;
        // activeCount is only an estimate, so a completely filled array may have cut the list
        // short. The array doubles until enumerate returns fewer than its length.
        while ((n = root.enumerate(threads, true)) == threads.length) {
            threads = new Thread[threads.length * 2];
        }
        Thread[] out = new Thread[n];
        System.arraycopy(threads, 0, out, 0, n);
        return out;
    }

    /**
     * One header line and one "at" line per frame, then a blank line to separate threads.
     */
    private static void writeThreadStack(BufferedWriter w, Thread t, StackTraceElement[] stack) throws IOException {
        w.write(String.format(
                "\"%s\" id=%d %s state=%s priority=%d daemon=%b%n",
                t.getName(),
                t.threadId(),
                t.isVirtual() ? "virtual" : "platform",
                t.getState(),
                t.getPriority(),
                t.isDaemon()));
        for (StackTraceElement frame : stack) {
            w.write("\tat ");
            w.write(frame.toString());
            w.write('\n');
        }
        w.write('\n');
    }
}
