/*
 * Refreshes the throttle's tunnel every ten seconds until interrupted; TunnelThrottle.reset stops
 * it with cancel(true).
 */
package com.xk72.throttle;

import java.util.Objects;

final class TunnelUpdater implements Runnable
{
	private TunnelThrottle throttle;

	TunnelUpdater( TunnelThrottle throttle )
	{
		Objects.requireNonNull( throttle );
		this.throttle = throttle;
	}

	public final void run()
	{
		while( true )
		{
			try
			{
				Thread.sleep( 10000 );
			}
			catch( InterruptedException e )
			{
				return;
			}

			throttle.updateTunnel();
		}
	}
}
