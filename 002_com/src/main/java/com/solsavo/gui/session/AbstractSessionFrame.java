/*
 * Shows one captured session as a Swing panel: a split pane holds two switchable navigators on the
 * left and a detail view for the selection on the right. The left side is a structure tree and a
 * sequence view that is either a tree or a table. The constructors build the actions, the
 * debounced filters and the input adapters, then call init(), which registers listeners on the
 * session, the highlight store, the UI configuration and the host focus store, and lays out the
 * panels. The selection in whichever navigator is active decides what the delegating actions in
 * the ActionBoard do. Subclasses show the selected nodes through viewModelNode and viewModelNodes.
 * close() removes the highlight, configuration and focus-filter registrations, and saving picks an
 * exporter from the file extension.
 */
package com.solsavo.gui.session;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.export.ChlsExporter;
import com.solsavo.export.ChlzExporter;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.actions.ActionBoard;
import com.solsavo.gui.actions.DelegatingAction;
import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.SavableJPanel;
import com.solsavo.gui.lib.SwitchablePanel;
import com.solsavo.gui.lib.TopLineBorder;
import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.navigator.Navigator;
import com.solsavo.gui.navigator.NavigatorTransferHandler;
import com.solsavo.gui.session.actions.ComposeNewAction;
import com.solsavo.gui.session.actions.ExportSessionAction;
import com.solsavo.gui.session.nodes.SelectionListener;
import com.solsavo.gui.session.nodes.SequenceNavigator;
import com.solsavo.gui.session.popups.ContainerPopupMenu;
import com.solsavo.gui.session.popups.HostPopupMenu;
import com.solsavo.gui.session.popups.MultipleNodePopupMenu;
import com.solsavo.gui.session.popups.PathPopupMenu;
import com.solsavo.gui.session.popups.TransactionPopupMenu;
import com.solsavo.gui.session.tables.SessionTable;
import com.solsavo.gui.session.tables.SessionTableModel;
import com.solsavo.gui.session.trees.SavePromptHandler;
import com.solsavo.gui.session.trees.SessionSequenceTree;
import com.solsavo.gui.session.trees.SessionSequenceTreeBuilder;
import com.solsavo.gui.session.trees.SessionTreeModel;
import com.solsavo.gui.transaction.ViewChangeFailedException;
import com.solsavo.gui.transaction.actions.AdvancedRepeatAction;
import com.solsavo.gui.transaction.actions.PathComposeAction;
import com.solsavo.gui.transaction.actions.PublishAction;
import com.solsavo.gui.transaction.actions.RepeatAction;
import com.solsavo.gui.transaction.actions.TransactionComposeAction;
import com.solsavo.gui.transaction.actions.ValidateAction;
import com.solsavo.gui.transaction.frames.SelectionAwareFrame;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.LookUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.model.Host2;
import com.solsavo.model.IndexedNode;
import com.solsavo.model.ModelListener2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.NodeFilter;
import com.solsavo.model.PathNode;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;
import com.xk72.util.Debouncer;
import com.xk72.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import lombok.Getter;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also acts as the SelectionListener that the find dialog and the search hits use to select nodes
 * in the active navigator.
 */
public abstract class AbstractSessionFrame extends SavableJPanel implements SelectionListener {
	private static final Logger logger = LoggerFactory.getLogger(AbstractSessionFrame.class);

	/**
	 * Read from the UI configuration in init(); the panel itself never changes it afterwards.
	 */
	boolean autoScrollSequence;
	/**
	 * Picks regex matching over plain substring matching for both filter fields, the sequence
	 * keyword filter and the structure filter.
	 */
	boolean sequenceFilterRegex;
	
	/**
	 * Set from CharlesGUIContext.getInstance2() in both constructors before init() runs, which
	 * needs it.
	 */
	protected CharlesGUIContext ctx;

	@Getter
	private String name;
	/**
	 * Only replaced through setCurrentViewPanel and reset to null by clearViewer.
	 */
	@Getter
	SelectionAwareFrame currentViewPanel;
	@Getter
	protected final @NonNull Session2 session;

	/**
	 * A SavePromptHandler wrapped around a SessionTreeModel; its getSource() is cast back to
	 * SessionTreeModel to apply the structure filter.
	 */
	private Navigator<ModelNode2> structureNav;
	/**
	 * Rebuilt by createSequenceNav whenever the sequence layout setting changes: layout 0 gives a
	 * SessionSequenceTree, any other value gives a SessionTable.
	 */
	Navigator<ModelNode2> sequenceNav;
	/**
	 * Tab index 0 is Structure and index 1 is Sequence, in the order init() adds them;
	 * activeNavigator, toggleNavTab and applyOrientation all rely on that order.
	 */
	SwitchablePanel navTabs;

	/**
	 * The layout value last applied by applyOrientation; 0 means a horizontal split, anything else
	 * a vertical one.
	 */
	@Getter
	private int orientation;
	private JPanel rightPanel;
	JSplitPane splitPane;

	/**
	 * Stays null until switchActions runs; populateViewMenu and switchSelectionActions dereference
	 * it, so they must only run after that.
	 */
	protected ActionBoard actionSwitchboard;

	/**
	 * The states of these checkboxes are loaded from the UI configuration in init(), and each one
	 * adds a part to the sequence filter when selected.
	 */
	final JCheckBox sequenceFocusFilter = new JCheckBox("Focused");
	final JCheckBox sequenceUnencryptedFilter = new JCheckBox("Unencrypted");
	/**
	 * Its text drives buildKeywordFilter; applyOrientation copies it to and from structureFilter
	 * so that both tabs keep the last typed text.
	 */
	private final PlaceholderTextField sequenceKeywordFilter = new PlaceholderTextField(3) {
	};
	/**
	 * Shown in red under the sequence filter bar with the message of a failed filter, and hidden
	 * again once a filter applies cleanly.
	 */
	private final JTextArea sequenceHelp;
	private final PlaceholderTextField structureFilter;
	private final JTextArea structureHelp;

