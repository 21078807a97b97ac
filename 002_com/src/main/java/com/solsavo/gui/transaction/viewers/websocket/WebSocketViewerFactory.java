/*
 * Base for viewers of WebSocket transactions. It accepts any transaction marked as WebSocket. For
 * the chosen side it keeps only the messages from the matching end, client messages for the
 * request and server messages for the response, in the record's order, and passes that list to the
 * subclass's buildViewer.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerFactory;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.proxy.websocket.WebSocketMessage$Source;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class WebSocketViewerFactory<@NonNull V extends TransactionViewer2> extends TransactionViewerFactory<V> {
    public WebSocketViewerFactory(final @NonNull Class<V> clazz) {
        super(clazz);
    }

    @Override
    protected final @Nullable V filterMessages(final @NonNull TransactionRecord transactionRecord, final @NonNull TransactionSide side) {
        final List<WebSocketMessage> messages = new ArrayList<>();
        // A side other than REQUEST or RESPONSE matches neither case, and buildViewer is still
        // called with the empty list.
        switch (side) {
            case REQUEST: {
                for (final WebSocketMessage message : transactionRecord.getWebSocketMessages()) {
                    if (message.getSource() == WebSocketMessage.Source.CLIENT) {
                        messages.add(message);
                    }
                }
                break;
            }
            case RESPONSE: {
                for (final WebSocketMessage message2 : transactionRecord.getWebSocketMessages()) {
                    if (message2.getSource() == WebSocketMessage.Source.SERVER) {
                        messages.add(message2);
                    }
                }
                break;
            }
        }
        return this.buildViewer(transactionRecord, side, messages);
    }

    protected abstract @Nullable V buildViewer(final @NonNull TransactionRecord transactionRecord, final TransactionSide side, final List<WebSocketMessage> messages);

    @Override
    public final boolean accepts(final @NonNull TransactionRecord transactionRecord, final @NonNull TransactionSide side) {
        // The side is ignored, so both sides are accepted for a WebSocket transaction even when
        // one of them has no messages.
        return transactionRecord.isWebSocket();
    }

    @Override
    public final int getSortOrder() {
        // Fixed position of these viewers in the sort order, compared against the values other
        // factories return.
        return 110;
    }
}
