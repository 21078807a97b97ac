/*
 * Swing panel for one session, with a switchable left pane holding a structure tree and a sequence
 * view, each with its own filter field, and a right pane holding the viewer for the selection;
 * subclasses supply the viewer through viewModelNode and viewModelNodes. The constructors build
 * the actions and the two filter tasks, and init() then creates the navigators and registers
 * listeners on the session, the highlight manager, the UI configuration and the host focus
 * manager, most of which close() removes again. switchActions() binds the application's shared
 * actions and View menu to this frame and must run before updateViewMenu() or
 * switchSelectionActions() can do anything, since both read actionSwitchboard. Saving uses the
 * SavableJPanel flow: save() decides when Save As is forced, approveFile() adds a missing
 * extension and saveToFile() picks an exporter from the extension.
 */
package com.solsavo.gui.session;

import com.solsavo.Strings_;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.TransactionLimiter;
import com.solsavo.gui.actions.ActionFactory;
import com.solsavo.gui.actions.DelegatingAction;
import com.solsavo.gui.find.AdvancedFindDialog;
import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.SavableJPanel;
import com.solsavo.gui.lib.SwitchablePanel;
import com.solsavo.gui.lib.TopLineBorder;
import com.solsavo.gui.menus.ViewMenu;
import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.navigator.NavigatorTransferHandler;
import com.solsavo.gui.session.actions.ClearSessionAction;
import com.solsavo.gui.session.actions.ComposeNewAction;
import com.solsavo.gui.session.actions.ExportSessionAction;
import com.solsavo.gui.session.list.SelectionListener;
import com.solsavo.gui.session.popups.ContainerPopupMenu;
import com.solsavo.gui.session.popups.HostPopupMenu;
import com.solsavo.gui.session.popups.MultipleNodePopupMenu;
import com.solsavo.gui.session.popups.PathPopupMenu;
import com.solsavo.gui.session.popups.TransactionPopupMenu;
import com.solsavo.gui.session.tables.SessionSequenceTable;
import com.solsavo.gui.session.sequence.AbstractSessionTreeSync;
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
import com.solsavo.gui.transaction.frames.ThrottledViewFrame;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.ThemeUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.lib.ExtensionFileFilter;
import com.solsavo.model.BaseEntry;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelFilter;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.PathNode;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionPair;
import com.solsavo.export.CharlesSessionExporter;
import com.solsavo.export.ChlsExporter;

import com.xk72.util.ExpiringTask;
import com.xk72.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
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
 * Base panel for a session, with a structure and a sequence navigator on one side of a split pane and the viewer of the
 * selected node on the other. The session can be saved.
 */
@SuppressWarnings("null")
public abstract class AbstractSessionFrame extends SavableJPanel implements SelectionListener {
    private static final Logger logger = LoggerFactory.getLogger(AbstractSessionFrame.class);

    /**
     * Display name, normally the file name without its last extension; setName() also derives the
     * window title from it.
     */
    @Getter private String name;
    /**
     * Viewer now shown in rightPanel, or null after clearViewer(); only setCurrentViewPanel() and
     * clearViewer() change it.
     */
    @Getter ThrottledViewFrame currentViewPanel;

    protected CharlesGUIContext ctx;
    @Getter protected final @NonNull Session2 session;

    private NavigatorBase<ModelNode2> structureNav;
    /**
     * Rebuilt by createSequenceNav() whenever the sequence layout setting switches between tree
     * (0) and table (any other value).
     */
    NavigatorBase<ModelNode2> sequenceNav;
    SwitchablePanel navTabs;
    /**
     * Layout value for the active tab, as last applied by updateOrientation(): 0 is a horizontal
     * split and any other value a vertical split.
     */
    @Getter private int orientation;
    
    private JPanel rightPanel;
    JSplitPane splitPane;

    protected ActionFactory actionSwitchboard;

    final JCheckBox sequenceFocusFilter = new JCheckBox("Focused");
    /**
     * The field grows as wide as the layout allows (width Short.MAX_VALUE) and shrinks to 50,
     * while its height always follows the preferred height; with a preferred height of 22 the
     * maximum is (32767, 22) and the minimum (50, 22). The two Dimension objects are reused and
     * their heights updated on each call.
     */
    private final PlaceholderTextField sequenceKeywordFilter = new PlaceholderTextField(3){
        private final Dimension maximumSize = new Dimension(Short.MAX_VALUE,0);
        private final Dimension minimumSize = new Dimension(50,0);
        @Override public Dimension getMaximumSize(){
            var preferredSize = getPreferredSize();
            maximumSize.height = preferredSize.height;
            return maximumSize;
        }
        @Override public Dimension getMinimumSize(){
            var preferredSize = getPreferredSize();
            minimumSize.height = preferredSize.height;
            return minimumSize;
        }
    };
    private final JTextArea sequenceHelp;

    private final PlaceholderTextField structureFilter;
    private final JTextArea structureHelp;

    /**
     * Copied from the UI configuration in init(); SessionPropertyListener may refresh these two
     * flags later.
     */
    boolean autoScrollSequence;
    /**
     * Chooses regex or plain text matching for both filter fields, not only the sequence one.
     */
    boolean sequenceFilterRegex;
    /**
     * Nodes of the last selection; clearViewer() removes the "RecordingLimitListener.DontExpire"
     * property from each of them before dropping the array.
     */
    ModelNode2 selectedNodes[];
    private final @NonNull SessionConfiguration hostFocusManager;
    final HighlightManager highlightManager;

    private final Action structureViewAction;
    private final Action sequenceViewAction;
    private final Action repeatTransactionAction;
    private final Action advancedRepeatTransactionAction;
    private final Action composeAction;
    private final Action validateTransactionAction;
    private final Action publishTransactionAction;
    private final ChangeCallback highlightListener;
    private TransactionLimiter transactionLimiter;
    // registered in init() on the shared configuration and host focus; removed in close()
    private SessionPropertyChangeHandler sequenceLayoutListener, structureLayoutListener;
    private SessionPropertyListener configListener;
    private FrameRefreshListener focusListener;
    
