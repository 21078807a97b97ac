package com.solsavo.gui.lib;

import java.awt.Rectangle;

import javax.swing.JTextPane;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

/**
 * A JTextPane with optional line wrapping, which only scrolls a rectangle into
 * view after the selection has been changed, not after setText.
 */
public class BetterTextArea extends JTextPane {

  /**
   * Starts false so nothing scrolls until one of the three selection methods runs. setText turns
   * it off again, and the view then stays put until the next selection call.
   */
  private boolean scrollRectToVisibleEnabled = false;

  /**
   * Package-private so other classes in this package can read it. setLineWrap only stores the
   * value and does not trigger a new layout.
   */
  boolean lineWrap = false;

  public BetterTextArea() {
    // One factory is created per kit and reused for every view; its views read this text area's
    // line wrap setting.
    setEditorKit(new StyledEditorKit() {
      final ViewFactory vf = new WrapViewFactory(BetterTextArea.this);

      @Override
      public ViewFactory getViewFactory() {
        return vf;
      }
    });
  }

  public boolean isLineWrap() {
    return lineWrap;
  }

  public void setLineWrap(boolean lineWrap) {
    this.lineWrap = lineWrap;
  }

  @Override
  public void scrollRectToVisible(Rectangle aRect) {
    // Swing calls this while moving the caret. When the flag is off, the request is dropped, not
    // deferred.
    if(scrollRectToVisibleEnabled) {
      super.scrollRectToVisible(aRect);
    }
  }

  /*
  * The default scroll action in Swing is to scroll to the current caret
  * position. Override this behaviour, and don't scroll to the caret
  * position when just inserting some text into the component.
  *
  * @param text The new text to assign to the JTextComponent
  */
  @Override
  public void setText(String text) {
    // Don't allow scroll to visible on the setText.
    scrollRectToVisibleEnabled = false;
    // The flag stays false after this returns, so later caret moves that are not selection calls
    // do not scroll either.
    super.setText(text);
  } // setText


  /*
  * Re-enables scrolling to visible before selecting.
  *
  * @param startPosition New start position for the selection
  * @param endPosition   New end position for the selection
  */
  @Override
  public void select(int startPosition, int endPosition) {
    // Allow scroll to visible, since a select has been called.
    scrollRectToVisibleEnabled = true;
    // The flag must be set before the super call, because the scroll request is made inside it
    // when the caret moves.
    super.select(startPosition, endPosition);
  }

  /*
  * Re-enables scrolling to visible before setting the selection end.
  *
  * @param endPosition Value to set the selection end position to.
  */
  @Override
  public void setSelectionEnd(int endPosition) {
    // Allow scroll to visible, since a select has been called.
    scrollRectToVisibleEnabled = true;
    super.setSelectionEnd(endPosition);
  }

  /*
  * Re-enables scrolling to visible before setting the selection start.
  *
  * @param startPosition Value to set the selection start position to.
  */
  @Override
  public void setSelectionStart(int startPosition) {
    // Allow scrolling to visible, since a select has been called.
    scrollRectToVisibleEnabled = true;
    super.setSelectionStart(startPosition);
  }

}
