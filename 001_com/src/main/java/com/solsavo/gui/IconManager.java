/*
 * Maps items shown in the session views to icon names. Transaction icons come from
 * iconmap.properties, which is loaded once into a shared table when the class initialises. Its
 * keys are progress states, exact status codes, status classes such as 2xx, and content types.
 * iconForItem dispatches on the item's type and hands recorded exchanges to iconForTransaction.
 * That method can fall back to iconNameForKey for the content type, while other item types get
 * fixed names. Each method returns null when nothing matches.
 */
package com.solsavo.gui;

import com.solsavo.gui.session.trees.EncryptedSessionNode;
import com.solsavo.gui.session.trees.UnfocusedSessionNode;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionPair;
import com.solsavo.validator.ValidationTransaction;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.BodyTextDecoder;

import java.io.IOException;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class IconManager {
    /**
     * Nothing here writes to the table after loading. If loading throws an IOException, the table
     * stays empty or partly filled and lookups return null.
     */
    private static Properties iconMap = new Properties();
    static {
        try {
            // Reads the file from the classpath root, using the context class loader of whichever
            // thread first initialises this class.
            iconMap.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("iconmap.properties"));
        } catch (IOException e) {
            // The failure is only logged, so class initialisation still completes.
            log.warn(e.toString(), e);
        }
    }

    /**
     * Finds an icon corresponding to the specified key. First, the list of icons
     * is examined for an exact match of the key after trimming anything after
     * the first semicolon. If no match is found, the first ancestor
     * in the key is searched for in the list (e.g. 'image/png' -> 'image/').
     */
    public static String iconNameForKey(String key) {
        if (key != null) {
            // Trim everything after the first semicolon
            int offset = key.indexOf(";");
            if (offset != -1) {
                // For example, "text/html; charset=utf-8" becomes "text/html".
                key = key.substring(0, offset).trim();
            }

            String iconName = iconMap.getProperty(key);
            if (iconName == null) {
                // Falls back to the prefix up to and including the slash, so "image/svg+xml"
                // becomes "image/". A key with no slash is simply looked up again unchanged.
                offset = key.indexOf("/");
                if (offset != -1) {
                    key = key.substring(0, offset + 1);
                }
                iconName = iconMap.getProperty(key);
            }
            return iconName;
        }
        return null;
    }

    /**
     * Request phases up to the body arriving show upload, a fully received request shows waiting,
     * and response phases show download. Finished exchanges are then split by kind and HTTP
     * status. A null status throws NullPointerException at the switch.
     */
    public static String iconForTransaction(RecordedExchange rec) {
        String iconName = null;
        ProxyEventStatus flowStatus = rec.getStatus();
        switch (flowStatus) {
            case BEFORE:
            case RECEIVED_REQUEST_FIRST_LINE:
            case RECEIVED_REQUEST_URL:
            case RECEIVED_REQUEST_HEADER:
            case RESOLVING:
            case CONNECTING:
            case CONNECTED:
            case RECEIVING_REQUEST_BODY:
                iconName = iconMap.getProperty("upload");
                break;
            case RECEIVED_REQUEST_BODY:
                iconName = iconMap.getProperty("waiting");
                break;
            case RECEIVED_RESPONSE_HEADER:
            case RECEIVING_RESPONSE_BODY:
                iconName = iconMap.getProperty("download");
                break;
            case RECEIVED_RESPONSE_BODY:
            case COMPLETE:
                if (rec.isWebSocket()) {
                    iconName = iconMap.getProperty("websocket");
                } else if (rec.isTunnel()) {
                    // Only a tunnel whose protocol is exactly "https" gets the ssl icon; any other
                    // tunnel gets the tunnel icon.
                    if ("https".equals(rec.getProtocol())) {
                        iconName = iconMap.getProperty("ssl");
                    } else {
                        iconName = iconMap.getProperty("tunnel");
                    }
                } else if (rec.getResponseHeader() != null) {
                    int statusCode = rec.getHttpStatus();
                    // Tries the most specific key first. For 404 the order is "404", then "4xx"
                    // (404 / 100 = 4), then the response content type.
                    iconName = iconMap.getProperty("" + statusCode);
                    if (iconName == null) {
                        iconName = iconMap.getProperty(Integer.toString(statusCode / 100) + "xx");
                    }
                    if (iconName == null) {
                        iconName = iconNameForKey(BodyTextDecoder.getContentType(rec.getResponseHeader(), false, rec.getPath()));
                    }
                }
                break;
            case EXCEPTION:
                iconName = iconMap.getProperty("exception");
                break;
            case BLOCKED:
                iconName = iconMap.getProperty("blocked");
                break;
            default:
                break;
        }
        // Whatever the status, an exchange that still has no icon but carries an exception gets
        // the exception icon.
        if ((iconName == null) && (rec.getException() != null)) {
            iconName = iconMap.getProperty("exception");
        }
        return iconName;
    }

    /**
     * Branches other than recorded exchanges return names directly rather than looking them up in
     * the table. A null or unrecognised item gives null.
     */
    public static String iconForItem(ModelNode2 item) {
        String iconName = null;
        if (item instanceof RecordedExchange) {
            RecordedExchange rec = (RecordedExchange) item;
            iconName = iconForTransaction(rec);
        } else if (item instanceof TransactionPair) {
            iconName = "edit";
        } else if (item instanceof ValidationTransaction) {
            ValidationTransaction vt = (ValidationTransaction) item;
            // An unchanged item shows waiting. A changed and checked item shows unknown. Otherwise
            // a valid item shows valid, and an invalid one shows exception if its warning count is
            // above zero, or valid-warnings if it is zero.
            if (vt.isChanged()) {
                if (vt.isChecked()) {
                    iconName = "unknown";
                } else {
                    if (vt.isValid()) {
                        iconName = "valid";
                    } else {
                        if (vt.getWarningCount() > 0) {
                            iconName = "exception";
                        } else {
                            iconName = "valid-warnings";
                        }
                    }
                }
            } else {
                iconName = "waiting";
            }
        } else if (item instanceof Host2) {
            Host2 host = (Host2) item;
            // Among secure schemes, "wss" is tested first. A host that is both secure and a tunnel
            // is matched before the single-flag cases.
            if (HttpUtils.isSecureProtocol(host.getScheme())) {
                if ("wss".equals(host.getScheme())) {
                    iconName = "host-websocket";
                } else if (host.isSecure() && host.isTunnel()) {
                    iconName = "host-http2-secure";
                } else if (host.isTunnel()) {
                    iconName = "host-secure";
                } else if (host.isSecure()) {
                    iconName = "host-http2";
                } else {
                    iconName = "host-http";
                }
            } else if ("http".equals(host.getScheme())) {
                iconName = "host-http";
            } else if ("ws".equals(host.getScheme())) {
                iconName = "host-websocket";
            } else {
                iconName = "host-socket";
            }
        } else if (item instanceof UnfocusedSessionNode) {
            iconName = "otherhosts";
        } else if (item instanceof EncryptedSessionNode) {
            iconName = "encrypted";
        }
        return iconName;
    }
}
