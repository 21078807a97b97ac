/*
 * Holds one message body, kept in memory while it is at most SMALL_SIZE (102400) bytes and moved
 * to a temporary file once it grows past that. append adds bytes, and finishWriting turns the
 * memory buffer into a fixed array. getBytes and getInputStream read from whichever of the buffer,
 * the file or the array holds the data, and a file's contents are cached through a soft reference.
 * A Cleaner deletes a body file once its owner is unreachable, and dispose releases everything at
 * once.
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
    private static final Cleaner CLEANER = Cleaner.create();

    /**
     * Threshold between memory and file storage; a body of exactly 102400 bytes stays in memory.
     */
    private static final int SMALL_SIZE = 102400;

    private ByteArrayOutputStream memoryBuffer;
    private File bodyFile;
	private byte[] bytes;
	private int size;
	/**
	 * Cap on the total bytes kept, taken from the configured limit in MB times 1000000. A zero or
	 * negative limit, or no context, means Integer.MAX_VALUE; for example, a 5 MB limit gives
	 * 5000000.
	 */
	private int sizeLimit;

	/**
	 * Contents of the body file read by getBytes. The reference is soft so the collector may
	 * reclaim it, and every write clears it so stale contents are never returned.
	 */
	private SoftReference<byte[]> cachedBytes;

    TransactionBody() {
        this.sizeLimit = CharlesContext.getInstance() != null
                ? CharlesContext.getInstance().getConfiguration().getBodySettings().getMemoryLimitMb() * 1000000 : 0;
        if (sizeLimit <= 0)
            sizeLimit = Integer.MAX_VALUE;
    }

	TransactionBody(byte[] body) {
	    this();
	    
		// Store this buffer in an external file if it's more than 100K
		if (body.length > SMALL_SIZE) {
			// If writing the file fails, the error is logged and neither bytes nor bodyFile is
			// set, so the body reads as absent.
			try {
                File file = createFileWith(body);
                // The cleanup action captures only the file, not this object, so it does not keep
                // the body reachable and runs once the body is collected.
                CLEANER.register(this, () -> { file.delete(); });
				this.bodyFile = file;
			} catch (IOException io) {
				logError(io);
			}
		} else {
			this.bytes = body;
		}
	}

	public static boolean isSmall(byte[] buf) {
    	return buf.length <= SMALL_SIZE;
    }
    
    /**
     * Routes each chunk by where the body already lives. It goes straight to the file if one
     * exists, into a new file when the running size would pass SMALL_SIZE, and otherwise into the
     * memory buffer. For example, 100000 buffered bytes plus a 5000-byte chunk gives 105000 >
     * 102400, so the buffer is copied to a file followed by the chunk.
     */
    public final synchronized void append(byte[] buffer, int length) {
		
        if (this.bodyFile != null) {
            // Opened in append mode and closed after each chunk; a failure is logged and that
            // chunk is lost.
            try (FileOutputStream stream = new FileOutputStream(this.bodyFile, true)) {
                writeBytes(buffer, length, stream);
            } catch (FileNotFoundException e) {
                // The body file is gone, so the rest of the body is dropped
                log.warn("Transaction body file has disappeared; dropping the rest of the body: {}", bodyFile);
            } catch (IOException e) {
                log.warn("Transaction body failed to append to file; dropping the rest of the body: {}", bodyFile);
            }

		} else if (this.size + length > SMALL_SIZE) {
            try {
                // If we already had some data in memory, transfer it to a file and get rid of the buffer.
                File file = getBodyFile();
                CLEANER.register(this, () -> { file.delete(); });
                this.bodyFile = file;
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    if (this.memoryBuffer != null) {
                        FileUtil.copy(new ByteArrayInputStream(this.memoryBuffer.toByteArray()), stream);
                        this.memoryBuffer = null;
                    }   
                    writeBytes(buffer, length, stream);
                }
            } catch (IOException e) {
                log.warn("Transaction body failed to create a file to store large body", e);
            }
		} else {
            if (this.memoryBuffer == null)
                this.memoryBuffer = new ByteArrayOutputStream();
            try {
                writeBytes(buffer, length, this.memoryBuffer);
            } catch (IOException e) {
                log.warn("Transaction body failed to store in memory", e);
            }
		}
	}

    private void writeBytes(byte[] buffer, int length, OutputStream stream) throws IOException {
        // Writes at most sizeLimit - size bytes, so once the cap is reached further chunks write
        // nothing. For example, with a cap of 1000000, a size of 999000 and a 4096-byte chunk,
        // 1000 bytes are written.
        int amountToWrite = Math.min(length, this.sizeLimit - this.size);
        stream.write(buffer, 0, amountToWrite);
        this.size += amountToWrite;
        this.cachedBytes = null;
    }

    /**
     * Later getBytes calls return this array without copying; file-backed bodies are unaffected.
     */
    public final synchronized void finishWriting() {
        if (this.memoryBuffer != null) {
            this.bytes = this.memoryBuffer.toByteArray();
            this.memoryBuffer = null;
        }
    }

    /**
     * A body file counts only while it is readable; a created memory buffer counts even if it is
     * empty.
     */
    public final synchronized boolean hasContent() {
        if (this.memoryBuffer != null || this.bytes != null)
            return true;
        if (this.bodyFile == null || !this.bodyFile.canRead())
            return false;
        return true;
    }
    
    public final synchronized boolean isInMemory() {
        if (this.bodyFile == null)
            return true;
        return false;
    }

	/**
	 * Returns a fresh stream over the buffered bytes, the cached file bytes, the file itself or
	 * the array, checked in that order. It returns null when nothing is stored or the file can no
	 * longer be opened.
	 */
	public final synchronized InputStream getInputStream() {
		flushBuffer();
		if (this.memoryBuffer != null)
			return new ByteArrayInputStream(this.memoryBuffer.toByteArray());
		if (this.bodyFile != null) {
			byte[] cached;
			if (this.cachedBytes != null && (cached = this.cachedBytes.get()) != null)
				return new ByteArrayInputStream(cached);
			try {
				return new BufferedInputStream(new FileInputStream(this.bodyFile));
			} catch (FileNotFoundException io) {
				return null;
			}
		}
		if (this.bytes != null)
			return new ByteArrayInputStream(bytes);
		return null;
	}

	public final synchronized byte[] getBytes() {
		this.flushBuffer();

		if (this.memoryBuffer != null)
			return this.memoryBuffer.toByteArray();
		// File contents are read once and kept in cachedBytes, and later calls return the same
		// array until the collector clears it. A read failure is logged and yields null.
		if (this.bodyFile != null) {
			byte[] cached;
			if (this.cachedBytes != null && (cached = this.cachedBytes.get()) != null)
				return cached;
			byte[] body;
			try {
				body = readFile(this.bodyFile);
			} catch (IOException io) {
				logError(io);
				return null;
			}
			this.cachedBytes = new SoftReference<>(body);
			return body;
		}
		return this.bytes;
	}

	private synchronized void flushBuffer() {
        if (this.memoryBuffer != null) {
            try {
                this.memoryBuffer.flush();
            } catch (IOException io) {
                logError(io);
            }
        }
    }

	private static void logError(IOException io) {
	    log.warn(io.toString(), io);
	}

	/**
	 * Afterwards hasContent returns false and reads return null; the file is deleted now rather
	 * than when the Cleaner runs.
	 */
	public final synchronized void dispose() {
		if (this.memoryBuffer != null) {
			try {
			    this.memoryBuffer.close();
			} catch (IOException e) {
			}
		}
		if (this.bodyFile != null)
			this.bodyFile.delete();
		this.memoryBuffer = null;
		this.bytes = null;
		this.bodyFile = null;
		this.cachedBytes = null;
	}

	private static File tempDirectory;

	/**
	 * Creates one shared directory for the run by reserving a unique temp-file name, deleting that
	 * file and making a directory with the same name. The directory is marked for deletion at
	 * exit.
	 */
	private static File getTempDirectory() throws IOException {
		if (tempDirectory == null) {
			File dir = File.createTempFile("charles", null);
			dir.delete();
			dir.mkdir();
			dir.deleteOnExit();
			tempDirectory = dir;
		}
		return tempDirectory;
	}

	private static File getBodyFile() throws IOException {
	    File bodyFile = File.createTempFile("charles_body", null, getTempDirectory());
		bodyFile.deleteOnExit();
		return bodyFile;
	}

	private static File createFileWith(byte[] body) throws IOException {
		File newFile = getBodyFile();
		try (FileOutputStream fos = new FileOutputStream(newFile)) {
			fos.write(body);
		}
		return newFile;
	}

	private static byte[] readFile(File bodyFile) throws IOException {
		// The buffer is sized from the file length cast to int, and the loop keeps reading until
		// that many bytes are in the buffer.
		int length = (int) bodyFile.length();
		byte[] buffer = new byte[length];
		try (FileInputStream fis = new FileInputStream(bodyFile)) {
			for (int position = 0; position < length; position += fis.read(buffer, position, length - position)) {
			}
		}
		return buffer;
	}
}
