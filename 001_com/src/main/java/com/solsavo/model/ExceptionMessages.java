/*
 * Turns an exception into a display string, or returns null when given null.
 */
package com.solsavo.model;

import com.solsavo.export.ImportedTransactionErrorException;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.RemoteServerClosedConnectionException;
import com.xk72.util.TextUtils;

final class ExceptionMessages {

    static String describeException(Exception e) {
        if (e == null) {
            return null;
        }
        // These three types show their message alone; any other gets the name TextUtils.simpleName
        // gives for its class, followed by ": " and the message when there is one, as in
        // "IOException: reset".
        if ((e instanceof ProxyException) || (e instanceof RemoteServerClosedConnectionException)
                || (e instanceof ImportedTransactionErrorException)) {
            return e.getMessage();
        } else if (e.getMessage() != null) {
            return TextUtils.simpleName(e.getClass()) + ": " + e.getMessage();
        } else {
            return TextUtils.simpleName(e.getClass());
        }
    }

}
