/*
 * Copies the protobuf choices made in a type panel into a viewer content-type configuration:
 * message type, JSON output and delimited mode. It then hands that configuration to the action,
 * which applies it to one transaction.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionRecord;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewerRefreshListener implements ActionListener
{
  private com.solsavo.gui.transaction.viewers.ViewerContentTypeConfig viewer;
  private com.solsavo.gui.transaction.viewers.ProtobufTypePanel viewerRequest;
  private TransactionRecord transaction;
  private ViewAsTypeAction action;

  ViewerRefreshListener(final ViewAsTypeAction action, final com.solsavo.gui.transaction.viewers.ViewerContentTypeConfig viewer,
      final com.solsavo.gui.transaction.viewers.ProtobufTypePanel viewerRequest, final TransactionRecord transaction)
  {
    this.action = action;
    this.viewer = viewer;
    this.viewerRequest = viewerRequest;
    this.transaction = transaction;
  }


  @Override
  public final void actionPerformed(final ActionEvent evt)
  {
    viewer.setProtobufMessageType(viewerRequest.getSelectedType());
    viewer.setJson(viewerRequest.isJsonSelected());
    viewer.setProtobufDelimited(viewerRequest.getMessageMode());

    // All three settings are copied first, so the action receives a complete configuration for
    // this transaction.
    action.setViewerSettings(transaction, viewer);
  }
}