	/**
	 * Before this array is dropped, clearViewer removes the "RecordingLimitListener.DontExpire"
	 * property from each of its nodes.
	 */
	ModelNode2[] selectedNodes;
	/**
	 * The context's focus store; it backs the Focused filter, the host focus in the structure tree
	 * and the popup menus.
	 */
	private final @NonNull FocusStore hostFocusManager;

	private final Action structureViewAction;
	private final Action sequenceViewAction;
	private final Action repeatTransactionAction;
	private final Action advancedRepeatTransactionAction;

	private final Action composeAction;
	private final Action validateTransactionAction;
	private final Action publishTransactionAction;

	/**
	 * Disposed in removeNotify when the panel leaves its container.
	 */
	final AdvancedFindDialog findDialog;
	/**
	 * The context's session store; init() registers it both as a highlight source and as a node
	 * listener on the session.
	 */
	final HighlightManager highlightManager;
	private final ChangeCallback highlightListener;
	/**
	 * Each debouncer wraps one filter refresh; triggerSequenceFilter and triggerStructureFilter
	 * hand work to it instead of filtering directly.
	 */
	private final Debouncer sequenceFilterDebouncer;
	private final Debouncer structureFilterDebouncer;
	private final MouseAdapter popupMouseAdapter;

	private final KeyAdapter keyAdapter;
	private JScrollPane sequenceNavPanel;

	/**
	 * Added to the session as a descendant listener in init().
	 */
	private final ModelListener2 selectionListener;
	// registered in init() on the shared configuration and host focus; removed in close()
	private PropertyChangeListener sequenceLayoutListener, structureLayoutListener, configListener;
	private FilterRefreshTask focusListener;

