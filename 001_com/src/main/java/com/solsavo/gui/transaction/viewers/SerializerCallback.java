/*
 * Declares a one-method callback that receives a ViewerContentTypeConfig.
 */
package com.solsavo.gui.transaction.viewers;

public interface SerializerCallback {

  public abstract void accept(ViewerContentTypeConfig config);

}
