/*
 * Header viewer that shows a transaction side's headers as editable text and writes that text back
 * on apply. createEditor fills a text area from the side's fields and attaches a change listener
 * that holds a clone of those fields. parseAndNotify parses text into a given fields object and
 * tells the registered listener when parsing succeeds. applyEdits parses the final text into the
 * real fields, or resets them when the text is blank, and afterwards re-parses the request when
 * the request side was edited.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.BetterTextArea;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.solsavo.gui.transaction.state.HeadersTransactionEditor;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.ViewerListener;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StringUtil;

import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

public final class HeadersEditor extends AbstractTransactionViewer implements TransactionViewer {
    /**
     * Volatile so that a set or clear made on one thread is seen by parseAndNotify on another;
     * parseAndNotify reads it once into a local.
     */
    private volatile ViewerListener listener;

    public HeadersEditor() {
        super(HeadersTransactionEditor.class);
    }

    @Override
    public final boolean accepts(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        // Accepts every transaction and both sides, so this viewer is offered for all of them.
        return true;
    }

    @Override
    public final String getTitle() {
        return "Headers";
    }

    @Override
    public final int getSortOrder() {
        return 200;
    }

    private static boolean applyHeaders(boolean silent, @NonNull HeadersTransactionEditor state) {
        TransactionSide side;
        Fields fields;
        // When the side has no fields there is nothing to update, and this still counts as
        // success.
        if ((fields = state.getTransaction().getFields(side = state.getSide())) != null) {
            if (!(fields instanceof HttpFields)) {
                throw new IllegalStateException("HeadersEditor only supports HttpFields");
            }
            final HttpFields httpFields = (HttpFields) fields;
            try {
                final boolean request = state.getSide() == TransactionSide.REQUEST;
                String text;
                // Text that is empty or only whitespace resets the headers instead of being handed
                // to the parser.
                if ((text = ((JTextComponent) state.getComponent()).getText()).trim().isEmpty()) {
                    httpFields.reset();
                } else {
                    // The request flag tells the parser which side's header format it is reading.
                    httpFields.parse(text, request);
                }
                if (request) {
                    // After request headers change, the transaction re-parses its request; the
                    // response side has no such step.
                    state.getTransaction().parseRequest();
                }
            } catch (Exception e) {
                // With silent set, a parse failure is signalled only by the false return.
                if (!silent) {
                    CharlesContext.getInstance().error("Failed to parse headers: " + e.getMessage());
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public final void setListener(ViewerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void clearListener() {
        this.listener = null;
    }

    @Override
    protected final TransactionViewer2 createEditor(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        final TransactionSide theSide;
        final TransactionRecord theTransaction;
        final HeadersEditor editor;

        BetterTextArea area;
        (area = new BetterTextArea()).setEditable(true);
        UIUtils.styleTextComponent(area);

        TransactionSide sideCopy = theSide = side;
        Fields fields;
        if ((fields = (theTransaction = transaction).getFields(side)) != null) {
            // The change listener works on a clone rather than on the transaction's own fields
            // object.
            Fields fieldsCopy = fields.clone();
            // The listener is attached before setText, so filling the area also fires a document
            // change event.
            area.getDocument().addDocumentListener(new TextAreaChangeListener(editor = this, area, fieldsCopy, theSide));
            area.setText(StringUtil.normalizeLineEndings(fields.toString()));
            return new HeadersTransactionEditor(theTransaction, theSide, area);
        } else {
            // Without fields the area stays empty and has no change listener.
            return new HeadersTransactionEditor(theTransaction, theSide, area);
        }
    }

    @Override
    protected final boolean applyEdits(boolean silent, @NonNull TransactionViewer2 e) {
        return applyHeaders(silent, (HeadersTransactionEditor)e);
    }

    protected final void parseAndNotify(JTextComponent component, Fields fields, @NonNull TransactionSide side) {
        ViewerListener listener;
        // When no listener is registered the text is not parsed at all.
        if ((listener = this.listener)!= null) {
            try {
                // A failure while parsing partly typed text is swallowed, and notifyChanged runs
                // only after a parse succeeds.
                fields.parse(component.getText(), side == TransactionSide.REQUEST);
                listener.notifyChanged();
            } catch (Throwable ignored) {
            }
        }
    }
}
