/*
 * Base for viewers that show one direction of a WebSocket conversation. createViewer filters the
 * record's messages by source for the requested side and hands the subset to the subclass's
 * createViewerForMessages. Every side of a WebSocket record is viewable, and all such viewers
 * share one tab position.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class AbstractWebSocketViewer<@NonNull V extends ViewerContent> extends AbstractScrollPaneTransactionViewer<V> {
	public AbstractWebSocketViewer(@NonNull Class<V> viewerType) {
		super(viewerType);
	}

	@Override
	protected final @Nullable V createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		List<WebSocketMessage> messages = new ArrayList<>();
		// REQUEST keeps CLIENT messages and RESPONSE keeps SERVER messages; any other side leaves
		// the list empty. Original message order is kept.
		switch (side) {
			case REQUEST:
				for (final WebSocketMessage message : exchange.getWebSocketMessages()) {
					if (message.getSource() == WebSocketMessage.Source.CLIENT) {
						messages.add(message);
					}
				}
				break;
			case RESPONSE:
				for (final WebSocketMessage message : exchange.getWebSocketMessages()) {
					if (message.getSource() == WebSocketMessage.Source.SERVER) {
						messages.add(message);
					}
				}
		}
		return createViewerForMessages(exchange, side, messages);
	}

	/**
	 * May return null, which createViewer passes straight back to the caller.
	 */
	protected abstract @Nullable V createViewerForMessages(@NonNull TransactionRecord exchange, TransactionSide side, List<WebSocketMessage> messages);

	@Override
	public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		// Depends only on the record being a WebSocket, not on the side asked for.
		return exchange.isWebSocket();
	}

	@Override
	public final int getTabIndex() {
		return 110;
	}
}
