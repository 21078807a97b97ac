/*
 * Renders a WebSocket record's messages as an XHTML page of message bubbles grouped under date
 * headings. setModels rebuilds the whole page on each call, reusing a scratch message list that it
 * fills from the record and clears afterwards. When the same record is shown again, the scroll
 * position is kept, or the view is pinned to the bottom if it was already near the end. A banner
 * above the scroll pane appears only when the record reports that old messages were dropped.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.transaction.TransactionPane;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.util.HtmlEscaper;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;
import org.xhtmlrenderer.simple.xhtml.XhtmlNamespaceHandler;

public class WebSocketMessagesPanel implements TransactionPane {
	private TransactionRecord transaction;
	private final JComponent bannerPanel;
	final SelectAwareXHTMLPanel htmlPanel;
	/**
	 * A scratch buffer, filled in setModels and emptied before it returns, so messages from one
	 * call never reach the next.
	 */
	private List<WebSocketMessage> messages ;
	/**
	 * Both formats are used under a lock on themselves, since SimpleDateFormat keeps mutable
	 * state.
	 */
	private final DateFormat dateFormat;
	private final DateFormat timeFormat;
	 @Getter
	 private final @NonNull JComponent component;
	public WebSocketMessagesPanel() {
		this.messages  = new ArrayList<>();
		this.dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy");
		this.timeFormat = new SimpleDateFormat("HH:mm:ss");
		htmlPanel = new WebSocketSelectablePanel(this, new LocalResourceUserAgent(this));
		final JScrollPane scrollPane = new JScrollPane(htmlPanel);
		UIUtils.makeScrollPaneTransparent(scrollPane);

		final JTextPane textPane = new JTextPane();
		textPane.setText("Old messages have been dropped from this record because of the configured WebSocket message limit.");
		StyledDocument doc = textPane.getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
		textPane.setEditable(false);
		textPane.setFocusable(false);
		textPane.setOpaque(false);

		// add to panel
		final JPanel bannerPanel = new JPanel(new GridLayout(1, 1));
		bannerPanel.add(textPane);
		bannerPanel.setBorder(FormUtils.createTitledBorder(""));

		// decorate
		final JPanel outerBannerPanel = new JPanel(new GridLayout(1, 1));
		outerBannerPanel.add(bannerPanel);
		// An empty border matching the scroll pane's insets lines the banner up with the scrolled
		// content.
		outerBannerPanel.setBorder(new EmptyBorder(scrollPane.getBorder().getBorderInsets(scrollPane)));
		this.bannerPanel = outerBannerPanel;
		component = new JPanel(new BorderLayout());
		component.add(this.bannerPanel, BorderLayout.NORTH);
		component.add(scrollPane, BorderLayout.CENTER);
		// Stores this pane on its component under that key, so code holding only the component can
		// reach it.
		component.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
	}

	@Override
	public final void setModels(@NonNull ModelNode2 @NonNull [] models) {
		// Only the first model is read, and it is assumed to be a TransactionRecord.
		final TransactionRecord transaction = (TransactionRecord) models[0];
		boolean scrollToBottom = false;
		Rectangle visibleRect = null;
		// A different record resets scrolling; for the same record the current view is saved.
		if (this.transaction != transaction) {
			this.transaction = transaction;
		} else {
			visibleRect = htmlPanel.getVisibleRect();
			// Counts as at the bottom within 50 px: with height 1000 and a visible rect at y 900
			// and height 60, 960 >= 950 gives true.
			scrollToBottom = visibleRect.y + visibleRect.height >= htmlPanel.getHeight() - 50;
		}
		transaction.addWebSocketMessagesTo(messages);
		StringBuilder buf = new StringBuilder();
		buf.append("<html><head><link rel='stylesheet' type='text/css' href='websocket.css'/></head><body>");
		buf.append("<div class='messages'>");
		String lastDate = null;
		Date date = null;
		for (final WebSocketMessage message : messages) {
			// update date
			if (message.getStart() != null) {
				// A message with no start time reuses the previous message's date; if none came
				// before, "NULL" is shown.
				date = message.getStart();
			}

			// output date
			final String newDate = formatDate(date);
			// A date heading is written only when the day text changes from the previous message.
			if (!newDate.equals(lastDate)) {
				buf.append("<div class='date'><p>").append(lastDate = newDate).append("</p></div>");
			}

			// output message
			final String source = message.getSource().name().toLowerCase();
			final String type = message.getType().name().toLowerCase();
			buf.append("<div class=\"message-wrapper\">");
			buf.append("<div class='message ").append(source).append(" ").append(type).append("'>");
			buf.append("<p class='time'>").append(formatTime(date)).append("</p>");
			buf.append("<p class='type'>").append(message.getType().getDisplayName()).append("</p>");
			// Message text is HTML-escaped before being placed in the page.
			buf.append("<p class='content'>").append(HtmlEscaper.escape(message.getStringContent())).append("</p>");
			buf.append("</div>");
			buf.append("</div>");
		}
		buf.append("</div>");
		buf.append("</body></html>");
		messages.clear();
		final String html = buf.toString();
		htmlPanel.setDocumentFromString(html, "resource://local/", new XhtmlNamespaceHandler());
		// Visible only when the flag is exactly TRUE; null counts as not dropped.
		bannerPanel.setVisible(Boolean.TRUE.equals(transaction.getWebSocketMessagesDropped()));
		if (scrollToBottom) {
			// Scrolls to the bottom now, then again on a later event, presumably once layout is
			// final.
			htmlPanel.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
			SwingUtilities.invokeLater(new ScrollToBottomRunnable(this));
		} else if (visibleRect != null) {
			// Restores the view saved earlier for the same record.
			htmlPanel.scrollRectToVisible(visibleRect);
		}
	}

	/**
	 * A null date yields "NULL" instead of throwing.
	 */
	private @NonNull String formatDate(Date date) {
		if (date == null) {
			return "NULL";
		}
		synchronized (dateFormat) {
			return dateFormat.format(date);
		}
	}

	private @NonNull String formatTime(Date date) {
		if (date == null) {
			return "NULL";
		}
		synchronized (timeFormat) {
			return timeFormat.format(date);
		}
	}

	@Override
	public final void clear() {
		// Only the document is replaced; the remembered record stays, so a later setModels with
		// the same record still keeps its scroll position.
		htmlPanel.setDocumentFromString("<html></html>", "resource://local/", new XhtmlNamespaceHandler());
	}

	@Override
	public final @NonNull String getTitle() {
		return "WebSocket";
	}
}
