/*
 * Maps items and content types to icon names, read from an "iconmap.properties" resource that is
 * loaded once when the class initializes. The content-type overload drops any parameters after a
 * semicolon and, if that exact type has no entry, falls back to its major type. The overload
 * taking a qqAx picks a key from the item's state; for finished items it checks websocket, then
 * tunnel, then status code, and finally falls back to the content-type lookup. The RYhZ overload
 * dispatches on runtime type: it delegates qqAx to that overload and returns fixed names for the
 * other types without consulting the map.
 */
package com.solsavo.gui;

import com.solsavo.gui.session.trees.iFZU;
import com.solsavo.gui.session.trees.pLMx;
import com.solsavo.model.FqjD;
import com.solsavo.model.RYhZ;
import com.solsavo.model.qqAx;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.WbvB;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.solsavo.gui.IconManager")
public final class Ifnj {

    private static Properties iconMap;

    static {
        iconMap = new Properties();
        // A read failure is only logged, so keys that did not load make later lookups return null
        // rather than failing class initialization.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("iconmap.properties")) {
            iconMap.load(in);
        } catch (IOException e) {
            log.warn(e.toString(), e);
        }
    }

    public static String HOFS(String contentType) {
        String icon = null;
        if (contentType != null) {
            // For example, "text/html; charset=UTF-8" becomes the key "text/html".
            int scIdx = contentType.indexOf(";");
            if (scIdx != -1) {
                contentType = contentType.substring(0, scIdx).trim();
            }
            icon = iconMap.getProperty(contentType);
            if (icon == null) {
                // fall back to the main part of the type
                int slIndex = contentType.indexOf("/");
                if (slIndex != -1) {
                    // The slash is kept, so "text/x-foo" falls back to the key "text/" and never
                    // to "text".
                    contentType = contentType.substring(0, slIndex + 1);
                }
                icon = iconMap.getProperty(contentType);
            }
        }
        return icon;
    }

    public static String HOFS(qqAx item) {
        String icon = null;
        // Every state up to and including receiving the request body shares the "upload" icon.
        switch (item.iBzV()) {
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
            case RECEIVED_RESPONSE_HEADER:
            case RECEIVING_RESPONSE_BODY:
                icon = iconMap.getProperty("download");
                break;
            case RECEIVED_RESPONSE_BODY:
            case COMPLETE:
                // Order matters: a websocket item never reaches the tunnel or status checks, and a
                // tunnel item never reaches the status lookup.
                if (item.LMYJ()) {
                    icon = iconMap.getProperty("websocket");
                } else if (item.pNjQ()) {
                    if ("https".equals(item.vYwh())) {
                        icon = iconMap.getProperty("ssl");
                    } else {
                        icon = iconMap.getProperty("tunnel");
                    }
                } else if (item.TTfH() != null) {
                    int status = item.WJjO();
                    // A status of 404 tries the key "404", then "404 / 100" gives "4xx", then the
                    // content-type icon.
                    icon = iconMap.getProperty("" + status);
                    if (icon == null) {
                        icon = iconMap.getProperty("" + (status / 100) + "xx");
                    }
                    if (icon == null) {
                        // The content type comes from WbvB.HOFS applied to the item's TTfH() and
                        // QsLe() values, and is then resolved by the string overload above.
                        icon = HOFS(WbvB.HOFS(item.TTfH(), false, item.QsLe()));
                    }
                }
                break;
            case EXCEPTION:
                icon = iconMap.getProperty("exception");
                break;
            case BLOCKED:
                icon = iconMap.getProperty("blocked");
                break;
            default:
                break;
        }
        // Whatever the state, an item with no icon so far but a non-null ZMmn() shows the
        // "exception" icon.
        if (icon == null) {
            if (item.ZMmn() != null) {
                icon = iconMap.getProperty("exception");
            }
        }
        return icon;
    }

    public static String HOFS(RYhZ item) {
        if (item instanceof qqAx) {
            return HOFS((qqAx) item);
        } else if (item instanceof FqjD) {
            return "edit";
        } else if (item instanceof com.solsavo.validator.vjDd) {
            com.solsavo.validator.vjDd validation = (com.solsavo.validator.vjDd) item;
            // Until sAzn() is true the result is "waiting"; after that, NPfX() wins over QUET(),
            // and a positive oxWc() gives "exception", otherwise "valid-warnings".
            if (validation.sAzn()) {
                if (validation.NPfX()) {
                    return "unknown";
                } else if (validation.QUET()) {
                    return "valid";
                } else if (validation.oxWc() > 0) {
                    return "exception";
                } else {
                    return "valid-warnings";
                }
            } else {
                return "waiting";
            }
        } else if (item instanceof com.solsavo.model.vjDd) {
            com.solsavo.model.vjDd host = (com.solsavo.model.vjDd) item;
            // When yCJX accepts the scheme, "wss" is checked first, then both oxWc() and WcLn(),
            // then each alone; other schemes are matched literally, and anything else is
            // "host-socket".
            if (HttpUtils.yCJX(host.itsA())) {
                if ("wss".equals(host.itsA())) {
                    return "host-websocket";
                } else if (host.oxWc() && host.WcLn()) {
                    return "host-http2-secure";
                } else if (host.WcLn()) {
                    return "host-secure";
                } else if (host.oxWc()) {
                    return "host-http2";
                }
                return "host-http";
            } else if ("http".equals(host.itsA())) {
                return "host-http";
            } else if ("ws".equals(host.itsA())) {
                return "host-websocket";
            } else {
                return "host-socket";
            }
        } else if (item instanceof iFZU) {
            return "otherhosts";
        } else if (item instanceof pLMx) {
            return "encrypted";
        }
        return null;
    }

}
