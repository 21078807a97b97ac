package com.solsavo.gui.navigator;

import com.solsavo.gui.session.sequence.AbstractSessionTreeSync;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionPair;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Base class for Navigators, contains logic universal to navigators.
 * By default, {@link NavigatorBase} is able to:
 * <ul>
 *   <li>Update if the model changes with {@link PendingSelection}
 *   <li>Look for text with a {@link TextMatcher}
 * </ul>
 * Additionally, the {@link NavigatorBase} of a {@code JComponent} can be looked up
 * via {@link #navigatorOf}
 */
public abstract class NavigatorBase<T> {

  /**
   * Only the text is lowercased, so the criterion must already be lowercase. Example: "get"
   * matches "GET /a", but "GET" does not.
   */
  private static final TextMatcher<String> containsFilter = (criterion, text) -> text.toLowerCase().contains(criterion);
  /**
   * find() accepts a match anywhere in the text, not only a whole-text match.
   */
  private static final TextMatcher<Pattern> patternFilter = (pattern, text) -> pattern.matcher(text).find();

  private transient ChangeEvent changeEvent;

  private EventListenerList listeners = new EventListenerList();
  protected final PendingSelection<T> pendingSelection = new PendingSelection<>(this);
  private final ListenerRegistrar<T> source;

  /**
   * Whether the single selected item is the last row of the source.
   */
  @Getter
  private volatile boolean lastSelected = true;

  /**
   * Returns a navigator associated with an object.  This can be the navigator itself, in
   * which case just the navigator is returned.  It can also be a component which has a
   * navigator associated.  This method returns null otherwise.
   */
  public static <T> NavigatorBase<T> navigatorOf(Object target) {
    NavigatorBase<T> navigator;

    if (target instanceof NavigatorBase) {
      navigator = (NavigatorBase<T>) target;
    } else if (target instanceof JComponent) {
      // Set by TreeNavigator. A component without this property gives null.
      navigator = (NavigatorBase<T>) ((JComponent) target).getClientProperty("charles.Navigator");
    } else {
      navigator = null;
    }

    return navigator;
  }

  /**
   * Constructs a new navigator.
   */
  public NavigatorBase(ListenerRegistrar<T> source) {
    this.source = source;
    // The pending selection is refreshed whenever the source reports a change.
    this.source.addListener(pendingSelection);
  }

  /**
   * Returns the component that displays the items.
   */
  public abstract JComponent getComponent();

  /**
   * Returns the selected items, or null if nothing is selected.
   */
  public abstract @NonNull T @Nullable [] getSelectedItems();

  /**
   * Attempts to select and scroll to an item. If the item is not found, it is remembered
   * as a pending selection.
   */
  public abstract boolean revealItem(T item);

  /**
   * Selects the specified items.
   *
   * @return true if any item has been selected or scrolled to.
   */
  public abstract boolean selectItems(T[] elements);

  /**
   * Determines whether a text filter matches the information in the list, according
   * to whatever criteria the navigator chooses.
   */
  public boolean matchesText(String criterion, @NonNull T item) { return matches(containsFilter, criterion, item); }

  public boolean matchesPattern(Pattern pattern, @NonNull T item) { return matches(patternFilter, pattern, item); }

  /**
   * Determines whether the text matches a criterion supplied by the filter.
   */
  protected abstract <S> boolean matches(TextMatcher<S> matcher, S criterion, @NonNull T item);

  public abstract void selectAtLocation(int i, int j);

  /**
   * Whether revealing an item may scroll the view to it; views that reorder their rows refuse.
   */
  public boolean canScrollToVisible() { return true; }

  /**
   * Registers a change listener for this navigator.
   */
  public final void addChangeListener(@NonNull ChangeListener listener) { listeners.add(ChangeListener.class, listener); }

  /**
   * Registers an action listener for this navigator.
   */
  public final void addActionListener(@NonNull ActionListener listener) { listeners.add(ActionListener.class, listener); }


  protected final void fireStateChanged() {
    Object arr[];

    // The listener list holds pairs of (class, listener), walked from the end, so the most
    // recently added listener is notified first.
    for (int i = (arr = listeners.getListenerList()).length - 2; i >= 0; i -= 2) {
      if (arr[i] == ChangeListener.class) {
        // One ChangeEvent is created on first use and shared by every later notification.
        if (changeEvent == null) { changeEvent = new ChangeEvent(this); }
        ((ChangeListener) arr[i + 1]).stateChanged(changeEvent);
      }
    }

    boolean lastSelected;

    // While the sync is updating, the previous value is kept. It is true only for a single
    // selected item that is not a TransactionPair and sits at index getRowCount() - 1. A source
    // that is not a sync always gives false.
    if (source instanceof AbstractSessionTreeSync) {
      var sync = (AbstractSessionTreeSync) source;

      if (sync.isUpdating()) { lastSelected = this.lastSelected; }
      else {
        var selected = getSelectedItems();
        lastSelected = selected != null && selected.length == 1 && !(selected[0] instanceof TransactionPair) &&
            sync.indexOfNode((ModelNode2) selected[0]) == sync.nodeCount() - 1;
      }
    } else { lastSelected = false; }

    this.lastSelected = lastSelected;
  }

  /**
   * Fires an <code>ActionEvent</code> to any registered listener.
   */
  public final void fireAction(ActionEvent event) {
    Object arr[];
    // Walked in reverse pairs like fireStateChanged, so the newest listener is notified first.
    for (int i = (arr = listeners.getListenerList()).length - 2; i >= 0; i -= 2) {
      if (arr[i] == ActionListener.class) { ((ActionListener) arr[i + 1]).actionPerformed(event); }
    }
  }

  public final ListenerRegistrar<T> getSource() {
    return source;
  }
}
