/*
 * Derives a gist's description and file map from a list of transactions. The constructor collects
 * each transaction's endpoint into a sorted, de-duplicated set. Both getDescription and getFiles
 * consult that set to decide how much detail to show: a single endpoint lets file names use only
 * the path, while several endpoints force the full transaction text.
 */
package com.solsavo.gist;

import com.solsavo.model.TransactionRecord;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.egit.github.core.GistFile;

/**
 * the description and files that will be associated with the gist
 */
final class GistContents {

  private final List<TransactionRecord> transactions;

  /** distinct protocol://host:port endpoints of the transactions */
  private final SortedSet<String> endpoints;

  GistContents(List<TransactionRecord> exchanges) {
    this.endpoints = new TreeSet<String>();
    this.transactions = exchanges;
    for (TransactionRecord exchange : exchanges) {
      final StringBuffer buff = new StringBuffer();
      if (exchange.getProtocol() != null) {
        buff.append(exchange.getProtocol());
        buff.append("://");
      }
      buff.append(exchange.getHost());
      if (exchange.getPort() != -1) {
        buff.append(":");
        buff.append(exchange.getPort());
      }
      endpoints.add(buff.toString());
    }
  }

  public final String getDescription() {
    if (transactions.size() == 1) {
      return transactions.get(0).toString();
    }
    final StringBuilder buff = new StringBuilder(transactions.size() + " transactions to ");
    if (endpoints.size() == 1) {
      buff.append(endpoints.first());
    } else {
      final Iterator<String> ite = endpoints.iterator();
      String endpoint;
      while (ite.hasNext()) {
        endpoint = ite.next();
        if (ite.hasNext()) {
          buff.append(endpoint).append(',').append(' ');
        } else {
          // Drops the trailing comma and space left by the previous endpoint, so sorted endpoints
          // a, b, c read as a, b and c, and two endpoints read as a and b.
          buff.setLength(buff.length() - 2);
          buff.append(" and ").append(endpoint);
        }
      }
    }
    return buff.toString();
  }

  final Map<String, GistFile> getFiles() {
    final Map<String, GistFile> files = new LinkedHashMap<String, GistFile>();

    int i = 0;
    for (TransactionRecord exchange : transactions) {
      // Transactions are numbered from 001 in list order because the counter is incremented before
      // formatting, and the LinkedHashMap keeps the files in that order.
      String id = String.format("%03d", ++i);
      String urlPath = (transactions.size() == 1 || endpoints.size() == 1) ?
        exchange.getFile() : exchange.toString();
      String baseFileName = String.format("%s - %s", id, urlPath.replace('/', '\\'));

      // Request
      final String requestFileName = baseFileName + " - request.http";
      final String requestContent = GistPublisher.joinFields(exchange.getRequestHeader(), exchange.getRequestText());
      GistPublisher.putFile(files, requestFileName, requestContent);

      // Response
      final String responseFileName = baseFileName + " - response.http";
      final String responseContent = GistPublisher.joinFields(exchange.getResponseHeader(), exchange.getResponseText());
      GistPublisher.putFile(files, responseFileName, responseContent);
    }
    return files;
  }

}
