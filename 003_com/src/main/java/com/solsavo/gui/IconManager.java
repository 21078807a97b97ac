/*
 * Maps content types, transaction progress and session tree node kinds to icon names. A property
 * table loaded once from iconmap.properties on the classpath backs lookupIcon and getStatusIcon,
 * which return values from that table. getIcon returns fixed names for most node kinds and hands
 * transaction records to getStatusIcon, which in turn falls back to lookupIcon for finished plain
 * HTTP responses. The methods are static, and each returns null when no icon applies.
 */
package com.solsavo.gui;

import com.solsavo.gui.session.trees.EncryptedNode;
import com.solsavo.gui.session.trees.UnfocusedNode;
import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;
import com.solsavo.validator.ValidatedTransaction;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class IconManager {
    /**
     * Keys used below are full MIME types, major types with a trailing slash, status codes, status
     * classes such as 4xx, and state names such as upload or ssl.
     */
    private static Properties iconMap = new Properties();

    static {
        // A read failure is logged rather than thrown, so the class still initializes and lookups
        // for keys that were not loaded return null.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("iconmap.properties")) {
            iconMap.load(in);
        } catch (IOException e) {
            log.warn(e.toString(), e);
        }
    }

    /**
     * Tries an exact match on the type without its parameters, then its major type; for example,
     * "text/html; charset=UTF-8" is cut to "text/html", and if that key is absent, "text/" is
     * tried. A null type gives null.
     */
    public static String lookupIcon(String mime) {
        String icon = null;
        if (mime != null) {
            int i;
            if ((i = mime.indexOf(";")) != -1) {
                mime = mime.substring(0, i).trim();
            }
            if ((icon = iconMap.getProperty(mime)) == null) {
                if ((i = mime.indexOf("/")) != -1) {
                    mime = mime.substring(0, i + 1);
                }
                icon = iconMap.getProperty(mime);
            }
        }
        return icon;
    }

    /**
     * Chooses the icon from the transaction's progress: request phases show upload, a fully
     * received request shows waiting, response phases show download, and finished transactions are
     * refined further. The status must not be null, since switching on a null enum throws
     * NullPointerException.
     */
    public static String getStatusIcon(TransactionRecord entry) {
        String icon = null;
        ProxyEventStatus status = entry.getStatus();
        switch (status) {
            case BEFORE:
            case RECEIVED_REQUEST_FIRST_LINE:
            case RECEIVED_REQUEST_URL:
            case RECEIVED_REQUEST_HEADER:
            case RESOLVING:
            case CONNECTING:
            case CONNECTED:
            case RECEIVING_REQUEST_BODY:
                icon = iconMap.getProperty("upload");
                break;
            case RECEIVED_REQUEST_BODY:
                icon = iconMap.getProperty("waiting");
                break;
            case RECEIVING_RESPONSE_BODY:
            case RECEIVED_RESPONSE_HEADER:
                icon = iconMap.getProperty("download");
                break;
            case RECEIVED_RESPONSE_BODY:
            case COMPLETE:
                // A WebSocket is checked before a tunnel, so it keeps its own icon; a tunnel whose
                // protocol is https gets the ssl icon.
                if (entry.isWebSocket()) {
                    icon = iconMap.getProperty("websocket");
                } else if (entry.isTunnel()) {
                    if ("https".equals(entry.getProtocol())) {
                        icon = iconMap.getProperty("ssl");
                    } else {
                        icon = iconMap.getProperty("tunnel");
                    }
                } else {
                    // Without a response header no icon is chosen here. Otherwise the exact code
                    // is tried, then its class, then the content type; for example, 404 tries
                    // "404", then "4xx" (404 / 100 = 4), then the media type taken from the header
                    // or guessed from the path.
                    if (entry.getResponseHeader() != null) {
                        int status1 = entry.getResponseStatus2();
                        if ((icon = iconMap.getProperty(status1 + "")) == null) {
                            if ((icon = iconMap.getProperty((status1 / 100) + "xx")) == null) {
                                String mime = ContentTypeUtils.getMediaTypeOrGuess(
                                        entry.getResponseHeader(), false, entry.getPath());
                                icon = lookupIcon(mime);
                            }
                        }
                    }
                }
                break;
            case EXCEPTION:
                icon = iconMap.getProperty("exception");
                break;
            case BLOCKED:
                icon = iconMap.getProperty("blocked");
                break;
        }
        // Any status that produced no icon, including statuses the switch does not list, falls
        // back to the exception icon when the record carries an error message.
        if (icon == null && entry.getErrorMessage() != null) {
            icon = iconMap.getProperty("exception");
        }
        return icon;
    }

    /**
     * Only transaction records go through the property table; the other kinds get literal names,
     * and unknown kinds or null give null, since instanceof is false for null.
     */
    public static String getIcon(ModelNode2 treeModel) {
        String icon = null;
        if (treeModel instanceof TransactionRecord) {
            icon = getStatusIcon((TransactionRecord) treeModel);
        } else if (treeModel instanceof TransactionPair) {
            icon = "edit";
        } else if (treeModel instanceof ValidatedTransaction) {
            ValidatedTransaction vt = (ValidatedTransaction) treeModel;
            if (!vt.isCompleted()) {
                icon = "waiting";
            } else if (vt.isCancelled()) {
                icon = "unknown";
            } else if (vt.isInProgress()) {
                icon = "valid";
            } else if (vt.getWarningCount() > 0) {
                icon = "exception";
            } else {
                icon = "valid-warnings";
            }
        } else if (treeModel instanceof Host2) {
            Host2 node = (Host2) treeModel;
            // Among secure protocols, wss is matched first so it wins over the flags, and both
            // flags together are checked before either one alone.
            if (HttpUtils.isSecureProtocol(node.getProtocol())) {
                if ("wss".equals(node.getProtocol())) {
                    icon = "host-websocket";
                } else if (node.isSecure() && node.isTunnel()) {
                    icon = "host-http2-secure";
                } else if (node.isTunnel()) {
                    icon = "host-secure";
                } else if (node.isSecure()) {
                    icon = "host-http2";
                } else {
                    icon = "host-http";
                }
            } else if ("http".equals(node.getProtocol())) {
                icon = "host-http";
            } else if ("ws".equals(node.getProtocol())) {
                icon = "host-websocket";
            } else {
                icon = "host-socket";
            }
        } else if (treeModel instanceof UnfocusedNode) {
            icon = "otherhosts";
        } else if (treeModel instanceof EncryptedNode) {
            icon = "encrypted";
        }
        return icon;
    }
}
