/*
 * Stores one transaction body, keeping up to 0x19000 (102,400) bytes in memory and moving larger
 * bodies to a temporary file that a Cleaner deletes once the body becomes unreachable. Bytes
 * arrive through the array constructor or through repeated append calls into a
 * ByteArrayOutputStream, and commit turns that buffer into a fixed array. getInputStream and
 * getBytes look first at the open buffer, then at the file with its soft-referenced cache, then at
 * the committed array. Public methods synchronize on the instance, so appends and reads don't
 * interleave.
 */
package com.solsavo.model;

import com.solsavo.CharlesContext;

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

import com.xk72.util.FileUtils;

@Slf4j
final class TransactionBody {

    /**
     * One Cleaner serves every body; each registered action captures only the File, so it doesn't
     * keep the body itself reachable.
     */
    private static final Cleaner cleaner = Cleaner.create();

    /**
     * Grows while appends stay below the threshold; it becomes null once its bytes move to a file
     * or into data.
     */
    private ByteArrayOutputStream buffer;
    private byte[] data;
    /**
     * Once set, reads and appends use this file in place of the buffer.
     */
    private File bodyFile;
    /**
     * Counts the bytes written through writeLimited, which never lets it pass maxSize.
     */
    private int size;
    private int maxSize;
    /**
     * Copy of the file contents filled by getBytes; it is dropped on every write and may be
     * reclaimed when memory is short.
     */
    private SoftReference<byte[]> cache;
    /**
     * Directory shared by all body files, created on first use by createTempDir.
     */
    private static File tempDir;

    TransactionBody() {
        // The configured limit is in decimal megabytes, so 5 gives 5,000,000 bytes; with no
        // context, or a limit of zero or less, the size is unlimited.
        maxSize = (CharlesContext.getInstance() != null) ? CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getMaxBodySizeMB()*1000000 : 0;
        if (maxSize <= 0) {
            maxSize = Integer.MAX_VALUE;
        }
    }

    TransactionBody(byte bytes[]) {
        this();
        // Arrays over 0x19000 bytes are written straight to a file; smaller ones are kept by
        // reference, not copied.
        if (bytes.length > 0x19000) {
            try {
                File file = writeToFile(bytes);
                // delete the temp file once this body is no longer reachable
                cleaner.register(this, () -> file.delete());
                bodyFile = file;
            } catch (IOException e) {
                logError(e);
            }
        } else {
            data = bytes;
        }
    }

    /**
     * Uses the same threshold as the constructor and append: true for 102,400 bytes or fewer.
     */
    public static boolean isSmall(byte bytes[]) {
        return bytes.length <= 0x19000;
    }

