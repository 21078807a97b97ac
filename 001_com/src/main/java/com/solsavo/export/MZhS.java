/*
 * Receives SAX start-element events and forwards three element kinds to the listener:
 * SessionTimers attributes are gathered into an xbbu, SessionFlag sends its N/V pair, and PipeInfo
 * sends its Reused attribute. All other elements are ignored.
 */
package com.solsavo.export;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class MZhS extends DefaultHandler {

 private yHVI listener;
 private AScB context;

 MZhS(AScB context, yHVI listener) {
  this.context = context;
  this.listener = listener;
 }

 @Override
 public final void startElement(String uri, String localName, String qName, Attributes attributes) {
  if (qName.equals("SessionTimers")) {
   xbbu timers = new xbbu();

   timers.qpgr(attributes.getValue("ClientConnected"));
   timers.XebF(attributes.getValue("ClientBeginRequest"));
   timers.xove(attributes.getValue("ClientDoneRequest"));

   // A missing numeric attribute counts as 0, while a non-numeric one throws NumberFormatException
   // and stops the parse.
   timers.qpgr(parseLongOrZero(attributes.getValue("GatewayTime")));

   timers.XebF(parseLongOrZero(attributes.getValue("DNSTime")));
   timers.xove(parseLongOrZero(attributes.getValue("TCPConnectTime")));
   timers.WjlP(parseLongOrZero(attributes.getValue("HTTPSHandshakeTime")));
   timers.WjlP(attributes.getValue("ServerConnected"));

   timers.yNlW(attributes.getValue("FiddlerBeginRequest"));
   timers.OPmR(attributes.getValue("ServerGotRequest"));

   timers.LzfQ(attributes.getValue("ServerBeginResponse"));
   timers.bbjw(attributes.getValue("ServerDoneResponse"));

   timers.VJlY(attributes.getValue("ClientBeginResponse"));
   timers.wsbm(attributes.getValue("ClientDoneResponse"));

   listener.qpgr(timers);
  } else if (qName.equals("SessionFlag")) {
   listener.qpgr(attributes.getValue("N"), attributes.getValue("V"));
  } else if (qName.equals("PipeInfo")) {
   listener.XebF(attributes.getValue("Reused"));
  }
 }

 /**
  * null gives 0; any other string must be a valid long.
  */
 private static long parseLongOrZero(String s) {
  if (s == null) {
   return 0;
  } else {
   return Long.parseLong(s);
  }
 }

}
