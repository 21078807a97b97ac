/*
 * A SAX handler that copies session details from XML start elements into a SessionSettings. A
 * SessionTimers element becomes a new ConnectionRecord whose fields take its attributes, with the
 * numeric ones parsed as longs. SessionFlag stores its N and V attributes as a flag, and PipeInfo
 * passes its Reused attribute to setActive. Element names are compared exactly by qualified name,
 * and any other element is ignored.
 */
package com.solsavo.export;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class SazSessionHandler extends DefaultHandler {
    private SessionSazImporter sink;
    private SessionSettings metadata;

    SazSessionHandler(SessionSazImporter sink2, SessionSettings metadata2) {
        this.sink = sink2;
        this.metadata = metadata2;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attr) {
        if (qName.equals("SessionTimers")) {
            ConnectionRecord r = new ConnectionRecord();
            r.setClientConnected(attr.getValue("ClientConnected"));
            r.setClientProtocol(attr.getValue("ClientBeginRequest"));
            r.setClientHost(attr.getValue("ClientDoneRequest"));
            // Four timing attributes go through parseLongOrZero; the rest are stored as raw
            // strings, which are null when absent.
            r.setConnectionId(parseLongOrZero(attr.getValue("GatewayTime")));
            r.setStartTime(parseLongOrZero(attr.getValue("DNSTime")));
            r.setEndTime(parseLongOrZero(attr.getValue("TCPConnectTime")));
            r.setHandshakeTime(parseLongOrZero(attr.getValue("HTTPSHandshakeTime")));
            r.setServerConnected(attr.getValue("ServerConnected"));
            r.setServerHost(attr.getValue("FiddlerBeginRequest"));
            r.setServerAddress(attr.getValue("ServerGotRequest"));
            r.setRequestMethod(attr.getValue("ServerBeginResponse"));
            r.setResponseStatus(attr.getValue("ServerDoneResponse"));
            r.setRequestUrl(attr.getValue("ClientBeginResponse"));
            r.setContentType(attr.getValue("ClientDoneResponse"));
            this.metadata.setSessionTimers(r);
        } else if (qName.equals("SessionFlag")) {
            this.metadata.setFlag(attr.getValue("N"), attr.getValue("V"));
        } else if (qName.equals("PipeInfo")) {
            this.metadata.setActive(attr.getValue("Reused"));
        }
    }

    /**
     * A missing attribute gives 0, while text that is not a whole number throws
     * NumberFormatException out of the SAX parse.
     */
    private static long parseLongOrZero(String v) {
        if (v == null) return 0L;
        return Long.parseLong(v);
    }
}
