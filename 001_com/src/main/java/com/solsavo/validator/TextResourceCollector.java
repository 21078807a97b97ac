/*
 * Walks model nodes and keeps exchanges that completed without an exception and have a response
 * header and body. It sorts them by MIME type into HTML, feed or XML, and CSS lists. Lombok
 * getters expose the lists.
 */
package com.solsavo.validator;

import com.solsavo.model.AbstractModelVisitor;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedExchange;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.lib.BodyTextDecoder;

import lombok.Getter;

@Getter
final class TextResourceCollector extends AbstractModelVisitor {

  private final UniqueTransactionResponseList htmlResponses = new UniqueTransactionResponseList();
  private final UniqueTransactionResponseList feedResponses = new UniqueTransactionResponseList();
  private final UniqueTransactionResponseList stylesheetResponses = new UniqueTransactionResponseList();

  public final void processAll(ModelNode2[] modelNodes) {
    this.acceptAll(modelNodes);
  }

  @Override
  public final void visitValidationGroup(ValidationTransaction modelNode) {
    this.visitConnection(modelNode.getTransaction());
  }

  @Override
  public final void visitConnection(RecordedExchange transaction) {
    // A 3xx response is kept only when its body size is above zero. For example, a 302 gives
    // 302/100 = 3 and is dropped when its body size is 0, while a 200 gives 2 and is kept at any
    // size.
    if (transaction.getResponseHeader() != null && transaction.hasResponseBody()
        && (transaction.getStatus() == ProxyEventStatus.COMPLETE)
        && (transaction.getException() == null)
        && (((transaction.getHttpStatus() / 100) != 3) || (transaction.getResponseBodySize() > 0))) {

      String type = BodyTextDecoder.getMimeType(transaction.getResponseHeader());
      if (("text/html".equals(type)) || ("application/xhtml+xml".equals(type))) {
        htmlResponses.add(transaction);
      }

      // These are independent checks rather than else-ifs, so an exchange is added to every list
      // whose type test it matches.
      if (("application/rss+xml".equals(type)) || ("application/atom+xml".equals(type)) || (BodyTextDecoder.isXml(type))) {
        feedResponses.add(transaction);
      }

      if ("text/css".equals(type)) {
        stylesheetResponses.add(transaction);
      }
    }
  }
}
