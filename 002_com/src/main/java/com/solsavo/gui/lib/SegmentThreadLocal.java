package com.solsavo.gui.lib;

import javax.swing.text.Segment;

/**
 * 一个线程本地变量，用于为每个线程提供独立的 Segment 实例。
 */
final class SegmentThreadLocal extends ThreadLocal {

    /**
     * 返回当前线程的初始 Segment 实例。每个线程都会获得一个新的 Segment。
     *
     * @return 一个新的 Segment 实例
     */
    @Override
    protected final Object initialValue() {
        // Each thread gets its own Segment, so one instance is never shared between threads.
        return new Segment();
    }

}
