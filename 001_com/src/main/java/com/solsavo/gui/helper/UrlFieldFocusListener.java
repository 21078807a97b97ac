/*
 * When the host field loses focus, tries to read its text as a URL and, on success, spreads the
 * protocol, host, port, path and query across the owner's fields. Text that is not a URL stays as
 * typed.
 */
package com.solsavo.gui.helper;

import com.xk72.proxy.lib.UrlUtil;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URL;

final class UrlFieldFocusListener implements FocusListener {

    private boolean showProtocol;
    private boolean showPort;
    private boolean showPath;
    private LocationEditorPanel owner;

    UrlFieldFocusListener(final LocationEditorPanel o, final boolean p, final boolean po, final boolean path) {
        owner = o;
        showProtocol = p;
        showPort = po;
        showPath = path;
    }

    @Override
    public final void focusLost(
        final FocusEvent focusevent)
    {
        final String hostText = owner.hostField.getText();
        try {
            final URL url = UrlUtil.newUrl(hostText);

            // Each optional field is written only when its flag is set, because the owner leaves
            // hidden fields null.
            if (showProtocol) owner.protocolBox.setSelectedItem(url.getProtocol());
            owner.hostField.setText(url.getHost());
            // getPort returns -1 when the URL names no port, and null then clears the port field
            // rather than showing "-1".
            if (showPort) owner.portField.setText((url.getPort() != -1 ? "" + url.getPort() : null));
            if (showPath) owner.pathField.setText(url.getPath());
            // getQuery returns null when there is no query, which clears the query field.
            if (showPath) owner.queryField.setText(url.getQuery());
        } catch (final MalformedURLException mue) {
            // Not a URL; leave the fields as typed
        }
    }

    @Override
    public final void focusGained(
        final FocusEvent focusevent)
    {
    }
}
