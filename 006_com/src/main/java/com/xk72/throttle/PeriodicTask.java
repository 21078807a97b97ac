/*
 * Calls vpYq() on the given kMLr every ten seconds, with a full wait before the first call, until
 * the thread is interrupted while sleeping.
 */
package com.xk72.throttle;

import java.util.Objects;

final class PeriodicTask
implements Runnable {

    private kMLr target;

    PeriodicTask(kMLr target) {
        Objects.requireNonNull(target);
        this.target = target;
    }

    public final void run() {
        while (true) {
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException interruptedException) {
                break;
            }
            target.vpYq();
        }
    }
    
}
