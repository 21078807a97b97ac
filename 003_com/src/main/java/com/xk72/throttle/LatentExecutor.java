package com.xk72.throttle;

import com.xk72.common.util.BackgroundExecutor;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Runs tasks in submission order on at most one background thread. Each task runs no earlier than
 * its deadline, which is submit time plus the policy wait. Finished tasks are pooled, and the
 * summed cost of queued plus pooled tasks is bounded by maxCost.
 */
public final class LatentExecutor<T extends LatentTask<T>> implements Runnable
{
	private final DelayPolicy policy;
	private final TaskFactory<T> factory;
	private @Nullable T pooled; /* head of pool, next is LatentTask<T> */
	private int pooledCount = 0;
	private int pooledCost = 0;
	private @Nullable T head; /* LatentTask list, next is LatentTask<T> */
	private @Nullable T tail;
	private int queuedCost = 0;
	private boolean running = false;
	private volatile boolean cancelled = false;
	private volatile Throwable fatal;

	private final int maxCost;

	private static final int POOL_SIZE = 256;

	public LatentExecutor( DelayPolicy policy, TaskFactory<T> factory )
	{
		this.policy = policy;
		this.factory = factory;
		this.maxCost = 3706880;
	}

	public final void cancel()
	{
		this.cancelled = true;
	}

	private synchronized boolean isRunning()
	{
		return running;
	}

	public final synchronized void awaitIdle() throws InterruptedException
	{
		while( running )
			wait();
	}

	/** Get a task when writes must be delayed, else return null. */
	public final synchronized @Nullable T tryObtain()
	{
		// While the worker runs, tasks must queue even if the wait is now zero; otherwise a direct
		// write could overtake queued ones.
		if( !isRunning() && (policy == null || policy.getWait() <= 0 ) )
			return null;

		return obtain();
	}

	/** Get a task from the pool or create a new task if necessary. */
	public final synchronized T obtain()
	{
		@Nullable
        final T task;
		if( (task = pooled) == null )
		{
			return factory.createTask();
		}

		/* remove from pool */
		pooled = task.next; // .next is maintained in this pool
		task.next = null;
		pooledCount--;
		pooledCost -= task.cost;

		return task;
	}

	private synchronized void recycle( @NonNull T task )
	{
		/* don't pool too many objects */
		if( this.pooledCount >= POOL_SIZE )
			return;

		/* ensure we can fit new object within budget */
		int cost = task.cost;
		// Queued cost counts here too, so pooling keeps pooled plus queued cost within maxCost.
		if( this.pooledCost + cost + this.queuedCost > maxCost )
		{
			/* too large to recycle this object */
			if( !(task instanceof Sizeable) )
				return;

			/* check whether it can be made smaller */
			((Sizeable)task).clear();
			cost = ((Sizeable)task).size();

			if( this.pooledCost + cost + this.queuedCost > maxCost )
				return;
		}

		this.pooledCount++;
		this.pooledCost += cost;
		task.deadline = -1;
		task.cost = cost;
		task.next = this.pooled;
		this.pooled = task;
	}

	public final void submit( @NonNull T task ) throws ExecutorCancelledException
	{
		if( cancelled )
		{
			throw new ExecutorCancelledException( fatal );
		}

		/* run directly when nothing is queued and no delay applies */
		final long delay = policy == null ? 0 : policy.getWait();
		// Direct execution is allowed only when nothing is queued, for the same ordering reason as
		// in tryObtain.
		if( !isRunning() && delay <= 0 )
		{
			runTask( task );
			return;
		}

		enqueue( task, delay );
	}

	private void runTask( @NonNull T task )
	{
		try
		{
			task.execute();
		}
		catch( FatalException e )
		{
			this.cancelled = true;
			// A failing task cancels the executor; later submits throw ExecutorCancelledException
			// carrying this cause.
			this.fatal = e.getCause();
			return;
		}
		finally
		{
			/* recycle the task */
			recycle( task );
		}
	}

	private synchronized void enqueue( @NonNull T task, long delay )
	{
		task.deadline = System.currentTimeMillis() + delay;
		task.next = null;
		// Cost is the task's size when it is queued; tasks that are not Sizeable count as 1.
		task.cost = task instanceof Sizeable ? ((Sizeable)task).size() : 1;

		try
		{
			// The producer blocks while the queue is over budget; an interrupt ends the wait and
			// queues the task anyway.
			while( this.queuedCost + task.cost > this.maxCost )
			{
				wait();
			}
		}
		catch( InterruptedException e )
		{
		}

		this.queuedCost += task.cost;
		@Nullable
        final T last;
		if( (last = tail) == null )
			head = task;
		else
			last.next = task;
		tail = task;

		// Start at most one worker. running stays true until run() exits, which keeps later
		// submits queued behind this task.
		if( !cancelled && !running )
		{
			running = true;
			BackgroundExecutor.execute( this );
		}
	}

	private synchronized @Nullable T dequeue()
	{
		@Nullable
        final T item;
		if( (item = head) != null )
		{
			head = item.next;
			item.next = null;
			queuedCost -= item.cost;
		}

		if( head == null )
			tail = null;

		return item;
	}

	public final void run()
	{
		try
		{
			for(;;)
			{
				if( cancelled )
					return;

				@Nullable
                final T task;
				if( (task = dequeue()) == null )
					return;

				/* sleep if necessary */
				final long delay;
				// Sleep only for the time left; a task whose deadline has passed runs at once.
				if( (delay = task.deadline - System.currentTimeMillis()) > 0 )
				{
					try
					{
						Thread.sleep( delay );
					}
					catch( InterruptedException e )
					{
					}
				}

				if( cancelled )
					return;

				/* execute task */
				runTask( task );
			}
		}
		finally
		{
			// After cancel, queued tasks are dropped rather than run.
			if( cancelled )
			{
				head = null;
				tail = null;
				queuedCost = 0;
			}

			/* let writers know we're not running anymore */
			synchronized( this )
			{
				// Wakes awaitIdle callers and producers blocked in enqueue.
				running = false;
				// A task queued after the last dequeue saw running still set and started no worker.
				if( !cancelled && head != null )
				{
					running = true;
					BackgroundExecutor.execute( this );
				}
				notifyAll();
			}
		}
	}

	/**
	 * A task failed; the executor cancels itself and keeps the cause.
	 */
	public static class FatalException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public FatalException( Throwable cause )
		{
			super( cause );
		}
	}

	/**
	 * Thrown by submit once a task has failed; the cause is that task's failure.
	 */
	public static class ExecutorCancelledException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public ExecutorCancelledException( Throwable cause )
		{
			super( cause );
		}
	}
}
