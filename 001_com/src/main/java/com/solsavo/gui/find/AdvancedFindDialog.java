/*
 * Provides a find window for one session frame: the user enters a glob or regular expression
 * query, picks a scope and which request and response parts to search, and the hits are shown in a
 * tree. buildOptions turns the controls into a FindOptions, search runs a SearchRunner from the
 * chosen root node and reports through one shared SearchProgress callback, and addToHistory keeps
 * up to 50 past queries in the editable combo box. Next and previous walk the hits tree
 * depth-first, wrapping once, and a chosen hit is revealed by selecting it in the session frame.
 * The dialog listens to the session so removed nodes are pruned from the hits on the Swing thread.
 */
package com.solsavo.gui.find;

import com.solsavo.CharlesContext;
import com.solsavo.PlatformManager;
import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.actions.CharlesAction;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.tree.TextTreeModel;
import com.solsavo.gui.session.AbstractSessionFrame;
import com.solsavo.gui.session.trees.SessionTreeCellRenderer;
import com.solsavo.gui.utils.Dialogs;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelListener;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * Registered on the session both as a tree listener and as a plain model listener, so child and
 * descendant removals both reach the hits tree; additions and changes are ignored.
 */
public class AdvancedFindDialog extends JDialog implements DescendantListener, ModelListener  {
    
    /**
     * Must not be null: the constructor registers a component listener on it, and the owner frame
     * is shown and asked to bring the session frame forward whenever a hit is opened.
     */
    private final CharlesFrame owner;
    final AbstractSessionFrame sessionFrame;

    final JButton findButton, nextButton, previousButton;
    final JComboBox<FindDescription> input;
    private final JTextArea globHelp;
    private final JCheckBox caseSensitive, wholeWords, regEx;

    private final JCheckBox whereRequestHeader, whereRequestBody, whereResponseHeader, whereResponseBody, whereURL;
    private final JRadioButton scopeSession, scopeSelection, scopePath;
    final JTextField path;

    final JLabel statusLabel;
    final JTree tree;
    /**
     * Built over the session; emptied before each search and by setPath, and pruned by
     * RemoveHitsAction and by node removal events.
     */
    final FindResultsTreeModel hitsTreeModel;
    
    /**
     * One SearchProgress instance is shared by every search started from this dialog.
     */
    private final SearchCallback callback = new SearchProgress(this);
    
