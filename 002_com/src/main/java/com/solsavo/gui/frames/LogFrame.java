/*
 * Shows log messages in a read-only text area, with a case-insensitive filter and optional
 * streaming to a file. logMessage is the entry point. It keeps every message in a bounded list,
 * writes the message to the open file, and queues an AppendLogTask when the filter matches.
 * refreshLogPane rebuilds the whole text from the list when the filter changes or the list is
 * trimmed. The logPane object is the lock guarding allMessages, logFileWriter and logFile, because
 * messages can arrive from other threads. Messages only start arriving after
 * attachToLoggingManager is called.
 */
package com.solsavo.gui.frames;

import com.solsavo.CharlesContext;
import com.solsavo.ConsoleLog;
import com.solsavo.LogListener;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.gui.actions.ActionFactory;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.SavableJPanel;
import com.solsavo.gui.lib.TopLineBorder;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class LogFrame extends SavableJPanel implements LogListener {
    /**
     * Level applied by the log pane's "enable debug logging" menu item.
     */
    public static final Level defaultLevel;
    final JTextArea logPane;
    /**
     * Every received message in arrival order, filtered or not, capped in logMessage; access it
     * only while holding the logPane lock.
     */
    final List<String> allMessages;
    /**
     * Non-null while streaming to a file; LogPaneMouseListener reads it to choose between the
     * start and stop menu items.
     */
    BufferedWriter logFileWriter;
    private File logFile;
    private final PlaceholderTextField filterField;

    public LogFrame(final String title) {
        super(title);
        this.allMessages = new ArrayList<String>();
        this.filterField = new PlaceholderTextField(3) {
        };
        this.filterField.setPlaceholder("Filter");
        this.filterField.setBorder(new EmptyBorder(5, 6, 7, 6));
        this.filterField.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
        UIUtils.styleTextField(this.filterField);
        final StartupConfiguration configuration = CharlesContext.getInstance().getConfiguration().getStartupConfiguration();
        ThemeUtils.enableThemeBackground(this);
        (this.logPane = new JTextArea()).setEditable(false);
        UIUtils.styleTextComponentWithFont(this.logPane, true);
        this.logPane.addMouseListener(new LogPaneMouseListener(this, configuration));
        this.logPane.addFocusListener(new LogFocusListener(this));
        final JScrollPane contentPane = new JScrollPane(this.logPane);
        UIUtils.makeScrollPaneTransparent(contentPane);
        this.add(contentPane, "Center");
        final JPanel filterPanel = new JPanel(new BorderLayout());
        // Colors are read from ThemeUtils inside the callback, so each call picks up the current
        // theme's separator and background colors.
        ThemeUtils.registerThemeListener(filterPanel, component -> {
            filterPanel.setBorder(new TopLineBorder(ThemeUtils.getSeparatorColor()));
            filterPanel.setBackground(ThemeUtils.getThemeColor(filterPanel, "textBackground", "TextArea.background"));
            filterPanel.setOpaque(true);
        });
        filterPanel.add(this.filterField, "Center");
        this.add(filterPanel, "South");
        // Every keystroke in the filter triggers a full rebuild of the displayed text.
        this.filterField.getDocument().addDocumentListener(new FilterDocumentListener(this));
        this.setCloseAction(new AbstractAction("Close " + title) {
            public void actionPerformed(final ActionEvent actionEvent) {
                LogFrame.this.close();
            }
        });
        this.setSaveAction(new AbstractAction("Save " + title + "…") {
            public void actionPerformed(final ActionEvent actionEvent) {
                LogFrame.this.save(true);
            }
        });
    }

    @Override
    public Component getInitialFocusComponent() {
        return this.logPane;
    }

    /**
     * Registers first, then replays the messages ConsoleLog already holds through logMessage, so
     * old messages get the same buffering, file output and filtering as new ones.
     */
    public void attachToLoggingManager() {
        ConsoleLog.getInstance().addListener(this);
        final Iterator<String> iterator = ConsoleLog.getInstance().getMessages().iterator();
        while (iterator.hasNext()) {
            this.logMessage(iterator.next());
        }
    }

    @Override
    protected void saveToFile(final File file) throws IOException {
        List<String> list;
        // Copies under the lock, so the file is written without blocking logMessage, and later
        // trimming cannot change what is saved.
        synchronized (this.logPane) {
            list = new ArrayList<String>(this.allMessages);
        }
        // Messages are written back to back with no separator added; try-with-resources closes the
        // writer even when a write fails.
        try (final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
            for (final String message : list) {
                bufferedWriter.write(message);
            }
        }
    }

    @Override
    public void switchActions(final ActionFactory switcher) {
        super.switchActions(switcher);
        switcher.createAction("clear").setDelegate(new AbstractAction("Clear " + this.getTitle()) {
            public void actionPerformed(final ActionEvent actionEvent) {
                // The buffer and the text are cleared together under the lock, so logMessage and
                // refreshLogPane never see one cleared without the other.
                synchronized (LogFrame.this.logPane) {
                    LogFrame.this.allMessages.clear();
                    LogFrame.this.logPane.setText("");
                }
            }
        });
    }

    @Override
    public void logMessage(final String s) {
        synchronized (this.logPane) {
            // Trims in batches. At 10100 held messages the oldest 100 are dropped, leaving 10000,
            // and the new message makes 10001. So the full rebuild runs about once per 100
            // messages. The rebuild is queued before the new message is added, so its text lacks
            // that message, which the later AppendLogTask then appends.
            if (this.allMessages.size() >= 10100) {
                this.allMessages.subList(0, this.allMessages.size() - 10000).clear();
                this.refreshLogPane();
            }
            this.allMessages.add(s);
            if (this.logFileWriter != null) {
                try {
                    this.logFileWriter.write(s);
                    // Flushing after each message keeps the file current as messages arrive.
                    this.logFileWriter.flush();
                }
                catch (IOException ex) {
                    // A failed write closes and drops the writer, so streaming stops; messages
                    // still reach the buffer and the pane.
                    LogFrame.log.warn("Failed to write to log file {}; stopping streaming", this.logFile, ex);
                    close(this.logFileWriter);
                    this.logFileWriter = null;
                    this.logFile = null;
                }
            }
            // A message that fails the filter is still kept and written to the file, but it is not
            // displayed.
            if (!this.matchesFilter(s)) {
                return;
            }
        }
        // Queued outside the lock; the text area is changed only on the event thread.
        SwingUtilities.invokeLater(new AppendLogTask(this, s));
    }

    /**
     * An empty filter matches everything; otherwise the match is a case-insensitive substring
     * test. For example, filter "Err" matches "connection error".
     */
    private boolean matchesFilter(final String s) {
        final String text = this.filterField.getText();
        return text.length() == 0 || s.toLowerCase().contains(text.toLowerCase());
    }

    /**
     * Builds the filtered text under the lock, then hands it to LogTextUpdater on the event
     * thread.
     */
    final void refreshLogPane() {
        String s;
        synchronized (this.logPane) {
            final StringBuilder sb = new StringBuilder();
            for (final String s2 : this.allMessages) {
                if (this.matchesFilter(s2)) {
                    sb.append(s2);
                }
            }
            s = sb.toString();
        }
        SwingUtilities.invokeLater(new LogTextUpdater(this, s));
    }

    final void startFileLogging() {
        // Does nothing while already streaming to a file.
        if (this.logFileWriter != null) {
            return;
        }
        final JFileChooser fileChooser = FileChooserUtil.getChooser();
        // Suggests a name made from the lowercased title with spaces turned into hyphens, then a
        // timestamp. For example, title "Error Log" gives "error-log-yyyyMMdd-HHmmss.txt" with the
        // pattern filled in.
        fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), this.getTitle().toLowerCase().replace(' ', '-') + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".txt"));
        // Cancelling the chooser ends the loop.
        while (fileChooser.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == JFileChooser.APPROVE_OPTION) {
            final File selectedFile = fileChooser.getSelectedFile();
            if (selectedFile == null) {
                break;
            }
            if (selectedFile.exists()) {
                final int choice = ExtendedJOptionPane.showOptionDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "A file named \"" + selectedFile.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] { "Replace", "Cancel" }, "Replace");
                // Any answer other than Replace (index 0), including closing the dialog, reopens
                // the file chooser.
                if (choice != 0) {
                    continue;
                }
            }
            BufferedWriter logFileWriter;
            try {
                logFileWriter = new BufferedWriter(new FileWriter(selectedFile));
            }
            catch (IOException ex) {
                // If the file cannot be opened, the error is reported and the method ends without
                // streaming.
                LogFrame.log.warn("Failed to open log file {}", selectedFile, ex);
                ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Could not open log file: " + ex.getMessage(), "Log to File", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The backlog is written and the writer installed under one lock. A concurrent
            // logMessage waits until this is done, then streams to the new writer, so no message
            // is lost or written twice.
            synchronized (this.logPane) {
                try {
                    for (final String s : this.allMessages) {
                        logFileWriter.write(s);
                    }
                    logFileWriter.flush();
                }
                catch (IOException ex2) {
                    LogFrame.log.warn("Failed to write log file {}", selectedFile, ex2);
                    // If the backlog write fails, the writer is closed and never installed, so no
                    // streaming starts.
                    close(logFileWriter);
                    ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Could not write log file: " + ex2.getMessage(), "Log to File", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                this.logFile = selectedFile;
                this.logFileWriter = logFileWriter;
            }
            break;
        }
    }

    final void stopFileLogging() {
        BufferedWriter logFileWriter;
        // The writer is detached under the lock, so logMessage stops using it before it is closed
        // outside the lock.
        synchronized (this.logPane) {
            logFileWriter = this.logFileWriter;
            this.logFileWriter = null;
            this.logFile = null;
        }
        close(logFileWriter);
    }

    /**
     * Accepts null; a failed close is only logged.
     */
    private static void close(final Writer writer) {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        }
        catch (IOException ex) {
            LogFrame.log.warn("Failed to close log file", ex);
        }
    }

    static {
        defaultLevel = Level.FINE;
    }
}
