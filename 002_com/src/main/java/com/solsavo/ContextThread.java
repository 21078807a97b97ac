package com.solsavo;

/**
 * Named thread whose run passes the given CharlesContext to Bootstrap.initialize.
 */
final class ContextThread extends Thread {

    private CharlesContext context;

    ContextThread(CharlesContext context, String name) {
        super(name);
        this.context = context;
    }

    @Override
    public final void run() {
        Bootstrap.initialize(context);
    }

}
