/*
 * Builds and runs the main window. The constructor records the instance and wires window closing
 * and tab changes to handlers; init then assembles menus, toolbar, desktop and status bar,
 * registers listeners on the proxy manager and on the user interface and remote control settings,
 * and sets the window's size; startup shows it. Whenever the selected tab changes or a frame is
 * added, switchActions re-points the shared delegating actions at the selected frame and fires
 * "selectedFrame". Settings actions build their panels through suppliers each time a dialog is
 * made, and the Window menu's actions reuse an open frame of the requested type before creating
 * one.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.PlatformManager;
import com.solsavo.SessionFileImporter;
import com.solsavo.Strings_;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.actions.ActionSwitcher;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.actions.CharlesShowDialogAction;
import com.solsavo.gui.actions.DelegatingAction;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.lib.TabbedDesktopPane;
import com.solsavo.gui.menus.EditMenu;
import com.solsavo.gui.menus.FileMenu;
import com.solsavo.gui.menus.HelpMenu;
import com.solsavo.gui.menus.ProxyMenu;
import com.solsavo.gui.menus.ToolsMenu;
import com.solsavo.gui.menus.AbstractWindowMenu;
import com.solsavo.gui.frames.ActiveConnectionsFrame;
import com.solsavo.gui.frames.ErrorLogFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.gui.settings.ACLSettingsPanel;
import com.solsavo.gui.settings.DNSSettingsPanel;
import com.solsavo.gui.settings.ExternalDNSResolverSettingsPanel;
import com.solsavo.gui.settings.ExternalProxySettingsPanel;
import com.solsavo.gui.settings.PromptsSettingsPanel;
import com.solsavo.gui.settings.ProxySettingsPanel;
import com.solsavo.gui.settings.RecordingSettingsPanel;
import com.solsavo.gui.settings.RemoteControlSettingsPanel;
import com.solsavo.gui.settings.SSLSettingsPanels;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.settings.StartupSettingsPanel;
import com.solsavo.gui.settings.UISettingsPanel;
import com.solsavo.gui.settings.ViewersSettingsPanel;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.macos.MacOSManager;
import com.solsavo.macos.ghti.MacOSIntegration;
import com.solsavo.model.Session2;
import com.solsavo.windows.WindowsIconUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The main window: menus, toolbar, the document frames (sessions, log, transaction views) in a
 * tabbed desktop and a status line. There is one, made at GUI start and reached by
 * {@link #getInstance()}. Its shared actions ({@link #getActionSwitchboard()}) act on the selected
 * document frame.
 */
public class CharlesFrame extends JFrame {

	/**
	 * Set in the constructor, so getInstance throws until a frame has been built, and a later
	 * frame would replace the earlier one.
	 */
	private static CharlesFrame instance;

	public final CharlesContext ctx;
	public final TabbedDesktopPane desktop = new TabbedDesktopPane();
	/**
	 * Holds the delegating actions and the View menu that init puts in the menu bar.
	 */
	private final FrameActions actionSwitchboard = new FrameActions(this);
	/** The frame the shared actions act on; "selectedFrame" property changes tell of a new one. */
	private DesktopFrame selectedFrame;

	private final JLabel statusLabel = new JLabel(" ");
	public final JLabel recordingIndicatorLabel = new JLabel("Recording");
	public final JLabel throttlingIndicatorLabel = new JLabel("Throttling");
	public final JLabel unstableIndicatorLabel = new JLabel();
	public final JLabel memoryIndicatorLabel = new JLabel();
	public final JLabel webInterfaceIndicatorLabel = new JLabel("Web Interface");

