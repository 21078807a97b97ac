/*
 * Holds a body that grows by append, kept in memory up to 102400 bytes and in a temp file beyond
 * that. Appends go to a ByteArrayOutputStream until a chunk would cross that mark; then the buffer
 * is copied into a new file, and later appends go there. A body passed whole to the constructor
 * goes straight to data or to a file. Reads check the buffer, then the file, with a soft-cached
 * copy, then data. The total kept is capped at maxSize.
 */
package com.solsavo.model;

import com.solsavo.CharlesContext;
import com.xk72.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Cleaner;
import java.lang.ref.SoftReference;

import lombok.extern.slf4j.Slf4j;

@Slf4j
final class TransactionBody {
   private static final Cleaner cleaner = Cleaner.create();

   private ByteArrayOutputStream buffer;
   private File file;
   private byte[] data;

   private int size;
   /**
    * The recording limit times 1,000,000 bytes, capped at Integer.MAX_VALUE; a limit of 5 gives
    * 5,000,000. With no context it is 0, which the constructor turns into no cap.
    */
   private int maxSize = CharlesContext.getInstance() != null ? (int) Math.min(CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getLimit() * 1000000L, Integer.MAX_VALUE) : 0;
   /**
    * Holds bytes that getBytes read from the file; the collector may drop them, and every write
    * clears the cache.
    */
   private SoftReference<byte[]> cache;

   /**
    * Shared by all bodies and created once by getTempDir.
    */
   private static File tempDir;

   TransactionBody() {
      if (maxSize <= 0) {
         maxSize = Integer.MAX_VALUE; // keep them all if there's no max size
      }
   }

   TransactionBody(byte[] data) {
      this();
      // A large body goes straight to a file. If writing fails, the error is logged and the body
      // keeps neither file nor data, so hasData is false.
      if (data.length > 102400) {
         try {
            final File file = writeTempFile(data);
            // The lambda captures only the file, not this body, so the Cleaner can delete the file
            // once the body is unreachable.
            cleaner.register(this, () -> file.delete());
            this.file = file;
         } catch (IOException e) {
            logError(e);
         }
      } else {
         this.data = data;
      }
   }

   public static boolean fitsInMemory(byte[] data) {
      return data.length <= 102400;
   }

   public synchronized final void append(byte[] buf, int len) {
      // Once a file exists, every append goes to it in append mode; a failed write logs and loses
      // that chunk.
      if (file != null) {
         try {
            try (final FileOutputStream fileOutput = new FileOutputStream(file, true)) {
               writeTo(buf, len, fileOutput);
            }
         } catch (FileNotFoundException e) {
            log.warn("Transaction body file has disappeared; dropping the rest of the body: {}", file);
         } catch (IOException e) {
            log.warn("Transaction body failed to append to file; dropping the rest of the body: {}", file);
         }
      } else if (size + len > 102400) {
         try {
            final File newTempFile = createBodyFile();
            cleaner.register(this, () -> newTempFile.delete());
            this.file = newTempFile;
            try (final FileOutputStream fileOutput = new FileOutputStream(newTempFile)) {
               if (buffer != null) {
                  // The buffered bytes are copied before the new chunk so the order is kept.
                  FileUtil.copy(new ByteArrayInputStream(buffer.toByteArray()), fileOutput);
                  buffer = null;
               }
               writeTo(buf, len, fileOutput);
            }
         } catch (IOException e) {
            log.warn("Transaction body failed to create a file to store large body", e);
         }

      } else {
         if (buffer == null) {
            buffer = new ByteArrayOutputStream();
         }
         try {
            writeTo(buf, len, buffer);
         } catch (IOException e) {
            log.warn("Transaction body failed to store in memory", e);
         }
      }
   }

   private void writeTo(byte[] buf, int len, OutputStream output) throws IOException {
      // Cuts the chunk to the room left. With maxSize 1000, size 900 and len 300, only 100 bytes
      // are written; once full, writes are empty.
      len = Math.min(len, maxSize - size);
      output.write(buf, 0, len);
      size += len;
      cache = null;
   }

