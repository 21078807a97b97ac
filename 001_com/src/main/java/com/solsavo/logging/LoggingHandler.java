/*
 * Writes each loggable record to standard error as one line holding its level, logger name and
 * message, followed by the stack trace of any attached throwable. Failures while formatting or
 * printing go to reportError and are not thrown.
 */
package com.solsavo.logging;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.IllegalFormatException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class LoggingHandler extends Handler {
   @Override
   public synchronized void publish(LogRecord record) {
      if (this.isLoggable(record)) {
         try {
            PrintStream err = System.err;
            Object[] args = new Object[3];
            args[0] = record.getLevel().getName();
            args[1] = record.getLoggerName();
            args[2] = record.getParameters();
            String message = record.getMessage();
            // only format when there are parameters and a placeholder
            if (args[2] != null && ((Object[])args[2]).length != 0) {
               // 123 is the character code of '{', so MessageFormat runs only when the message may
               // hold a placeholder.
               if (message.indexOf(123) >= 0) {
                  message = MessageFormat.format(message, (Object[])args[2]);
               }
            }

            args[2] = message;
            // The level is left-justified in 8 columns, and the logger name is padded or cut to 52
            // characters; for example, a 60-character name keeps its first 52.
            err.format("%1$-8s %2$-52.52s  %3$s%n", args);
            if (record.getThrown() != null) {
               record.getThrown().printStackTrace(System.err);
            }
         } catch (IllegalArgumentException e) {
            // Code 5 is ErrorManager.FORMAT_FAILURE, used for bad patterns or arguments; any other
            // failure is reported with 1, WRITE_FAILURE.
            this.reportError((String)null, e, 5);
         } catch (Exception e) {
            this.reportError((String)null, e, 1);
         }

      }
   }

   @Override
   public void flush() {
   }

   @Override
   public void close() {
   }
}
