/*
 * Base for a session window. It builds a split pane with two navigator tabs on one side, a
 * structure tree and a sequence view, and the panel of the current transaction on the other. Text
 * and checkbox filters become predicates that are pushed into the navigators' models through
 * ExpiringValue callbacks, and any error is shown in a red text area under the filter. Actions,
 * popups and the find dialog all work on the selection of whichever tab is active, and subclasses
 * decide how selected nodes are shown. Both constructors set the shared context fields and then
 * call init, which registers listeners that close() removes again; saving picks an exporter from
 * the file extension.
 */
package com.solsavo.gui.session;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.export.ChlzSessionExporter;
import com.solsavo.export.SerializedSessionExporter;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.actions.ActionDelegate;
import com.solsavo.gui.actions.ActionRegistry;
import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.SavableJPanel;
import com.solsavo.gui.lib.SwitchablePanel;
import com.solsavo.gui.lib.TopLineBorder;
import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.navigator.NavigatorTransferHandler;
import com.solsavo.gui.session.actions.ComposeNewAction;
import com.solsavo.gui.session.actions.ExportSessionAction;
import com.solsavo.gui.session.sequence.AbstractSessionTreeSync;
import com.solsavo.gui.session.sequence.SessionContext;
import com.solsavo.gui.session.popups.ContainerPopupMenu;
import com.solsavo.gui.session.popups.HostPopupMenu;
import com.solsavo.gui.session.popups.MultipleNodePopupMenu;
import com.solsavo.gui.session.popups.PathPopupMenu;
import com.solsavo.gui.session.popups.TransactionPopupMenu;
import com.solsavo.gui.session.tables.SessionSequenceTable;
import com.solsavo.gui.session.tables.TransactionSearchFilter;
import com.solsavo.gui.session.trees.SessionSequenceTreeBuilder;
import com.solsavo.gui.session.trees.SessionTree;
import com.solsavo.gui.session.trees.SessionTreeModel2;
import com.solsavo.gui.session.trees.SessionTreePanel;
import com.solsavo.gui.transaction.ViewChangeFailedException;
import com.solsavo.gui.transaction.actions.AdvancedRepeatAction;
import com.solsavo.gui.transaction.actions.PathComposeAction;
import com.solsavo.gui.transaction.actions.PublishAction;
import com.solsavo.gui.transaction.actions.RepeatAction;
import com.solsavo.gui.transaction.actions.TransactionComposeAction;
import com.solsavo.gui.transaction.actions.ValidateAction;
import com.solsavo.gui.transaction.frames.TransactionFrame;
import com.solsavo.gui.utils.AppearanceManager;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.model.BaseEntry;
import com.solsavo.model.HostNode;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelTreeListener;
import com.solsavo.model.NodePredicate;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.ResourceNode;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionView;
import com.xk72.util.ExpiringValue;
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
import lombok.extern.slf4j.Slf4j;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Subclasses supply viewModelNode and viewModelNodes, the two abstract hooks that present the
 * nodes chosen in a navigator.
 */
@Slf4j
abstract public class AbstractSessionFrame extends SavableJPanel implements SessionContext {
    /**
     * Package-private so helper listeners in this package can read it; when selected,
     * createFocusFilter adds a TransactionFilter built on hostFocusManager to the sequence
     * highlight filter.
     */
    final JCheckBox sequenceFocusFilter = new JCheckBox("Focused");
    /**
     * When selected, createUnencryptedFilter adds a ReadyTransactionFilter to the sequence
     * highlight filter; its initial state comes from the user interface configuration in init.
     */
    final JCheckBox sequenceUnencryptedFilter = new JCheckBox("Unencrypted");
    /**
     * Keyword box for the sequence tab. Its text becomes a NavigatorTextFilter, or a
     * NavigatorRegexFilter when sequenceFilterRegex is set, and updateOrientation copies it to and
     * from structureFilter when the layout is refreshed.
     */
    private final PlaceholderTextField sequenceKeywordFilter = new PlaceholderTextField(3) {
    };
    /**
     * Hidden while the sequence filter is valid; the sequence ExpiringValue callback fills it with
     * the exception message and shows it when building or applying the filter fails.
     */
    private final JTextArea sequenceHelp;
    /**
     * Filter box for the structure tab; createStructureFilter turns its text into a
     * ContainsTextFilter or RegexTextFilter for the SessionTreeModel2.
     */
    private final PlaceholderTextField structureFilter;
    /**
     * Error area under the structure filter, shown only while the last structure filter attempt
     * threw.
     */
    private final JTextArea structureHelp;
    /**
     * Comes from the GUI context, so it is shared with other frames. It feeds the structure tree
     * model, the focus filter and the popups, and it is also given the host focus configuration at
     * the end of init.
     */
    private final @NonNull
    SessionConfiguration hostFocusManager;
    /**
     * Structure and sequence tab actions; updateViewActionSelection keeps their SELECTED_KEY
     * values in line with the selected tab so View menu items show which tab is on.
     */
    private final Action structureViewAction;
    private final Action sequenceViewAction;
    /**
     * Selection-based actions. Each reads the active navigator's selection at the moment it fires,
     * and switchSelectionActions installs them as delegates only while a selection exists.
     */
    private final Action repeatTransactionAction;
    private final Action advancedRepeatTransactionAction;
    private final Action composeAction;
    private final Action validateTransactionAction;
    private final Action publishTransactionAction;
    /**
     * A HighlightRefresher for this frame; it is added to the shared highlight manager in init and
     * removed in close.
     */
    private final HighlightListener highlightListener;
    /**
     * Each holds the code that rebuilds one tab's filter; triggerSequenceFilter and
     * triggerStructureFilter hand the work to them through checkExpired.
     */
    private final ExpiringValue sequenceFilterDebouncer;
    private final ExpiringValue structureFilterDebouncer;
    /**
     * Shared by every navigator component this frame creates, including a sequence navigator
     * rebuilt after a layout change, so popups and the delete key behave the same in both tabs.
     */
    private final MouseAdapter popupMouseAdapter;
    private final KeyAdapter keyAdapter;
    /**
     * Registered on the session in init; it is not among the listeners that close removes.
     */
    private final ModelTreeListener selectionListener;
    // registered in init() on the shared configuration and host focus; removed in close()
    private PropertyChangeListener sequenceLayoutListener, structureLayoutListener, configListener;
    /**
     * Listens to hostFocusManager so the frame can refresh when the focus changes; close removes
     * it.
     */
    private FrameRefreshListener focusListener;
    /**
     * Read from the user interface configuration in init.
     */
    boolean autoScrollSequence;
    /**
     * One flag governs both the sequence keyword filter and the structure filter, so switching to
     * regex affects both tabs.
     */
    boolean sequenceFilterRegex;
    /**
     * GUI context captured in the constructor. init, close, save and the title code all depend on
     * it, so it must be set before init runs.
     */
    protected CharlesGUIContext ctx;
    @Getter
    private String name;
    @Getter
    TransactionFrame currentViewPanel;
    @Getter
    protected final @NonNull
    Session2 session;
    /**
     * Structure tab navigator, built once in init around a SessionTreeModel2; its source model is
     * cast back to SessionTreeModel2 when filters are applied and in close.
     */
    private NavigatorBase<ModelNode2> structureNav;
    /**
     * Sequence tab navigator. It is a SessionTree when the sequence layout setting is 0 and a
     * TransactionSearchFilter over a table otherwise, and it is replaced whenever that setting
     * changes type.
     */
    NavigatorBase<ModelNode2> sequenceNav;
    /**
     * Tab index 0 is Structure and 1 is Sequence. activeNavigator, the view actions and the saved
     * mode string all rely on that order.
     */
    SwitchablePanel navTabs;
    @Getter
    private int orientation;
    private JPanel rightPanel;
    /**
     * Left side holds navTabs, right side holds rightPanel; the orientation follows the active
     * tab's layout setting.
     */
    JSplitPane splitPane;
    /**
     * Registry passed to switchActions; it is null until that call, and the menu and
     * selection-action updates use it.
     */
    protected ActionRegistry actionSwitchboard;
    final AdvancedFindDialog findDialog;
    final HighlightManager highlightManager;
    /**
     * Scroll pane around the sequence navigator; refreshSequenceNavigator swaps its viewport view
     * when the navigator is rebuilt.
     */
    private JScrollPane sequenceNavPanel;
    /**
     * Nodes last chosen for viewing. clearViewer strips their RecordingLimitListener.DontExpire
     * attribute before forgetting them.
     */
    ModelNode2[] selectedNodes;

