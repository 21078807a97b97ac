package com.solsavo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * The console side of the tee that ConsoleLog puts on System.out and System.err: it splits what is
 * written into lines and appends each line, with a timestamp and its line end, to the console log
 * (the log window appends messages unchanged).
 */
final class ConsoleLogStream extends OutputStream {
  private final ConsoleLog log;
  private final ByteArrayOutputStream line = new ByteArrayOutputStream();

  ConsoleLogStream(ConsoleLog log) {
    this.log = log;
  }

  @Override
  public synchronized void write(int b) {
    if (b == '\n') {
      flushLine();
    } else if (b != '\r') {
      line.write(b);
    }
  }

  @Override
  public synchronized void flush() {
    if (line.size() > 0) {
      flushLine();
    }
  }

  private void flushLine() {
    final String text = line.toString();
    line.reset();
    final String stamp;
    synchronized (log) {
      stamp = log.timestampFormat.format(new Date());
    }
    log.appendMessage(stamp + " " + text + "\n");
  }
}
