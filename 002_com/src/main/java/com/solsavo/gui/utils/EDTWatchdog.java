package com.solsavo.gui.utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import javax.swing.SwingUtilities;

import lombok.extern.slf4j.Slf4j;

/**
 * Background watchdog that detects when the AWT Event Dispatch Thread stops processing events and writes a thread dump to {@code java.io.tmpdir}. Enabled by
 * the {@code charles.edtWatchdog} system property and started once on a daemon thread.
 */
@Slf4j
public final class EDTWatchdog {

  /** Poll interval (ms) — frequency at which the watchdog checks the EDT. */
  private static final long WATCHDOG_CHECK_INTERVAL_MS = 1000;

  /** How long the EDT must have been unresponsive before a thread dump is written. */
  private static final long WATCHDOG_STALL_THRESHOLD_MS = 5000;

  /** After a dump has been written, suppress further dumps for at least this long while the EDT continues to hang. */
  private static final long WATCHDOG_DUMP_INTERVAL_MS = 30000;

  /**
   * Static, so at most one watchdog starts per JVM. start() is synchronized so concurrent calls
   * cannot both pass this check.
   */
  private static volatile boolean running;

  /**
   * Written on the EDT and read by the watchdog thread, hence volatile. The other instance fields
   * are used only by the watchdog thread.
   */
  private volatile long lastHeartbeat;

  private long lastDumpTime;

  private boolean unresponsive;

  public static synchronized void start() {
    if (running) {
      return;
    }
    // True only when the property is "true", ignoring case. Otherwise running stays false, so a
    // later call can still start the watchdog.
    if (!Boolean.getBoolean("charles.edtWatchdog")) {
      return;
    }
    running = true;
    EDTWatchdog watchdog = new EDTWatchdog();
    // Seeded before the thread starts, so the first check measures from now rather than from zero.
    watchdog.lastHeartbeat = System.currentTimeMillis();
    Thread t = new Thread(watchdog::monitor, "Charles EDT Watchdog");
    t.setDaemon(true);
    t.start();

    // On JVM exit, dump all threads unconditionally.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> writeThreadDump("shutdown"), "Charles Shutdown Dump"));
  }

  private EDTWatchdog() {}

  private void monitor() {
    String tmpdir = System.getProperty("java.io.tmpdir");
    log.info("EDT watchdog running; stall threshold = {} ms; will write dumps to {}", WATCHDOG_STALL_THRESHOLD_MS, tmpdir);
    while (true) {
      try {
        Thread.sleep(WATCHDOG_CHECK_INTERVAL_MS);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
      long now = System.currentTimeMillis();
      // Ask the EDT to respond; it sets lastHeartbeat the next time it drains its queue.
      SwingUtilities.invokeLater(() -> lastHeartbeat = System.currentTimeMillis());
      long pongMs = now - lastHeartbeat;
      if (pongMs >= WATCHDOG_STALL_THRESHOLD_MS) {
        // Once unresponsive, only re-dump every WATCHDOG_DUMP_INTERVAL_MS.
        if (!unresponsive || (now - lastDumpTime) >= WATCHDOG_DUMP_INTERVAL_MS) {
          writeThreadDump(String.format("EDT unresponsive for %d ms", pongMs));
          lastDumpTime = now;
        }
        unresponsive = true;
      } else if (unresponsive) {
        log.warn("EDT recovered after being unresponsive for {} ms", pongMs);
        unresponsive = false;
      } else {
        // Periodic heartbeat in the log.
        log.info("EDT watchdog tick: pong latency = {} ms", pongMs);
      }
    }
  }

  private static void writeThreadDump(String reason) {
    String tmpdir = System.getProperty("java.io.tmpdir");
    String filename = "charles-threaddump-" + System.currentTimeMillis() + ".txt";
    Path out = Path.of(tmpdir, filename);
    log.warn("Writing thread dump ({}) to {}", reason, out);
    try (BufferedWriter w = Files.newBufferedWriter(out)) {
      w.write(String.format("Charles thread dump — %s%n", reason));
      w.write(String.format("Timestamp: %s%n", Instant.now()));
      w.write(String.format("JVM: %s %s%n", System.getProperty("java.vm.name"), System.getProperty("java.vm.version")));
      w.write(String.format("OS: %s %s (%s)%n", System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch")));
      w.write("Note: virtual threads blocked in I/O are not listed — only platform threads and virtual threads currently running on a carrier.\n\n");
      w.flush();

      Thread[] all = listAllThreads();
      w.write(String.format("%d platform threads%n%n", all.length));
      w.flush();
      for (Thread t : all) {
        // A thread may end between enumeration and this loop, so entries are skipped defensively.
        if (t == null) {
          continue;
        }
        try {
          StackTraceElement[] stack = t.getStackTrace();
          writeThreadStack(w, t, stack);
        } catch (Throwable ignored) {
          // Defensive — any one thread failing to dump should not take down the rest.
          w.write(String.format("\"%s\" id=%d — failed to capture stack: %s%n%n", t.getName(), t.threadId(), ignored));
        }
        // Flush per thread so a partial dump is still useful.
        w.flush();
      }
      log.warn("Thread dump ({}) complete: {}", reason, out);
    } catch (IOException e) {
      log.warn("Thread dump ({}) failed: {}", reason, e.toString());
    }
  }

  /**
   * Enumerates all live threads by walking the root ThreadGroup's recursive enumeration, growing the buffer until it stops being saturated. Snapshot is
   * best-effort.
   */
  private static Thread[] listAllThreads() {
    ThreadGroup root = Thread.currentThread().getThreadGroup();
    while (root.getParent() != null) {
      root = root.getParent();
    }
    // Example: 40 active threads gives max(144, 256) = 256 slots. A completely full buffer may
    // have cut threads off, so it is doubled and enumerated again.
    Thread[] buf = new Thread[Math.max(root.activeCount() * 2 + 64, 256)];
    int n = root.enumerate(buf, true);
    while (n == buf.length) {
      buf = new Thread[buf.length * 2];
      n = root.enumerate(buf, true);
    }
    Thread[] out = new Thread[n];
    System.arraycopy(buf, 0, out, 0, n);
    return out;
  }

  /** Writes a single thread entry followed by a blank line. */
  private static void writeThreadStack(BufferedWriter w, Thread t, StackTraceElement[] stack) throws IOException {
    w.write(String.format("\"%s\" id=%d %s state=%s priority=%d daemon=%b%n", t.getName(), t.threadId(), t.isVirtual() ? "virtual" : "platform", t.getState(),
        t.getPriority(), t.isDaemon()));
    for (StackTraceElement frame : stack) {
      w.write("\tat ");
      w.write(frame.toString());
      w.write('\n');
    }
    w.write('\n');
  }

}
