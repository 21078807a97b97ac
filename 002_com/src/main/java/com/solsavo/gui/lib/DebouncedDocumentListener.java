/*
 * Collapses bursts of document edits into one deferred callback. Every insert, remove or attribute
 * change reads the whole document text into an atomic slot and records the time. Only an edit that
 * finds the slot empty hands a task to the background executor. flushPending later empties the
 * slot and calls onTextChanged on the Swing event thread with the latest text.
 */
package com.solsavo.gui.lib;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * 在文档变更事件上实现去抖动功能并允许延迟处理的 DocumentListener。
 *
 * <p>用户继续输入时，只有在 delayMillis 毫秒内没有新变更的情况下，
 * 才会调用 {@link #onTextChanged(String)} 方法。这大大减少了对潜在耗时操作（如搜索过滤）的调用次数。
 */
public abstract class DebouncedDocumentListener implements DocumentListener {

    /** 去抖动延迟（毫秒）——最后一次变更后需要等待的空闲时间。 */
    final int delayMillis;


    /** 存储最新待处理文本的线程安全引用，始终为最新值。 */
    private final AtomicReference<String> pendingText = new AtomicReference<>();
    /** 最后一次更新的时间戳（System.currentTimeMillis），用于去抖动判断。 */
    volatile long lastUpdateTime = 0;

    public DebouncedDocumentListener() {
        this((byte) 0);
    }

    private DebouncedDocumentListener(byte unused) {
        // Every instance made through the public constructor uses a fixed 300 ms delay.
        delayMillis = 300;
    }

    /**
     * 文本变更时去抖动后调用（在 EDT 上执行）。
     *
     * @param newText 最终稳定的文本
     */
    public abstract void onTextChanged(String newText);

    @Override
    public void insertUpdate(DocumentEvent e) {
        scheduleUpdate(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        scheduleUpdate(e.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        scheduleUpdate(e.getDocument());
    }

    /**
     * 从文档中获取当前文本，安全处理 BadLocationException。
     */
    private static String getDocumentText(Document doc) {
        try {
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            // A read failure is passed on as empty text rather than being skipped, so
            // onTextChanged may receive an empty string.
            return "";
        }
    }

    /** 存储最新待处理更新并在需要时安排去抖动任务。 */
    private void scheduleUpdate(Document doc) {
        // 读取文档文本
        String currentText = getDocumentText(doc);

        // 存储最新文本供稍后处理使用（始终为最新值）
        String previous = pendingText.getAndSet(currentText);

        // 更新最后一次编辑的时间戳
        lastUpdateTime = System.currentTimeMillis();

        // 只有在之前没有待处理文本时才启动新的去抖动任务，避免重复调度。
        if (previous == null) {
            // Example: typing a, b, c before any flush stores "a", then "ab", then "abc". Only the
            // first edit saw null, so one task is queued, and a flush after the third edit
            // delivers "abc".
            com.app.common.util.BackgroundExecutor.execute(new ActionOwner(this));
        }
    }

    /** 取出并清除待处理文本，若存在则在 EDT 上调度处理。 */
    protected final void flushPending() {
        // 获取并清除 pending 文本（由线程安全引用访问）
        String text = pendingText.getAndSet(null);
        // getAndSet(null) both takes the text and re-arms scheduling, so the next edit queues a
        // fresh task; a flush with nothing pending does nothing.
        if (text != null) {
            // 在 EDT 上调度
            SwingUtilities.invokeLater(() -> onTextChanged(text));
        }
    }
}
