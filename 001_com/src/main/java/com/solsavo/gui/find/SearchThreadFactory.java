/*
 * Creates daemon threads named "Find Search Thread", so search workers do not keep the JVM alive
 * at exit.
 */
package com.solsavo.gui.find;

import java.util.concurrent.ThreadFactory;

final class SearchThreadFactory implements ThreadFactory
{
    @Override
    public final Thread newThread(Runnable r)
    {
        Thread t = new Thread(r, "Find Search Thread");
        t.setDaemon(true);
        return t;
    }
}
