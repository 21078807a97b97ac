/*
 * Log panel that keeps every received message in a buffer and shows only the messages that match a
 * case-insensitive filter typed below the text area. println and logMessage both add to the buffer
 * under a lock on logPane, then queue an append on the event thread only when the message matches.
 * println adds a timestamp and a newline, while logMessage keeps the text as given and may
 * auto-scroll. When the buffer grows too large it is trimmed, and a trim or any filter change
 * rebuilds the whole view through refreshLog.
 */
package com.solsavo.gui.frames;

import com.solsavo.CharlesContext;
import com.solsavo.config.viKk;
import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.SavableJPanel;
import com.solsavo.gui.lib.TopLineBorder;
import com.solsavo.gui.utils.OzsB;
import com.solsavo.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class LogFrame extends SavableJPanel implements
		com.solsavo.Hbep {
	public static final Level DEBUG_LEVEL = Level.FINE;
	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	final JTextArea logPane;
	/**
	 * Holds every message, matching or not, so that changing the filter can bring back older
	 * lines; access is guarded by synchronizing on logPane.
	 */
	final List<String> allMessages = new ArrayList<String>();
	private final PlaceholderTextField filterField = new LogFrame$9(this,
			3);
	
	public LogFrame(String title) {
		super(title);
		filterField.setPlaceholder("Filter");
		filterField.setBorder(new EmptyBorder(5, 6, 7, 6));
		filterField.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
		UIUtils.brRC(filterField);
		viKk config = CharlesContext.getInstance().getConfiguration()
				.KFoG();

		OzsB.BXQY(this);

		logPane = new JTextArea();
		logPane.setEditable(false);
		UIUtils.brRC(logPane, true);
		logPane.addMouseListener(new LogPaneMouseListener(this,
				config));
		logPane.addFocusListener(new LOdD(this));

		JScrollPane scrollPane = new JScrollPane(logPane);
		UIUtils.brRC(scrollPane);
		add(scrollPane, BorderLayout.CENTER);
		final JPanel panel = new JPanel(new BorderLayout());
		OzsB.brRC(panel, theme -> {
			panel.setBorder(new TopLineBorder(OzsB.BXQY()));
			panel.setBackground(OzsB.brRC(panel, "textBackground",
					"TextArea.background"));
			panel.setOpaque(true);
		});
		panel.add(filterField, BorderLayout.CENTER);
		add(panel, BorderLayout.SOUTH);
		
		filterField.getDocument().addDocumentListener(
				new FilterDocumentListener(this));

		setCloseAction(new LogFrame$4(this,
				"Close " + title));
	}

	public Component getInitialFocusComponent() {
		return logPane;
	}

	public void println(String message) {
		String line = sdf.format(new Date()) + "\t" + message
				+ "\n";

		// Trimming comes before the add so the list stays below the high-water mark, and the
		// filter check shares the lock with the add.
		synchronized (logPane) {
			trimMessages();
			allMessages.add(line);
			if (!matchesFilter(line)) {
				return;
			}
		}
		
		SwingUtilities.invokeLater(new AppendTextTask(this, line));
	}

	/**
	 * Registers this panel with the object that cBgs.brRC() returns, then replays the messages
	 * from its kimK() through logMessage so that earlier output appears.
	 */
	public void attachToLoggingManager() {
		com.solsavo.cBgs.brRC().brRC(this);
		for (String message : com.solsavo.cBgs.brRC()
				.kimK()) {
			logMessage(message);
		}
	}


	protected void saveToFile(final File file) {
	}

	public void switchActions(com.solsavo.gui.actions.Mhcs actionMap) {
		super.switchActions(actionMap);
		actionMap.brRC("clear").brRC(
				new LogFrame$6(this, "Clear "
						+ getTitle()));
	}

	public void logMessage(String message) {

		synchronized (logPane) {
			trimMessages();
			allMessages.add(message);
			if (!matchesFilter(message)) {
				return;
			}
		}
		
		SwingUtilities.invokeLater(new AppendAutoScrollTask(this,
				message));
	}
	
	// Once the buffer reaches its high-water mark, keep only the newest 10000 messages
	private void trimMessages() {
		// Example: at 10100 messages the oldest 100 are removed, leaving 10000; the view is then
		// rebuilt because removed lines may still be on screen.
		if (allMessages.size() >= 10100) {
			allMessages.subList(0, allMessages.size() - 10000)
					.clear();
			refreshLog();
		}
	}

	private boolean matchesFilter(String message) {
		String f;
		// An empty filter matches every message.
		if ((f = filterField.getText()).length() == 0) {
			return true;
		}
		return message.toLowerCase().contains(f.toLowerCase());
	}
	
	/**
	 * Builds the filtered text under the lock, then replaces the text area contents on the event
	 * thread. The lock is reentrant, so trimMessages can call this while already holding it.
	 */
	final void refreshLog() { 
		final String t;
		synchronized (logPane) {
			StringBuilder filtered = new StringBuilder();
			for (String m : allMessages) {
				if (matchesFilter(m)) {
					filtered.append(m);
				}
			}
			t = filtered.toString();
		}
		SwingUtilities.invokeLater(new ReplaceLogTextTask(this,
				t));
	}
}
