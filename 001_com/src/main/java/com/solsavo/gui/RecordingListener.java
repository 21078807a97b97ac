/*
 * Mirrors a recording property onto a toggle button, updating its selected state and tooltip on
 * each property change event.
 */
package com.solsavo.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToggleButton;

final class RecordingListener implements PropertyChangeListener {
  private JToggleButton button;

  private eGHi parent;

  RecordingListener(final eGHi parent,
                            final JToggleButton button) {
    super();

    this.parent = parent;
    this.button = button;
  }

  @Override
  public final void propertyChange(final PropertyChangeEvent e) {
    final boolean recording;
    // Any non-null new value counts as recording, giving a Stop Recording tooltip. A null value
    // deselects the button and offers Start Recording.
    button.setSelected(recording = (e.getNewValue() != null));
    button.setToolTipText((recording ? "Stop" : "Start") + " Recording");
  }
}
