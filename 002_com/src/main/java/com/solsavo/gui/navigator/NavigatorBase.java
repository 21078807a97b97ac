/*
 * Common base for navigators. It exposes the selected items of a component, filters items by text
 * or regex, and notifies ChangeListeners and ActionListeners kept in one EventListenerList. The
 * constructor registers a PendingSelection on the change source, so an item that could not be
 * selected yet is retried on the source's next change. fireStateChanged also recomputes
 * selectedIsLast when the source is a SequenceNavigation.Navigator.
 */
package com.solsavo.gui.navigator;

import com.solsavo.gui.session.SequenceNavigation;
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

public abstract class NavigatorBase<T> {
  
  /**
   * Only the candidate is lowercased, so the query must already be lowercase to match. For
   * example, "get" matches "GET /a", but "GET" does not.
   */
  private final static FilterPredicate<String> textFilter = (query, candidate) -> candidate.toLowerCase().contains(query);
  /**
   * find() matches anywhere in the candidate, so "a\\d" matches "xa1y".
   */
  private final static FilterPredicate<Pattern> patternFilter = (pattern, candidate) -> pattern.matcher(candidate).find();
  
  /**
   * Created on the first notification and then reused for every later one.
   */
  private transient ChangeEvent changeEvent;
  
  private EventListenerList listeners = new EventListenerList();
  protected final PendingSelection<T> selectionHolder = new PendingSelection<T>(this);
  
  @Getter private final ChangeSource<T> source;
  
  /**
   * Starts true and is rewritten on every fireStateChanged.
   */
  private volatile @Getter boolean selectedIsLast = true;
  
  @SuppressWarnings("unchecked")
  @Nullable 
  public static <T> NavigatorBase<T> findNavigator(Object object) {
    if(object instanceof NavigatorBase<?>) {
      return (NavigatorBase<T>)object;
    }
    // This finds navigators whose component carries the "charles.Navigator" client property, as
    // AbstractNavigator sets it.
    if(object instanceof JComponent) {
      return (NavigatorBase<T>)((JComponent)object).getClientProperty("charles.Navigator");
    }
    return null;    
  }
  
  public NavigatorBase(ChangeSource<T> source) {
    this.source = source;
    // Registers the pending-selection retry with the source before any subclass can call
    // selectItem.
    this.source.addListener(selectionHolder);
  }
  
  public abstract JComponent getComponent();
  
  public abstract @NonNull T @Nullable [] getSelectedItems();
  
  public abstract boolean selectItem(T item);
  
  public abstract boolean selectItems(T[] items);
  
  public boolean matchesText(String text, @NonNull final T object) {
    return filterMatch(textFilter, text, object);
  }
  
  public boolean matchesPattern(Pattern pattern, @NonNull final T object) {
    return filterMatch(patternFilter, pattern, object);
  }
  
  protected abstract <S> boolean filterMatch(FilterPredicate<S> filter, S value, @NonNull final T object);
  
  public abstract void selectAtLocation(int x, int y);
  
  public final void addChangeListener(@NonNull ChangeListener listener) {
    listeners.add(ChangeListener.class, listener);
  }
  
  public final void addActionListener(@NonNull ActionListener listener) {
    listeners.add(ActionListener.class, listener);
  }
  
  protected final void fireStateChanged() {
    Object[] listenerList = listeners.getListenerList();
    // The list stores class/listener pairs, so stepping back by two from the end notifies the most
    // recently added listener first.
    for(int i = listenerList.length-2; i>=0; i-=2) {
      if(listenerList[i]==ChangeListener.class) {
        if(changeEvent == null) {
          changeEvent = new ChangeEvent(this);
        }
        ((ChangeListener)listenerList[i+1]).stateChanged(changeEvent);
      }
    }
    
    // The value stays false unless the source is a sequence navigator.
    boolean selectedIsLast = false;
    if (this.source instanceof SequenceNavigation.Navigator) {
      SequenceNavigation.Navigator navigator = (SequenceNavigation.Navigator)this.source;  
      // While the navigator is updating, the previous value is carried over instead of being
      // recomputed.
      if (navigator.isUpdating()) {
        selectedIsLast = this.selectedIsLast;
      }
      else {
        Object[] objs = getSelectedItems();
        if(objs != null && objs.length == 1) {
          ModelNode2 node;
          // Only a single selected node that is not a TransactionPair counts. With nodeCount 5,
          // index 4 gives true and index 3 gives false. The cast requires the selected items to be
          // ModelNode2.
          if(!((node = (ModelNode2)objs[0]) instanceof TransactionPair)) {
            selectedIsLast = (navigator.indexOfNode(node) == navigator.nodeCount()-1);
          }
        }
      }     
    }
    // ChangeListeners notified above still saw the previous value of this field.
    this.selectedIsLast = selectedIsLast;    
  }
  
  /**
   * Uses the same reverse order as state changes and passes the caller's event through unchanged.
   */
  public final void fireActionPerformed(ActionEvent e) {
    Object[] listenerList = listeners.getListenerList();
    for(int i = listenerList.length-2; i>=0; i-=2) {
      if(listenerList[i]==ActionListener.class) {
        ((ActionListener)listenerList[i+1]).actionPerformed(e);
      }
    }
  }
  
}