    /**
     * Builds an untitled frame under the given name. The field setup matches the file constructor.
     * The context, session, hostFocusManager, highlightManager and findDialog must all be assigned
     * before init, which uses them.
     */
    public AbstractSessionFrame(@NonNull Session2 session, String name) {
        sequenceKeywordFilter.setPlaceholder("Filter");
        sequenceKeywordFilter.setBorder(new EmptyBorder(0, 0, 0, 0));
        // Drops the Aqua focus ring, since the field sits inside a borderless filter bar.
        sequenceKeywordFilter.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
        UIUtils.styleTextField(sequenceKeywordFilter);

        sequenceHelp = FormUtils.createWideTextArea("");

        structureFilter = new PlaceholderTextField();
        structureFilter.setPlaceholder("Filter");
        structureFilter.setBorder(new EmptyBorder(0, 0, 0, 0));
        structureFilter.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
        structureFilter.setOpaque(false);
        UIUtils.styleTextField(structureFilter);

        structureHelp = FormUtils.createWideTextArea("");

        structureViewAction = new AbstractAction("Structure") {
            public void actionPerformed(ActionEvent e) {
                // Switching the tab alone does not update the menu check state, so each view
                // action calls updateViewActionSelection right after.
                navTabs.setSelectedIndex(0);
                updateViewActionSelection();
            }
        };

        sequenceViewAction = new AbstractAction("Sequence") {
            public void actionPerformed(ActionEvent e) {
                navTabs.setSelectedIndex(1);
                updateViewActionSelection();
            }
        };

        repeatTransactionAction = new AbstractAction("Repeat") {
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] selection = activeNavigator().getSelectedItems();
                new RepeatAction(selection).actionPerformed(e);
            }
        };

        advancedRepeatTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_REPEATADVANCED_NAME)) {
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] selection = activeNavigator().getSelectedItems();
                new AdvancedRepeatAction(selection).actionPerformed(e);
            }
        };

        composeAction = new AbstractAction("Compose") {
            public void actionPerformed(ActionEvent e) {
                // Holding Alt skips the selection entirely and always falls through to
                // ComposeNewAction.
                boolean composeNewTab = (e.getModifiers() & ActionEvent.ALT_MASK) != 0;
                boolean performedComposeAction = false;

                ModelNode2[] selection = activeNavigator().getSelectedItems();

                if (!composeNewTab && selection != null) {
                    boolean activeTabCloseChecked = false;
                    // A multi-node selection opens one compose action per node that is a
                    // transaction, resource or view. Nodes of any other type are ignored, and if
                    // none qualifies a blank compose is opened instead.
                    for (ModelNode2 element : selection) {
                        if (element instanceof RecordedTransaction) {
                            new TransactionComposeAction((RecordedTransaction) element).actionPerformed(e);
                            performedComposeAction = true;
                        } else if (element instanceof ResourceNode) {
                            new PathComposeAction((ResourceNode) element).actionPerformed(e);
                            performedComposeAction = true;
                        } else if (element instanceof TransactionView) {
                            // canClose on the current view panel is called at most once per
                            // action, before the first TransactionView copy is composed, however
                            // many views are selected.
                            if (!activeTabCloseChecked && currentViewPanel != null) {
                                currentViewPanel.canClose();
                                activeTabCloseChecked = true;
                            }

                            new TransactionComposeAction(((TransactionView) element).getCopy()).actionPerformed(e);
                            performedComposeAction = true;
                        }
                    }
                }

                if (!performedComposeAction) {
                    new ComposeNewAction(session).actionPerformed(e);
                }
            }
        };

        validateTransactionAction = new AbstractAction("Validate") {
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] selection = activeNavigator().getSelectedItems();
                new ValidateAction(selection).actionPerformed(e);
            }
        };

        publishTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_PUBLISH_NAME)) {
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] selection = activeNavigator().getSelectedItems();
                new PublishAction(selection).actionPerformed(e);
            }
        };

        highlightListener = new HighlightRefresher(this);

        // Applies the sequence highlight filter, which is rebuilt from both checkboxes and the
        // keyword field each time, so a single run covers every control. It relies on init having
        // created sequenceNav.
        sequenceFilterDebouncer = new ExpiringValue(() -> {
            try {
                ((AbstractSessionTreeSync) sequenceNav.getSource()).setHighlightFilter(createHighlightFilter());
                sequenceHelp.setVisible(false);
                sequenceHelp.setText(null);
            } catch (PatternSyntaxException pse) {
                sequenceHelp.setText(pse.getMessage());
                sequenceHelp.setVisible(true);
            } catch (Exception e) {
                sequenceHelp.setText(e.getMessage());
                sequenceHelp.setVisible(true);
                log.warn("Failed to execute sequence filter", e);
            }
        }, 400L);

        // Rebuilds the structure filter from the current text and installs it on the tree model,
        // with the same error display as the sequence callback.
        structureFilterDebouncer = new ExpiringValue(() -> {
            try {
                ((SessionTreeModel2) structureNav.getSource()).setFilter(createStructureFilter());
                structureHelp.setVisible(false);
                structureHelp.setText(null);
            } catch (PatternSyntaxException pse) {
                structureHelp.setText(pse.getMessage());
                structureHelp.setVisible(true);
            } catch (Exception e) {
                structureHelp.setText(e.getMessage());
                structureHelp.setVisible(true);
                log.warn("Failed to execute structure filter", e);
            }
        }, 400L);

        popupMouseAdapter = new SessionPopupMouseAdapter(this);
        keyAdapter = new DeleteKeyHandler(this);
        selectionListener = new DescendantSelectListener(this);

        // Shared services come from the GUI context rather than from the caller.
        this.ctx = CharlesGUIContext.getGUIContext();
        this.session = session;
        this.hostFocusManager = ctx.getHostFocusManager();
        this.highlightManager = ctx.getHighlightManager();
        // Goes through setName, so the title is set and a name property change is fired.
        this.setName(name);

        findDialog = new AdvancedFindDialog(CharlesFrame.getInstance(), this);

        // Must run last, because init reads every field assigned above.
        this.init();
    }

    /**
     * Builds a frame tied to a saved file; the title comes from the file name through setFile
     * instead of from a separate name argument.
     */
    public AbstractSessionFrame(@NonNull Session2 session, File file) {
        sequenceKeywordFilter.setPlaceholder("Filter");
        sequenceKeywordFilter.setBorder(new EmptyBorder(0, 0, 0, 0));
        sequenceKeywordFilter.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
        UIUtils.styleTextField(sequenceKeywordFilter);

        sequenceHelp = FormUtils.createWideTextArea("");

        structureFilter = new PlaceholderTextField();
        structureFilter.setPlaceholder("Filter");
        structureFilter.setBorder(new EmptyBorder(0, 0, 0, 0));
        structureFilter.putClientProperty("Aqua.useFocusRing", Boolean.FALSE);
        structureFilter.setOpaque(false);
        UIUtils.styleTextField(structureFilter);

        structureHelp = FormUtils.createWideTextArea("");

        structureViewAction = new AbstractAction("Structure") {
            public void actionPerformed(ActionEvent e) {
                navTabs.setSelectedIndex(0);
                updateViewActionSelection();
            }
        };

        sequenceViewAction = new AbstractAction("Sequence") {
            public void actionPerformed(ActionEvent e) {
                navTabs.setSelectedIndex(1);
                updateViewActionSelection();
            }
        };

        repeatTransactionAction = new AbstractAction("Repeat") {
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] selection = activeNavigator().getSelectedItems();
                new RepeatAction(selection).actionPerformed(e);
            }
        };

        advancedRepeatTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_REPEATADVANCED_NAME)) {
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] selection = activeNavigator().getSelectedItems();
                new AdvancedRepeatAction(selection).actionPerformed(e);
            }
        };

        composeAction = new AbstractAction("Compose") {
            public void actionPerformed(ActionEvent e) {
                boolean composeNewTab = (e.getModifiers() & ActionEvent.ALT_MASK) != 0;
                boolean performedComposeAction = false;

                ModelNode2[] selection = activeNavigator().getSelectedItems();

                if (!composeNewTab && selection != null) {
                    boolean activeTabCloseChecked = false;
                    for (ModelNode2 element : selection) {
                        if (element instanceof RecordedTransaction) {
                            new TransactionComposeAction((RecordedTransaction) element).actionPerformed(e);
                            performedComposeAction = true;
                        } else if (element instanceof ResourceNode) {
                            new PathComposeAction((ResourceNode) element).actionPerformed(e);
                            performedComposeAction = true;
                        } else if (element instanceof TransactionView) {
                            if (!activeTabCloseChecked && currentViewPanel != null) {
                                currentViewPanel.canClose();
                                activeTabCloseChecked = true;
                            }

                            new TransactionComposeAction(((TransactionView) element).getCopy()).actionPerformed(e);
                            performedComposeAction = true;
                        }
                    }
                }

                if (!performedComposeAction) {
                    new ComposeNewAction(session).actionPerformed(e);
                }
            }
        };

        validateTransactionAction = new AbstractAction("Validate") {
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] selection = activeNavigator().getSelectedItems();
                new ValidateAction(selection).actionPerformed(e);
            }
        };

        publishTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_PUBLISH_NAME)) {
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] selection = activeNavigator().getSelectedItems();
                new PublishAction(selection).actionPerformed(e);
            }
        };

        highlightListener = new HighlightRefresher(this);

        sequenceFilterDebouncer = new ExpiringValue(() -> {
            try {
                ((AbstractSessionTreeSync) sequenceNav.getSource()).setHighlightFilter(createHighlightFilter());
                sequenceHelp.setVisible(false);
                sequenceHelp.setText(null);
            } catch (PatternSyntaxException pse) {
                sequenceHelp.setText(pse.getMessage());
                sequenceHelp.setVisible(true);
            } catch (Exception e) {
                sequenceHelp.setText(e.getMessage());
                sequenceHelp.setVisible(true);
                log.warn("Failed to execute sequence filter", e);
            }
        }, 400L);

        structureFilterDebouncer = new ExpiringValue(() -> {
            try {
                ((SessionTreeModel2) structureNav.getSource()).setFilter(createStructureFilter());
                structureHelp.setVisible(false);
                structureHelp.setText(null);
            } catch (PatternSyntaxException pse) {
                structureHelp.setText(pse.getMessage());
                structureHelp.setVisible(true);
            } catch (Exception e) {
                structureHelp.setText(e.getMessage());
                structureHelp.setVisible(true);
                log.warn("Failed to execute structure filter", e);
            }
        }, 400L);

        popupMouseAdapter = new SessionPopupMouseAdapter(this);
        keyAdapter = new DeleteKeyHandler(this);
        selectionListener = new DescendantSelectListener(this);

        // A null file is rejected with a NullPointerException before any shared state is touched
        // or init registers any listeners.
        if (file == null) {
            throw new NullPointerException("File is null");
        }

        this.ctx = CharlesGUIContext.getGUIContext();
        this.session = session;
        this.hostFocusManager = ctx.getHostFocusManager();
        this.highlightManager = ctx.getHighlightManager();
        // Calls the overridden setFile, which sets the name and title. getSaveAction guards
        // against the save action not existing yet, because init has not installed it.
        setFile(file);

        findDialog = new AdvancedFindDialog(CharlesFrame.getInstance(), this);

        this.init();
    }

    @Override
    public void removeNotify() {
        findDialog.dispose();
        super.removeNotify();
    }

    protected void init() {
        // Registrations on the session, the highlight manager and the configuration come first, so
        // later UI updates are reported to this frame.
        session.addListener(selectionListener);
        highlightManager.addListener(highlightListener);
        session.addHighlightManager(ctx.getHighlightManager());
        // One refresh now applies the current highlights without waiting for a change event.
        this.highlightListener.refresh();

        final UserInterfaceConfiguration configuration = ctx.getConfiguration().getUserInterfaceConfiguration();
        // Both layout properties share the SessionPropertyChangeHandler type; the instances are
        // kept in fields so close can remove exactly these listeners.
        configuration.addPropertyChangeListener("sessionNavSequenceLayout", sequenceLayoutListener = new SessionPropertyChangeHandler(configuration, this));
        configuration.addPropertyChangeListener("sessionNavStructureLayout", structureLayoutListener = new SessionPropertyChangeHandler(configuration, this));

        // our main split pane
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        UIUtils.styleSplitPane(splitPane);
        add(splitPane, BorderLayout.CENTER);

        // structure navigator panel
        final SessionTreePanel structureNavigatorPanel = new SessionTreePanel(new SessionTreeModel2(session, hostFocusManager));
        structureNav = structureNavigatorPanel;
        structureNav.addChangeListener(new NavigatorSelectionListener(this));
        structureNav.addActionListener(new NavigatorSwitchActionListener(this));
        structureNav.getComponent().addMouseListener(popupMouseAdapter);
        structureNav.getComponent().addKeyListener(keyAdapter);
        // Wraps the tree's own transfer handler so drag and drop keeps its behaviour while also
        // working against this session.
        structureNav.getComponent().setTransferHandler(new NavigatorTransferHandler(structureNav.getComponent().getTransferHandler(), session));
        ((SessionTreeModel2) structureNav.getSource()).setFilter(createStructureFilter());

        // Builds sequenceNav according to the layout setting; the lines below that read
        // sequenceNav depend on this call.
        createSequenceNavigator();

        autoScrollSequence = configuration.isAutoScrollSequence();
        sequenceFilterRegex = configuration.getBoolean("sequence.filterRegex");
        ((AbstractSessionTreeSync) sequenceNav.getSource()).setMaxTransactions(configuration.getInt("sequence.maxTransactions", 0));
        // Checkbox states are restored before their item listeners are attached below, so
        // restoring them does not fire FocusFilterListener or UnencryptedFilterListener.
        this.sequenceFocusFilter.setSelected(configuration.isSequenceFocusFilter());
        this.sequenceUnencryptedFilter.setSelected(configuration.isSequenceUnencryptedFilter());

        configuration.addPropertyChangeListener(configListener = new SessionPropertyHandler(configuration, this));

        JPanel sequencePanel = new JPanel();
        sequencePanel.setLayout(new BorderLayout());
        sequenceNavPanel = new JScrollPane(sequenceNav.getComponent());
        UIUtils.makeScrollPaneTransparent(sequenceNavPanel);
        sequencePanel.add(sequenceNavPanel, BorderLayout.CENTER);

        // sequence filter panel
        JPanel sequenceFilterBar = new JPanel(new MigLayout("ins 5 6 -3 6, nogrid, hidemode 3"));
        // The theme listener resets the separator line and background whenever the appearance
        // changes, not only once.
        AppearanceManager.addThemeListener(sequenceFilterBar, (theme) -> {
            sequenceFilterBar.setBorder(new TopLineBorder(AppearanceManager.getSeparatorColor()));
            sequenceFilterBar.setBackground(AppearanceManager.getAppearanceColor(sequenceFilterBar, "textBackground", "TextArea.background"));
            sequenceFilterBar.setOpaque(true);
        });
        // Typing in the keyword field reaches the sequence ExpiringValue through
        // SequenceDocumentListener.
        sequenceKeywordFilter.getDocument().addDocumentListener(new SequenceDocumentListener(this));

        UIUtils.styleCheckBox(sequenceFocusFilter);
        sequenceFocusFilter.addItemListener(new FocusFilterListener(this, configuration));
        // Kept in focusListener so close can remove this exact listener from the shared object.
        this.hostFocusManager.addListener(focusListener = new FrameRefreshListener(this));

        UIUtils.styleCheckBox(sequenceUnencryptedFilter);
        sequenceUnencryptedFilter.addItemListener(new UnencryptedFilterListener(this, configuration));

        sequenceFilterBar.add(sequenceKeywordFilter, "push, grow, aligny center");
        sequenceFilterBar.add(sequenceFocusFilter, "aligny center");
        sequenceFilterBar.add(sequenceUnencryptedFilter, "aligny center");
        final JButton settingsButton = new JButton("Settings");
        settingsButton.addActionListener(new SequenceSettingsAction(this));
        // The settings button ends the first row; the help area below wraps onto its own row.
        sequenceFilterBar.add(settingsButton, "wmin button, wrap, aligny center");

        sequenceHelp.setForeground(Color.red);
        sequenceHelp.setVisible(false);
        sequenceFilterBar.add(sequenceHelp, "push, grow");
        sequencePanel.add(sequenceFilterBar, BorderLayout.SOUTH);

        navTabs = new SwitchablePanel();

        JPanel structurePanel = new JPanel();
        structurePanel.setLayout(new BorderLayout());
        JScrollPane structureScrollPane = new JScrollPane(structureNav.getComponent());
        UIUtils.makeScrollPaneTransparent(structureScrollPane);
        structurePanel.add(structureScrollPane, BorderLayout.CENTER);

        structureFilter.getDocument().addDocumentListener(new SessionDocumentListener(this));

        JPanel structureFilterBar = new JPanel(new MigLayout("ins 5 6 0 6, nogrid, hidemode 3"));
        structureFilterBar.setOpaque(false);
        AppearanceManager.addThemeListener(structureFilterBar, (theme) -> structureFilterBar.setBorder(new TopLineBorder(AppearanceManager.getSeparatorColor())));
        structureFilterBar.add(structureFilter, "push, grow, wrap");
        structureHelp.setForeground(Color.red);
        structureHelp.setVisible(false);
        structureFilterBar.add(structureHelp, "push, grow");
        structurePanel.add(structureFilterBar, BorderLayout.SOUTH);

        // Added in the order that fixes index 0 as Structure and index 1 as Sequence.
        navTabs.add("Structure", structurePanel);
        navTabs.add("Sequence", sequencePanel);

        splitPane.add(navTabs);

        // restore the last selected navigator tab
        String sessionNavMode;
        // A missing or unknown saved mode leaves the panel's default tab; the menu check state is
        // synced either way on the next line.
        if ((sessionNavMode = configuration.getProperty("SessionFrame.navTabs.mode")) != null) {
            if (sessionNavMode.equals("Structure")) {
                navTabs.setSelectedIndex(0);
            } else if (sessionNavMode.equals("Sequence")) {
                navTabs.setSelectedIndex(1);
            }
        }
        updateViewActionSelection();

        // view panel
        rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());
        splitPane.add(rightPanel);

        // Runs once navTabs and rightPanel are both in the split pane, since it reads the selected
        // tab and sets the divider location.
        updateOrientation();

        splitPane.validate();
        // These listeners are added only after the initial tab and divider placement, so restoring
        // the saved state is not reported back to them.
        splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new SplitDividerListener(this, configuration));
        navTabs.addChangeListener(new NavTabsModeListener(this, configuration));

        // Gives the shared host focus object the host configuration from the focus settings.
        this.hostFocusManager.setConfiguration(ctx.getConfiguration().getFocusConfiguration().getHostConfiguration());

        setSaveAction(new AbstractAction(BundleUtils.getString(Strings_.ACTION_SAVE_NAME)) {
            public void actionPerformed(ActionEvent e) {
                // save(false) still opens the chooser when there is no file yet or the file fails
                // the default filter; see save.
                save(false);
            }
        });

        setSaveAsAction(new AbstractAction(BundleUtils.getString(Strings_.ACTION_SAVEAS_NAME)) {
            public void actionPerformed(ActionEvent e) {
                save(true);
            }
        });

        setCloseAction(new AbstractAction("Close") {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
    }

    @Override
    protected boolean isPromptToSave() {
        // Whether to prompt on close is a user interface setting, and setPromptToSave writes it
        // back.
        return ctx.getConfiguration().getUserInterfaceConfiguration().isPromptToSave();
    }

    @Override
    protected boolean showDontShowPrompt() {
        // Always asks the save prompt to offer a do-not-show-again choice.
        return true;
    }

    @Override
    protected void setPromptToSave(boolean value) {
        ctx.getConfiguration().getUserInterfaceConfiguration().setPromptToSave(value);
        // Persists immediately so the choice survives a restart.
        ctx.saveConfig();
    }

    @Override
    public Component getInitialFocusComponent() {
        // Focus goes to the component of whichever navigator tab is selected.
        return activeNavigator().getComponent();
    }

    @Override
    protected boolean close() {
        // Closing the session that is currently recording stops recording by clearing the proxy's
        // recording session.
        if (ctx.getProxyManager().getRecordingSession() == session) {
            ctx.getProxyManager().setRecordingSession(null);
        }

        // Undoes the highlight, configuration and host focus registrations made in init.
        highlightManager.removeListener(this.highlightListener);
        this.session.removeHighlightManager(highlightManager);
        final UserInterfaceConfiguration configuration = ctx.getConfiguration().getUserInterfaceConfiguration();
        configuration.removePropertyChangeListener("sessionNavSequenceLayout", sequenceLayoutListener);
        configuration.removePropertyChangeListener("sessionNavStructureLayout", structureLayoutListener);
        configuration.removePropertyChangeListener(configListener);
        this.hostFocusManager.removeListener(focusListener);
        // the structure view's tree model listens to the host focus too
        this.hostFocusManager.removeListener((ConfigChangedListener) ((SessionTreeModel2) structureNav.getSource()).getModel());

        // Listeners are removed before the superclass close; its result decides whether the frame
        // actually closes.
        return super.close();
    }

    @Override
    public void switchActions(ActionRegistry actionSwitchboard) {
        // The superclass first installs its own delegates; the session-level delegates are added
        // on top.
        super.switchActions(actionSwitchboard);

        actionSwitchboard.getAction("structure").setDelegate(structureViewAction);
        actionSwitchboard.getAction("sequence").setDelegate(sequenceViewAction);

        actionSwitchboard.getAction("clear").setDelegate(new AbstractAction("Clear Session") {
            public void actionPerformed(ActionEvent e) {
                clear();
            }
        });
        // The export dialog gets the file name without its extension as a default, or null for a
        // session never saved.
        actionSwitchboard.getAction("export").setDelegate(new ExportSessionAction(session, this.getFile() != null ? StringUtil.removeExtension(this.getFile().getName()) : null));
        actionSwitchboard.getAction("findInSession").setDelegate(new AbstractAction("Find") {
            public void actionPerformed(ActionEvent e) {
                // The find dialog is pointed at the active navigator each time it opens, so it
                // searches whichever tab is showing.
                findDialog.setNavigator(activeNavigator());
                findDialog.setVisible(true);
            }
        });
        actionSwitchboard.getAction("findNextInSession").setDelegate(new AbstractAction("Find Next") {
            public void actionPerformed(ActionEvent e) {
                findDialog.searchNextFromSelection();
            }
        });
        actionSwitchboard.getAction("findPreviousInSession").setDelegate(new AbstractAction("Find Previous") {
            public void actionPerformed(ActionEvent e) {
                findDialog.searchPreviousFromSelection();
            }
        });

        actionSwitchboard.getAction("compose").setDelegate(composeAction);
        actionSwitchboard.getAction("composeNew").setDelegate(new ComposeNewAction(session));

        // Stored before the two calls below, which both read it.
        this.actionSwitchboard = actionSwitchboard;

        updateViewMenu();
        switchSelectionActions();
    }

    /**
     * Rebuilds the View menu: tab switches with menu-shortcut 9 and 0, then the current view
     * panel's own actions, then the defaults. When register(this) returns false the menu is left
     * untouched.
     */
    private void updateViewMenu() {
        if (!actionSwitchboard.register(this)) {
            return;
        }

        ViewMenu menu = (ViewMenu) actionSwitchboard.getViewMenu("view");
        menu.reset();

        menu.add(structureViewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_9, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        menu.add(sequenceViewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        menu.addSeparator();

        TransactionFrame viewPanel = getCurrentViewPanel();
        if (viewPanel != null) {
            // The view panel adds its entries between the two separators.
            viewPanel.switchActions(actionSwitchboard);
        }

        menu.addSeparator();
        menu.addDefaultItems();
    }

    /**
     * Attaches repeat, advanced repeat, validate and publish to the registry only when the active
     * navigator has a selection and sets their delegates to null otherwise. The same
     * register(this) check as updateViewMenu applies.
     */
    protected void switchSelectionActions() {
        if (!actionSwitchboard.register(this)) {
            return;
        }

        ActionDelegate repeatAction = actionSwitchboard.getAction("repeatTransactionAction");
        ActionDelegate advancedRepeatAction = actionSwitchboard.getAction("advancedRepeatTransactionAction");
        ActionDelegate validateAction = actionSwitchboard.getAction("validateTransactionAction");
        ActionDelegate publishAction = actionSwitchboard.getAction("publishTransactionAction");

        ModelNode2[] selection = activeNavigator().getSelectedItems();
        // A null selection turns all four off; an array of any length turns them on.
        if (selection != null) {
            repeatAction.setDelegate(repeatTransactionAction);
            advancedRepeatAction.setDelegate(advancedRepeatTransactionAction);
            validateAction.setDelegate(validateTransactionAction);
            publishAction.setDelegate(publishTransactionAction);
        } else {
            repeatAction.setDelegate(null);
            advancedRepeatAction.setDelegate(null);
            validateAction.setDelegate(null);
            publishAction.setDelegate(null);
        }
    }

    @Override
    public boolean isDirty() {
        // Dirty state lives on the session, not the panel, so session edits count as unsaved
        // changes here.
        return session.isDirty();
    }

    @Override
    public void setDirty(boolean dirty) {
        session.setDirty(dirty);
    }

    @Override
    public void setFile(File file) {
        super.setFile(file);

        // The name drops only the last extension: capture.chlz becomes capture, archive.tar.chls
        // becomes archive.tar, and a name without a dot is used as is. A null file leaves the name
        // unchanged.
        if (file != null) {
            String fileName = file.getName();
            int dotPos = fileName.lastIndexOf(".");
            if (dotPos != -1) {
                setName(fileName.substring(0, dotPos));
            } else {
                setName(fileName);
            }
        }

        if (getSaveAction() != null) {
            // The save action's label reads Save while a file is set and Save As while there is
            // none.
            getSaveAction().putValue(Action.NAME, (file != null) ? BundleUtils.getString(Strings_.ACTION_SAVE_NAME) : BundleUtils.getString(Strings_.ACTION_SAVEAS_NAME));
        }
    }

    @Override
    public void setName(String s) {
        String oldName = name;
        name = s;

        // use == so as to handle null names
        if (oldName != s || oldName == null || s == null || !oldName.equals(s)) {
            firePropertyChange("name", oldName, s);
        }

        // The title is reapplied even when the name did not change, which lets updateName refresh
        // the recording marker.
        setTitleFromName(name);
    }

    protected void setTitleFromName(String name) {
        if (name != null) {
            // A trailing " *" marks the session the proxy is currently recording into; a null name
            // clears the title.
            setTitle(name + ((ctx.getProxyManager().getRecordingSession() == session) ? " *" : ""));
        } else {
            setTitle(null);
        }
    }

    /**
     * Re-sets the same name only to refresh the title, for example after recording starts or stops
     * on this session.
     */
    public void updateName() {
        setName(name);
    }

    @Override
    protected boolean save(boolean askForFile) {
        // Forces the file chooser when it was asked for, when there is no file yet, or when the
        // current file fails the default filter.
        ExtensionFileFilter fileFilter = ctx.getFileManager().getDefaultFileFilter();
        return super.save(askForFile || getFile() == null || !fileFilter.accept(getFile()));
    }

    /**
     * Appends an extension when the chosen name has none. With a filter whose extension is chls,
     * trace becomes trace.chls. A filter that is not an ExtensionFileFilter falls back to the
     * default filter's extension, and a name that already has an extension is returned unchanged.
     */
    @Override
    protected File approveFile(File file, FileFilter fileFilter) {
        // add file extension if the user doesn't type one
        String fileName = file.getName();
        if (StringUtil.getExtension(fileName).isEmpty()) {
            if (fileFilter instanceof ExtensionFileFilter) {
                return new File(file.getParentFile(), fileName + "." + ((ExtensionFileFilter) fileFilter).getExtension());
            } else {
                return new File(file.getParentFile(), fileName + "." + ctx.getFileManager().getDefaultFileFilter().getExtension());
            }
        } else {
            return file;
        }
    }

    @Override
    protected JFileChooser fileChooser() {
        // Adds every filter from the file manager to the shared chooser.
        JFileChooser fileChooser = FileChooserUtil.getChooser();
        for (ExtensionFileFilter filter : ctx.getFileManager().getFileFilters()) {
            fileChooser.addChoosableFileFilter(filter);
        }
        return fileChooser;
    }

    /**
     * Rebuilds the sequence navigator only when the layout setting no longer matches its type:
     * layout 0 expects a SessionTree and any other value a TransactionSearchFilter. The new
     * component then replaces the old one in the scroll pane.
     */
    private void refreshSequenceNavigator() {
        boolean navigatorTypeChanged;
        if (ctx.getConfiguration().getUserInterfaceConfiguration().getSessionNavSequenceLayout() == 0) {
            navigatorTypeChanged = !(sequenceNav instanceof SessionTree);
        } else {
            navigatorTypeChanged = !(sequenceNav instanceof TransactionSearchFilter);
        }

        if (navigatorTypeChanged) {
            createSequenceNavigator();
            sequenceNavPanel.setViewportView(sequenceNav.getComponent());
        }
    }

    /**
     * Creates a new sequence navigator with the same listeners, transfer handler and popup adapter
     * as the structure tab. It applies the current highlight filter at once, so a rebuilt view
     * keeps the active filters.
     */
    private void createSequenceNavigator() {
        // One SequenceFilter tied to this frame is passed to either the tree builder or the table.
        var filter = new SequenceFilter(this);

        if (ctx.getConfiguration().getUserInterfaceConfiguration().getSessionNavSequenceLayout() == 0) {
            // Tree
            final SessionSequenceTreeBuilder builder = new SessionSequenceTreeBuilder(session, filter);
            sequenceNav = new SessionTree(builder);
        } else {
            final SessionSequenceTable table = new SessionSequenceTable(session, filter);
            sequenceNav = new TransactionSearchFilter(table);
        }
        sequenceNav.addChangeListener(new NavigatorSelectionListener(this));
        sequenceNav.addActionListener(new NavigatorSwitchActionListener(this));

        JComponent component = sequenceNav.getComponent();
        component.addMouseListener(popupMouseAdapter);
        component.addKeyListener(keyAdapter);
        component.setTransferHandler(new NavigatorTransferHandler(sequenceNav.getComponent().getTransferHandler(), session));

        AbstractSessionTreeSync source = (AbstractSessionTreeSync) sequenceNav.getSource();
        // A null from createHighlightFilter clears highlighting.
        source.setHighlightFilter(createHighlightFilter());

        // Only the table form gets a column listener; the tree form has no columns.
        if (component instanceof JTable) {
            ((JTable) component).getColumnModel().addColumnModelListener(new ColumnChangeListener(this, source));
        }
    }

    /**
     * Applies the selected tab's layout value: 0 gives a horizontal split with the divider from
     * the saved horizontal setting (default 300), and any other value gives a vertical split
     * (default 200). It also copies filter text between the two fields before refreshing the
     * sequence navigator and firing an orientation change.
     */
    final void updateOrientation() {
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

        int oldOrientation = orientation;
        int newOrientation;
        switch (navTabs.getSelectedIndex()) {
            case 0:
                newOrientation = config.getSessionNavStructureLayout();
                // On the structure tab the structure field takes the sequence field's text, and on
                // the sequence tab the reverse happens, so the keyword follows the tab.
                structureFilter.setText(sequenceKeywordFilter.getText());
                break;
            case 1:
                newOrientation = config.getSessionNavSequenceLayout();
                sequenceKeywordFilter.setText(structureFilter.getText());
                break;
            default:
                newOrientation = 0;
                break;
        }

        int splitPlaneOrientation;
        splitPlaneOrientation = (newOrientation == 0) ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT;
        splitPane.setOrientation(splitPlaneOrientation);
        if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            int splitPaneLocation = config.getInt("SessionFrame.splitPlane.dividerLocation.horizontal", 300);
            splitPane.setDividerLocation(splitPaneLocation);
        } else {
            int splitPaneLocation = config.getInt("SessionFrame.splitPlane.dividerLocation.vertical", 200);
            splitPane.setDividerLocation(splitPaneLocation);
        }

        refreshSequenceNavigator();
        // The field is updated after the rebuild so the property change reports the old and new
        // values together.
        orientation = newOrientation;
        firePropertyChange("orientation", oldOrientation, orientation);
    }

    final void triggerSequenceFilter() {
        // Asks the ExpiringValue to check its state; the refilter lambda runs from there rather
        // than on every keystroke directly.
        sequenceFilterDebouncer.checkExpired();
    }

    final void triggerStructureFilter() {
        structureFilterDebouncer.checkExpired();
    }

    /**
     * Combines the focus, unencrypted and keyword filters, any of which may be null, and returns
     * null instead of a filter that reports itself empty.
     */
    final HighlightFilter createHighlightFilter() {
        HighlightFilter filter = new HighlightFilter(createFocusFilter(), createUnencryptedFilter(), createSequenceKeywordFilter());

        if (filter.isEmpty()) {
            return null;
        } else {
            return filter;
        }
    }

    private TransactionFilter createFocusFilter() {
        if (sequenceFocusFilter.isSelected()) {
            return new TransactionFilter(hostFocusManager);
        }
        return null;
    }

    private ReadyTransactionFilter createUnencryptedFilter() {
        if (sequenceUnencryptedFilter.isSelected()) {
            return new ReadyTransactionFilter();
        }
        return null;
    }

    private NodePredicate createSequenceKeywordFilter() {
        String text = sequenceKeywordFilter.getText();
        // Empty text means no keyword filter. In regex mode the navigator filter gets the raw
        // text, and a bad pattern surfaces in the ExpiringValue callback's error handling.
        if (text.length() > 0) {
            if (sequenceFilterRegex) {
                return new NavigatorRegexFilter(sequenceNav, text);
            } else {
                return new NavigatorTextFilter(sequenceNav, text);
            }
        }
        return null;
    }

    private NodePredicate createStructureFilter() {
        String text = structureFilter.getText();
        // Uses sequenceFilterRegex, so the structure tab follows the sequence tab's regex setting.
        if (text.length() > 0) {
            if (sequenceFilterRegex) {
                return new RegexTextFilter(this, text);
            } else {
                return new ContainsTextFilter(this, text);
            }
        }
        return null;
    }

    /**
     * Empties the session and then resets the right-hand viewer so no panel shows a cleared
     * transaction.
     */
    public void clear() {
        session.clear();
        clearViewer();
    }

    protected void clearViewer() {
        if (selectedNodes != null) {
            // Removes RecordingLimitListener.DontExpire from each node that was on view before
            // dropping the array.
            for (ModelNode2 node : selectedNodes)
                node.removeAttribute("RecordingLimitListener.DontExpire");
        }
        selectedNodes = null;

        rightPanel.removeAll();
        rightPanel.validate();
        rightPanel.repaint();

        // The view panel's model is cleared before the reference goes, then the View menu is
        // rebuilt without that panel's actions.
        if (currentViewPanel != null) {
            currentViewPanel.clearModel();
            currentViewPanel = null;
        }

        updateViewMenu();
    }

    /**
     * Setting the same panel again does nothing. Otherwise the old panel must agree to close, or
     * ViewChangeFailedException is thrown and nothing changes, and the new panel must not be null
     * because its component is added.
     */
    public void setCurrentViewPanel(TransactionFrame newTransactionViewPanel) {
        TransactionFrame oldTransactionViewPanel = currentViewPanel;
        if (oldTransactionViewPanel != newTransactionViewPanel) {
            if (oldTransactionViewPanel != null) {
                if (!oldTransactionViewPanel.canClose()) {
                    throw new ViewChangeFailedException();
                }
            }

            // currentViewPanel is updated before updateViewMenu so the rebuilt menu includes the
            // new panel's actions.
            currentViewPanel = newTransactionViewPanel;
            updateViewMenu();

            rightPanel.removeAll();
            rightPanel.add(newTransactionViewPanel.getComponent(), BorderLayout.CENTER);
            rightPanel.validate();
            rightPanel.repaint();
        }
    }

    @Override
    protected void saveToFile(File file) throws IOException {
        String extension = StringUtil.getExtension(file.getName());

        // The format follows the extension, ignoring case: chlz uses ChlzSessionExporter, chls
        // uses the serialized exporter, and any other extension, including one added by
        // approveFile, ends in an IOException.
        if ("chlz".equalsIgnoreCase(extension)) {
            new ChlzSessionExporter().exportToFile(session, file);
        } else if ("chls".equalsIgnoreCase(extension)) {
            new SerializedSessionExporter().exportToFile(session, file);
        } else {
            throw new IOException("Cannot determine session file type from file name: " + file.getName());
        }
    }

    @Override
    public boolean select(ModelNode2 node) {
        // Reveals the node in whichever tab is active; the boolean comes from the navigator.
        return activeNavigator().revealItem(node);
    }

    public boolean select(ModelNode2[] nodes) {
        return activeNavigator().selectItems(nodes);
    }

    @Override
    public void select(ModelNodeHit hit) {
        // A find hit is shown by revealing its parent node.
        select(hit.getParent2());
    }

    public NavigatorBase<ModelNode2> activeNavigator() {
        // Any index other than 0 counts as the sequence tab.
        if (navTabs.getSelectedIndex() == 0)
            return structureNav;
        else
            return sequenceNav;
    }

    /**
     * Flips between the two tabs and resyncs the view actions' checked state.
     */
    final void toggleNavTab() {
        if (navTabs.getSelectedIndex() == 0) {
            navTabs.setSelectedIndex(1);
        } else {
            navTabs.setSelectedIndex(0);
        }

        updateViewActionSelection();
    }

    final void updateViewActionSelection() {
        int index = navTabs.getSelectedIndex();
        structureViewAction.putValue(Action.SELECTED_KEY, index == 0);
        sequenceViewAction.putValue(Action.SELECTED_KEY, index == 1);
    }

    /**
     * Returns the first node of the active selection, or null when the navigator reports no
     * selection.
     */
    public ModelNode2 getSelectedModelNode() {
        ModelNode2[] entries = activeNavigator().getSelectedItems();
        if (entries != null) {
            return entries[0];
        } else {
            return null;
        }
    }

    protected abstract void viewModelNode(@NonNull ModelNode2 node);

    protected abstract void viewModelNodes(@NonNull ModelNode2 @NonNull [] nodes);

    /**
     * Shows a popup chosen by node type for the clicked selection and returns true when it handled
     * the click. With more than one node, BaseEntry nodes are dropped first; if that leaves
     * nothing, it returns true without a menu.
     */
    protected boolean showPopup(@NonNull ModelNode2 @NonNull [] nodes, NavigatorBase<ModelNode2> navigator, MouseEvent e) {
        if (nodes.length > 1) {
            // strip out any container nodes from the selection
            nodes = Stream.of(nodes).filter(n -> {
                return n instanceof BaseEntry ? false : true;
            }).toArray(ModelNode2[]::new);
        }

        if (nodes.length == 0)
            return true;

        // One node chooses its menu by the first matching instanceof check, in the order
        // transaction, host, resource, BaseEntry; a node of any other type returns false. Two or
        // more remaining nodes share MultipleNodePopupMenu.
        if (nodes.length == 1) {
            ModelNode2 node = nodes[0];
            if (node instanceof RecordedTransaction) {
                TransactionPopupMenu transactionPopupMenu = new TransactionPopupMenu((RecordedTransaction) node, navigator, hostFocusManager, this.findDialog);
                transactionPopupMenu.show((Component) e.getSource(), e.getX(), e.getY());
                return true;
            } else if (node instanceof HostNode) {
                HostPopupMenu hostPopupMenu = new HostPopupMenu((HostNode) node, navigator, hostFocusManager, this.findDialog);
                hostPopupMenu.show((Component) e.getSource(), e.getX(), e.getY());
                return true;
            } else if (node instanceof ResourceNode) {
                PathPopupMenu pathPopupMenu = new PathPopupMenu((ResourceNode) node, navigator, hostFocusManager, this.findDialog);
                pathPopupMenu.show((Component) e.getSource(), e.getX(), e.getY());
                return true;
            } else if (node instanceof BaseEntry) {
                ContainerPopupMenu containerPopupMenu = new ContainerPopupMenu((BaseEntry) node, navigator, this.findDialog);
                containerPopupMenu.show((Component) e.getSource(), e.getX(), e.getY());
                return true;
            }
            return false;
        } else {
            MultipleNodePopupMenu nodePopupMenu = new MultipleNodePopupMenu(nodes, navigator, hostFocusManager, this.findDialog);
            nodePopupMenu.show((Component) e.getSource(), e.getX(), e.getY());
            return true;
        }
    }
}
