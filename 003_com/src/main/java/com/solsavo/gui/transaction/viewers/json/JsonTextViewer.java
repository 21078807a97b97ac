/*
 * Shows a transaction side's body as JSON text in a SyntaxEditorPane. A constructor flag decides
 * whether the text is pretty-printed, and the no-argument constructor leaves it off. getMatchScore
 * gives a score of 0 for search hits whose flags are 2 or 8, and no score otherwise.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.editors2.SyntaxEditorPane;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.util.StringUtil;

import org.eclipse.jdt.annotation.NonNull;

public class JsonTextViewer extends JsonContentViewer
{
  private final boolean prettyPrint;

  public JsonTextViewer()
  {
    this(false);
  }
  
  public JsonTextViewer(boolean prettyPrint)
  {
    super(SyntaxEditorPane.class);
    this.prettyPrint = prettyPrint;
  }

  @Override
  public final String getName()
  {
    return "JSON Text";
  }

  @Override
  public final Integer getMatchScore(@NonNull ModelNodeHit hit)
  {
    // Flags are compared whole, not as bits, so a hit with flags 10 gets no score.
    if(hit.getFlags() == 2 || hit.getFlags() == 8)
    {
      return 0;
    }
    return null;
  }

  @Override
  protected final TransactionViewer2 createView(@NonNull TransactionRecord transaction, @NonNull TransactionSide side)
  {
    String panelName = "text/json";
    
    String body;
    // Line endings are normalised before the text reaches the pane; when the result is null, no
    // view is made.
    if ((body = StringUtil.normalizeLineEndings(getBodyText(transaction, side))) != null)
      return new SyntaxEditorPane(transaction, side, prettyPrint, body, panelName);
    else
      return null;
  }
}
