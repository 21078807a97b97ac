/*
 * Turns a list of recorded transactions into a Gist description and a map of named Gist files. The
 * constructor gathers each transaction's endpoint into a sorted set of unique endpoints. describe
 * uses that set to name the targets, and buildFiles uses its size to choose short or full file
 * names.
 */
package com.solsavo.publish;

import com.solsavo.model.RecordedTransaction;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.egit.github.core.GistFile;

final class GistContentBuilder {
	private final List<RecordedTransaction> transactions;
	private final SortedSet<String> endpoints;

	GistContentBuilder(List<RecordedTransaction> transactions) {
		this.endpoints = new TreeSet<String>();
		this.transactions = transactions;
		for (RecordedTransaction transaction : transactions) {
			this.endpoints.add((transaction.getProtocol() == null ? transaction.getHost() : (transaction.getProtocol() + "://" + transaction.getHost())) + ((transaction.getPort() == -1) ? "" : (":" + transaction.getPort())));
		}
	}

	public final String describe() {
		if (transactions.size() == 1) {
			return transactions.get(0).toString();
		}
		StringBuilder sb = new StringBuilder(transactions.size() + " transactions to ");
		SortedSet<String> endpoints = this.endpoints;
		if (endpoints.size() == 1) {
			sb.append(endpoints.first());
		} else {
			Iterator<String> iterator = endpoints.iterator();
			while (iterator.hasNext()) {
				String endpoint = iterator.next();
				if (iterator.hasNext()) {
					sb.append(endpoint).append(',').append(' ');
				} else {
					// On the last endpoint the trailing ", " is cut off, so a, b, c reads "a, b
					// and c" and a, b reads "a and b".
					sb.setLength(sb.length() - 2);
					sb.append(" and ").append(endpoint);
				}
			}
		}
		return sb.toString();
	}

	final Map<String, GistFile> buildFiles() {
		Map<String, GistFile> fileMap = new LinkedHashMap<>();
		int index = 0;
		for (RecordedTransaction request : transactions) {
			String indexString = String.format("%03d", ++index);
			// Short display names are used when there is one transaction or one endpoint;
			// otherwise the toString form is used.
			boolean preferDisplayName = transactions.size() == 1 || endpoints.size() == 1;
			String name = preferDisplayName ? request.getDisplayName() : request.toString();
			// The index has three digits and slashes become backslashes, so a 7th transaction
			// named a/b gives "007 - a\b". Each transaction yields a request file and a response
			// file, and putFile skips either one when it is empty.
			String fileName = String.format("%s - %s", indexString, name.replace('/', '\\'));
			GistPublisher.putFile(fileMap, fileName + " - request.http", GistPublisher.concatContent(request.getRequestHeader(), request.getRequestBodyText()));
			GistPublisher.putFile(fileMap, fileName + " - response.http", GistPublisher.concatContent(request.getResponseHeader(), request.getResponseBodyText()));
		}
		return fileMap;
	}
}
