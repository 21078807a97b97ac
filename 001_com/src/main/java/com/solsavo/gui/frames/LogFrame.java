/*
 * Shows log text in a read-only, styled text area inside a scroll pane. println adds a timestamp
 * prefix to its message, while logMessage, called as a LogListener, appends text exactly as given.
 * attachToLoggingManager registers the panel with the console log and replays the messages it
 * already holds. Appends are synchronized on the text area.
 */
package com.solsavo.gui.frames;

import com.solsavo.CharlesContext;
import com.solsavo.ConsoleLog;
import com.solsavo.LogListener;
import com.solsavo.config.StartupConfiguration;
import com.solsavo.gui.actions.ActionFactory;
import com.solsavo.gui.lib.SavableJPanel;
import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class LogFrame extends SavableJPanel implements LogListener {
	/**
	 * SimpleDateFormat is not thread-safe; here it is only used inside the block synchronized on
	 * logPane.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final Level DEBUG_LEVEL = Level.FINE;

	final JTextArea logPane;

	public LogFrame(String title) {
		super(title);
		StartupConfiguration c = CharlesContext.getInstance().getConfiguration().getStartupConfiguration();
		ThemeUtils.enableThemeBackground(this);
		JScrollPane scrollPane;

		logPane = new JTextArea();
		logPane.setEditable(false);
		UIUtils.styleTextComponentWithFont(logPane, true);
		// The startup configuration is passed as the popup's LoggingConfiguration, so the debug
		// toggle changes that configuration's level.
		logPane.addMouseListener(new LogPopupListener(this, c));
		logPane.addFocusListener(new LogFocusListener(this));

		scrollPane = new JScrollPane(logPane);
		UIUtils.makeScrollPaneTransparent(scrollPane);
		this.add(scrollPane, BorderLayout.CENTER);

		// {{ close action
		final LogFrame self = this;
		setCloseAction(new AbstractAction("Close " + title) {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// A vetoed close is ignored and the panel stays open.
					self.setClosed(true);
				} catch (PropertyVetoException e1) {
				}
			}
		});
		// }}
	}

	@Override
	protected void saveToFile(File output) {
	}

	@Override
	public Component getInitialFocusComponent() {
		return logPane;
	}

	@Override
	public void switchActions(ActionFactory actionFactory) {
		super.switchActions(actionFactory);

		// {{ clear action
		actionFactory.createAction("clear").setDelegate(new AbstractAction("Clear " + getTitle()) {
			@Override
			public void actionPerformed(ActionEvent evt) {
				logPane.setText("");
			}
		});
		// }}
	}

	public void println(String message) {
		synchronized (logPane) {
			logPane.append(sdf.format(new Date()) + "\t" + message + "\n");
		}
	}

	public void attachToLoggingManager() {
		// The listener is added before the stored messages are replayed. The replay goes through
		// logMessage, so replayed text follows the same scroll rule.
		ConsoleLog.getInstance().addListener(this);
		for (String message : ConsoleLog.getInstance().getMessages())
			logMessage(message);
	}

	@Override
	public void logMessage(String message) {
		boolean shouldScroll = false;

		synchronized (logPane) {
			Rectangle visible = logPane.getVisibleRect();
			// The view follows the tail only if its bottom is within 50 pixels of the area's
			// bottom. With height 1000, a view ending at 960 scrolls and one ending at 900 does
			// not.
			shouldScroll = (visible.y + visible.height >= logPane.getHeight() - 50);
			logPane.append(message);
			if (shouldScroll) {
				// Scrolling is deferred to the event thread so it runs after the append has grown
				// the area.
				SwingUtilities.invokeLater(new ScrollToBottomTask(this));
			}
		}
	}
}
