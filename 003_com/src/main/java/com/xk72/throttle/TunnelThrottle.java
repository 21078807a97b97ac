/*
 * Holds a tunnel percentage that scales latency. While configured, a background TunnelUpdater
 * re-randomises it every ten seconds. Each change fires a tunnel property change. A dropChance of
 * 100 stops the updates and restores the tunnel to 100.
 */
package com.xk72.throttle;

import com.xk72.common.util.BackgroundExecutor;

import java.beans.PropertyChangeSupport;
import java.util.Random;
import java.util.concurrent.Future;

public class TunnelThrottle
{
	private final Random random = new Random();
	private int minTunnel = 100;
	private int maxTunnel = 100;
	private int dropChance = 100;
	/**
	 * The divisor in scaleLatency; volatile because the updater thread writes it while stream
	 * threads read it.
	 */
	private volatile int tunnel = 100;
	private final PropertyChangeSupport changeSupport;
	private Future<?> updateTask;
	private final TunnelUpdater updater = new TunnelUpdater( this );

	public TunnelThrottle( PropertyChangeSupport changeSupport )
	{
		this.changeSupport = changeSupport;
	}

	public final void configure( int minTunnel, int maxTunnel, int dropChance )
	{
		this.minTunnel = minTunnel;
		this.maxTunnel = maxTunnel;
		this.dropChance = dropChance;

		if( this.dropChance == 100 )
		{
			reset();
			return;
		}

		updateTunnel();

		// A new updater is submitted only if none exists or the previous one has ended, so
		// repeated configure calls do not start extra loops.
		if( updateTask == null || updateTask.isDone() )
			updateTask = BackgroundExecutor.submit( updater );
	}

	public final void reset()
	{
		if( updateTask != null && !updateTask.isDone() )
			updateTask.cancel( true );

		if( tunnel < 100 )
		{
			int was = this.tunnel;
			this.tunnel = 100;
			changeSupport.firePropertyChange( "tunnel", was, 100 );
		}
	}

	final void updateTunnel()
	{
		int was = this.tunnel;

		// With dropChance 30, nextInt(100) is 30 or more 70 times in 100, and the tunnel drops
		// into the min to max range; otherwise it returns to 100. For 40 and 60 the pick is 40 +
		// nextInt(21), which is 40 to 60 inclusive.
		if( random.nextInt( 100 ) >= dropChance )
		{
			if( minTunnel >= maxTunnel )
				this.tunnel = maxTunnel;
			else
				this.tunnel = minTunnel + random.nextInt( 1 + maxTunnel - minTunnel );
		}
		else
		{
			this.tunnel = 100;
		}

		int now = this.tunnel;
		if( was != now )
			changeSupport.firePropertyChange( "tunnel", was, now );
	}

	public final int scaleLatency( int latency )
	{
		// Lower tunnel values raise latency: 200 at tunnel 50 becomes 400, and at tunnel 100 it is
		// unchanged.
		return latency * 100 / this.tunnel;
	}
}
