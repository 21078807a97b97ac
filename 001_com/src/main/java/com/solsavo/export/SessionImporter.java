/*
 * Parses a UTF-8 file holding a JSON array, turning each element into a RecordedExchange through
 * one shared TransactionJsonReader and appending it to the given session, or to a new one when
 * none is given. Any failure, including checked I/O and parse errors, leaves through sneakyThrow
 * unchanged and undeclared.
 */
package com.solsavo.export;

import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session2;
import com.xk72.util2.NullSafeJsonReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Reads a session stored as a JSON array of transactions into a {@link Session2}.
 */
public final class SessionImporter extends AbstractImporter {
   @Override
   public final @NonNull Session2 read(File file, Session2 target) {
      try (FileInputStream in = new FileInputStream(file)) {
         // A non-null target is filled in place and is the object returned.
         final Session2 result = target != null ? target : new Session2();
         final NullSafeJsonReader reader = new NullSafeJsonReader(new InputStreamReader(new BufferedInputStream(in), "UTF-8"));
         reader.beginArray();
         final TransactionJsonReader streaming = new TransactionJsonReader(reader);
         while (reader.hasNext()) {
            final RecordedExchange xn = new RecordedExchange();
            streaming.readTransaction(xn);
            result.addTransaction(xn);
         }
         reader.endArray();
         return result;
      } catch (Throwable ex) {
         // The type parameter is inferred as RuntimeException here, so checked exceptions pass out
         // without a throws clause; the throw statement is only for the compiler.
         throw sneakyThrow(ex);
      }
   }

   // Rethrows any exception, checked or not, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