    public AdvancedFindDialog(CharlesFrame owner, AbstractSessionFrame sessionFrame) {
        // The dialog gets no window owner, so hiding it together with the owner frame is done by
        // OwnerHideListener instead.
        super((Frame)null, "Find in " + sessionFrame.getName());
        this.owner = owner;
        this.sessionFrame = sessionFrame;
        owner.addComponentListener(new OwnerHideListener(this));
        Session2 session = sessionFrame.getSession();
        session.addTreeListener(this);
        session.addListener(this);

        // Combo text box.
        input = new JComboBox<FindDescription>();
        input.setEditable(true);
        input.setEditor(new SearchComboEditor(this));
        input.addItemListener(new ComboItemListener(this));
        // Glob help is shown only while the regular expression box is unchecked; the change
        // listener below keeps it in step with that box.
        globHelp = FormUtils.createWideTextArea("Using glob syntax: * matches any string, ? matches any character, escape using \\");

        // Regex options
        caseSensitive = new JCheckBox("Case sensitive");
        wholeWords = new JCheckBox("Whole words");
        regEx = new JCheckBox("Regular expression");
        regEx.addChangeListener((event) -> globHelp.setVisible(!regEx.isSelected()));
        UIUtils.styleCheckBox(caseSensitive);
        UIUtils.styleCheckBox(wholeWords);
        UIUtils.styleCheckBox(regEx);

        // Where / scope
        ButtonGroup scopeButtonGroup = new ButtonGroup();
        scopeSession = new JRadioButton("Session");
        scopeSelection = new JRadioButton("Selected");
        scopePath = new JRadioButton("Path");
        path = new JTextField(20);
        // Starts disabled, matching the Session scope that is selected by default.
        path.setEnabled(false);
        UIUtils.styleTextField(path);
        scopeButtonGroup.add(scopeSession);
        scopeButtonGroup.add(scopeSelection);
        scopeButtonGroup.add(scopePath);
        scopeSession.setSelected(true);
        scopePath.addItemListener(new PathToggleListener(this));

        whereRequestHeader = new JCheckBox("Request Header");
        whereRequestBody = new JCheckBox("Request Body");
        whereResponseHeader = new JCheckBox("Response Header");
        whereResponseBody = new JCheckBox("Response Body");
        whereURL = new JCheckBox("Request URL");

        // All five parts start selected, giving a search mask of 31 in buildOptions.
        whereRequestHeader.setSelected(true);
        whereRequestBody.setSelected(true);
        whereResponseHeader.setSelected(true);
        whereResponseBody.setSelected(true);
        whereURL.setSelected(true);
        
        UIUtils.styleCheckBox(whereRequestHeader);
        UIUtils.styleCheckBox(whereRequestBody);
        UIUtils.styleCheckBox(whereResponseHeader);
        UIUtils.styleCheckBox(whereResponseBody);
        UIUtils.styleCheckBox(whereURL);
        
        // Dialog layout
        Container contentPane = getContentPane();
        contentPane.setLayout(new MigLayout("wrap,fill", "[]"));

        JPanel searchPanel = new JPanel(new MigLayout("ins r, wrap", "[grow]"));
        searchPanel.setBorder(new EmptyBorder(0, 2, 0, 2));
        searchPanel.add(input, "grow");
        searchPanel.add(globHelp, "grow");
        searchPanel.add(regEx, "split 3");
        searchPanel.add(caseSensitive);
        searchPanel.add(wholeWords);
        contentPane.add(searchPanel, "growx, wrap");
        
        JPanel scopePanel = new JPanel(new MigLayout("ins r", "[][][][fill,grow]"));
        scopePanel.setBorder(FormUtils.createTitledBorder("Scope"));
        scopePanel.add(scopeSession);
        scopePanel.add(scopeSelection);
        scopePanel.add(scopePath);
        scopePanel.add(path);
        contentPane.add(scopePanel, "growx");
        
        JPanel includesPanel = new JPanel(new MigLayout("ins r", "[fill,grow]"));
        includesPanel.setBorder(FormUtils.createTitledBorder("Include"));
        includesPanel.add(whereURL);
        includesPanel.add(whereRequestHeader);
        includesPanel.add(whereRequestBody);
        includesPanel.add(whereResponseHeader);
        includesPanel.add(whereResponseBody);
        contentPane.add(includesPanel, "growx");

        // The menu shortcut mask is Command on macOS and Ctrl elsewhere; the tooltip spells out
        // the resulting chord from the same KeyStroke, so the label and the binding cannot drift
        // apart.
        KeyStroke nextKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        NextHitAction nextAction = new NextHitAction(this, Strings_.LABEL_NEXT, "Next (" + InputEvent.getModifiersExText(nextKeyStroke.getModifiers()) + KeyEvent.getKeyText(nextKeyStroke.getKeyCode()) + ")");
        KeyStroke prevKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK);
        PreviousHitAction previousAction = new PreviousHitAction(this, Strings_.LABEL_PREVIOUS, "Previous (" + InputEvent.getModifiersExText(prevKeyStroke.getModifiers()) + KeyEvent.getKeyText(prevKeyStroke.getKeyCode()) + ")");
        
        statusLabel = new JLabel("");
        nextButton = new JButton(nextAction);
        previousButton = new JButton(previousAction);
        // Both navigation buttons start disabled; search disables them again before each run.
        nextButton.setEnabled(false);
        previousButton.setEnabled(false);
        findButton = new JButton("Find");
        JButton cancelButton = new JButton("Cancel");
        contentPane.add(statusLabel, "split 5,growx");
        contentPane.add(nextButton, "wmin button");
        contentPane.add(previousButton, "wmin button");
        contentPane.add(cancelButton, "tag cancel");
        contentPane.add(findButton, "tag ok,gaptop u,gapbottom u");
        nextButton.addActionListener(new SearchActionListener(this));
        previousButton.addActionListener(new PreviousHitListener(this));
        cancelButton.addActionListener(new CloseActionListener(this));
        findButton.addActionListener(new ComboSearchListener(this));
        
