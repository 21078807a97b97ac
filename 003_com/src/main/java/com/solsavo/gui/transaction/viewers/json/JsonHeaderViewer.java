/*
 * Offers a JSON tree view of a transaction side when its headers carry an X-JSON field whose text
 * parses as JSON. canDisplay test-parses the field and reports whether that worked. createView
 * reads the same field, applies the same cleanup and passes the text to createContent.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;

import org.eclipse.jdt.annotation.NonNull;
import org.json.JSONException;

public final class JsonHeaderViewer extends AbstractJSONTreeViewer
{
  @Override
  public final boolean canDisplay(@NonNull TransactionRecord transaction, @NonNull TransactionSide side)
  {
    Fields fields = transaction.getHeaders(side);
    // The side may have no headers or no X-JSON field; either case, or a parse failure, gives
    // false.
    if (fields != null)
      if (fields.getField("X-JSON") != null)
      {
        try
        {
          String json = fields.getField("X-JSON");
          // The same cleanup runs here and in createView, so the view shows exactly the text that
          // was test-parsed.
          json = stripComments(json);

          parseJson(json);
          return true;
        }
        catch (JSONException e)
        {
        }
      }
    
    return false;
  }

  @Override
  public final String getName()
  {
    return "JSON Header";
  }
  
  @Override
  public final int getPriority()
  {
    return 70;
  }
  
  /**
   * Only trims the text and removes one pair of outer parentheses; for example " ({"a":1}) "
   * becomes {"a":1}. Nothing inside is touched.
   */
  private static String stripComments(String json)
  {
    json = json.trim();

    // strip parentheses surrounding the JSON
    if (json.startsWith("(") && json.endsWith(")"))
      json = json.substring(1, json.length() - 1);       
    
    return json;
  }

  @Override
  protected final TransactionViewer2 createView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side)
  {
    Fields fields = transaction.getHeaders(side);
    // With no headers there is no view.
    if (fields != null)
    {
      String json = fields.getField("X-JSON");
      json = stripComments(json);

      return createContent(transaction, side, json);
    }
    else
      return null;
  }
}
