package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.LicenseManager;
import com.solsavo.Strings_;
import com.solsavo.i18n.BundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * The start-up window: the product name and version, the registration state and a status line.
 * While unregistered it also holds the start for the shareware wait ({@link #setDelay},
 * {@link #executeDelay}).
 */
public class SplashWindow extends JWindow {

	/** Seconds an unregistered user waits when the splash comes up during work. */
	private static final int NAG_DELAY = 10;

	private final JLabel registrationLabel = new JLabel(" ", SwingConstants.CENTER);
	private final JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
	private final Object delayLock = new Object();
	private long delayUntil;

	public SplashWindow() {
		this(null);
	}

	public SplashWindow(Window owner) {
		super(owner);
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(24, 32, 16, 32)));
		String version = CharlesContext.getInstance() != null ? CharlesContext.getInstance().getVersionName() : null;
		JLabel title = new JLabel(version != null ? version : " ", SwingConstants.CENTER);
		title.setFont(title.getFont().deriveFont(Font.BOLD, 20f));
		panel.add(title, BorderLayout.NORTH);
		panel.add(registrationLabel, BorderLayout.CENTER);
		panel.add(statusLabel, BorderLayout.SOUTH);
		setContentPane(panel);
		setSize(420, 180);
		setLocationRelativeTo(owner);
	}

	public void showStatus(String status) {
		statusLabel.setText(status == null || status.isEmpty() ? " " : status);
	}

	public void showRegistrationStatus() {
		String name = LicenseManager.getRegisteredTo();
		registrationLabel.setText(name != null ? BundleUtils.getString(Strings_.HELP_REGISTEREDTO) + " " + name : "Unregistered");
	}

	public void showSharewareStatus() {
		registrationLabel.setText("<html><center>Unregistered shareware.<br>Please purchase a license to remove this delay.</center></html>");
	}

	/**
	 * Starts a wait of the given seconds, which {@link #executeDelay()} sits out.
	 */
	public void setDelay(int seconds) {
		synchronized (delayLock) {
			delayUntil = System.currentTimeMillis() + seconds * 1000L;
			delayLock.notifyAll();
		}
	}

	/**
	 * Blocks the calling (start-up) thread until the wait set by {@link #setDelay} is over. Called off
	 * the event thread, it first waits briefly for the event thread to set the delay.
	 */
	public void executeDelay() {
		synchronized (delayLock) {
			try {
				if (delayUntil == 0) {
					delayLock.wait(1000);
				}
				long left;
				while ((left = delayUntil - System.currentTimeMillis()) > 0) {
					delayLock.wait(left);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * Shows the shareware splash over the given window for the nag delay, then runs the task.
	 */
	public static void runWithSplash(Window parent, Runnable task) {
		SplashWindow splash = new SplashWindow(parent);
		splash.showSharewareStatus();
		splash.setVisible(true);
		Timer timer = new Timer(NAG_DELAY * 1000, e -> {
			splash.close();
			task.run();
		});
		timer.setRepeats(false);
		timer.start();
	}
}