    /**
     * Takes one of three paths: add to an existing file, move to a new file when the running size
     * would pass the threshold, or grow the memory buffer. For example, with 100,000 bytes
     * buffered, appending 4,096 gives 104,096, which is over 102,400, so the buffer is copied into
     * a new file and the new bytes follow it.
     */
    public synchronized void append(byte bytes[], int len) {
        if (bodyFile != null) {
            try {
                try (FileOutputStream fos = new FileOutputStream(bodyFile, true)) {
                    writeLimited(bytes, len, fos);
                }
            } catch (FileNotFoundException e) {
                log.warn("Transaction body file has disappeared; dropping the rest of the body: {}", bodyFile);
            } catch (IOException e) {
                log.warn("Transaction body failed to append to file; dropping the rest of the body: {}", bodyFile);
            }
        } else if (size + len > 0x19000) {
            try {
                File file = createBodyFile();
                cleaner.register(this, () -> file.delete());
                bodyFile = file;
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // The earlier in-memory bytes go first so the file keeps the original order;
                    // the buffer is then released.
                    if (buffer != null) {
                        InputStream in = new ByteArrayInputStream(buffer.toByteArray());
                        FileUtils.copy(in, fos);
                        buffer = null;
                    }
                    writeLimited(bytes, len, fos);
                }
            } catch (IOException e) {
                log.warn("Transaction body failed to create a file to store large body", e);
            }
        } else {
            if (buffer == null) {
                buffer = new ByteArrayOutputStream();
            }
            try {
                writeLimited(bytes, len, buffer);
            } catch (IOException e) {
                log.warn("Transaction body failed to store in memory", e);
            }
        }
    }

    /**
     * Writes at most maxSize minus size bytes: with maxSize 1,000,000 and size 999,000, a
     * 4,096-byte chunk writes only 1,000, and later chunks write nothing. The cache is cleared
     * because it no longer matches the file.
     */
    private void writeLimited(byte[] bytes, final int len, OutputStream os) throws IOException {
        final int residual = maxSize - size;
        final int writtenLen = Math.min(len, residual);
        os.write(bytes, 0, writtenLen);
        size += writtenLen;
        cache = null;
    }

    /**
     * Moves buffered bytes into data; reads return that array until a later append starts a new
     * buffer.
     */
    public synchronized void commit() {
        if (buffer != null) {
            data = buffer.toByteArray();
            buffer = null;
        }
    }

    public synchronized boolean hasContent() {
        // True while bytes sit in the buffer or in data, or when a body file exists and can still
        // be read.
        return !(buffer == null && data == null) || (bodyFile != null && bodyFile.canRead());
    }

    public synchronized boolean isInMemory() {
        return bodyFile == null;
    }

    /**
     * Returns a snapshot of an open buffer first. For a file body it uses the soft cache while
     * that is still held, or else opens a new buffered file stream, which the caller closes.
     * Otherwise it uses the committed data. It returns null when nothing is stored or the file is
     * gone.
     */
    public synchronized InputStream getInputStream() {
        flushBuffer();
        if (buffer != null) {
            return new ByteArrayInputStream(buffer.toByteArray());
        } else if (bodyFile != null) {
            if (cache != null) {
                byte[] bytes = cache.get();
                if (bytes != null) {
                    return new ByteArrayInputStream(bytes);
                }
            }
            try {
                return new BufferedInputStream(new FileInputStream(bodyFile));
            } catch (FileNotFoundException e) {
                return null;
            }
        } else if (data != null) {
            return new ByteArrayInputStream(data);
        } else {
            return null;
        }
    }

    /**
     * Works like getInputStream but returns arrays: a copy of an open buffer, the file read once
     * and then kept in the soft cache, or the committed data array itself, shared with the caller.
     */
    public synchronized byte[] getBytes() {
        flushBuffer();
        if (buffer != null) {
            return buffer.toByteArray();
        } else if (bodyFile != null) {
            byte[] bytes;
            if (cache != null) {
                bytes = cache.get();
                if (bytes != null) {
                    return bytes;
                }
            }
            try {
                bytes = readFile(bodyFile);
            } catch (IOException e) {
                logError(e);
                return null;
            }
            cache = new SoftReference<>(bytes);
            return bytes;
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
     * Deletes any body file now rather than waiting for the Cleaner and drops every stored form,
     * so hasContent then reports false.
     */
    public synchronized void clear() {
        if (buffer != null) {
            try {
                buffer.close();
            } catch (IOException e) {
                // ignore
            }
        }
        if (bodyFile != null) {
            bodyFile.delete();
        }
        this.buffer = null;
        this.data = null;
        this.bodyFile = null;
        this.cache = null;
    }

    /**
     * createTempFile reserves a unique name, and that file is then replaced by a directory at the
     * same path; it is synchronized on the class so every body shares one directory.
     */
    private static synchronized File createTempDir() throws IOException {
        if (tempDir == null) {
            File dir = File.createTempFile("charles", null);
            dir.delete();
            dir.mkdir();
            // deleteOnExit works in reverse order of registration, so body files registered later
            // are removed before this directory, which can then be deleted while empty.
            dir.deleteOnExit();
            tempDir = dir;
        }
        return tempDir;
    }

    private static File createBodyFile() throws IOException {
        File file;
        file = File.createTempFile("charles_body", null, createTempDir());
        file.deleteOnExit();
        return file;
    }

    private static File writeToFile(byte[] bytes) throws IOException {
        File file = createBodyFile();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
        }
        return file;
    }

    /**
     * Loops because one read may return fewer bytes than asked for; the array is sized from the
     * file length at the time of the call.
     */
    private static byte[] readFile(File file) throws IOException {
        int len = (int) file.length();
        byte[] bytes = new byte[len];
        try (FileInputStream fis = new FileInputStream(file)) {
            int off = 0;
            while (off < len) {
                int read = fis.read(bytes, off, len - off);
                off += read;
            }
        }
        return bytes;
    }

}