	public final Action newSessionAction = new CharlesAction(Strings_.ACTION_NEW_NAME, Strings_.ACTION_NEW_BLURB) {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Each call makes a new empty session in its own frame, which addFrame selects.
			addFrame(new SessionFrame(new Session2()));
		}
	};
	public final Action quitAction = new AbstractAction("Exit") {
		@Override
		public void actionPerformed(ActionEvent e) {
			ctx.exit(0, false);
		}
	};
	public final Action aboutCharlesAction = new CharlesAction(Strings_.ACTION_ABOUT_NAME) {
		@Override
		public void actionPerformed(ActionEvent e) {
			// the version and registration, as the splash window shows them (an empty HelpJDialog had no size)
			HelpJDialog about = new HelpJDialog(CharlesFrame.this, BundleUtils.getString(Strings_.ACTION_ABOUT_NAME));
			// Null while unregistered, which the dialog shows as "Unregistered".
			String name = com.solsavo.LicenseManager.getRegisteredTo();
			about.setBody("<p>Version " + CharlesContext.getInstance().getVersionName() + "</p><p>" + (name != null ? BundleUtils.getString(Strings_.HELP_REGISTEREDTO) + " " + name : "Unregistered") + "</p>");
			about.setVisible(true);
		}
	};
	/**
	 * Each settings action calls its supplier whenever the dialog is made, so every dialog gets
	 * newly built panels.
	 */
	public final Action preferencesAction = settingsAction(Strings_.SETTINGS_CHARLES_ACTION, Strings_.SETTINGS_CHARLES_NAME, () -> new SettingsPanel[] {
			new UISettingsPanel(), new StartupSettingsPanel(), new PromptsSettingsPanel(), new ViewersSettingsPanel() });
	public final Action recordingSettingsAction = settingsAction(Strings_.SETTINGS_RECORDING_ACTION, Strings_.SETTINGS_RECORDING_TITLE, () -> new RecordingSettingsPanel().getPanels());
	public final Action sslSettingsAction = settingsAction(Strings_.SETTINGS_PROXY_SSL_ACTION, Strings_.SETTINGS_PROXY_SSL_TITLE, () -> new SSLSettingsPanels().getSettingsPanels());
	public final Action proxySettingsAction = settingsAction(Strings_.SETTINGS_PROXY_ACTION, Strings_.SETTINGS_PROXY_TITLE, () -> new ProxySettingsPanel().getPanels());
	public final Action dnsSettingsAction = settingsAction(Strings_.SETTINGS_DNS_ACTION, Strings_.SETTINGS_DNS_TITLE, () -> new SettingsPanel[] { new DNSSettingsPanel() });
	public final Action accessControlSettingsAction = settingsAction(Strings_.SETTINGS_ACL_ACTION, Strings_.SETTINGS_ACL_TITLE, () -> new SettingsPanel[] { new ACLSettingsPanel() });
	public final Action externalProxySettingsAction = settingsAction(Strings_.SETTINGS_EXTERNALPROXY_ACTION, Strings_.SETTINGS_EXTERNALPROXY_TITLE, () -> new SettingsPanel[] { new ExternalProxySettingsPanel() });
	public final Action externalDnsResolverSettingsAction = settingsAction(Strings_.SETTINGS_EXTERNALDNS_ACTION, Strings_.SETTINGS_EXTERNALDNS_TITLE, () -> new SettingsPanel[] { new ExternalDNSResolverSettingsPanel() });
	public final Action remoteControlSettingsAction = settingsAction(Strings_.SETTINGS_WEBINTERFACE_ACTION, Strings_.SETTINGS_WEBINTERFACE_TITLE, () -> new SettingsPanel[] { new RemoteControlSettingsPanel() });

	public CharlesFrame(CharlesContext ctx) {
		super(ctx.getVersionName());
		this.ctx = ctx;
		instance = this;
		// Closing is left to MainWindowListener, so the close button alone neither hides nor
		// disposes the window.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new MainWindowListener(this));
		// Every tab change re-points the shared actions at the newly selected frame.
		desktop.addChangeListener(e -> switchActions());
	}

	public static CharlesFrame getInstance() {
		if (instance == null) {
			// Throws rather than returning null, so callers need no null check.
			throw new NoCharlesFrameException();
		}
		return instance;
	}

	public FrameActions getActionSwitchboard() {
		return actionSwitchboard;
	}

	/**
	 * Builds the menus, toolbar and status line, and opens sessions the file manager loads in new frames.
	 */
	public void init() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(new FileMenu(BundleUtils.getString(Strings_.MENU_FILE_NAME), this));
		menuBar.add(new EditMenu(BundleUtils.getString(Strings_.MENU_EDIT_NAME), this));
		// The View menu belongs to the action switchboard rather than being built here.
		menuBar.add(actionSwitchboard.viewMenu);
		menuBar.add(new ProxyMenu(BundleUtils.getString(Strings_.MENU_PROXY_NAME), this));
		menuBar.add(new ToolsMenu(BundleUtils.getString(Strings_.MENU_TOOLS_NAME), this));
		menuBar.add(createWindowMenu());
		menuBar.add(new HelpMenu("Help", this));
		setJMenuBar(menuBar);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new ToolbarHost().createToolBar(this), BorderLayout.NORTH);
		getContentPane().add(desktop.getView(), BorderLayout.CENTER);
		getContentPane().add(createStatusBar(), BorderLayout.SOUTH);

		ctx.getProxyManager().addPropertyChangeListener(new FrameStatusListener(this));
		// closing the session windows (with their save prompts) and saving the window's place come before exit
		ctx.addListener(new FrameCloseAction(this));
		UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
		memoryIndicatorLabel.setVisible(ui.isShowMemoryUsage());
		memoryIndicatorLabel.addMouseListener(new GcClickListener(this));
		// Every 2000 ms on the event dispatch thread, shows used heap (total minus free) and
		// maximum heap; shifting by 20 divides by 1048576, so 536870912 bytes shows as 512. The
		// timer keeps running while the label is hidden.
		new javax.swing.Timer(2000, e -> {
			Runtime rt = Runtime.getRuntime();
			memoryIndicatorLabel.setText(((rt.totalMemory() - rt.freeMemory()) >> 20) + " / " + (rt.maxMemory() >> 20) + " MB");
		}).start();
		ui.addPropertyChangeListener("showMemoryUsage", new MemoryIndicatorListener(this));
		setAlwaysOnTop(ui.isAlwaysOnTop());
		ui.addPropertyChangeListener("alwaysOnTop", new AlwaysOnTopListener(this));
		// The tray icon is only installed here when the setting is on; later changes go through
		// the listener below.
		if (ui.isShowTrayIcon()) {
			TrayIconUtils.install(this);
		}
		ui.addPropertyChangeListener("showTrayIcon", new TrayIconToggleListener(this));
		ctx.getConfiguration().getRemoteControlConfiguration().addPropertyChangeListener("enabled", new WebInterfaceIndicatorListener(this));
		// The indicators start from the current state, read once here.
		webInterfaceIndicatorLabel.setVisible(ctx.getConfiguration().getRemoteControlConfiguration().isEnabled());
		recordingIndicatorLabel.setVisible(ctx.getProxyManager().getRecordingSession() != null);
		throttlingIndicatorLabel.setVisible(ctx.getProxyManager().isThrottling());
		// Only a SessionFileImporter gets the opener, which shows each session it loads in a new
		// frame.
		if (ctx.getFileManager() instanceof SessionFileImporter importer) {
			importer.setActiveSession(new SessionFrameOpener(this));
		}
		// The handlers are set up only on a Mac with the integration available, and the manager
		// there is assumed to be a MacOSIntegration.
		if (PlatformManager.isMac() && MacOSManager.isAvailable()) {
			((MacOSIntegration) MacOSManager.getInstance()).setupHandlers(this);
		}
		setSize(1000, 720);
		// A null argument centres the 1000 by 720 window on the screen.
		setLocationRelativeTo(null);
		// With no frame open yet, this clears every shared action so all start disabled.
		switchActions();
	}

	/**
	 * Shows the window with one new session (when the Startup settings ask for one), recording when
	 * the proxy is set to record at start.
	 */
	public void startup() {
		// The window is shown before any session is opened.
		setVisible(true);
		if (PlatformManager.isWindows()) {
			WindowsIconUtils.applyIcon(this);
		}
		// A new session opens only when no frame is open yet and the Startup settings ask for one.
		if (desktop.getFrames().isEmpty() && ctx.getConfiguration().getStartupConfiguration().isNewSession()) {
			newSessionAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "new"));
		}
	}

	private JPanel createStatusBar() {
		JPanel bar = new JPanel();
		bar.setLayout(new javax.swing.BoxLayout(bar, javax.swing.BoxLayout.X_AXIS));
		bar.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		bar.add(statusLabel);
		bar.add(Box.createHorizontalGlue());
		for (JLabel label : new JLabel[] { unstableIndicatorLabel, throttlingIndicatorLabel, recordingIndicatorLabel, webInterfaceIndicatorLabel, memoryIndicatorLabel }) {
			label.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
			bar.add(label);
		}
		unstableIndicatorLabel.setVisible(false);
		return bar;
	}

	public void status(String message) {
		// A single space instead of empty text keeps the label, and the status line, at its normal
		// height.
		statusLabel.setText(message == null || message.isEmpty() ? " " : message);
	}

	/**
	 * Shows the frame in the desktop and selects it.
	 */
	public void addFrame(DesktopFrame frame) {
		desktop.addFrame(frame);
		desktop.selectFrame(frame);
		// Called directly as well as from the desktop's change listener.
		switchActions();
	}

	public DesktopFrame getSelectedFrame() {
		Component c = desktop.getSelectedComponent();
		// Null when nothing is selected or the selected component is not a DesktopFrame.
		return c instanceof DesktopFrame ? (DesktopFrame) c : null;
	}

	/**
	 * The session frame that shows the given session, or null.
	 */
	public SessionFrame findSessionFrame(Session2 session) {
		for (DesktopFrame f : desktop.getFrames()) {
			// Sessions are compared by identity, not equals.
			if (f instanceof SessionFrame sf && sf.getSession() == session) {
				return sf;
			}
		}
		return null;
	}

	/**
	 * Marks the session frames that start or stop recording (their title shows " *").
	 */
	public void updateRecordingSession(Session2 newSession, Session2 oldSession) {
		// The old session's frame is updated first, then the new one; either session may be null
		// and is then skipped.
		for (Session2 s : new Session2[] { oldSession, newSession }) {
			SessionFrame sf = s == null ? null : findSessionFrame(s);
			if (sf != null) {
				sf.updateName();
			}
		}
	}

	public void bringToFront() {
		// Restored from the minimised state before being raised.
		if (getExtendedState() == ICONIFIED) {
			setExtendedState(NORMAL);
		}
		setVisible(true);
		toFront();
		requestFocus();
	}

	/**
	 * Brings the window to the front and shows the given document frame in it.
	 */
	public void bringToFront(DesktopFrame frame) {
		bringToFront();
		if (frame != null) {
			desktop.selectFrame(frame);
		}
	}

	/**
	 * The window dialogs should be owned by: the last showing window this frame owns, else the frame.
	 */
	public Window getTopMostOwnedWindow() {
		Window top = this;
		// The last showing owned window wins: with a hidden dialog and a showing settings dialog,
		// the settings dialog is returned.
		for (Window w : getOwnedWindows()) {
			if (w.isShowing()) {
				top = w;
			}
		}
		return top;
	}

	public void refresh() {
		desktop.revalidateView();
		repaint();
	}

	/**
	 * Points the shared actions at the selected frame's actions: all are cleared first, so actions
	 * the frame doesn't offer are disabled. Then fires "selectedFrame".
	 */
	private void switchActions() {
		FrameActions a = actionSwitchboard;
		for (DelegatingAction action : new DelegatingAction[] { a.structureAction, a.sequenceAction, a.clearAction, a.saveAction,
				a.saveAsAction, a.exportAction, a.closeAction, a.findInSessionAction, a.findNextInSessionAction, a.findPreviousInSessionAction,
				a.findAction, a.findNextAction, a.findPreviousAction, a.composeAction, a.composeNewAction, a.repeatAction,
				a.advancedRepeatAction, a.validateAction, a.publishAction }) {
			// Every delegate is cleared first, so actions the selected frame does not supply stay
			// disabled.
			action.setDelegate(null);
		}
		DesktopFrame selected = getSelectedFrame();
		DesktopFrame old = selectedFrame;
		selectedFrame = selected;
		for (DesktopFrame f : desktop.getFrames()) {
			try {
				// Each frame is told whether it is the selected one; a vetoed change is ignored.
				f.setSelected(f == selected);
			} catch (PropertyVetoException e) {
				// the frame keeps its state
			}
		}
		// Only a frame that is an ActionSwitcher re-enables actions; any other leaves all of them
		// cleared.
		if (selected instanceof ActionSwitcher switcher) {
			switcher.switchActions(actionSwitchboard);
		}
		// PropertyChangeSupport fires nothing when old and new are equal and non-null, so
		// re-selecting the same frame sends no event.
		firePropertyChange("selectedFrame", old, selected);
	}

	private AbstractWindowMenu createWindowMenu() {
		AbstractWindowMenu menu = new AbstractWindowMenu(BundleUtils.getString(Strings_.MENU_WINDOW_NAME)) {
		};
		menu.addSeparator();
		menu.add(new CharlesAction(Strings_.WINDOW_ACTIVECONNECTIONS_NAME, Strings_.WINDOW_ACTIVECONNECTIONS_BLURB) {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFrame(ActiveConnectionsFrame.class, () -> {
					ActiveConnectionsFrame f = new ActiveConnectionsFrame();
					// The frame's listener stays on the proxy manager while the frame is open;
					// when the frame fires "closed" it is removed and the frame is shut down.
					ctx.getProxyManager().addProxyListener(f.getListener());
					f.addPropertyChangeListener("closed", c -> { ctx.getProxyManager().removeProxyListener(f.getListener()); f.shutdown(); });
					return f;
				});
			}
		});
		menu.add(new CharlesAction(Strings_.WINDOW_ERROR_NAME, Strings_.WINDOW_ERROR_BLURB) {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFrame(ErrorLogFrame.class, () -> {
					ErrorLogFrame f = new ErrorLogFrame();
					// The error log frame is attached to the logging manager when it is created.
					f.attachToLoggingManager();
					return f;
				});
			}
		});
		// As a container listener on the desktop, the menu hears of each frame added to or removed
		// from it.
		desktop.addContainerListener(menu);
		return menu;
	}

	/**
	 * Selects the open frame of the given type, or opens a new one.
	 */
	private void showFrame(Class<? extends DesktopFrame> type, Supplier<DesktopFrame> factory) {
		for (DesktopFrame f : desktop.getFrames()) {
			// isInstance counts subclasses too; the first match is selected and the factory is not
			// called.
			if (type.isInstance(f)) {
				desktop.selectFrame(f);
				return;
			}
		}
		addFrame(factory.get());
	}

	private Action settingsAction(Strings_ name, Strings_ title, Supplier<SettingsPanel[]> panels) {
		return new CharlesShowDialogAction(name) {
			@Override
			public Window createDialog(ActionEvent e) {
				// Each dialog is owned by this frame and gets freshly built panels from the
				// supplier.
				return new SettingsDialog(CharlesFrame.this, title, panels.get());
			}
		};
	}
}
