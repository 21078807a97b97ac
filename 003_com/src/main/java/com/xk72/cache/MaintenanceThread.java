package com.xk72.cache;

import java.util.Objects;

/**
 * Runs one purge of expired entries and then clears its owner's reference to it.
 */
final class MaintenanceThread extends Thread {

    private CacheMaintenance owner;

    MaintenanceThread(CacheMaintenance owner, String name) {
        super(name);
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            owner.purgeExpired();
        } finally {
            // Clearing the owner's field lets the next due run start a fresh thread.
            synchronized (owner) {
                owner.thread = null;
            }
        }
    }
}
