/*
 * Runs tasks after a delay taken from a throttle, on a background thread, and keeps spent tasks in
 * a pool for reuse. Callers obtain a task, fill it and submit it. tryObtain returns null when
 * nothing is running and there is no delay, so callers can skip the executor. submit runs a task
 * at once in that case; otherwise it stamps a deadline and appends the task to a linked FIFO
 * queue. run drains the queue in order, sleeping until each deadline, and every executed task is
 * offered back to a bounded free list. A FatalException from a task cancels the executor, and
 * later submits throw with its cause.
 */
package com.xk72.throttle;

import com.xk72.common.util.BackgroundExecutor;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class LatentExecutor<T extends ThrottleTask<T>> implements Runnable {
	private final Throttle throttle;
	private final TaskFactory<T> taskFactory;

	private @Nullable T freeHead;
	private int freeCount = 0;
	/**
	 * recycle and enqueue both measure freeBytes and queuedBytes against the same maxBytes limit.
	 */
	private int freeBytes = 0;

	private @Nullable T queueHead, queueTail;
	private int queuedBytes = 0;
	private boolean running = false;
	/**
	 * Set by runTask on the background thread and read by callers without the lock, hence
	 * volatile.
	 */
	private volatile boolean cancelled = false;
	private volatile Throwable cancelError;
	
	private final int maxBytes;
	
	public LatentExecutor(Throttle throttle, TaskFactory<T> taskFactory) {
		this.throttle = throttle;
		this.taskFactory = taskFactory;
		this.maxBytes = 3706880; // total bytes allowed in task queue and free list
	}

	public final void cancel() {
		this.cancelled = true;
	}
	
	private synchronized boolean isRunning() {
		return this.running;
	}
	
	public final synchronized void awaitIdle() throws InterruptedException {
		while (this.running) {
			wait();
		}
	}
	
	public final synchronized @Nullable T tryObtain() {
		// Avoid obtaining a recycled task if no latency is needed
		if (!this.isRunning() && (this.throttle == null || this.throttle.getDelay() <= 0)) {
			return null;
		}
		
		return obtain();
	}
	
	public final synchronized T obtain() {
		final @Nullable T task;
		if ((task = this.freeHead) == null) {
			return this.taskFactory.createTask();
		}
		
		this.freeHead = task.next;
		task.next = null;

		this.freeCount--;
		this.freeBytes -= task.size;
		
		return task;
	}

	private synchronized void recycle(@NonNull T task) {
		// The free list holds at most 256 tasks; any further task is simply not kept.
		if (this.freeCount >= 256) {
			return;
		}
		
		int bufferSize = task.size;
		// Example: when queued data already fills maxBytes, a WriteTask with its buffer cleared
		// drops to size 1 and may still fit. A ReadTask's clearBuffer does nothing, so its size
		// stays the chunk length and it is not kept.
		if (this.freeBytes + bufferSize + this.queuedBytes > this.maxBytes) {
			if (!(task instanceof SizedTask)) {
				return;
			}
			
			((SizedTask)task).clearBuffer();

			bufferSize = ((SizedTask)task).getSize();
			if (this.freeBytes + bufferSize + this.queuedBytes > this.maxBytes) {
				return;
			}
		}
		
		this.freeCount++;
		this.freeBytes += bufferSize;
		
		// size is set to the amount just added to freeBytes, so obtain subtracts exactly the same
		// amount.
		task.deadline = -1;
		task.size = bufferSize;
		task.next = this.freeHead;
		this.freeHead = task;
	}
	
	// Latency is determined by delaying individual task execution according to their
	// expiration time.

	public final void submit(@NonNull T task) throws ExecutorCancelledException {
		if (this.cancelled) {
			throw new ExecutorCancelledException(this.cancelError);
		}
		
		final long delay = this.throttle == null ? 0 : this.throttle.getDelay();
		
		// Nothing is queued and there is no delay, so run the task synchronously
		if (!this.isRunning() && delay <= 0) {
			this.runTask(task);
			return;
		}
		
		this.enqueue(task, delay);
	}
	
	private void runTask(@NonNull T task) {
		try {
			task.execute();
		}
		catch (FatalException fex) {
			this.cancelled = true;
			this.cancelError = fex.getCause();
		}
		finally {
			recycle(task);
		}
	}
	
	private synchronized void enqueue(@NonNull T task, long delay) {
		// The deadline is fixed now: a task submitted at time T with a 200 ms delay runs no
		// earlier than T+200, even if the throttle's delay changes later.
		task.deadline = System.currentTimeMillis() + delay;
		task.next = null;
		task.size = task instanceof SizedTask ? ((SizedTask)task).getSize() : 1;
		
		// Block until the task fits in memory -- this is different from the recycling strategy
		try {
			// Blocks the submitting thread until the queue has room; the notifyAll at the end of
			// run wakes it. An interrupt ends the wait and the task is queued anyway.
			while (this.queuedBytes + task.size > this.maxBytes) {
				wait();
			}
		}
		catch (InterruptedException iex) {
		}
		
		this.queuedBytes += task.size;
		
		if (this.queueTail == null) {
			this.queueHead = task;
		}
		else {
			this.queueTail.next = task;
		}
		this.queueTail = task;
		
		// Only one background runner is started; while running is true, later enqueues just
		// append.
		if (!this.cancelled && !this.running) {
			this.running = true;
			
			BackgroundExecutor.execute(this);
		}
	}
	
	private synchronized @Nullable T dequeue() {
		final @Nullable T task;
		if ((task = this.queueHead) != null) {
			this.queueHead = task.next;
			task.next = null;
			
			this.queuedBytes -= task.size;
		}
		// The tail is cleared whenever the queue empties, so the next enqueue sets a new head.
		if (this.queueHead == null) {
			this.queueTail = null;
		}
		return task;
	}
	
	@Override
	public final void run() {
		try {
			@Nullable T task;
			while (!this.cancelled && (task = this.dequeue()) != null) {
				// Sleeps only for the time left until this task's deadline. An interrupt cuts the
				// sleep short and the task runs early.
				final long delay = task.deadline - System.currentTimeMillis();
				if (delay > 0) {
					try {
						Thread.sleep(delay);
					}
					catch (InterruptedException iex) {
					}
				}
				
				if (!this.cancelled) {
					runTask(task);
				}
			}
		}
		finally {
			// After cancellation the remaining queue is discarded without running or recycling its
			// tasks.
			if (this.cancelled) {
				this.queueHead = null;
				this.queueTail = null;
				this.queuedBytes = 0;
			}
			
			synchronized (LatentExecutor.this) {
				this.running = false;
				// A task enqueued after the loop found the queue empty, but before running was
				// cleared, gets a fresh runner here.
				if (!this.cancelled && this.queueHead != null) {
					this.running = true;
					BackgroundExecutor.execute(this);
				}
				// Wakes callers in awaitIdle and submitters blocked in enqueue.
				notifyAll();
			}
		}
	}
}
