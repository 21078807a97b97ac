/*
 * Shows a JSON-RPC exchange as a tree table. The request body must be a JSON object with a
 * "method" string, and the response body, when it is JSON, supplies "result" and "error".
 * canDisplay checks only the request. createView decodes both bodies using their headers, puts one
 * RpcCallNode in an RPCMethodList, and shows a JsonRpcTreeModel in a styled JTreeTable with its
 * rows expanded. Decoding errors and request parse errors are turned into
 * TransactionViewerException.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.rpc.RPCMethodList;
import com.solsavo.gui.transaction.viewers.rpc.RpcCallNode;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.json.OrderedJsonObject;
import com.xk72.proxy.lib.BodyDecoder;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;

import java.util.EnumSet;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpcViewer extends AbstractJSONTreeViewer
{
  @Override
  public final String getName()
  {
    return "JSON-RPC";
  }

  @Override
  public final boolean canDisplay(@NonNull TransactionRecord transaction, @NonNull TransactionSide side)
  {
    try
    {
      byte[] xb2 = transaction.getDecodedRequestBody();
      // The request is always checked, whichever side is asked about, because the method name
      // lives in the request.
      if (!super.canDisplay(transaction, TransactionSide.REQUEST))
        return false;

      if (xb2 != null)
      {
        JSONObject jsonObject = new OrderedJsonObject(BodyDecoder.decodeText(transaction.getRequestHeader(), xb2));
        // Serves only as a test: a missing "method" key throws JSONException, which leads to
        // false.
        jsonObject.getString("method");
        return true;
      }
    }
    catch (ContentEncodingException | UnsupportedContentEncodingException e)
    {
    }
    catch (JSONException e2)
    {
    }

    return false;
  }

  @Override
  @SneakyThrows
  protected final TransactionViewer2 createView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side)
  {
    try
    {
      byte[] xb = transaction.getDecodedRequestBody();
      byte[] xb2 = transaction.getDecodedResponseBody();

      String methodName;
      Object params, result, error;
      if (xb != null)
      {
        JSONObject jsonObject;
        // The header is needed to decode the body text; without it there is no view.
        if (transaction.getRequestHeader() != null)
          jsonObject = new OrderedJsonObject(BodyDecoder.decodeText(transaction.getRequestHeader(), xb));
        else
          return null;
        
        JSONObject jsonResponseObject = null;
        // A missing response body or response header gives no view. Only a body that fails to
        // parse is tolerated.
        if (xb2 != null)
        {
          try
          {
            if (transaction.getResponseHeader() != null)
            {
              jsonResponseObject = new OrderedJsonObject(BodyDecoder.decodeText(transaction.getResponseHeader(), xb2));
            }
            else
              return null;
          }
          catch(JSONException je)
          {
            // the response is not JSON; show the request only
          }
        }
        else
          return null;

        // Here a missing "method" key throws JSONException, which surfaces as "Failed to parse
        // JSON" below.
        methodName = jsonObject.getString("method");
        // Absent keys become null, and JsonRpcTreeModel then leaves those children out of the
        // call.
        params = jsonObject.has("params") ? jsonObject.get("params") : null;
        result = null;
        error = null;
        if (jsonResponseObject != null)
        {
          result = jsonResponseObject.has("result") ? jsonResponseObject.get("result") : null;
          error = jsonResponseObject.has("error") ? jsonResponseObject.get("error") : null;
        }
      }
      else
        return null;

      RpcCallNode callNode = new RpcCallNode();
      callNode.setMethod(methodName);
      callNode.setParams(params);
      callNode.setResult(result);
      callNode.setError(error);
      // The tree shows a list with this single call.
      RPCMethodList methodList = new RPCMethodList();
      methodList.add(callNode);
      
      JTreeTable treeTable = new JTreeTable(new JsonRpcTreeModel(methodList))
      {
      };

      // With the root hidden, the call appears as the top row and keeps its expand handle.
      treeTable.getTree().setRootVisible(false);
      treeTable.getTree().setShowsRootHandles(true);
      treeTable.getTree().addTreeExpansionListener(new SingleChildExpander());
      treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
      
      TableUtils.applyTableStyle(treeTable, EnumSet.noneOf(TableUtils.TableOptions.class));

      // expand from the bottom up so that row indices of earlier rows stay valid
      for (int i = treeTable.getTree().getRowCount() - 1; i >= 0; i--)
      {
        treeTable.getTree().expandRow(i);
        // The extra calls reach rows that were just revealed, such as a call's Parameters, Result
        // and Error. With the call at row 0, expanding it shows rows 1 to 3, and those rows are
        // then expanded from the bottom up. JTree ignores rows past the row count.
        treeTable.getTree().expandRow(i+3);
        treeTable.getTree().expandRow(i+2);
        treeTable.getTree().expandRow(i+1);
      }

      treeTable.addMouseListener(new CellDoubleClickListener(2));

      return new TreeTableViewer(transaction, side, treeTable);
    }
    catch (ContentEncodingException | UnsupportedContentEncodingException e)
    {
      // Decoding failures are wrapped with their cause.
      throw new TransactionViewerException(e);
    }
    catch (JSONException e2)
    {
      // Only the parser's message is kept.
      throw new TransactionViewerException("Failed to parse JSON: " + e2.getMessage());
    }
  }
}
