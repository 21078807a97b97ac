/*
 * Keeps a frame listening to the model nodes it shows and turns bursts of model events into one
 * refresh on the Swing event thread. setCurrent moves node and descendant listeners from the old
 * current value, a single ModelNode2 or an array of them, to the new one. Every event handler
 * calls scheduleRefresh. That method shares the scheduled, refreshing and dirty flags with
 * ModelRefreshTask under the frame's lock.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.session.SequenceNavigation;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelListener;
import com.solsavo.model.DescendantListener;
import com.solsavo.model.ModelNode2;

import javax.swing.SwingUtilities;

public abstract class ModelListeningFrame extends SelectionAwareFrame implements ModelListener, DescendantListener {
  protected SequenceNavigation.SelectionListener session;
  /**
   * True while ModelRefreshTask is inside reselect.
   */
  boolean refreshing;
  /**
   * True from queuing a refresh until its run ends; while it is set, new events queue nothing
   * more.
   */
  boolean scheduled;
  /**
   * Set by an event that arrives during a refresh, so that the task runs once more.
   */
  boolean dirty;

  public ModelListeningFrame(SequenceNavigation.SelectionListener session) {
    this.session = session;
  }

  @Override
  protected final void setCurrent(Object newCurrent) {
    Object current = getCurrent();
    if (current != null) {
      if (current instanceof ModelNode2[]) {
        detachListeners((ModelNode2[]) current);
      } else {
        ((ModelNode2) current).removeNodeListener(this);
        ((ModelNode2) current).removeDescendantListener(this);
      }
    }
    // Listeners are removed from the new nodes before being added, so a node shown again keeps
    // just one registration of this frame; any value other than a ModelNode2 or ModelNode2[] fails
    // the cast.
    if (newCurrent != null) {
      if (newCurrent instanceof ModelNode2[]) {
        detachListeners((ModelNode2[]) newCurrent);
        for (ModelNode2 root : (ModelNode2[]) newCurrent) {
          root.addNodeListener(this);
          root.addDescendantListener(this);
        }
      } else {
        ((ModelNode2) newCurrent).removeNodeListener(this);
        ((ModelNode2) newCurrent).removeDescendantListener(this);

        ((ModelNode2) newCurrent).addNodeListener(this);
        ((ModelNode2) newCurrent).addDescendantListener(this);
      }
    }
    // The superclass sees the new value only after the listeners are in place.
    super.setCurrent(newCurrent);
  }

  private void detachListeners(ModelNode2[] nodes) {
    for (ModelNode2 node : nodes) {
      node.removeNodeListener(this);
      node.removeDescendantListener(this);
    }
  }

  // coalesces model events into one refresh on the event dispatch thread
  private synchronized void scheduleRefresh() {
    // Example: three events before the queued task runs queue one task and cause one reselect,
    // while an event during reselect sets dirty and the task queues itself once more.
    if (!scheduled) {
      scheduled = true;
      SwingUtilities.invokeLater(new ModelRefreshTask(this));
    } else {
      if (refreshing) {
        dirty = true;
      }
    }
  }

  @Override
  public void modelChanged(ModelEvent modelEvent) {
    scheduleRefresh();
  }

  @Override
  public void modelDescendantChanged(ModelEvent modelEvent) {
    scheduleRefresh();
  }

  @Override
  public void modelChildAdded(ModelEvent modelEvent) {
    scheduleRefresh();
  }

  @Override
  public void modelChildRemoved(ModelEvent modelEvent) {
    scheduleRefresh();
  }

  @Override
  public void modelDescendantAdded(ModelEvent modelEvent) {
    scheduleRefresh();
  }

  @Override
  public void modelDescendantRemoved(ModelEvent modelEvent) {
    scheduleRefresh();
  }
}
