/*
 * Turns three kinds of XML elements from a session's metadata into calls on a shared session
 * state. SessionTimers becomes a timers object, SessionFlag becomes a name/value flag, and
 * PipeInfo passes on its Reused attribute. Other elements are ignored.
 */
package com.solsavo.export;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class SessionXmlHandler extends DefaultHandler {
    private SessionState listener;

    SessionXmlHandler(SessionSazImporter importer, SessionState state){
        this.listener=state;
    }

    @Override
    public final void startElement(String uri, String localName, String tag, Attributes attributes) {
        // Timestamp attributes are passed on as raw strings, null when absent; only the duration
        // attributes are parsed.
        if (tag.equals("SessionTimers")) {
            SessionTimers timers;
            (timers = new SessionTimers()).setClientConnected(attributes.getValue("ClientConnected"));
            timers.setClientBeginRequest(attributes.getValue("ClientBeginRequest"));
            timers.setClientDoneRequest(attributes.getValue("ClientDoneRequest"));
            // A missing duration becomes 0, but a non-numeric one throws NumberFormatException out
            // of the SAX callback.
            timers.setGatewayTime(parseLongOrZero(attributes.getValue("GatewayTime")));
            timers.setDnsTime(parseLongOrZero(attributes.getValue("DNSTime")));
            timers.setTcpConnectTime(parseLongOrZero(attributes.getValue("TCPConnectTime")));
            timers.setHttpsHandshakeTime(parseLongOrZero(attributes.getValue("HTTPSHandshakeTime")));
            timers.setServerConnected(attributes.getValue("ServerConnected"));
            timers.setFiddlerBeginRequest(attributes.getValue("FiddlerBeginRequest"));
            timers.setServerGotRequest(attributes.getValue("ServerGotRequest"));
            timers.setServerBeginResponse(attributes.getValue("ServerBeginResponse"));
            timers.setServerDoneResponse(attributes.getValue("ServerDoneResponse"));
            timers.setClientBeginResponse(attributes.getValue("ClientBeginResponse"));
            timers.setClientDoneResponse(attributes.getValue("ClientDoneResponse"));
            this.listener.setTimers(timers);
            return;
        }

        if (tag.equals("SessionFlag")) {
            // A missing N or V attribute is passed on as null.
            this.listener.setFlag(attributes.getValue("N"), attributes.getValue("V"));
            return;
        }

        if (tag.equals("PipeInfo")) {
            // The Reused text is passed on unparsed, possibly null.
            listener.setEnabled(attributes.getValue("Reused"));
        }
    }

    private static long parseLongOrZero(String value) {
        return (value == null) ? 0L : Long.parseLong(value);
    }

}
