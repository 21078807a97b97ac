/*
 * Shows one transaction as rows of a two-column name/value tree table. The constructor builds the
 * fixed node tree once; setTransactions keeps the first selected node if it is a TransactionRecord
 * and calls refresh, which rewrites every row's text and then fires a structure change. The rows
 * for response code, TLS, kept alive, content type and error are handed to setOrRemoveValue
 * together with a neighbouring row already in the root, so whether they show depends on each
 * transaction. Unknown times, durations and addresses show as "-".
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import java.net.InetAddress;
import java.util.Date;

/**
 * Overview rows of one transaction: URL, status, protocol, TLS, method, addresses, then its
 * timing and its sizes as expandable groups. Rows without a value are left out.
 */
public class TransactionEntry extends TransactionDetails {
  private final DefaultTreeTableNode urlNode = new DefaultTreeTableNode("URL");
  private final DefaultTreeTableNode statusNode = new DefaultTreeTableNode("Status");
  private final DefaultTreeTableNode codeNode = new DefaultTreeTableNode("Response Code");
  private final DefaultTreeTableNode protocolNode = new DefaultTreeTableNode("Protocol");
  private final DefaultTreeTableNode tlsNode = new DefaultTreeTableNode("TLS");
  private final DefaultTreeTableNode methodNode = new DefaultTreeTableNode("Method");
  private final DefaultTreeTableNode keptAliveNode = new DefaultTreeTableNode("Kept Alive");
  private final DefaultTreeTableNode contentTypeNode = new DefaultTreeTableNode("Content-Type");
  private final DefaultTreeTableNode clientAddressNode = new DefaultTreeTableNode("Client Address");
  private final DefaultTreeTableNode remoteAddressNode = new DefaultTreeTableNode("Remote Address");
  private final DefaultTreeTableNode errorNode = new DefaultTreeTableNode("Error");
  private final DefaultTreeTableNode timingNode = new DefaultTreeTableNode("Timing");
  private final DefaultTreeTableNode requestStartNode = new DefaultTreeTableNode("Request Start Time");
  private final DefaultTreeTableNode requestEndNode = new DefaultTreeTableNode("Request End Time");
  private final DefaultTreeTableNode responseStartNode = new DefaultTreeTableNode("Response Start Time");
  private final DefaultTreeTableNode responseEndNode = new DefaultTreeTableNode("Response End Time");
  private final DefaultTreeTableNode durationNode = new DefaultTreeTableNode("Duration");
  private final DefaultTreeTableNode dnsNode = new DefaultTreeTableNode("DNS");
  private final DefaultTreeTableNode connectNode = new DefaultTreeTableNode("Connect");
  private final DefaultTreeTableNode tlsHandshakeNode = new DefaultTreeTableNode("TLS Handshake");
  private final DefaultTreeTableNode requestTimeNode = new DefaultTreeTableNode("Request");
  private final DefaultTreeTableNode latencyNode = new DefaultTreeTableNode("Latency");
  private final DefaultTreeTableNode responseTimeNode = new DefaultTreeTableNode("Response");
  private final DefaultTreeTableNode sizeNode = new DefaultTreeTableNode("Size");
  private final DefaultTreeTableNode requestSizeNode = new DefaultTreeTableNode("Request");
  private final DefaultTreeTableNode responseSizeNode = new DefaultTreeTableNode("Response");

  /**
   * The transaction shown, or null when the selection holds none; refresh reads only this field.
   */
  private TransactionRecord transaction;

  public TransactionEntry() {
    model.addColumn("Name");
    model.addColumn("Value", String.class);
    root.add(urlNode);
    root.add(statusNode);
    root.add(codeNode);
    root.add(protocolNode);
    root.add(tlsNode);
    root.add(methodNode);
    root.add(keptAliveNode);
    root.add(contentTypeNode);
    root.add(clientAddressNode);
    root.add(remoteAddressNode);
    root.add(errorNode);
    root.add(timingNode);
    timingNode.add(requestStartNode);
    timingNode.add(requestEndNode);
    timingNode.add(responseStartNode);
    timingNode.add(responseEndNode);
    timingNode.add(durationNode);
    timingNode.add(dnsNode);
    timingNode.add(connectNode);
    timingNode.add(tlsHandshakeNode);
    timingNode.add(requestTimeNode);
    timingNode.add(latencyNode);
    timingNode.add(responseTimeNode);
    root.add(sizeNode);
    sizeNode.add(requestSizeNode);
    sizeNode.add(responseSizeNode);
  }

  @Override
  public void setTransactions(ModelNode2[] nodes) {
    // Only the first selected node counts; a null or empty array, or a first node of another type,
    // clears the field so refresh blanks the rows.
    transaction = nodes != null && nodes.length > 0 && nodes[0] instanceof TransactionRecord t ? t : null;
    refresh();
  }