	/**
	 * Builds a frame for a session backed by a file; the panel name comes from the file name
	 * through setFile. A null file throws NullPointerException after the actions have been built
	 * but before the context or the session is stored.
	 */
	public AbstractSessionFrame(@SuppressWarnings("null") final @NonNull Session2 session, File file) {
		sequenceHelp = FormUtils.createWideTextArea("");
		structureFilter = new PlaceholderTextField();
		structureFilter.setPlaceholder("Filter");
		structureFilter.setBorder(new EmptyBorder(0, 0, 0, 0));
		structureFilter.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
		structureFilter.setOpaque(false);
		UIUtils.styleTextField(structureFilter);
		structureHelp = FormUtils.createWideTextArea("");

		// The Structure and Sequence view actions switch the tab and then refresh the SELECTED_KEY
		// of both actions, so the menu check marks follow the tab.
		structureViewAction = new AbstractAction("Structure") {
			@Override
			public void actionPerformed(ActionEvent e) {
				navTabs.setSelectedIndex(0);
				updateViewActionStates();
			}
		};
		sequenceViewAction = new AbstractAction("Sequence") {
			@Override
			public void actionPerformed(ActionEvent e) {
				navTabs.setSelectedIndex(1);
				updateViewActionStates();
			}
		};

		// Reads the active navigator's selection when the action fires, not when it is installed,
		// so it always acts on the current selection.
		repeatTransactionAction = new AbstractAction("Repeat") {
			@Override
			public void actionPerformed(ActionEvent e) {
				ModelNode2[] nodes = activeNavigator().getSelectedItems();
				new RepeatAction(nodes).actionPerformed(e);
			}
		};

		advancedRepeatTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_REPEATADVANCED_NAME)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				ModelNode2[] nodes = activeNavigator().getSelectedItems();
				new AdvancedRepeatAction(nodes).actionPerformed(e);
			}
		};

		// Without Alt held, opens one composer for each selected TransactionRecord, PathNode or
		// TransactionPair, using the pair's replacement for pairs. Nodes of any other type are
		// skipped. If nothing matched, or Alt is down, or the selection is null, it composes a new
		// request. For example, a selection of [host, record] opens one composer for the record,
		// while [host] alone opens a blank composer.
		composeAction = new AbstractAction("Compose") {
			@Override
			public void actionPerformed(ActionEvent e) {
				ModelNode2[] nodes = activeNavigator().getSelectedItems();

				boolean altDown = (e.getModifiers() & ActionEvent.ALT_MASK) != 0;
				boolean done = false;
				if(!altDown && nodes != null) {
					boolean viewPanelChecked = false;
					for(ModelNode2 n: nodes) {
						if(n instanceof TransactionRecord) {
							new TransactionComposeAction((TransactionRecord)n).actionPerformed(e);
							done = true;
						} else if(n instanceof PathNode) {
							new PathComposeAction((PathNode)n).actionPerformed(e);
							done = true;
						} else if(n instanceof TransactionPair) {
							if(!viewPanelChecked && currentViewPanel != null) {
								currentViewPanel.isSelectable();
								viewPanelChecked = true;
							}
							new TransactionComposeAction(((TransactionPair)n).getReplacement()).actionPerformed(e);
							done = true;
						}
					}
				}
				if(!done) {
					new ComposeNewAction(session).actionPerformed(e);
				}
			}
		};
		validateTransactionAction = new AbstractAction("Validate") {
			@Override
			public void actionPerformed(ActionEvent e) {
				ModelNode2[] nodes = activeNavigator().getSelectedItems();
				new ValidateAction(nodes).actionPerformed(e);
			}
		};
		publishTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_PUBLISH_NAME)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				ModelNode2[] nodes = activeNavigator().getSelectedItems();
				new PublishAction(nodes).actionPerformed(e);
			}
		};

		this.highlightListener = new HighlightAllTask(this);

		// Rebuilds the whole sequence filter from the current checkbox and text state each time it
		// fires. A PatternSyntaxException only shows its message under the filter bar, while any
		// other exception is also logged as a warning.
		this.sequenceFilterDebouncer = new Debouncer(() -> {
			try {
				((SequenceNavigator) sequenceNav.getSource()).setFilter(buildSequenceFilter());
				sequenceHelp.setVisible(false);
				sequenceHelp.setText(null);
			} catch (PatternSyntaxException e2) {
				sequenceHelp.setText(e2.getMessage());
				sequenceHelp.setVisible(true);
			} catch (Exception e2) {
				sequenceHelp.setText(e2.getMessage());
				sequenceHelp.setVisible(true);
				logger.warn("Failed to execute sequence filter", e2);
			}
		}, 400);

		// Does the same for the structure tree, passing the rebuilt filter to
		// SessionTreeModel.handleRequest and reporting errors in structureHelp.
		this.structureFilterDebouncer = new Debouncer(() -> {
			try {
				((SessionTreeModel) structureNav.getSource()).handleRequest(buildStructureFilter());
				structureHelp.setVisible(false);
				structureHelp.setText(null);
			} catch (PatternSyntaxException e2) {
				structureHelp.setText(e2.getMessage());
				structureHelp.setVisible(true);
			} catch (Exception e2) {
				structureHelp.setText(e2.getMessage());
				structureHelp.setVisible(true);
				logger.warn("Failed to execute structure filter", e2);
			}
		}, 400);

		// A single instance of each adapter is shared by the structure navigator and every
		// sequence navigator that createSequenceNav builds.
		this.popupMouseAdapter = new PopupMouseAdapter(this);
		this.keyAdapter = new DeleteKeyAdapter(this);
		this.selectionListener = new ModelSelectionListener(this);

		if (file == null) {
			throw new NullPointerException("File is null");
		}

		ctx = CharlesGUIContext.getInstance2();
		this.session = session;
		this.hostFocusManager = ctx.getFocusStore();
		this.highlightManager = ctx.getSessionStore();

		// setFile runs before the find dialog is created and before init(), so the derived name
		// and title exist from the start.
		setFile(file);
		findDialog = new AdvancedFindDialog(CharlesFrame.getInstance(), this);

		// Runs from the constructor, so an override in a subclass executes before that subclass's
		// own field initializers.
		init();
	}

	/**
	 * Same setup as the file constructor, except that the name is given directly and no file is
	 * set, so getFile() keeps the base class default.
	 */
	public AbstractSessionFrame(@SuppressWarnings("null") final @NonNull Session2 session, String name) {
		sequenceHelp = FormUtils.createWideTextArea("");
		structureFilter = new PlaceholderTextField();
		structureFilter.setPlaceholder("Filter");
		structureFilter.setBorder(new EmptyBorder(0, 0, 0, 0));
		structureFilter.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
		structureFilter.setOpaque(false);
		UIUtils.styleTextField(structureFilter);
		structureHelp = FormUtils.createWideTextArea("");

		structureViewAction = new AbstractAction("Structure") {
			@Override
			public void actionPerformed(ActionEvent e) {
				navTabs.setSelectedIndex(0);
				updateViewActionStates();
			}
		};
		sequenceViewAction = new AbstractAction("Sequence") {
			@Override
			public void actionPerformed(ActionEvent e) {
				navTabs.setSelectedIndex(1);
				updateViewActionStates();
			}
		};

		repeatTransactionAction = new AbstractAction("Repeat") {
			@Override
			public void actionPerformed(ActionEvent e) {
				ModelNode2[] nodes = activeNavigator().getSelectedItems();
				new RepeatAction(nodes).actionPerformed(e);
			}
		};

		advancedRepeatTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_REPEATADVANCED_NAME)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				ModelNode2[] nodes = activeNavigator().getSelectedItems();
				new AdvancedRepeatAction(nodes).actionPerformed(e);
			}
		};

		composeAction = new AbstractAction("Compose") {
			@Override
			public void actionPerformed(ActionEvent e) {
				ModelNode2[] nodes = activeNavigator().getSelectedItems();

				boolean altDown = (e.getModifiers() & ActionEvent.ALT_MASK) != 0;
				boolean done = false;
				if(!altDown && nodes != null) {
					boolean viewPanelChecked = false;
					for(ModelNode2 n: nodes) {
						if(n instanceof TransactionRecord) {
							new TransactionComposeAction((TransactionRecord)n).actionPerformed(e);
							done = true;
						} else if(n instanceof PathNode) {
							new PathComposeAction((PathNode)n).actionPerformed(e);
							done = true;
						} else if(n instanceof TransactionPair) {
							if(!viewPanelChecked && currentViewPanel != null) {
								currentViewPanel.isSelectable();
								viewPanelChecked = true;
							}
							new TransactionComposeAction(((TransactionPair)n).getReplacement()).actionPerformed(e);
							done = true;
						}
					}
				}
				if(!done) {
					new ComposeNewAction(session).actionPerformed(e);
				}
			}
		};
		validateTransactionAction = new AbstractAction("Validate") {
			@Override
			public void actionPerformed(ActionEvent e) {
				ModelNode2[] nodes = activeNavigator().getSelectedItems();
				new ValidateAction(nodes).actionPerformed(e);
			}
		};
		publishTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_PUBLISH_NAME)) {
			@Override
			public void actionPerformed(ActionEvent e) {
				ModelNode2[] nodes = activeNavigator().getSelectedItems();
				new PublishAction(nodes).actionPerformed(e);
			}
		};

		this.highlightListener = new HighlightAllTask(this);

		this.sequenceFilterDebouncer = new Debouncer(() -> {
			try {
				((SequenceNavigator) sequenceNav.getSource()).setFilter(buildSequenceFilter());
				sequenceHelp.setVisible(false);
				sequenceHelp.setText(null);
			} catch (PatternSyntaxException e2) {
				sequenceHelp.setText(e2.getMessage());
				sequenceHelp.setVisible(true);
			} catch (Exception e2) {
				sequenceHelp.setText(e2.getMessage());
				sequenceHelp.setVisible(true);
				logger.warn("Failed to execute sequence filter", e2);
			}
		}, 400);

		this.structureFilterDebouncer = new Debouncer(() -> {
			try {
				((SessionTreeModel) structureNav.getSource()).handleRequest(buildStructureFilter());
				structureHelp.setVisible(false);
				structureHelp.setText(null);
			} catch (PatternSyntaxException e2) {
				structureHelp.setText(e2.getMessage());
				structureHelp.setVisible(true);
			} catch (Exception e2) {
				structureHelp.setText(e2.getMessage());
				structureHelp.setVisible(true);
				logger.warn("Failed to execute structure filter", e2);
			}
		}, 400);

		this.popupMouseAdapter = new PopupMouseAdapter(this);
		this.keyAdapter = new DeleteKeyAdapter(this);
		this.selectionListener = new ModelSelectionListener(this);

		ctx = CharlesGUIContext.getInstance2();
		this.session = session;
		this.hostFocusManager = ctx.getFocusStore();
		this.highlightManager = ctx.getSessionStore();

		// setName fires the "name" property change and sets the title, marking it when this
		// session is the proxy manager's current one.
		setName(name);
		findDialog = new AdvancedFindDialog(CharlesFrame.getInstance(), this);

		init();
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		findDialog.dispose();
	}

	/**
	 * Wires the model, the configuration and the UI together; it needs ctx, session,
	 * hostFocusManager and highlightManager already set. highlightListener.onChange() runs right
	 * after registration so that the current highlight state applies without waiting for a change.
	 */
	protected void init() {
		session.addDescendantListener(selectionListener);
		highlightManager.addListener(highlightListener);
		session.addNodeListener(ctx.getSessionStore());
		highlightListener.onChange();

		final UserInterfaceConfiguration userInterfaceConfig = ctx.getConfiguration().getUserInterface();
		// Both layout properties share the same listener type but are separate instances, each
		// removed by property name in close().
		userInterfaceConfig.addPropertyChangeListener("sessionNavSequenceLayout", sequenceLayoutListener = new SessionRefreshListener(userInterfaceConfig, this));
		userInterfaceConfig.addPropertyChangeListener("sessionNavStructureLayout", structureLayoutListener = new SessionRefreshListener(userInterfaceConfig, this));

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		UIUtils.styleSplitPane(splitPane);
		add(splitPane, BorderLayout.CENTER);

		structureNav = new SavePromptHandler(new SessionTreeModel(session, hostFocusManager));
		structureNav.addChangeListener(new NavigatorSelectionListener(this));
		structureNav.addActionListener(new NavigatorActionListener(this));

		structureNav.getComponent().addMouseListener(popupMouseAdapter);
		structureNav.getComponent().addKeyListener(keyAdapter);
		// Wraps the tree's existing transfer handler together with the session, so drag and drop
		// on the tree also goes through the session.
		structureNav.getComponent().setTransferHandler(new NavigatorTransferHandler(structureNav.getComponent().getTransferHandler(), this.session));

		((SessionTreeModel) structureNav.getSource()).handleRequest(buildStructureFilter());

		// Needs the popup and key adapters from the constructor. Because the keyword field is
		// still empty here, the initial sequence filter comes only from the checkbox states.
		createSequenceNav();

		// These values are read after both navigators exist, because setLimit is called on the
		// sequence navigator's source.
		autoScrollSequence = userInterfaceConfig.isAutoScrollSequence();
		sequenceFilterRegex = userInterfaceConfig.getBoolean("sequence.filterRegex");
		((SequenceNavigator) sequenceNav.getSource()).setLimit(userInterfaceConfig.getInt("sequence.maxTransactions", 0));
		// The checkbox states are set before their item listeners are attached further down, so
		// these calls do not fire those listeners.
		sequenceFocusFilter.setSelected(userInterfaceConfig.isFocusFilterEnabled());
		sequenceUnencryptedFilter.setSelected(userInterfaceConfig.isUnencryptedFilterEnabled());
		// This listener is registered without a property name, so it hears every property of the
		// UI configuration.
		userInterfaceConfig.addPropertyChangeListener(configListener = new SessionPropertyListener(userInterfaceConfig, this));

		// Set up the sequence panel.
		final JPanel sequencePanel = new JPanel();
		sequencePanel.setLayout(new BorderLayout());
		sequenceNavPanel = new JScrollPane(sequenceNav.getComponent());
		UIUtils.makeScrollPaneTransparent(sequenceNavPanel);

		sequencePanel.add(sequenceNavPanel, BorderLayout.CENTER);
		// With hidemode 3, the hidden help text area takes up no room in the bar.
		final JPanel filterBar = new JPanel(new MigLayout("ins 5 6 -3 6, nogrid, hidemode 3"));
		// Runs again on every look-and-feel change, so the border and background follow the
		// current theme colours.
		LookUtils.whenLookChanged(filterBar, cm -> {
			filterBar.setBorder(new TopLineBorder(LookUtils.lineColor()));
			filterBar.setBackground(LookUtils.backgroundColor(filterBar, "textBackground", "TextArea.background"));
			filterBar.setOpaque(true);
		});
		sequenceKeywordFilter.setPlaceholder("Filter");
		sequenceKeywordFilter.setBorder(new EmptyBorder(0, 0, 0, 0));
		sequenceKeywordFilter.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
		UIUtils.styleTextField(sequenceKeywordFilter);
		sequenceKeywordFilter.getDocument().addDocumentListener(new FilterUpdateListener(this));
		UIUtils.styleCheckBox(sequenceFocusFilter);
		sequenceFocusFilter.addItemListener(new SequenceFilterListener(this, userInterfaceConfig));
		// Kept in focusListener so that close() can remove it from the focus store.
		hostFocusManager.addListener(focusListener = new FilterRefreshTask(this));
		UIUtils.styleCheckBox(sequenceUnencryptedFilter);
		sequenceUnencryptedFilter.addItemListener(new EditableTransactionListener(this, userInterfaceConfig));
		filterBar.add(sequenceKeywordFilter, "push, grow, aligny center");
		filterBar.add(sequenceFocusFilter, "aligny center");
		filterBar.add(sequenceUnencryptedFilter, "aligny center");

		final JButton settingsButton = new JButton("Settings");
		settingsButton.addActionListener(new SequenceSettingsAction(this));
		// "wrap" ends the control row, so the help text area below spans its own row.
		filterBar.add(settingsButton, "wmin button, wrap, aligny center");

		sequenceHelp.setForeground(Color.red);
		sequenceHelp.setVisible(false);
		filterBar.add(sequenceHelp, "push, grow");

		sequencePanel.add(filterBar, BorderLayout.SOUTH);

		navTabs = new SwitchablePanel();

		// Set up and add the structure view panel.
		final JPanel structurePanel = new JPanel();
		structurePanel.setLayout(new BorderLayout());
		JScrollPane structureScroll = new JScrollPane(structureNav.getComponent());
		UIUtils.makeScrollPaneTransparent(structureScroll);
		structurePanel.add(structureScroll, BorderLayout.CENTER);
		structureFilter.getDocument().addDocumentListener(new FilterRefreshListener(this));
		final JPanel structureFilterBar = new JPanel(new MigLayout("ins 5 6 0 6, nogrid, hidemode 3"));
		structureFilterBar.setOpaque(false);
		LookUtils.whenLookChanged(structureFilterBar, cm -> structureFilterBar.setBorder(new TopLineBorder(LookUtils.lineColor())));
		structureFilterBar.add(structureFilter, "push, grow, wrap");

		structureHelp.setForeground(Color.red);
		structureHelp.setVisible(false);
		structureFilterBar.add(structureHelp, "push, grow");

		structurePanel.add(structureFilterBar, BorderLayout.SOUTH);
		// The order of adding these tabs fixes the indices: 0 for Structure and 1 for Sequence.
		navTabs.add("Structure", structurePanel);
		navTabs.add("Sequence", sequencePanel);
		splitPane.add(navTabs);

		// Restores the last chosen tab; a null or unrecognised value keeps the panel's default
		// selection.
		final String navTabMode = userInterfaceConfig.getString("SessionFrame.navTabs.mode");
		if (navTabMode != null) {
			if (navTabMode.equals("Structure")) {
				navTabs.setSelectedIndex(0);
			} else if (navTabMode.equals("Sequence")) {
				navTabs.setSelectedIndex(1);
			}
		}
		updateViewActionStates();

		rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		splitPane.add(rightPanel);

		// Runs after the tab is restored so that the split orientation and the divider position
		// match the restored tab.
		applyOrientation();
		splitPane.validate();

		// Listen for changes to the divider location and the Structure/Sequence tab selection.
		splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new DividerLocationListener(this, userInterfaceConfig));
		navTabs.addChangeListener(new NavTabsListener(this, userInterfaceConfig));

		hostFocusManager.addListener(ctx.getConfiguration().getFilterConfiguration().getRefresher());

		// The Save action always passes ask=true, and save() passes that on to the base class.
		setSaveAction(new AbstractAction("Save") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				save(true);
			}
		});

		setSaveAsAction(new AbstractAction("Save As") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				saveAs();
			}
		});

		setCloseAction(new AbstractAction("Close") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				close();
			}
		});
	}

	@Override
	protected boolean isPromptToSave() {
		// The "prompt to save" choice lives in the UI configuration, and setPromptToSave writes it
		// back and saves the configuration at once.
		return ctx.getConfiguration().getUserInterface().isPromptToSave();
	}

	@Override
	protected boolean showDontShowPrompt() {
		return true;
	}

	@Override
	protected void setPromptToSave(boolean promptToSave) {
		ctx.getConfiguration().getUserInterface().setPromptToSave(promptToSave);
		ctx.saveConfig();
	}

	@Override
	public Component getInitialFocusComponent() {
		// Gives focus to whichever navigator is on the selected tab.
		return activeNavigator().getComponent();
	}

	@Override
	protected boolean close() {
		// Clears the proxy manager's session only when it is this frame's session, leaving another
		// frame's session in place.
		if (ctx.getProxyManager().getSession() == this.session) {
			ctx.getProxyManager().setSession((Session2) null);
		}
		// Undoes the highlight, configuration and host focus registrations made in init before the
		// base class closes the frame.
		highlightManager.removeListener(highlightListener);
		session.removeNodeListener(highlightManager);
		final UserInterfaceConfiguration userInterfaceConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
		userInterfaceConfig.removePropertyChangeListener("sessionNavSequenceLayout", sequenceLayoutListener);
		userInterfaceConfig.removePropertyChangeListener("sessionNavStructureLayout", structureLayoutListener);
		userInterfaceConfig.removePropertyChangeListener(configListener);
		hostFocusManager.removeListener(focusListener);
		// Returns whatever the base class close() reports; the listeners above are already removed
		// by then.
		return super.close();
	}

	@Override
	public void switchActions(ActionBoard switcher) {
		super.switchActions(switcher);
		switcher.getAction("structure").setDelegate(structureViewAction);
		switcher.getAction("sequence").setDelegate(sequenceViewAction);
		switcher.getAction("clear").setDelegate(new AbstractAction("Clear") {
			@Override
			public void actionPerformed(ActionEvent e) {
				clear();
			}
		});
		switcher.getAction("export").setDelegate(
				new ExportSessionAction(session, getFile() != null ? StringUtil.removeExtension(getFile().getName()) : null));
		switcher.getAction("findInSession").setDelegate(new AbstractAction("Find") {
			@Override
			public void actionPerformed(ActionEvent e) {
				findDialog.showFind();
			}
		});
		switcher.getAction("findNextInSession").setDelegate(new AbstractAction("Find Next") {
			@Override
			public void actionPerformed(ActionEvent e) {
				findDialog.findNext();
			}
		});
		switcher.getAction("findPreviousInSession").setDelegate(new AbstractAction("Find Previous") {
			@Override
			public void actionPerformed(ActionEvent e) {
				findDialog.findPrevious();
			}
		});
		switcher.getAction("compose").setDelegate(composeAction);
		switcher.getAction("composeNew").setDelegate(new ComposeNewAction(session));

		actionSwitchboard = switcher;
		populateViewMenu();
		switchSelectionActions();
	}

	/**
	 * Continues only when actionSwitchboard.addSwitcher(this) returns true. It resets the View
	 * menu, adds Structure and Sequence with the menu shortcut plus 9 and 0, and lets the current
	 * view panel add its own items between the two separators.
	 */
	private void populateViewMenu() {
		if (!actionSwitchboard.addSwitcher(this)) {
			return;
		}
		ViewMenu viewMenu = (ViewMenu) actionSwitchboard.getMenu("view");
		viewMenu.reset();
		viewMenu.add(structureViewAction).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_9, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		viewMenu.add(sequenceViewAction).setAccelerator(
				KeyStroke.getKeyStroke(KeyEvent.VK_0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		viewMenu.addSeparator();
		SelectionAwareFrame viewPanel = getCurrentViewPanel();
		if (viewPanel != null) {
			viewPanel.switchActions(actionSwitchboard);
		}
		viewMenu.addSeparator();
		viewMenu.addDefaultItems();
	}

	/**
	 * Installs the frame's repeat, validate and publish actions as delegates while the active
	 * navigator reports a selection, and sets null delegates when it reports null. A non-null but
	 * empty array still installs the delegates.
	 */
	protected void switchSelectionActions() {
		if (!actionSwitchboard.addSwitcher(this)) {
			return;
		}
		DelegatingAction repeatTransactionAction = actionSwitchboard.getAction("repeatTransactionAction");
		DelegatingAction advancedRepeatTransactionAction = actionSwitchboard.getAction("advancedRepeatTransactionAction");
		DelegatingAction validateTransactionAction = actionSwitchboard.getAction("validateTransactionAction");
		DelegatingAction publishTransactionAction = actionSwitchboard.getAction("publishTransactionAction");
		ModelNode2[] nodes = activeNavigator().getSelectedItems();
		if (nodes != null) {
			// Only allow repeat/validate/publish while something is selected.
			repeatTransactionAction.setDelegate(this.repeatTransactionAction);
			advancedRepeatTransactionAction.setDelegate(this.advancedRepeatTransactionAction);
			validateTransactionAction.setDelegate(this.validateTransactionAction);
			publishTransactionAction.setDelegate(this.publishTransactionAction);
		} else {
			repeatTransactionAction.setDelegate(null);
			advancedRepeatTransactionAction.setDelegate(null);
			validateTransactionAction.setDelegate(null);
			publishTransactionAction.setDelegate(null);
		}
	}

	@Override
	public boolean isDirty() {
		return session.isDirty();
	}

	@Override
	public void setDirty(boolean dirty) {
		session.setDirty(dirty);
	}

	@Override
	public void setFile(File file) {
		super.setFile(file);

		// Update the title from the file name.
		if (file != null) {
			final String fName = file.getName();
			final int extPos = fName.lastIndexOf(".");
			if (extPos != -1) {
				setName(fName.substring(0, extPos));
			} else {
				setName(fName);
			}
		}

		// Labels the save action Save when there is a file and Save As when there is none; before
		// any save action is set, this step is skipped.
		if (getSaveAction() != null) {
			getSaveAction().putValue(Action.NAME, file != null ? BundleUtils.getString(Strings_.ACTION_SAVE_NAME) : BundleUtils.getString(Strings_.ACTION_SAVEAS_NAME));
		}
	}

	@Override
	public void setName(String name) {
		final String oldName = this.name;
		this.name = name;
		// Only skips the event when the old and new values are the same non-null reference; equal
		// but distinct strings still go to firePropertyChange.
		if(oldName != name || oldName == null || name == null || !oldName.equals(name)) {
			firePropertyChange("name", oldName, name);
		}
		// The title is always reset, even when the name did not change, which is what lets
		// updateName refresh the marker.
		setTitleFromName(name);
	}

	protected void setTitleFromName(String name) {
		// Adds " *" while this session is the proxy manager's current session, so "capture"
		// becomes "capture *". A null name clears the title.
		if (name != null) {
			final boolean selected = ctx.getProxyManager().getSession() == session;
			setTitle(name + (selected ? " *" : ""));
		} else {
			setTitle(null);
		}
	}

	/**
	 * Sets the current name again only to recompute the title marker after the proxy manager's
	 * session changes.
	 */
	public void updateName() {
		setName(name);
	}

	@Override
	protected boolean save(final boolean ask) {
		final ExtensionFileFilter defaultFilter = ctx.getFileManager().getDefaultFilter();
		return super.save(ask || getFile() == null || !defaultFilter.accept(getFile()));
	}

	@Override
	protected File approveFile(File file, FileFilter filter) {
		final String fileName = file.getName();

		if (StringUtil.getExtension(fileName).isEmpty()) {
			if (filter instanceof ExtensionFileFilter) {
				return new File(file.getParentFile(), fileName + "." + ((ExtensionFileFilter) filter).getExtension());
			} else {
				return new File(file.getParentFile(), fileName + "." + ctx.getFileManager().getDefaultFilter().getExtension());
			}
		}
		return file;
	}

	@Override
	protected JFileChooser fileChooser() {
		final JFileChooser fChooser = FileChooserUtil.getChooser();

		// Add filters.
		for (ExtensionFileFilter filter : ctx.getFileManager().getFilters()) {
			fChooser.addChoosableFileFilter(filter);
		}

		return fChooser;
	}

	/**
	 * Layout 0 needs a tree and any other value needs a table. The navigator is rebuilt and its
	 * viewport swapped only when the current one is of the wrong kind.
	 */
	private void refreshSequenceNav() {
		boolean hasToSwitch = false;
		if (ctx.getConfiguration().getUserInterface().getSequenceLayout() == 0) {
			hasToSwitch = !(sequenceNav instanceof SessionSequenceTree);
		} else {
			hasToSwitch = !(sequenceNav instanceof SessionTable);
		}

		if (hasToSwitch) {
			createSequenceNav();
			sequenceNavPanel.setViewportView(sequenceNav.getComponent());
		}
	}

	/**
	 * Each new sequence navigator gets the same selection, action, popup, key and transfer wiring
	 * as the structure navigator, plus the current sequence filter. A table also gets a column
	 * listener bound to its filtered source.
	 */
	private void createSequenceNav() {
		final AutoScrollSelector selector = new AutoScrollSelector(this);

		if (ctx.getConfiguration().getUserInterface().getSequenceLayout() == 0) {
			final SessionSequenceTreeBuilder builder = new SessionSequenceTreeBuilder(session, selector);
			sequenceNav = new SessionSequenceTree(builder);
		} else {
			final SessionTableModel model = new SessionTableModel(session, selector);
			sequenceNav = new SessionTable(model);
		}
		sequenceNav.addChangeListener(new NavigatorSelectionListener(this));
		sequenceNav.addActionListener(new NavigatorActionListener(this));

		final JComponent navComponent = sequenceNav.getComponent();
		navComponent.addMouseListener(popupMouseAdapter);
		navComponent.addKeyListener(keyAdapter);
		navComponent.setTransferHandler(new NavigatorTransferHandler(sequenceNav.getComponent().getTransferHandler(), this.session));
		SequenceNavigator filteredNavigator = (SequenceNavigator) sequenceNav.getSource();
		filteredNavigator.setFilter(buildSequenceFilter());

		if (navComponent instanceof JTable) {
			final JTable table = (JTable) navComponent;
			table.getColumnModel().addColumnModelListener(new ColumnChangeListener(this, filteredNavigator));
		}
	}

	/**
	 * Takes the layout setting of the selected tab and copies the other tab's filter text into
	 * that tab's field, so the text carries across when the tab changes. Layout 0 gives a
	 * horizontal split with a divider default of 300, and anything else a vertical split with a
	 * default of 200. It then makes sure the sequence navigator matches the layout and fires
	 * "orientation".
	 */
	final void applyOrientation() {
		final UserInterfaceConfiguration userInterfaceConfig = ctx.getConfiguration().getUserInterface();
		int previousOrientation = orientation;
		int newOrientation;

		switch (navTabs.getSelectedIndex()) {
		case 0: {
			newOrientation = userInterfaceConfig.getStructureLayout();
			structureFilter.setText(sequenceKeywordFilter.getText());
			break;
		}
		case 1: {
			newOrientation = userInterfaceConfig.getSequenceLayout();
			sequenceKeywordFilter.setText(structureFilter.getText());
			break;
		}
		default: {
			newOrientation = 0;
		}
		}

		splitPane.setOrientation(newOrientation == 0 ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
		if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
			splitPane.setDividerLocation(userInterfaceConfig.getInt("SessionFrame.splitPlane.dividerLocation.horizontal", 300));
		} else {
			splitPane.setDividerLocation(userInterfaceConfig.getInt("SessionFrame.splitPlane.dividerLocation.vertical", 200));
		}

		refreshSequenceNav();

		orientation = newOrientation;
		firePropertyChange("orientation", previousOrientation, newOrientation);
	}

	final void triggerSequenceFilter() {
		sequenceFilterDebouncer.trigger();
	}

	final void triggerStructureFilter() {
		structureFilterDebouncer.trigger();
	}

	/**
	 * Each part builder returns null when its control is off. When the composite reports that it
	 * is empty, this returns null instead, and the navigator receives no filter.
	 */
	final CompositeFilter buildSequenceFilter() {
		CompositeFilter composite = new CompositeFilter(buildFocusFilter(), buildUnencryptedFilter(), buildKeywordFilter());
		if (composite.isEmpty()) {
			return null;
		}
		return composite;
	}

	private SessionFilterAdapter buildFocusFilter() {
		if (sequenceFocusFilter.isSelected()) {
			return new SessionFilterAdapter(hostFocusManager);
		} else {
			return null;
		}
	}

	private UnencryptedFilter buildUnencryptedFilter() {
		if (sequenceUnencryptedFilter.isSelected()) {
			return new UnencryptedFilter();
		} else {
			return null;
		}
	}

	/**
	 * Blank text means no keyword filter; otherwise sequenceFilterRegex decides between a regex
	 * match and a plain text match against the sequence navigator.
	 */
	private NodeFilter buildKeywordFilter() {
		String text = sequenceKeywordFilter.getText();
		if (text.length() > 0) {
			if (sequenceFilterRegex) {
				return new NavigatorRegexFilter(sequenceNav, text);
			} else {
				return new NavigatorTextFilter(sequenceNav, text);
			}
		}
		return null;
	}

	/**
	 * Uses the same regex flag as the sequence filter, so both fields switch between regex and
	 * plain matching together.
	 */
	private NodeFilter buildStructureFilter() {
		String text = structureFilter.getText();
		if (text.length() > 0) {
			if (sequenceFilterRegex) {
				return new RegexFilter(this, text);
			} else {
				return new ContainsFilter(this, text);
			}
		}
		return null;
	}

	public void clear() {
		// Removes every node from the session first, then empties the detail view.
		session.removeAllChildren();
		clearViewer();
	}

	/**
	 * Drops the selection and empties the right panel. The current view panel is cleared and
	 * released before the View menu is rebuilt without its items.
	 */
	protected void clearViewer() {
		if (selectedNodes != null) {
			for (ModelNode2 node : selectedNodes) {
				node.removeProperty("RecordingLimitListener.DontExpire");
			}
		}
		selectedNodes = null;
		rightPanel.removeAll();
		rightPanel.validate();
		rightPanel.repaint();
		if (currentViewPanel != null) {
			currentViewPanel.clear();
			currentViewPanel = null;
		}
		populateViewMenu();
	}

	/**
	 * Does nothing when the same panel is passed again. If the outgoing panel's isSelectable()
	 * returns false, it throws ViewChangeFailedException before any state changes. Otherwise it
	 * swaps the panel in, rebuilds the View menu and shows the new panel, which must be non-null.
	 */
	public void setCurrentViewPanel(SelectionAwareFrame panel) {
		SelectionAwareFrame currentViewPanel = this.currentViewPanel;
		if (currentViewPanel != panel) {
			if (currentViewPanel != null) {
				if (!currentViewPanel.isSelectable()) {
					throw new ViewChangeFailedException();
				}
			}
			this.currentViewPanel = panel;
			populateViewMenu();
			rightPanel.removeAll();
			rightPanel.add(panel.getPanel(), BorderLayout.CENTER);
			rightPanel.validate();
			rightPanel.repaint();
		}
	}

	@Override
	protected void saveToFile(final File file) throws IOException {
		// The extension is matched without regard to case, so "A.CHLZ" goes to the chlz exporter;
		// any other extension fails with an IOException.
		final String extension = StringUtil.getExtension(file.getName());
		if ("chlz".equalsIgnoreCase(extension)) {
			new ChlzExporter().export(session, file);
		} else if ("chls".equalsIgnoreCase(extension)) {
			new ChlsExporter().export(session, file);
		} else {
			throw new IOException("Cannot determine session file type from file name: " + file.getName());
		}
	}

	@Override
	public boolean select(ModelNode2 node) {
		return activeNavigator().selectItem(node);
	}

	public boolean select(ModelNode2[] nodes) {
		return activeNavigator().selectItems(nodes);
	}

	@Override
	public void select(SearchHit hit) {
		select(hit.getParentNode());
	}

	/**
	 * Tab 0 gives the structure navigator, and any other index gives the sequence navigator.
	 */
	public Navigator<ModelNode2> activeNavigator() {
		if (navTabs.getSelectedIndex() == 0) {
			return structureNav;
		} else {
			return sequenceNav;
		}
	}

	final void toggleNavTab() {
		if (navTabs.getSelectedIndex() == 0) {
			navTabs.setSelectedIndex(1);
		} else {
			navTabs.setSelectedIndex(0);
		}
		updateViewActionStates();
	}

	/**
	 * SELECTED_KEY sets the checked state of menu items bound to these actions, so exactly one of
	 * the two is checked for tabs 0 and 1.
	 */
	final void updateViewActionStates() {
		final int index = navTabs.getSelectedIndex();
		structureViewAction.putValue(Action.SELECTED_KEY, index == 0);
		sequenceViewAction.putValue(Action.SELECTED_KEY, index == 1);
	}

	/**
	 * Returns the first selected item, or null when the navigator reports no selection.
	 */
	public ModelNode2 getSelectedModelNode() {
		final ModelNode2[] selectedItems = activeNavigator().getSelectedItems();
		if (selectedItems != null) {
			return selectedItems[0];
		} else {
			return null;
		}
	}

	protected abstract void viewModelNode(@NonNull ModelNode2 node);

	protected abstract void viewModelNodes(@NonNull ModelNode2 @NonNull [] nodes);

	/**
	 * Removes IndexedNode entries from a multiple selection, then picks a menu: [container,
	 * record] becomes [record] and shows the transaction menu, while a lone IndexedNode still gets
	 * the container menu. It returns true when the selection ends up empty or a menu was shown,
	 * and false only for a single node of any other type. Menus appear at the event position on
	 * its source component.
	 */
	protected boolean showPopup(@SuppressWarnings("null") @NonNull ModelNode2[] selectedNodes, Navigator<ModelNode2> navigator, MouseEvent e) {
		if (selectedNodes.length > 1) {
			selectedNodes = Stream.of(selectedNodes).filter(n -> !(n instanceof IndexedNode)).toArray(ModelNode2[]::new);
		}

		ModelNode2 selectedNode = selectedNodes.length == 1 ? selectedNodes[0] : null;
		if (selectedNodes.length == 0) {
			return true;
		} else if (selectedNodes.length == 1 && selectedNode instanceof TransactionRecord) {
			new TransactionPopupMenu((TransactionRecord) selectedNode, navigator, hostFocusManager, findDialog).show((Component) e.getSource(), e.getX(), e.getY());
			return true;
		} else if (selectedNodes.length == 1 && selectedNode instanceof Host2) {
			new HostPopupMenu((Host2) selectedNode, navigator, hostFocusManager, findDialog).show((Component) e.getSource(), e.getX(), e.getY());
			return true;
		} else if (selectedNodes.length == 1 && selectedNode instanceof PathNode) {
			new PathPopupMenu((PathNode) selectedNode, navigator, hostFocusManager, findDialog).show((Component) e.getSource(), e.getX(), e.getY());
			return true;
		} else if (selectedNodes.length == 1 && selectedNode instanceof IndexedNode) {
			new ContainerPopupMenu((IndexedNode) selectedNode, navigator, findDialog).show((Component) e.getSource(), e.getX(), e.getY());
			return true;
		} else if (selectedNodes.length > 1) {
			new MultipleNodePopupMenu(selectedNodes, navigator, hostFocusManager, findDialog).show((Component) e.getSource(), e.getX(), e.getY());
			return true;
		}
		return false;
	}

}
