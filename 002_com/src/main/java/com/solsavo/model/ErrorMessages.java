/*
 * Turns an exception into a display message: proxy, closed-endpoint and imported-transaction
 * errors give only their own message, while any other adds a class description in front of it.
 */
package com.solsavo.model;

import com.solsavo.export.ImportedTransactionErrorException;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.EndpointClosedConnectionException;
import com.xk72.util.StringEscaper;

final class ErrorMessages {
  static String describe(final Exception e) {
    if (e == null) return null;

    if (e instanceof ProxyException) return e.getMessage();
    if (e instanceof EndpointClosedConnectionException) return e.getMessage();
    if (e instanceof ImportedTransactionErrorException) return e.getMessage();

    // Without a message, only the class description is returned, so the text never ends in a
    // dangling ": ".
    return (e.getMessage() != null) ? (StringEscaper.describeClass(e.getClass()) + ": " + e.getMessage()) : StringEscaper.describeClass(e.getClass());
  }
}