   /**
    * Afterwards the bytes sit in data and buffer is null, so reads fall through to data when there
    * is no file.
    */
   public synchronized final void consolidate() {
      if (buffer != null) {
         // move the in-memory buffer into a byte array
         data = buffer.toByteArray();
         buffer = null;
      }
   }

   public synchronized final boolean hasData() {
      // A file counts only while it is readable, so a deleted file reads as no data.
      return buffer != null || data != null || (file != null && file.canRead());
   }

   public synchronized final boolean isMemoryOnly() {
      return file == null;
   }

   /**
    * Each call returns a new stream for the caller to close. If the file can't be opened, it
    * returns null instead of falling back to data.
    */
   public synchronized final InputStream openStream() {
      flushBuffer();

      if (buffer != null) {
         return new ByteArrayInputStream(buffer.toByteArray());
      } else if (file != null) {
         byte[] data;
         if (cache != null && (data = cache.get()) != null) {
            return new ByteArrayInputStream(data);
         }
         try {
            return new BufferedInputStream(new FileInputStream(file));
         } catch (FileNotFoundException e) {
         }
      } else if (data != null) {
         return new ByteArrayInputStream(data);
      }
      return null;
   }

   /**
    * Returns the internal data array or the cached array itself, not a copy, so callers must not
    * modify it.
    */
   public synchronized final byte[] getBytes() {
      flushBuffer();

      if (buffer != null) {
         return buffer.toByteArray();
      } else if (file != null) {
         byte[] data;
         if (cache != null && (data = cache.get()) != null) {
            return data;
         }
         try {
            data = readFile(file);
         } catch (IOException e) {
            logError(e);
            return null;
         }
         cache = new SoftReference<>(data);
         return data;
      } else {
         return data;
      }
   }

   private synchronized void flushBuffer() {
      if (buffer != null) {
         try {
            buffer.flush();
         } catch (IOException e) {
            logError(e);
         }
      }
   }

   private static void logError(IOException e) {
      log.warn(e.toString(), e);
   }

   /**
    * Afterwards hasData is false, and a later append starts again in memory.
    */
   public synchronized final void dispose() {
      if (buffer != null) {
         try {
            buffer.close();
         } catch (IOException e) {
         }
      }
      if (file != null) {
         file.delete();
      }

      buffer = null;
      data = null;
      file = null;
      cache = null;
   }

   /**
    * Static and synchronized, so all bodies share one directory. createTempFile reserves a unique
    * name, which is deleted and reused for the directory.
    */
   private synchronized static File getTempDir() throws IOException {
      if (tempDir == null) {
         File tempDir;
         (tempDir = File.createTempFile("charles", null)).delete();

         // replace the temporary file with a directory of the same name
         if (tempDir.mkdir()) {
            // Files in the directory are registered after it, and deleteOnExit runs in reverse
            // order of registration, so they go first and leave it empty.
            tempDir.deleteOnExit();
            TransactionBody.tempDir = tempDir;
         } else {
            throw new IOException("Failed to create temporary directory: " + tempDir);
         }
      }
      return tempDir;
   }

   private static File createBodyFile() throws IOException {
      File file = File.createTempFile("charles_body", null, getTempDir());
      file.deleteOnExit();
      return file;
   }

   private static File writeTempFile(byte[] buf) throws IOException {
      final File newFile = createBodyFile();
      try (final FileOutputStream newTempFileOutput = new FileOutputStream(newFile)) {
         newTempFileOutput.write(buf);
      }
      return newFile;
   }

   private static byte[] readFile(File file) throws IOException {
      // The array is sized from the file length at call time; if fewer bytes are read, the result
      // is trimmed to the count read.
      final byte[] buf = new byte[(int)file.length()];
      try (final FileInputStream fileInput = new FileInputStream(file)) {
         int numRead;
         if ((numRead = FileUtil.readFully(fileInput, buf)) < buf.length) {
            byte[] newBuf = new byte[numRead];
            System.arraycopy(buf, 0, newBuf, 0, numRead);
            return newBuf;
         } else {
            return buf;
         }
      }
   }
}
