/*
 * Termination hook whose answer comes from an ExitTask run on the Swing event thread. The calling
 * thread waits for that task and returns the decision it stores.
 */
package com.solsavo;

import com.solsavo.unsafe.TerminationHook;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

import javax.swing.SwingUtilities;

final class EdtTask implements TerminationHook {
	final CharlesContext context;

	EdtTask(CharlesContext context) {
		this.context = Objects.requireNonNull(context);
	}

	@Override
	public final boolean shouldForward() {
		// A one-element array lets ExitTask write its answer back. It stays false if the
		// invocation fails or is interrupted; the stack trace is printed in either case.
		boolean[] result = new boolean[]{false};

		try {
			SwingUtilities.invokeAndWait(new ExitTask(this, result));
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return result[0];
	}
}