        // Create the tree
        hitsTreeModel = new FindResultsTreeModel(session);
        // HitsTree takes node text from the results model when it supplies it.
        tree = new HitsTree(this, hitsTreeModel);
        tree.setShowsRootHandles(true);
        tree.setRootVisible(false);
        SessionTreeCellRenderer renderer = new SessionTreeCellRenderer();
        tree.setCellRenderer(renderer);
        tree.addTreeExpansionListener(new SingleChildExpander());
        tree.addMouseListener(new HitsTreeMouseListener(this));
        contentPane.add(new JScrollPane(tree), "push,grow");
                
        // Makes Enter in the query field press Find.
        getRootPane().setDefaultButton(findButton);
        
        // Key Bindings
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(nextKeyStroke, "next");
        getRootPane().getActionMap().put("next", nextAction);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(prevKeyStroke, "previous");
        getRootPane().getActionMap().put("previous", previousAction);
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke("ESCAPE");
        CloseAction closeAction = new CloseAction(this);
        if (PlatformManager.isMac()) {
            // On macOS, Command-W also closes the dialog, in addition to Escape.
            getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), "close");
        }
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKeyStroke, "close");
        getRootPane().getActionMap().put("close", closeAction);
        // Also bound on the tree itself; the focused component's own maps are consulted before the
        // root pane's, so Escape still closes the dialog while the tree has focus.
        tree.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeKeyStroke, "escape");
        tree.getActionMap().put("escape", closeAction);

        // Enter on a focused tree row opens the hit, or expands or collapses a group row.
        tree.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open");
        tree.getActionMap().put("open", new OpenHitAction(this, owner));
        pack();
        
        // Adds 100 by 30 pixels of room to the packed size, then makes that enlarged size the
        // minimum so the layout cannot be squeezed below it.
        setSize(getWidth() + 100, getHeight() + 30);
        Dialogs.setMinimumSizeToCurrent(this);
        setResizable(true);
        // Places the dialog 20 pixels right of and below the owner frame's corner.
        setLocation((int)owner.getLocation().getX() + 20, (int)owner.getLocation().getY() + 20);
    }

    /**
     * The combo's selected item is a FindDescription when a history entry was chosen and a plain
     * String when the user typed text; both cases yield the search text.
     */
    final FindOptions buildOptions() {
        Object text = input.getSelectedItem();
        String s;
        if (text instanceof FindDescription) {
            s = ((FindDescription) text).getSearchText();
        } else {
            s = (String) text;
        }
        // Bit mask of the parts to search
        int mask= 0;
        mask |= whereRequestHeader.isSelected() ? 1 : 0;
        mask |= whereRequestBody.isSelected() ? 2 : 0;
        mask |= whereResponseHeader.isSelected() ? 4 : 0;
        mask |= whereResponseBody.isSelected() ? 8 : 0;
        mask |= whereURL.isSelected() ? 16 : 0;

        // Path scope is the fallback when neither Session nor Selected is chosen; the path text is
        // always passed along, whatever the scope.
        final FindOptions.Scope scope = scopeSession.isSelected() ? FindOptions.Scope.SESSION : (scopeSelection.isSelected() ? FindOptions.Scope.SELECTION : FindOptions.Scope.PATH);
        return new FindOptions(caseSensitive.isSelected(), wholeWords.isSelected(), regEx.isSelected(), mask, s, scope, path.getText());
    }

    /**
     * Inverse of buildOptions: sets every control from a saved FindOptions, as when a history
     * entry is picked.
     */
    void applyOptions(FindOptions options) {
        regEx.setSelected(options.isUseRegex());
        caseSensitive.setSelected(options.isMatchCase());
        wholeWords.setSelected(options.isWholeWord());
        // Sets help visibility directly so it matches the restored regex setting without depending
        // on listener order.
        globHelp.setVisible(!regEx.isSelected());

        whereRequestHeader.setSelected((options.getWhereMask() & 1) != 0);
        whereRequestBody.setSelected((options.getWhereMask() & 2) != 0);
        whereResponseHeader.setSelected((options.getWhereMask() & 4) != 0);
        whereResponseBody.setSelected((options.getWhereMask() & 8) != 0);
        whereURL.setSelected((options.getWhereMask() & 16) != 0);

        switch (options.getScope()) {
            case PATH: scopePath.setSelected(true); break;
            case SELECTION: scopeSelection.setSelected(true); break;
            case SESSION: scopeSession.setSelected(true);
        }
        path.setText(options.getPathFilter());
    }

    @Override
    public void setVisible(boolean state) {
        super.setVisible(state);
        if (state) {
            input.getEditor().selectAll();
        }
    }

    /**
     * Switches to Path scope with the given text and discards the previous hits and status, so
     * stale results never sit beside a new path.
     */
    public void setPath(String path) {
        scopePath.setSelected(true);
        this.path.setText(path);
        hitsTreeModel.clearHits();
        statusLabel.setText("");
    }
    
    /**
     * Clears old hits, locks the Find and navigation buttons and shows a wait cursor, then runs
     * the search with results reported through the shared callback; none of these controls or the
     * cursor are restored in this method.
     */
    public void search(FindOptions options) {
        hitsTreeModel.clearHits();

        // Search root
        ModelNode2 searchRoot;
        // Session and Path scope both start at the session root; only Selected starts at the node
        // selected in the session frame.
        if (options.getScope() == FindOptions.Scope.SESSION) {
            searchRoot = sessionFrame.getSession();
        } else if (options.getScope() == FindOptions.Scope.PATH) {
            searchRoot = sessionFrame.getSession();
        } else {
            searchRoot = sessionFrame.getSelectedModelNode();
        }
        statusLabel.setText("Searching\u2026"); //NON-NLS
        nextButton.setEnabled(false);
        previousButton.setEnabled(false);
        findButton.setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            new SearchRunner(callback, options, searchRoot).runSearch();
        } catch (RuntimeException ex) {
            CharlesContext.getInstance().error(ex.getMessage());
        }
    }

    /**
     * Moves the given options to the top of the history: every entry with equal options is
     * removed, then a new description goes in at index 0 and the list is trimmed to 50 entries. If
     * the first match is already at index 0 nothing changes.
     */
    void addToHistory(FindOptions options, int searchMask) {
        for (int i = 0; i < input.getItemCount(); i++) {
            FindDescription item = input.getItemAt(i);
            if (item.getOptions().equals(options)) {
                if (i == 0) {
                    return;
                }
                // If the entry about to be removed is selected, its text is put in the editor
                // first so the query the user sees survives the removal.
                if (input.getSelectedIndex() == i) {
                    input.setSelectedItem(item.getSearchText());
                }
                input.removeItemAt(i);
                // Steps back after a removal because the following item has shifted into index i.
                i--;
            }
        }
        input.insertItemAt(new FindDescription(options, searchMask), 0);
        if (input.getItemCount() > 50) {
            input.removeItemAt(input.getItemCount() - 1);
        }
    }

    /**
     * Shows the owner frame, brings the session frame forward and selects the hit there.
     */
    void revealHit(SearchHit hit) {
        if (sessionFrame != null) {
            owner.setVisible(true);
            owner.bringToFront(sessionFrame);
            sessionFrame.select(hit);
        }
    }
    
    public void findNext() {
        SearchHit hit = advanceToNextHit();
        if (hit != null) {
            revealHit(hit);
        }
    }
    
    /**
     * Moves the tree selection to the next leaf in depth-first order, starting from the root when
     * nothing is selected, and returns it as a SearchHit. For root R with group G1 holding H1 and
     * H2, a call with no selection goes R to G1 to H1; from H2, nextPath climbs back to R and the
     * loop continues down to H1, wrapping to the first hit.
     */
    final SearchHit advanceToNextHit() {
        TreeModel m = tree.getModel();
        TreePath p = tree.getSelectionPath();
        if (p == null) {
            p = new TreePath(m.getRoot());
        }
        int count = 0;
        do {
            // Counts passes through the root path; reaching it a second time means a full lap
            // found no leaf, so the walk ends with null instead of looping forever.
            if ((p.getParentPath() == null) && (++count > 1)) {
                return null; // Wrapped            
            }
            p = nextPath(m, p);
        } while (!m.isLeaf(p.getLastPathComponent()));
        tree.setSelectionPath(p);
        tree.scrollPathToVisible(p);
        tree.requestFocusInWindow();
        return (SearchHit) p.getLastPathComponent();
    }
    
    /**
     * Gives the path after p in depth-first pre-order: the first child if there is one, otherwise
     * the next sibling of the nearest ancestor that has one, otherwise the root.
     */
    private static TreePath nextPath(TreeModel m, TreePath p) {
        Object last = p.getLastPathComponent();
        if (m.getChildCount(last) > 0) {
            return p.pathByAddingChild(m.getChild(last, 0)); // Step deeper
        }
        TreePath parentPath = p.getParentPath();
        while (parentPath != null) {
            Object parent = parentPath.getLastPathComponent();
            int n = m.getIndexOfChild(parent, last);
            if (n + 1 < m.getChildCount(parent)) {
                return parentPath.pathByAddingChild(m.getChild(parent, n + 1)); // Step to sibling
            }
            last = parent;
            parentPath = parentPath.getParentPath(); // Step up
        }
        // No later node exists, so the walk restarts from the root.
        return new TreePath(m.getRoot()); // Wrap
    }
    
    public void findPrevious() {
        SearchHit hit = advanceToPreviousHit();
        if (hit != null) {
            revealHit(hit);
        }
    }
    
    /**
     * Mirror of advanceToNextHit, moving to the previous leaf and wrapping from the first hit to
     * the last.
     */
    final SearchHit advanceToPreviousHit() {
        TreeModel m = tree.getModel();
        TreePath p = tree.getSelectionPath();
        if (p == null) {
            p = new TreePath(m.getRoot());
        }
        int count = 0;
        do {
            if ((p.getParentPath() == null) && (++count > 1)) {
                return null; // Already tried wrapping
            }
            p = previousPath(m, p);
        } while (!m.isLeaf(p.getLastPathComponent()));
        tree.setSelectionPath(p);
        tree.scrollPathToVisible(p);
        tree.requestFocusInWindow();
        return (SearchHit) p.getLastPathComponent();
    }
    
    /**
     * Steps to the last child, or the previous sibling of the nearest ancestor that has one, or
     * the root. A non-leaf sibling is returned as is; the caller's loop then descends into its
     * last child, so for groups G1 (H1, H2) and G2 (H3), going back from H3 climbs to G2, steps to
     * G1, then descends to H2.
     */
    private static TreePath previousPath(TreeModel m, TreePath p) {
        Object last = p.getLastPathComponent();
        if (m.getChildCount(last) > 0) {
            return p.pathByAddingChild(m.getChild(last, m.getChildCount(last) - 1)); // Step deeper
        }
        TreePath parentPath = p.getParentPath();
        while (parentPath != null) {
            Object parent = parentPath.getLastPathComponent();
            int n = m.getIndexOfChild(parent, last);
            if (n > 0) {
                return parentPath.pathByAddingChild(m.getChild(parent, n - 1)); // Step to sibling
            }
            last = parent;
            parentPath = parentPath.getParentPath(); // Step up
        }
        return new TreePath(m.getRoot()); // Wrap
    }

    @Override
    public void modelDescendantAdded(ModelEvent e) {
        // Ignore
    }

    @Override
    public void modelDescendantRemoved(ModelEvent e) {
        ModelNode2 removalRoot = (ModelNode2)e.getSource();
        ModelNode2 removedNode = e.getSubject();
        // Deferred to the Swing event thread, since the hits tree model backs a visible JTree and
        // Swing models must be changed on that thread.
        SwingUtilities.invokeLater(new HitsUpdateTask(this, removalRoot, removedNode));
    }

    @Override
    public void modelDescendantChanged(ModelEvent e) {
        // Ignore.
    }

    /**
     * Child events are routed to the matching descendant handler so both kinds are treated the
     * same.
     */
    @Override
    public void modelChildAdded(ModelEvent e) {
        // Default to same as for descendant
        modelDescendantAdded(e);
    }

    @Override
    public void modelChildRemoved(ModelEvent e) {
        // Default to same as for descendant
        modelDescendantRemoved(e);
    }

    @Override
    public void modelChanged(ModelEvent e) {
        // Default to same as for descendant
        modelDescendantChanged(e);
    }

	/**
	 * Bound to the next chord and the Next button; it only moves the tree selection and focus.
	 */
	static class NextHitAction extends CharlesAction {
		final AdvancedFindDialog dialog;

		NextHitAction(AdvancedFindDialog dialog, Strings_ label, String tooltip) {
			super(label, tooltip);
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dialog.advanceToNextHit();
		}
	}

	/**
	 * Bound to the previous chord; it only moves the tree selection and focus.
	 */
	static class PreviousHitAction extends CharlesAction {
		final AdvancedFindDialog dialog;

		PreviousHitAction(AdvancedFindDialog dialog, Strings_ label, String tooltip) {
			super(label, tooltip);
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dialog.advanceToPreviousHit();
		}
	}

	/**
	 * Results tree whose node text comes from the model when it implements TextTreeModel, otherwise
	 * from JTree's default.
	 */
	static class HitsTree extends JTree {
		final AdvancedFindDialog dialog;

		HitsTree(AdvancedFindDialog dialog, TreeModel model) {
			super(model);
			this.dialog = dialog;
		}

		@Override
		public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			if (treeModel instanceof TextTreeModel) {
				return ((TextTreeModel)treeModel).convertNodeToText(value, selected, expanded, leaf, row, hasFocus);
			} else {
				return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
			}
		}
	}

	/**
	 * Removes every selected hit from its parent in the results model and refreshes the status
	 * text with the remaining hit count, formatted with grouping separators.
	 */
	static class RemoveHitsAction extends AbstractAction {
		final HitsTreeMouseListener listener;

		RemoveHitsAction(HitsTreeMouseListener listener, String s) {
			super(s);
			this.listener = listener;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			TreePath[] selectionPaths = listener.dialog.tree.getSelectionPaths();
			for (TreePath path : selectionPaths) {
				// Each selected path has a parent here because the root is hidden and cannot be
				// selected.
				ModelNode2 parent = (ModelNode2) path.getParentPath().getLastPathComponent();
				ModelNode2 hit = (ModelNode2) path.getLastPathComponent();
				listener.dialog.hitsTreeModel.removeNode(parent, hit);
				long hitsCount = listener.dialog.hitsTreeModel.getHitCount();
				listener.dialog.statusLabel.setText("Displaying " + ConfiguredFormatter.current().formatGrouped(hitsCount) + " results");
			}
		}
	}

	static class CloseAction extends AbstractAction {
		final AdvancedFindDialog dialog;

		CloseAction(AdvancedFindDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
		}
	}

	/**
	 * Bound to Enter on the tree: a SearchHit row is shown in the session frame, and any other row
	 * toggles between expanded and collapsed.
	 */
	static class OpenHitAction extends AbstractAction {
		final CharlesFrame owner;
		final AdvancedFindDialog dialog;

		OpenHitAction(AdvancedFindDialog dialog, CharlesFrame frame) {
			this.dialog = dialog;
			this.owner = frame;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			TreePath path = dialog.tree.getSelectionPath();
			if (path != null) {
				if (path.getLastPathComponent() instanceof SearchHit) {
					SearchHit hit = (SearchHit) path.getLastPathComponent();
					owner.setVisible(true);
					owner.bringToFront(dialog.sessionFrame);
					dialog.sessionFrame.select(hit);
				} else { // Non-leaf - expand/collapse
					if (dialog.tree.isExpanded(path)) {
						dialog.tree.collapsePath(path);
					} else {
						dialog.tree.expandPath(path);
					}
				}
			}
		}
	}
}