  @Override
  public void refresh() {
    TransactionRecord t = this.transaction;
    // With no transaction, each top-level row is set to empty text, and the structure change still
    // fires so the table redraws.
    if (t == null) {
      for (int i = 0; i < root.getChildCount(); i++) {
        ((DefaultTreeTableNode) root.getChildAt(i)).setValue("");
      }
      model.fireStructureChanged();
      return;
    }
    urlNode.setValue(t.getUrlString());
    // A null status shows as "-"; any other status goes through statusText.
    statusNode.setValue(t.getStatus() != null ? statusText(t) : "-");
    Fields response = t.getResponseHeader();
    String code = null;
    // A code is shown only for an HTTP response header whose status is not -1; status 404 with
    // description "Not Found" gives "404 Not Found", a null description gives just "404", and in
    // every other case code stays null.
    if (response instanceof HttpFields http && http.getResponseStatus() != -1) {
      String description = http.getResponseStatusDescription();
      code = description != null ? http.getResponseStatus() + " " + description : String.valueOf(http.getResponseStatus());
    }
    setOrRemoveValue(root, codeNode, statusNode, code);
    // The ALPN protocol is preferred; the protocol version is used only when it is null.
    protocolNode.setValue(t.getAlpnProtocol() != null ? t.getAlpnProtocol() : t.getProtocolVersion());
    // Protocol "TLSv1.3" with a cipher suite gives "TLSv1.3 (suite)", and with no cipher suite
    // just "TLSv1.3"; without a TLS protocol the value is null, so a cipher suite alone is never
    // shown.
    setOrRemoveValue(root, tlsNode, protocolNode, t.getSslProtocol() != null
        ? t.getSslProtocol() + (t.getCipherSuite() != null ? " (" + t.getCipherSuite() + ")" : "") : null);
    methodNode.setValue(t.getMethod());
    // A null keptAlive passes null; true and false become "Yes" and "No".
    setOrRemoveValue(root, keptAliveNode, methodNode, t.getKeptAlive() == null ? null : (t.getKeptAlive() ? "Yes" : "No"));
    setOrRemoveValue(root, contentTypeNode, methodNode, response != null ? response.getField("Content-Type") : null);
    clientAddressNode.setValue(address(t.getClientAddress(), t.getClientPort()));
    remoteAddressNode.setValue(address(t.getRemoteAddress(), t.getActualPort()));
    setOrRemoveValue(root, errorNode, remoteAddressNode, t.getException());

    // The request start falls back to the transaction's start time when no request begin time was
    // recorded.
    Date requestStart = t.getRequestBeginTime() != null ? t.getRequestBeginTime() : t.getStartTime();
    Date requestEnd = t.getRequestCompleteTime();
    Date responseStart = t.getResponseBeginTime();
    Date responseEnd = t.getEndTime();
    requestStartNode.setValue(date(requestStart));
    requestEndNode.setValue(date(requestEnd));
    responseStartNode.setValue(date(responseStart));
    responseEndNode.setValue(date(responseEnd));
    // Duration runs from the start time, not the fallback request start, to the end time.
    durationNode.setValue(span(t.getStartTime(), responseEnd));
    dnsNode.setValue(millis(t.getDnsDuration()));
    connectNode.setValue(millis(t.getConnectDuration()));
    tlsHandshakeNode.setValue(millis(t.getSslDuration()));
    requestTimeNode.setValue(span(requestStart, requestEnd));
    // Latency is the gap from request end to response start: a request complete at 10:00:00.200
    // and a response begun at 10:00:00.450 give formatDuration 250.
    latencyNode.setValue(span(requestEnd, responseStart));
    responseTimeNode.setValue(span(responseStart, responseEnd));

    requestSizeNode.setValue(formatter.formatBytesDetailed(t.getRequestSize()));
    responseSizeNode.setValue(formatter.formatBytesDetailed(t.getResponseSize()));
    // The group row holds the total: a 300-byte request and a 1200-byte response give 1500.
    sizeNode.setValue(formatter.formatBytesDetailed(t.getRequestSize() + t.getResponseSize()));
    model.fireStructureChanged();
  }

  /**
   * Any status other than the three named ones reads as "Incomplete".
   */
  private static String statusText(TransactionRecord t) {
    return switch (t.getStatus()) {
      case COMPLETE -> "Complete";
      case EXCEPTION -> "Failed";
      case BLOCKED -> "Blocked";
      default -> "Incomplete";
    };
  }

  private String date(Date date) {
    return date != null ? formatDate(date) : "-";
  }

  private String span(Date from, Date to) {
    // The span is to minus from in milliseconds; if either date is null the row shows "-".
    return from != null && to != null ? formatter.formatDuration(to.getTime() - from.getTime()) : "-";
  }

  private String millis(Long duration) {
    return duration != null ? formatter.formatDuration(duration) : "-";
  }

  private static String address(InetAddress address, int port) {
    if (address == null) {
      return "-";
    }
    return port > 0 ? address + ":" + port : address.toString();
  }
}
