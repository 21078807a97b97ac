/*
 * Copies bytes from an input stream to an output stream on a background task until the source
 * ends, stop is called, or an IOException occurs, which is kept for getError. The sink is flushed
 * after short reads or when no more input is available. lastActivity is refreshed after each pass,
 * so other threads can wait until copying has been quiet for 250 ms. Subclasses see each buffer
 * through onData.
 */
package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.extern.slf4j.Slf4j;

import com.xk72.common.util.BackgroundExecutor;

@Slf4j
public class StreamCopier implements Runnable {

	private final InputStream source;

	private final OutputStream sink;

	private volatile IOException error;

	private volatile int bytesCopied;

	private volatile boolean running;

	private volatile boolean ended;

	private volatile long lastActivity;

	public StreamCopier(InputStream in, OutputStream out) {
		source = in;
		sink = out;
	}

	public final synchronized void start() {
		// The flags are set before the task is submitted, so isRunning reports true at once.
		running = true;
		ended = false;

		BackgroundExecutor.execute(this);
	}

	@Override
	public void run() {
		try {
			if (log.isTraceEnabled()) log.trace(this + " starting");

			final int bufferLength = 28960;
			byte[] buffer = new byte[bufferLength];

			int byteCount;
			lastActivity = System.currentTimeMillis();
			bytesCopied = 0;

			while (running) {
				// Flush unless a full buffer was read and more data is already waiting
				if ((byteCount = source.read(buffer, 0, buffer.length)) < bufferLength || source.available() == 0) {

					if (byteCount < 0) {
						break;
					}

					if (log.isTraceEnabled()) log.trace(this + " READ: " + byteCount + ": " + new String(buffer, 0, byteCount));
					sink.write(buffer, 0, byteCount);
					bytesCopied += byteCount;
					sink.flush();
				}
				else if (byteCount > 0) {
					if (log.isTraceEnabled()) log.trace(this + " READ: " + byteCount + ": " + new String(buffer, 0, byteCount));
					sink.write(buffer, 0, byteCount);
					bytesCopied += byteCount;
				}

				onData(buffer, byteCount, bytesCopied);
				lastActivity = System.currentTimeMillis();
			}
		}
		catch (IOException e) {
			error = e;
		}
		finally {
			try {
				sink.flush();
			}
			catch (IOException ignored) {
			}
		}

		// Setting the end flags under the lock and calling notifyAll wakes any thread waiting on
		// this copier.
		synchronized (this) {
			running = false;
			ended = true;
			notifyAll();

			if (log.isTraceEnabled()) log.trace(this + " ended");
		}
	}

	public final void stop() {
		running = false;
	}

	/**
	 * While running, sleeps until 250 ms have passed since the last pass, then returns that
	 * timestamp; if the last activity was 100 ms ago, it sleeps 150 ms and checks again.
	 */
	public final long getLastActivity() {
		try {
			long timeIdle;

			while (running && (timeIdle = idleMillis()) < 250)
			{
				Thread.sleep(250 - timeIdle);
			}
		}
		catch (InterruptedException ignored)
		{
		}

		return lastActivity;
	}

	/**
	 * Polls every 250 ms until a pass has happened at or after sinceMillis and then 250 ms of
	 * quiet have followed. It returns early if copying stops or the thread is interrupted.
	 */
	public final void waitForActivitySince(long sinceMillis)
	{
		try {
			long timeIdle;

			while (running)
			{
				timeIdle = idleMillis();

				if (lastActivity >= sinceMillis)
				{
					if (timeIdle >= 250)
					{
						return;
					}

					Thread.sleep(250 - timeIdle);
				}
				else
				{
					Thread.sleep(250);
				}
			}
		}
		catch (InterruptedException ignored)
		{
		}
	}

	private long idleMillis() {
		return System.currentTimeMillis() - lastActivity;
	}

	public final boolean isIdleSince(long sinceMillis)
	{
		return lastActivity <= sinceMillis;
	}

	protected void onData(byte[] buffer, int count, int totalCount) {
	}

	/**
	 * Reports !ended, so it stays true after stop() until run has actually finished.
	 */
	public final boolean isRunning() {
		return !ended;
	}

	public final IOException getError() {
		return error;
	}

}
