package com.solsavo.gui.transaction.viewers.websocket;

import com.solsavo.gui.transaction.actions.CopyToClipboardAction$Text;
import com.solsavo.gui.transaction.ContentView;
import com.solsavo.gui.transaction.actions.CopyToClipboardAction;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.util.HtmlEscaper;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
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

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;
import org.xhtmlrenderer.simple.xhtml.XhtmlNamespaceHandler;

public class WebSocketPanel implements ContentView {
    private final JComponent noticePanel;
    final SelectAwareXHTMLPanel htmlPanel;
    private final @NonNull JComponent rootPanel;
    private TransactionRecord transaction;
    private List<WebSocketMessage> messages = new ArrayList<>();

    private final DateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public WebSocketPanel() {
        this.htmlPanel = new SelectAwareXHTMLPanel(new XhtmlUserAgentCallback(this)) {
            @Override
            protected SelectAwareXHTMLPopupMenu createPopupMenu() {
                return new SelectAwareXHTMLPopupMenu() {
                    @Override
                    protected void prepare(MouseEvent event) {
                        add(new CopyToClipboardAction$Text(WebSocketPanel.this.htmlPanel.getSelectedText()));
                    }
                };
            }
        };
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

        final JPanel innerBoxPanel = new JPanel(new GridLayout(1, 1));
        innerBoxPanel.add(textPane);
        innerBoxPanel.setBorder(FormUtils.createTitledBorder(""));

        final JPanel outerBoxPanel = new JPanel(new GridLayout(1, 1));
        outerBoxPanel.add(innerBoxPanel);
        outerBoxPanel.setBorder(new EmptyBorder(scrollPane.getBorder().getBorderInsets(scrollPane)));

        this.noticePanel = outerBoxPanel;

        this.rootPanel = new JPanel(new BorderLayout());
        rootPanel.add(this.noticePanel, BorderLayout.NORTH);
        rootPanel.add(scrollPane, BorderLayout.CENTER);

        rootPanel.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
    }

    @Override
    public final void setTransactions(@NonNull ModelNode2 @NonNull [] nodes) {
        boolean scroll = false;
        Rectangle scrollRect = null;
        final TransactionRecord transaction = (TransactionRecord) nodes[0];
        if (this.transaction == transaction) {
            // keep following new messages if the view is already scrolled to the bottom
            scrollRect = htmlPanel.getVisibleRect();
            scroll = (scrollRect.y + scrollRect.height) >= (htmlPanel.getHeight() - 50);

        } else {
            this.transaction = transaction;
        }
        this.transaction.addWebSocketMessagesTo(messages);

        String date = null;
        Date t = null;
        StringBuilder content = new StringBuilder();
        content.append("<html>");

        content.append("<head><link rel='stylesheet' type='text/css' href='websocket.css'/></head>");
        content.append("<body>");
        content.append("<div class='messages'>");
        for (final WebSocketMessage message : messages) {
            if (message.getStart() != null)
                t = message.getStart();

            final String date_string = formatDate(t);
            if (!date_string.equals(date)) {
                date = date_string;
                content.append("<div class='date'><p>").append(date).append("</p></div>");
            }

            String source = message.getSource().name().toLowerCase();
            String type = message.getType().name().toLowerCase();
            content.append("<div class=\"message-wrapper\">");
            content.append("<div class='message ").append(source).append(" ").append(type).append("'>");
            content.append("<p class='time'>").append(formatTime(t)).append("</p>");
            content.append("<p class='type'>").append(message.getType().getDisplayName()).append("</p>");
            content.append("<p class='content'>").append(HtmlEscaper.escape(message.getStringContent())).append("</p>");
            content.append("</div>");
            content.append("</div>");
        }
        content.append("</div>");
        content.append("</body>");
        content.append("</html>");

        messages.clear();

        final String contentString = content.toString();
        htmlPanel.setDocumentFromString(contentString, "resource://local/", new XhtmlNamespaceHandler());

        noticePanel.setVisible(Boolean.TRUE.equals(this.transaction.getWebSocketMessagesDropped()));
        if (scroll) {
            htmlPanel.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
            SwingUtilities.invokeLater(new ScrollToBottomTask(this));

        } else if (scrollRect != null) {
            htmlPanel.scrollRectToVisible(scrollRect);
        }
    }

    private String formatDate(Date d) {
        if (d == null) {
            return "NULL";
        }
        synchronized (dateFormat) {
            return dateFormat.format(d);
        }
    }

    private String formatTime(Date d) {
        if (d == null) {
            return "NULL";
        }
        synchronized (timeFormat) {
            return timeFormat.format(d);
        }
    }

    @Override
    public final void clear() {
        htmlPanel.setDocumentFromString("<html></html>", "resource://local/", new XhtmlNamespaceHandler());
    }

    @Override
    public final @NonNull String getTitle() {
        return "WebSocket";
    }

    @Override
    @Generated
    public final @NonNull JComponent getComponent() {
        return this.rootPanel;
    }
}