    final AdvancedFindDialog findDialog;

    private final MouseAdapter popupMouseAdapter;
    private final KeyAdapter keyAdapter;
    private JScrollPane sequenceNavPanel;
    private final DescendantListener selectionListener;
    
    private final ExpiringTask sequenceFilterDebouncer;
    private final ExpiringTask structureFilterDebouncer;

    /**
     * Opens a session that was loaded from a file; file must not be null. The actions, filter
     * tasks and listeners are built first, then the context objects, and init() runs last because
     * it needs session, hostFocusManager and highlightManager.
     */
    public AbstractSessionFrame(@NonNull Session2 session,File file){
        this.sequenceKeywordFilter.setPlaceholder("Filter");
        this.sequenceKeywordFilter.setBorder(new EmptyBorder(0,0,0,0));
        this.sequenceKeywordFilter.putClientProperty("Aqua.useFocusRing",Boolean.FALSE);
        UIUtils.styleTextField(this.sequenceKeywordFilter);
        this.sequenceHelp = FormUtils.createMonospaceTextArea("");

        this.structureFilter = new PlaceholderTextField();
        this.structureFilter.setPlaceholder("Filter");
        this.structureFilter.setBorder(new EmptyBorder(0,0,0,0));
        this.structureFilter.putClientProperty("Aqua.useFocusRing",Boolean.FALSE);
        this.structureFilter.setOpaque(false);
        UIUtils.styleTextField(this.structureFilter);
        this.structureHelp = FormUtils.createMonospaceTextArea("");

        // The two view actions switch the navigator tab (0 is structure, 1 is sequence) and then
        // update the SELECTED_KEY of both actions so menu check marks follow the tab.
        this.structureViewAction = new AbstractAction("Structure"){
			@Override
            public void actionPerformed(ActionEvent e) {
                navTabs.setSelectedIndex(0);
                updateViewActions();
            }
        };
        this.sequenceViewAction = new AbstractAction("Sequence") {
			@Override
            public void actionPerformed(ActionEvent e) {
                navTabs.setSelectedIndex(1);
                updateViewActions();
            }
        };
        // Selection-based actions read the active navigator's selection at the moment they fire,
        // not when switchSelectionActions() bound them.
        this.repeatTransactionAction = new AbstractAction("Repeat") {
			@Override
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] nodes = activeNavigator().getSelectedItems();
                new RepeatAction(nodes).actionPerformed(e);
            }
        };
        this.advancedRepeatTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_REPEATADVANCED_NAME)){
			@Override
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] nodes = activeNavigator().getSelectedItems();
                new AdvancedRepeatAction(nodes).actionPerformed(e);
            }
        };
        // Each TransactionRecord, PathNode and TransactionPair in the selection gets its own
        // compose action, and a pair composes from its request transaction. Example: two
        // TransactionRecords and one Host2 selected start two compose actions and ignore the
        // Host2. If Alt is held, nothing is selected or no node can be composed, a new empty
        // composition for this session starts instead.
        this.composeAction = new AbstractAction("Compose"){
			@Override
            public void actionPerformed(ActionEvent e) {
                ModelNode2 nodes[] = activeNavigator().getSelectedItems();
                var optionKeyDown = (e.getModifiers() & ActionEvent.ALT_MASK)!=0;
                boolean composingNodeFound = false;
                boolean responseReady = false;
                if(!optionKeyDown && nodes != null){
                    for (ModelNode2 node : nodes) {
                        if(node instanceof TransactionRecord){
                            new TransactionComposeAction((TransactionRecord) node).actionPerformed(e);
                            composingNodeFound = true;
                        }else if (node instanceof PathNode){
                            new PathComposeAction((PathNode) node).actionPerformed(e);
                            composingNodeFound = true;
                        }else if (node instanceof TransactionPair){
                            // currentViewPanel.isReady() is called at most once per invocation,
                            // before the first TransactionPair is composed.
                            if(!responseReady && currentViewPanel!=null) {
                                currentViewPanel.isReady();
                                responseReady = true;
                            }
                            new TransactionComposeAction(((TransactionPair)node).getRequestTransaction()).actionPerformed(e);
                            composingNodeFound = true;
                        }
                    }
                }
                if(!composingNodeFound) new ComposeNewAction(AbstractSessionFrame.this.session).actionPerformed(e);
            }
        };
        this.validateTransactionAction = new AbstractAction("Validate") {
			@Override
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] nodes = activeNavigator().getSelectedItems();
                new ValidateAction(nodes).actionPerformed(e);
            }
        };
        this.publishTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_PUBLISH_NAME)) {
			@Override
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] nodes = activeNavigator().getSelectedItems();
                new PublishAction(nodes).actionPerformed(e);
            }
        };

        this.highlightListener = new HighlightAllTask(this);

        // The sequence filter is rebuilt from the current focus checkbox and keyword text and
        // applied to the sequence navigator's source through an ExpiringTask with the argument
        // 400L, started by triggerSequenceFilter(). Both navigator kinds must expose an
        // AbstractSessionTreeSync source for the cast to succeed.
        this.sequenceFilterDebouncer = new ExpiringTask( () -> {
            // An invalid regex such as "[abc" lands in the PatternSyntaxException branch and its
            // message is shown in red under the filter without logging; any other failure is shown
            // the same way and also logged. Success hides and empties the help text.
            try{
                ((AbstractSessionTreeSync)sequenceNav.getSource()).setFilter(combinedSequenceFilter());
                sequenceHelp.setVisible(false);
                sequenceHelp.setText(null);
            }catch(PatternSyntaxException e){
                sequenceHelp.setText(e.getMessage());
                sequenceHelp.setVisible(true);
            }catch(Exception e){
                sequenceHelp.setText(e.getMessage());
                sequenceHelp.setVisible(true);
                logger.warn("Failed to execute sequence filter",e);
            }
        }, 400L);

        // Same pattern for the structure filter, applied to the SessionTreeModel2 behind the
        // structure tree and run by triggerStructureFilter().
        this.structureFilterDebouncer = new ExpiringTask( () -> {
            try{
                ((SessionTreeModel2)structureNav.getSource()).setFilter(createStructureFilter());
                structureHelp.setVisible(false);
                structureHelp.setText(null);
            }catch(PatternSyntaxException e){
                structureHelp.setText(e.getMessage());
                structureHelp.setVisible(true);
            }catch(Exception e){
                structureHelp.setText(e.getMessage());
                structureHelp.setVisible(true);
                logger.warn("Failed to execute structure filter",e);
            }
        }, 400L);

        // These listener objects get this frame and are attached to each navigator component as it
        // is built, including every rebuilt sequence navigator.
        this.popupMouseAdapter = new PopupMouseAdapter(this);
        this.keyAdapter = new DeleteKeyListener(this);
        this.selectionListener = new SelectionMarkerListener(this);

        // Checked only after the actions are built, but before any context lookup or init(), so a
        // null file leaves no listeners registered.
        if(file == null) throw new NullPointerException("File is null");

        this.ctx = CharlesGUIContext.getGUIContext();
        this.session = session;
        this.hostFocusManager = ctx.getSessionConfiguration();
        this.highlightManager = ctx.getHighlightManager();

        // Sets the name from the file name, e.g. "capture.chls" gives "capture" and "a.b.chlz"
        // gives "a.b"; getSaveAction() is still null here, so setFile() skips relabelling the Save
        // action.
        setFile(file);
        // filling the session marked it modified; as opened from its file it is unchanged
        setDirty(false);

        // The find dialog is owned by the main frame and searches this panel; removeNotify()
        // disposes it.
        this.findDialog = new AdvancedFindDialog(CharlesFrame.getInstance(),this);

        init();
    }
    
    /**
     * Builds the same actions, filter tasks and listeners as the file constructor, for a session
     * with no file: setFile() is never called, the name is set directly and the session's modified
     * flag is left as it is.
     */
    public AbstractSessionFrame(@NonNull Session2 session,String name){
        this.sequenceKeywordFilter.setPlaceholder("Filter");
        this.sequenceKeywordFilter.setBorder(new EmptyBorder(0,0,0,0));
        this.sequenceKeywordFilter.putClientProperty("Aqua.useFocusRing",Boolean.FALSE);
        UIUtils.styleTextField(this.sequenceKeywordFilter);
        this.sequenceHelp = FormUtils.createMonospaceTextArea("");

        this.structureFilter = new PlaceholderTextField();
        this.structureFilter.setPlaceholder("Filter");
        this.structureFilter.setBorder(new EmptyBorder(0,0,0,0));
        this.structureFilter.putClientProperty("Aqua.useFocusRing",Boolean.FALSE);
        this.structureFilter.setOpaque(false);
        UIUtils.styleTextField(this.structureFilter);
        this.structureHelp = FormUtils.createMonospaceTextArea("");

        this.structureViewAction = new AbstractAction("Structure"){
			@Override
            public void actionPerformed(ActionEvent e) {
                navTabs.setSelectedIndex(0);
                updateViewActions();
            }
        };
        this.sequenceViewAction = new AbstractAction("Sequence") {
			@Override
            public void actionPerformed(ActionEvent e) {
                navTabs.setSelectedIndex(1);
                updateViewActions();
            }
        };
        this.repeatTransactionAction = new AbstractAction("Repeat") {
			@Override
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] nodes = activeNavigator().getSelectedItems();
                new RepeatAction(nodes).actionPerformed(e);
            }
        };
        this.advancedRepeatTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_REPEATADVANCED_NAME)){
			@Override
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] nodes = activeNavigator().getSelectedItems();
                new AdvancedRepeatAction(nodes).actionPerformed(e);
            }
        };
        this.composeAction = new AbstractAction("Compose"){
			@Override
            public void actionPerformed(ActionEvent e) {
                ModelNode2 nodes[] = activeNavigator().getSelectedItems();
                var optionKeyDown = (e.getModifiers() & ActionEvent.ALT_MASK)!=0;
                boolean composingNodeFound = false;
                boolean responseReady = false;
                if(!optionKeyDown && nodes != null){
                    for (ModelNode2 node : nodes) {
                        if(node instanceof TransactionRecord){
                            new TransactionComposeAction((TransactionRecord) node).actionPerformed(e);
                            composingNodeFound = true;
                        }else if (node instanceof PathNode){
                            new PathComposeAction((PathNode) node).actionPerformed(e);
                            composingNodeFound = true;
                        }else if (node instanceof TransactionPair){
                            if(!responseReady && currentViewPanel!=null) {
                                currentViewPanel.isReady();
                                responseReady = true;
                            }
                            new TransactionComposeAction(((TransactionPair) node).getRequestTransaction()).actionPerformed(e);
                            composingNodeFound = true;
                        }
                    }
                }
                if(!composingNodeFound) new ComposeNewAction(AbstractSessionFrame.this.session).actionPerformed(e);
            }
        };
        this.validateTransactionAction = new AbstractAction("Validate") {
			@Override
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] nodes = activeNavigator().getSelectedItems();
                new ValidateAction(nodes).actionPerformed(e);
            }
        };
        this.publishTransactionAction = new AbstractAction(BundleUtils.getString(Strings_.ACTION_PUBLISH_NAME)) {
			@Override
            public void actionPerformed(ActionEvent e) {
                ModelNode2[] nodes = activeNavigator().getSelectedItems();
                new PublishAction(nodes).actionPerformed(e);
            }
        };

        this.highlightListener = new HighlightAllTask(this);

        this.sequenceFilterDebouncer = new ExpiringTask( () -> {
            try{
                ((AbstractSessionTreeSync)sequenceNav.getSource()).setFilter(combinedSequenceFilter());
                sequenceHelp.setVisible(false);
                sequenceHelp.setText(null);
            }catch(PatternSyntaxException e){
                sequenceHelp.setText(e.getMessage());
                sequenceHelp.setVisible(true);
            }catch(Exception e){
                sequenceHelp.setText(e.getMessage());
                sequenceHelp.setVisible(true);
                logger.warn("Failed to execute sequence filter",e);
            }
        }, 400L);

        this.structureFilterDebouncer = new ExpiringTask( () -> {
            try{
                ((SessionTreeModel2)structureNav.getSource()).setFilter(createStructureFilter());
                structureHelp.setVisible(false);
                structureHelp.setText(null);
            }catch(PatternSyntaxException e){
                structureHelp.setText(e.getMessage());
                structureHelp.setVisible(true);
            }catch(Exception e){
                structureHelp.setText(e.getMessage());
                structureHelp.setVisible(true);
                logger.warn("Failed to execute structure filter",e);
            }
        }, 400L);

        this.popupMouseAdapter = new PopupMouseAdapter(this);
        this.keyAdapter = new DeleteKeyListener(this);
        this.selectionListener = new SelectionMarkerListener(this);

        this.ctx = CharlesGUIContext.getGUIContext();
        this.session = session;
        this.hostFocusManager = ctx.getSessionConfiguration();
        this.highlightManager = ctx.getHighlightManager();

        setName(name);

        this.findDialog = new AdvancedFindDialog(CharlesFrame.getInstance(),this);

        init();
    }

    /**
     * Disposes the find dialog when this panel leaves the component hierarchy, before Swing
     * removes the panel's native resources.
     */
    @Override
    public void removeNotify(){
        findDialog.dispose();
        super.removeNotify();
    }

    /**
     * Called once from each constructor. The order matters: the sequence navigator must exist
     * before its limit and filter are set, and navTabs, sequenceNavPanel and rightPanel must all
     * exist before updateOrientation(), which reads the selected tab and may swap the sequence
     * view.
     */
    protected void init(){

        session.addTreeListener(selectionListener);
        highlightManager.addListener(highlightListener);
        // These registrations are undone in close(): highlightManager is the same object as
        // ctx.getHighlightManager().
        session.addTreeListener(ctx.getHighlightManager());
        // Runs the highlight task once so highlights that already exist apply to this session
        // right away.
        highlightListener.onChange();
        // keeps the session within the recording settings' Max Requests; disposed in close()
        transactionLimiter = new TransactionLimiter(session);

        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        // Both layout properties share one handler type; close() removes both, so the listener
        // objects are kept in fields.
        config.addPropertyChangeListener("sessionNavSequenceLayout",sequenceLayoutListener = new SessionPropertyChangeHandler(config, this));
        config.addPropertyChangeListener("sessionNavStructureLayout",structureLayoutListener = new SessionPropertyChangeHandler(config, this));
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        UIUtils.styleSplitPane(splitPane);
        add(splitPane, BorderLayout.CENTER);

        structureNav = new SessionTreePanel(new SessionTreeModel2(session,hostFocusManager));
        structureNav.addChangeListener(new NavigatorChangeListener(this));
        structureNav.addActionListener(new ViewModeActionListener(this));

        structureNav.getComponent().addMouseListener(popupMouseAdapter);
        structureNav.getComponent().addKeyListener(keyAdapter);
        structureNav.getComponent().setTransferHandler(new NavigatorTransferHandler(structureNav.getComponent().getTransferHandler(),session));
        ((SessionTreeModel2)structureNav.getSource()).setFilter(createStructureFilter());

        createSequenceNav();
        autoScrollSequence = config.isAutoScroll();
        sequenceFilterRegex = config.getBoolean("sequence.filterRegex");
        ((AbstractSessionTreeSync)sequenceNav.getSource()).setLimit(config.getInt("sequence.maxTransactions",0));
        sequenceFocusFilter.setSelected(config.isSequenceFocused());
        config.addPropertyChangeListener(configListener = new SessionPropertyListener(config,this));

        JPanel sequenceTab = new JPanel();
        sequenceTab.setLayout(new BorderLayout());
        sequenceNavPanel = new JScrollPane(sequenceNav.getComponent());
        UIUtils.makeScrollPaneTransparent(sequenceNavPanel);
        sequenceTab.add(sequenceNavPanel,BorderLayout.CENTER);

        // "hidemode 3" makes the hidden red help area take no space, so the row of controls
        // collapses when there is no error.
        JPanel sequenceFilterControls = new JPanel(new MigLayout("ins 5 6 -3 6, nogrid, hidemode 3"));
        ThemeUtils.registerThemeListener(sequenceFilterControls, (theme) -> {
            sequenceFilterControls.setBorder(new TopLineBorder(ThemeUtils.getSeparatorColor()));
            sequenceFilterControls.setBackground(ThemeUtils.getThemeColor(sequenceFilterControls, "textBackground", "TextArea.background"));
            sequenceFilterControls.setOpaque(true);
        });

        sequenceKeywordFilter.getDocument().addDocumentListener(new SessionFrameRefresher(this));
        
        UIUtils.styleCheckBox(sequenceFocusFilter);
        sequenceFocusFilter.addItemListener(new FocusFilterListener(this,config));
        // Changes to host focus reach this frame through focusListener, which close() removes
        // again.
        hostFocusManager.addListener(focusListener = new FrameRefreshListener(this));

        sequenceFilterControls.add(sequenceKeywordFilter, "push, grow, aligny center");
        sequenceFilterControls.add(sequenceFocusFilter, "aligny center"); 
        

        // Opens the sequence settings through SequenceSettingsAction; "wrap" puts the help area on
        // its own row below the controls.
        JButton settingsButton = new JButton("Settings");
        settingsButton.addActionListener(new SequenceSettingsAction(this));
        sequenceFilterControls.add(settingsButton, "wmin button, wrap, aligny center");
        sequenceHelp.setForeground(Color.red);
        sequenceHelp.setVisible(false);
        sequenceFilterControls.add(sequenceHelp, "push, grow");

        sequenceTab.add(sequenceFilterControls,BorderLayout.SOUTH);

        navTabs = new SwitchablePanel();
        JPanel structureTab = new JPanel();
        structureTab.setLayout(new BorderLayout());
        JScrollPane structureTree = new JScrollPane(structureNav.getComponent());
        UIUtils.makeScrollPaneTransparent(structureTree);
        structureTab.add(structureTree,BorderLayout.CENTER);

        structureFilter.getDocument().addDocumentListener(new SearchFieldListener(this));
        JPanel structureFilterControls = new JPanel(new MigLayout("ins 5 6 0 6, nogrid, hidemode 3"));
        structureFilterControls.setOpaque(false);
        ThemeUtils.registerThemeListener(structureFilterControls, (theme) -> structureFilterControls.setBorder(new TopLineBorder(ThemeUtils.getSeparatorColor())));
        structureFilterControls.add(structureFilter, "push, grow, wrap");
        structureHelp.setForeground(Color.red);
        structureHelp.setVisible(false);
        structureFilterControls.add(structureHelp, "push, grow");

        structureTab.add(structureFilterControls,BorderLayout.SOUTH);

        // Tab index 0 is structure and 1 is sequence; activeNavigator(), toggleNavTab(),
        // updateViewActions() and updateOrientation() all rely on this order.
        navTabs.add("Structure",structureTab);
        navTabs.add("Sequence",sequenceTab);
        splitPane.add(navTabs);

        // Restores the last tab from the configuration; null or any value other than "Structure"
        // or "Sequence" leaves the panel's default tab.
        String mode = config.getString("SessionFrame.navTabs.mode");
        if(mode != null) {
        	if(mode.equals("Structure")) {
        		navTabs.setSelectedIndex(0);
        	} else if(mode.equals("Sequence")) {
        		navTabs.setSelectedIndex(1);
        	}
        }
        updateViewActions();

        rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout());

        splitPane.add(rightPanel);

        // The divider and tab listeners are attached after this first layout, so the divider
        // location set by updateOrientation() here happens before DividerLocationListener is
        // registered.
        updateOrientation();
        splitPane.validate();
        splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,new DividerLocationListener(this,config));
        navTabs.addChangeListener(new NavTabsModeListener(this,config));

        // Loads the focused hosts from the focus configuration into the shared host focus manager
        // that the structure model and focus filter use.
        hostFocusManager.setConfiguration(ctx.getConfiguration().getFocusConfiguration().getHosts());

        // Save keeps the current file if it can; Save As always goes through the chooser (see
        // save()).
        setSaveAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                save(false);
            }
        });
        setSaveAsAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                save(true);
            }
        });
        // A vetoed close is ignored and the panel simply stays open.
        setCloseAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                try {
                    setClosed(true);
                } catch (PropertyVetoException e1) {
                    /* ignored */
                }
            }
        });
    }

    @Override
    protected boolean isPromptToSave(){
        return ctx.getConfiguration().getUserInterfaceConfiguration().isPromptToSaveSessions();
    }

    @Override
    protected boolean showDontShowPrompt(){
        return true;
    }

    /**
     * Writes the "don't show again" choice into the UI configuration and saves the configuration
     * at once.
     */
    @Override
    protected void setPromptToSave(boolean promptToSave){
        ctx.getConfiguration().getUserInterfaceConfiguration().setPromptToSaveSessions(promptToSave);
        ctx.saveConfig();
    }

    /**
     * Focus goes to whichever navigator's tab is selected.
     */
    public Component getInitialFocusComponent() {
        return activeNavigator().getComponent();
    }

    /**
     * Stops recording into this session if it is the recording session, then removes the
     * highlight, layout, configuration and focus listeners and disposes the transaction limiter
     * before the superclass close runs; the superclass result is returned.
     */
    @Override
    protected boolean close(){
        if(ctx.getProxyManager().getRecordingSession() == session) ctx.getProxyManager().setRecordingSession((Session2)null);
        highlightManager.removeListener(highlightListener);
        session.removeTreeListener(highlightManager);
        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
        config.removePropertyChangeListener("sessionNavSequenceLayout",sequenceLayoutListener);
        config.removePropertyChangeListener("sessionNavStructureLayout",structureLayoutListener);
        config.removePropertyChangeListener(configListener);
        hostFocusManager.removeListener(focusListener);
        // the structure view's tree model listens to the host focus too (SessionTreeModel2 built in init())
        hostFocusManager.removeListener((ConfigChangedListener)((SessionTreeModel2)structureNav.getSource()).getModel());
        transactionLimiter.dispose();
        return super.close();
    }

    /**
     * Points the application's shared actions at this frame. The export action gets the file name
     * without extension, or null for a session with no file. actionSwitchboard is stored before
     * updateViewMenu() and switchSelectionActions(), which both read it.
     */
    public void switchActions(ActionFactory actionSwitchboard) {
        super.switchActions(actionSwitchboard);
        actionSwitchboard.createAction("structure").setDelegate(structureViewAction);
        actionSwitchboard.createAction("sequence").setDelegate(sequenceViewAction);
        actionSwitchboard.createAction("clear").setDelegate(new ClearSessionAction(){
			protected void clear(){
                AbstractSessionFrame.this.clear();
            }
            protected String getTitle() {
                return AbstractSessionFrame.this.getTitle();
            }
        });
        actionSwitchboard.createAction("export").setDelegate(new ExportSessionAction(session, (getFile() != null) ? StringUtil.removeExtension(getFile().getName()): null));
        actionSwitchboard.createAction("findInSession").setDelegate(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                findDialog.setVisible(true);
            }
        });
        actionSwitchboard.createAction("findNextInSession").setDelegate(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                findDialog.findNext();
            }
        });
        actionSwitchboard.createAction("findPreviousInSession").setDelegate(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                findDialog.findPrevious();
            }
        });
        actionSwitchboard.createAction("compose").setDelegate(composeAction);
        actionSwitchboard.createAction("composeNew").setDelegate(new ComposeNewAction(session));
        this.actionSwitchboard = actionSwitchboard;
        updateViewMenu();
        switchSelectionActions();
    }

    /**
     * applySwitcher(this) returning false leaves the menu alone. Otherwise the View menu is
     * rebuilt in order: structure (menu shortcut + 9), sequence (menu shortcut + 0), the current
     * viewer's own actions, then the default items, each group split by a separator.
     */
    private void updateViewMenu() {

        if(!actionSwitchboard.applySwitcher(this))  return;

        ViewMenu viewMenu = actionSwitchboard.createViewMenu("view");
        viewMenu.reset();
        viewMenu.add(structureViewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_9, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.add(sequenceViewAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        viewMenu.addSeparator();
        var currentViewPanel = getCurrentViewPanel();
        if(currentViewPanel != null) currentViewPanel.switchActions(actionSwitchboard);
        viewMenu.addSeparator();
        viewMenu.addDefaultItems();
    }

    /**
     * With a selection the four shared actions delegate to this frame's actions; with none
     * (getSelectedItems() returns null) their delegates are cleared.
     */
    protected void switchSelectionActions(){
        if(!actionSwitchboard.applySwitcher(this))  return;
        
        DelegatingAction repeatTransaction = actionSwitchboard.createAction("repeatTransactionAction");
        DelegatingAction advancedRepeatTransaction = actionSwitchboard.createAction("advancedRepeatTransactionAction");
        DelegatingAction validateTransaction = actionSwitchboard.createAction("validateTransactionAction");
        DelegatingAction publishTransaction = actionSwitchboard.createAction("publishTransactionAction");
            
        if(activeNavigator().getSelectedItems() != null){
            repeatTransaction.setDelegate(repeatTransactionAction);
            advancedRepeatTransaction.setDelegate(advancedRepeatTransactionAction);
            validateTransaction.setDelegate(validateTransactionAction);
            publishTransaction.setDelegate(publishTransactionAction);
        }else{
            repeatTransaction.setDelegate(null);
            advancedRepeatTransaction.setDelegate(null);
            validateTransaction.setDelegate(null);
            publishTransaction.setDelegate(null);
        }
    }

    /**
     * The dirty flag lives in the session's modified state, so changes made to the session
     * directly also count as unsaved.
     */
    public boolean isDirty() {
        return session.isModified();
    }

    public void setDirty(boolean dirty){
        session.setModified(dirty);
    }

    /**
     * Once a file is set, the Save action is labelled Save; with no file it reads Save As. A file
     * name with no dot is used whole as the name.
     */
    public void setFile(File file) {

        super.setFile(file);

        if(file!=null){
            String fn = file.getName();
            int i = fn.lastIndexOf(".");
            if(i!=-1) setName(fn.substring(0, i));
            else setName(fn);
        }
        if(getSaveAction()!=null){
            getSaveAction().putValue(Action.NAME, (file != null) ? BundleUtils.getString(Strings_.ACTION_SAVE_NAME) : BundleUtils.getString(Strings_.ACTION_SAVEAS_NAME));
        }
    }

    /**
     * Fires "name" unless old and new are the same non-null reference, so updateName() passing
     * this.name back fires nothing but still refreshes the title. The title is updated on every
     * call.
     */
    public void setName(String name){
        String old = this.name;
        this.name = name;
        if(old!=name || old==null || name==null || !old.equals(name)) firePropertyChange("name",old,name);
        setTitleFromName(name);
    }

    /**
     * Adds " *" while this session is the recording session, e.g. "capture" becomes "capture *".
     */
    protected void setTitleFromName(String name){
        if(name==null) setTitle(null);
        else setTitle(name + ((ctx.getProxyManager().getRecordingSession() == session) ? " *" : ""));
    }

    /**
     * Reapplies the current name, mainly so the recording marker in the title catches up.
     */
    public void updateName(){
        setName(this.name);
    }

    /**
     * Save As is forced when asked, when there is no file yet, or when the default filter rejects
     * the current file, so a file of another type is never overwritten in place.
     */
    protected boolean save(boolean forceShowSaveAs) {
        ExtensionFileFilter defaultFilter = ctx.getFileManager().getDefaultFilter();
        return super.save(forceShowSaveAs || getFile()==null || !defaultFilter.accept(getFile()));
    }

    /**
     * Adds an extension only when the chosen name has none: "trace" with an ExtensionFileFilter
     * chosen gets that filter's extension, and with any other filter it gets the default filter's
     * extension. "trace.txt" is kept as is, and saveToFile() then rejects it.
     */
    protected File approveFile(File file, FileFilter fileFilter) {
        String filename = file.getName();
        String ext = StringUtil.getExtension(filename);
        if(ext.isEmpty()){
            if(fileFilter instanceof ExtensionFileFilter) return new File(file.getParentFile(), filename + "." + ((ExtensionFileFilter) fileFilter).getExtension());
            else return new File(file.getParentFile(), filename + "." + ctx.getFileManager().getDefaultFilter().getExtension());
        }
        return file;
    }

    /**
     * Adds every session file filter from the file manager to the shared chooser.
     */
    protected JFileChooser fileChooser() {
        JFileChooser fc = FileChooserUtil.getChooser();
        for (ExtensionFileFilter x : ctx.getFileManager().getFileFilters()){
            fc.addChoosableFileFilter(x);
        }
        return fc;
    }

    /**
     * Rebuilds the sequence navigator only when its kind no longer matches the layout setting:
     * layout 0 needs a SessionTree, any other value a TransactionSearchFilter; the new component
     * then replaces the old one in the scroll pane.
     */
    private void refreshSequenceNav(){
        boolean create;
        if(ctx.getConfiguration().getUserInterfaceConfiguration().getSessionNavSequenceLayout() == 0) create = !(sequenceNav instanceof SessionTree);
        else create = !(sequenceNav instanceof TransactionSearchFilter);
        if(create){
            createSequenceNav();
            sequenceNavPanel.setViewportView(sequenceNav.getComponent());
        }
    }

    /**
     * Builds the sequence view as a tree for layout 0 or a table wrapped in a
     * TransactionSearchFilter otherwise, and gives it the same listeners, popup, key handling and
     * transfer handler as the structure tree.
     */
    private void createSequenceNav(){
        final NavigatorSelectionListener listener = new NavigatorSelectionListener(this);
        //Create sequence nav
        if(ctx.getConfiguration().getUserInterfaceConfiguration().getSessionNavSequenceLayout() == 0){
            SessionSequenceTreeBuilder treeBuilder = new SessionSequenceTreeBuilder(session, listener);
            sequenceNav = new SessionTree(treeBuilder);
        }else{
            SessionSequenceTable table = new SessionSequenceTable(session, listener);
            sequenceNav = new TransactionSearchFilter(table);
        }
        //Add listeners
        sequenceNav.addChangeListener(new NavigatorChangeListener(this));
        sequenceNav.addActionListener(new ViewModeActionListener(this));
        //Add popup menu
        JComponent component;
        (component = sequenceNav.getComponent()).addMouseListener(popupMouseAdapter);
        //Add key adapter
        component.addKeyListener(keyAdapter);
        //Add transfer handler
        component.setTransferHandler(new NavigatorTransferHandler(sequenceNav.getComponent().getTransferHandler(), session));
        //Set filter
        final AbstractSessionTreeSync model = (AbstractSessionTreeSync)sequenceNav.getSource();
        // Applies the current focus and keyword filter directly, without the task, so a rebuilt
        // view starts filtered.
        model.setFilter(combinedSequenceFilter());
        //Listen to column model changes of a table navigator
        if(component instanceof JTable) ((JTable)component).getColumnModel().addColumnModelListener(new ColumnModelListener(this,model));
    }

    /**
     * Picks the layout of the active tab and copies the filter text from the other tab's field
     * into it, so "api" typed in the sequence filter follows the user to the structure tab. An
     * index of -1 falls back to layout 0. The divider position comes from the configuration, 300
     * for horizontal and 200 for vertical when unset.
     */
    final void updateOrientation(){

        UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();

        int oldOrientation = this.orientation;
        int newOrientation;

        switch(navTabs.getSelectedIndex()){
            case 0:
                newOrientation = config.getSessionNavStructureLayout();
                structureFilter.setText(sequenceKeywordFilter.getText());
                break;
            case 1:
                newOrientation = config.getSessionNavSequenceLayout();
                sequenceKeywordFilter.setText(structureFilter.getText());
                break;
            case -1:
            default:
                newOrientation = 0;
                break;
        }
        splitPane.setOrientation(newOrientation == 0 ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
        if(splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) splitPane.setDividerLocation(config.getInt("SessionFrame.splitPlane.dividerLocation.horizontal",300));
        else splitPane.setDividerLocation(config.getInt("SessionFrame.splitPlane.dividerLocation.vertical",200));
        refreshSequenceNav();
        this.orientation = newOrientation;
        // Component.firePropertyChange with ints sends nothing when old and new are equal.
        firePropertyChange("orientation",oldOrientation,newOrientation);
    }

    final void triggerSequenceFilter(){
        sequenceFilterDebouncer.run();
    }

    final void triggerStructureFilter(){
        structureFilterDebouncer.run();
    }

    /**
     * Returns null when neither filter applies, the single filter when only one does, and an
     * AndFilter of both otherwise.
     */
    final ModelFilter combinedSequenceFilter(){
        NodeFilter focusFilter = createFocusFilter();
        ModelFilter keywordFilter = createKeywordFilter();
        if(focusFilter == null) return keywordFilter;
        if(keywordFilter == null) return focusFilter;
        return new AndFilter(this, focusFilter, keywordFilter);
    }

    /**
     * The focus filter exists only while the "Focused" box is checked and matches against the
     * shared host focus manager.
     */
    private NodeFilter createFocusFilter(){
        if(sequenceFocusFilter.isSelected()){
            return new NodeFilter(hostFocusManager);
        }
        return null;
    }

    /**
     * Empty text means no keyword filter; otherwise sequenceFilterRegex picks a regex or plain
     * text filter over the sequence navigator.
     */
    private ModelFilter createKeywordFilter(){
        String text;
        if((text = sequenceKeywordFilter.getText()).length()>0){
            if(sequenceFilterRegex) return new NodeRegexFilter(sequenceNav,text);
            return new NavigatorTextFilter(sequenceNav,text);
        }
        return null;
    }

    /**
     * Same rule for the structure field: empty text gives no filter, and sequenceFilterRegex picks
     * regex or plain text.
     */
    private ModelFilter createStructureFilter(){
        String text;
        if((text = structureFilter.getText()).length()>0){
            if(sequenceFilterRegex) return new RegexFilter(this,text);
            return new TextFilter(this,text);
        }
        return null;
    }

    /**
     * Empties the session model first, then the viewer, so no viewer keeps showing a removed node.
     */
    public void clear() {
        session.removeAllChildren();
        clearViewer();
    }

    /**
     * Resets the viewer side: the right panel is emptied and then validated and repainted, which
     * Swing needs after removeAll(); the old viewer's model is cleared and the View menu rebuilt
     * without the viewer's actions.
     */
    protected void clearViewer(){
        if(selectedNodes != null) for(ModelNode2 node : selectedNodes) node.removeProperty("RecordingLimitListener.DontExpire");
        selectedNodes = null;
        rightPanel.removeAll();
        rightPanel.validate();
        rightPanel.repaint();
        if(currentViewPanel!=null){
            currentViewPanel.clearModel();
            currentViewPanel = null;
        }
        updateViewMenu();
    }

    /**
     * Setting the same panel again does nothing. If the previous viewer is not ready,
     * ViewChangeFailedException is thrown and nothing changes. panel must not be null, since its
     * component is added to rightPanel.
     */
    public void setCurrentViewPanel(ThrottledViewFrame panel) {
        ThrottledViewFrame previous = this.currentViewPanel;
        if (previous != panel) {
            if(previous != null) {
                if (!previous.isReady()) throw new ViewChangeFailedException();
            }
            this.currentViewPanel = panel;
            updateViewMenu();
            rightPanel.removeAll();
            rightPanel.add(panel.getComponent(), BorderLayout.CENTER);
            rightPanel.validate();
            rightPanel.repaint();
        }
    }

    /**
     * The exporter is chosen from the extension, ignoring case: "Trace.CHLS" uses ChlsExporter,
     * "x.chlz" uses CharlesSessionExporter, and any other extension raises IOException.
     */
    protected void saveToFile(File file) throws IOException {
        String ext = StringUtil.getExtension(file.getName());
        if ("chlz".equalsIgnoreCase(ext)){
            new CharlesSessionExporter().export(session, file);
        }else if ("chls".equalsIgnoreCase(ext)){
            new ChlsExporter().export(session, file);
        }else{
            throw new IOException("Cannot determine session file type from file name: " + file.getName());
        }
    }

    /**
     * Reveals the node in whichever navigator is active; the result is that navigator's answer.
     */
    @Override
    public boolean select(ModelNode2 node) {
        return activeNavigator().revealItem(node);
    }

    public boolean select(ModelNode2[] nodes) {
        return activeNavigator().selectItems(nodes);
    }
    
    /**
     * A search hit selects its parent node, not the hit itself.
     */
    @Override
    public void select(SearchHit result) {
        select(result.getParentNode());
    }

    /**
     * Any index other than 0, including -1, gives the sequence navigator.
     */
    public NavigatorBase<ModelNode2> activeNavigator(){
        if(navTabs.getSelectedIndex() == 0) return structureNav;
        else return sequenceNav;
    }

    final void toggleNavTab(){
        if(navTabs.getSelectedIndex() == 0) navTabs.setSelectedIndex(1);
        else navTabs.setSelectedIndex(0);
        updateViewActions();
    }

    /**
     * Keeps the check marks of the two view actions in step with the selected tab.
     */
    final void updateViewActions(){
        int index = navTabs.getSelectedIndex();
        structureViewAction.putValue(Action.SELECTED_KEY,index==0);
        sequenceViewAction.putValue(Action.SELECTED_KEY,index==1);
    }

    /**
     * Returns the first node selected in the active navigator, or null when nothing is selected.
     * 
     * @return the selected node or null.
     */
    public ModelNode2 getSelectedModelNode(){
        ModelNode2[] objects = activeNavigator().getSelectedItems();
        if(objects != null) return objects[0];
        else return null;
    }

    /**
     * Displays the viewer for the given node in the viewer panel.
     * 
     * @param node the node that must be displayed.
     */
    protected abstract void viewModelNode(final @NonNull ModelNode2 node);

    protected abstract void viewModelNodes(final @NonNull ModelNode2 nodes[]);

    /**
     * With more than one node, BaseEntry nodes are dropped first: if one remains it gets the
     * single-node menu, if none remain true is returned and no menu is shown. TransactionRecord,
     * Host2 and PathNode are checked before BaseEntry, so the more specific menu wins. false means
     * no menu was shown for the node's type. Menus open at the mouse position on the event's
     * source component.
     */
    protected boolean showPopup(@NonNull ModelNode2 nodes[], NavigatorBase<ModelNode2> navigator, MouseEvent mouseEvent) {
        if(nodes.length>1)      //With multiple selection, container nodes get no popup
            nodes = Stream.of(nodes).filter( (ModelNode2 node)->(!(node instanceof BaseEntry)) ).toArray(ModelNode2[]::new);
        if(nodes.length == 0) return true;
        if(nodes.length == 1){
            ModelNode2 node = nodes[0];
            if(node instanceof TransactionRecord){
                new TransactionPopupMenu((TransactionRecord)node, navigator, hostFocusManager, findDialog).show((Component)mouseEvent.getSource(),mouseEvent.getX(),mouseEvent.getY());
                return true;
            }else if(node instanceof Host2){
                new HostPopupMenu((Host2)node, navigator, hostFocusManager, findDialog).show((Component)mouseEvent.getSource(),mouseEvent.getX(),mouseEvent.getY());
                return true;
            }else if(node instanceof PathNode){
                new PathPopupMenu((PathNode)node, navigator, hostFocusManager, findDialog).show((Component)mouseEvent.getSource(),mouseEvent.getX(),mouseEvent.getY());
                return true;
            }else if(node instanceof BaseEntry){
                new ContainerPopupMenu((BaseEntry)node,navigator,findDialog).show((Component)mouseEvent.getSource(),mouseEvent.getX(),mouseEvent.getY());
                return true;
            }
            //Other node types have no popup
            return false;
        }else{
            new MultipleNodePopupMenu(nodes,navigator,hostFocusManager, findDialog).show((Component)mouseEvent.getSource(),mouseEvent.getX(),mouseEvent.getY());
            return true;
        }
    }
}
