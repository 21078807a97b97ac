/*
 * Rebuilds a captured proxy transaction from a JSON object. It streams through the QrVK reader
 * held in the only field and pushes each decoded value into the kEAu passed to readTransaction.
 * readTransaction dispatches on each top-level key and descends into nested objects for websocket,
 * timing, SSL, request and response data, handing arrays and sub-objects to private helpers that
 * consume tokens from that same reader. Each helper expects the reader at the start of its value
 * and leaves it just past that value, so begin and end calls must stay balanced. Unknown keys are
 * logged and skipped, binary fields arrive as Base64, and the two flows are Java-serialized Flow
 * objects.
 */
package com.solsavo.export;

import com.solsavo.model.Flow;
import com.solsavo.model.kEAu;
import com.google.gson.stream.JsonToken;
import com.xk72.ANGq.QrVK;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ZiaY;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.ByteArrayInputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * The generated constructor takes the reader; an instance keeps no state of its own beyond the
 * reader's position, so it belongs to one JSON stream.
 */
@RequiredArgsConstructor
@Slf4j(topic = "com.solsavo.export.TransactionJSONReader")
public final class HKxp {

  /**
   * Shared by every method in turn, so each call must stop exactly after the value it consumed or
   * the next key lookup reads the wrong token.
   */
  private final QrVK reader;

  /**
   * Expects the reader at a transaction object's opening brace and consumes it through the closing
   * one. Keys may come in any order and each is applied to txn as soon as it is read, so a
   * repeated key is applied twice. A malformed value, unknown enum name or unsupported body
   * encoding throws out of here and leaves txn partly filled.
   */
  public final void readTransaction(final @NonNull kEAu txn) {
    reader.beginObject();

    while (reader.hasNext()) {
      final String key = reader.nextName();
      switch (key) {

        case "webSocket" -> {
          // The value is either a plain flag or an object of counters and messages; an object on
          // its own means the flag is true.
          if (reader.peek() == JsonToken.BOOLEAN) {
            txn.yNlW(reader.nextBoolean());
          }
          else {
            txn.yNlW(true);

            reader.beginObject();
            while (reader.hasNext()) {
              final String webSocketKey = reader.nextName();
              switch (webSocketKey) {
                case "messagesSent" -> txn.wsbm(reader.nextInt());
                case "messagesReceived" -> txn.GYHN(reader.nextInt());
                case "controlFramesSent" -> txn.AeYC(reader.nextInt());
                case "controlFramesReceived" -> txn.EpSJ(reader.nextInt());
                case "messagesDropped" -> txn.xove(Boolean.valueOf(reader.nextBoolean()));
                case "messages" -> {
                  final var messages = new ArrayList<WebSocketMessage>();
                  reader.beginArray();
                  while (reader.hasNext()) {
                    WebSocketMessage.Source source = null;
                    Date start = null;
                    Date end = null;
                    WebSocketMessage.Type type = null;
                    byte[] content = null;

                    // read a message
                    reader.beginObject();
                    while (reader.hasNext()) {
                      final String messageKey = reader.nextName();
                      switch (messageKey) {
                        // Enum valueOf throws IllegalArgumentException for any name that is not a
                        // constant, and that exception ends the whole transaction read.
                        case "source" -> source = WebSocketMessage.Source.valueOf(reader.nextString());
                        case "start" -> start = Szti.WjlP(reader.qpgr());
                        case "end" -> end = Szti.WjlP(reader.qpgr());
                        case "type" -> type = WebSocketMessage.Type.valueOf(reader.nextString());
                        // The JDK Base64 decoder throws IllegalArgumentException on malformed
                        // input instead of returning partial bytes.
                        case "content" -> content = Base64.getDecoder().decode(reader.nextString());
                        default -> {
                          log.warn("Ignoring webSocket message key: {}", messageKey);
                          reader.skipValue();
                        }
                      }
                    }
                    reader.endObject();

                    // add the message to the list
                    final var message = (source != null && start != null && end != null && type != null && content != null) ? new WebSocketMessage(source, start, end, type, content) : null;
                    if (message != null) {
                      messages.add(message);
                    }
                  }
                  reader.endArray();
                  txn.qpgr(messages);
                }
                default -> {
                  log.warn("Ignoring webSocket key: {}", webSocketKey);
                  reader.skipValue();
                }
              }
            }
            reader.endObject();
          }
        }

        // A JSON null is passed on as null; otherwise the array of name and value objects is
        // collected into a HashMap.
        case "connection" ->
            txn.qpgr(reader.peek() == JsonToken.NULL ? null : readAttributes(HashMap::new));

        case "times" -> {
          reader.beginObject();
          while (reader.hasNext()) {
            final String timesKey = reader.nextName();
            switch (timesKey) {
              case "start" -> txn.qpgr(Szti.WjlP(reader.qpgr()));
              case "requestBegin" -> txn.xove(Szti.WjlP(reader.qpgr()));
              case "requestComplete" -> txn.WjlP(Szti.WjlP(reader.qpgr()));
              case "responseBegin" -> txn.yNlW(Szti.WjlP(reader.qpgr()));
              case "end" -> txn.XebF(Szti.WjlP(reader.qpgr()));
              default -> {
                log.warn("Ignoring times key: {}", timesKey);
                reader.skipValue();
              }
            }
          }
          reader.endObject();
        }

        case "durations" -> {
          reader.beginObject();
          while (reader.hasNext()) {
            final String durationsKey = reader.nextName();
            switch (durationsKey) {
              case "dns" -> txn.qpgr(reader.xove());
              case "connect" -> txn.XebF(reader.xove());
              case "ssl" -> txn.xove(reader.xove());
              // These four are accepted but discarded without a warning, unlike unknown keys, so
              // nothing from them reaches txn.
              case "total", "request", "response", "latency" -> reader.skipValue();
              default -> {
                log.warn("Ignoring durations key: {}", durationsKey);
                reader.skipValue();
              }
            }
          }
          reader.endObject();
        }
        // Also discarded silently, as is totalSize below.
        case "speeds" -> reader.skipValue();
        case "totalSize" -> reader.skipValue();

        case "clientKeptAlive" -> txn.XebF(Boolean.valueOf(reader.nextBoolean()));
        case "clientAddress" -> txn.XebF(Szti.xove(reader.qpgr()));
        case "clientLocalPort" -> txn.WjlP(reader.nextInt());
        case "clientPort" -> txn.xove(reader.nextInt());

        // Both key names feed the same setter, so whichever appears later in the object is the one
        // applied last.
        case "errorMessage", "exception" -> txn.EpSJ(reader.qpgr());
        case "flows" -> {
          reader.beginObject();
          while (reader.hasNext()) {
            final String flowKey = reader.nextName();
            switch (flowKey) {
              case "request" -> {
                // A flow that cannot be deserialized comes back null and is left unset instead of
                // failing the read.
                final var request = deserialize(reader.qpgr(), Flow.class);
                if (request != null) {
                  txn.qpgr(request);
                }
              }
              case "response" -> {
                final var response = deserialize(reader.qpgr(), Flow.class);
                if (response != null) {
                  txn.XebF(response);
                }
              }
              default -> {
                log.warn("Ignoring flow key: {}", flowKey);
                reader.skipValue();
              }
            }
          }
          reader.endObject();
        }

        case "host" -> txn.AeYC(reader.qpgr());
        case "keptAlive" -> txn.qpgr(Boolean.valueOf(reader.nextBoolean()));
        case "method" -> txn.VJlY(reader.qpgr());
        case "notes" -> txn.xyvR(reader.nextString());
        case "port" -> txn.qpgr(reader.XebF());
        case "actualPort" -> txn.XebF(reader.XebF());
        case "path" -> txn.qpgr(reader.qpgr());
        case "protocolVersion" -> txn.wsbm(reader.qpgr());
        case "query" -> txn.yNlW(reader.qpgr());
        case "remoteAddress" -> txn.qpgr(Szti.xove(reader.qpgr()));
        case "remoteLocalPort" -> txn.yNlW(reader.nextInt());
        case "scheme" -> txn.GYHN(reader.qpgr());

        case "alpn" -> {
          reader.beginObject();
          while (reader.hasNext()) {
            final String alpnKey = reader.nextName();
            switch (alpnKey) {
              // Same setter as alpnProtocol under ssl, so the later of the two in the document is
              // applied last.
              case "protocol" -> txn.bbjw(reader.qpgr());
              default -> {
                log.warn("Ignoring ALPN key: {}", alpnKey);
                reader.skipValue();
              }
            }
          }
          reader.endObject();
        }

        case "ssl" -> {
          reader.beginObject();
          while (reader.hasNext()) {
            final String sslKey = reader.nextName();
            switch (sslKey) {
              case "alpnProtocol" -> txn.bbjw(reader.qpgr());
              // ArrayList suppliers keep list entries in JSON order.
              case "clientCertificates" -> txn.bbjw(readCertificates(ArrayList::new));
              case "clientCipherSuite" -> txn.uUAk(reader.qpgr());
              case "clientExtensions" -> txn.wsbm(readExtensions(ArrayList::new));
              case "clientProposedAlpnProtocols" -> txn.yNlW(readStrings(ArrayList::new));
              case "clientProposedCipherSuites" -> txn.xove(readStrings(ArrayList::new));
              case "clientProposedExtensions" -> txn.VJlY(readExtensions(ArrayList::new));
              case "clientProposedSslProtocol" -> txn.dSXT(reader.qpgr());
              case "clientProposedSslSessionID" -> txn.OPmR(readBytes());
              case "clientSslProtocol" -> txn.btaP(reader.qpgr());
              case "clientSslSessionID" -> txn.WjlP(readBytes());
              case "cipherSuite" -> txn.PTnj(reader.qpgr());
              case "protocol" -> txn.CQLK(reader.qpgr());
              case "proposedAlpnProtocols" -> txn.OPmR(readStrings(ArrayList::new));
              case "proposedCipherSuites" -> txn.WjlP(readStrings(ArrayList::new));
              case "proposedExtensions" -> txn.GYHN(readExtensions(ArrayList::new));
              case "proposedSslProtocol" -> txn.SLmB(reader.qpgr());
              case "proposedSslSessionID" -> txn.yNlW(readBytes());
              case "serverCertificates" -> txn.LzfQ(readCertificates(ArrayList::new));
              case "serverExtensions" -> txn.AeYC(readExtensions(ArrayList::new));
              // The cast keeps only the low eight bits: 40 stays 40, while 300 becomes 44 (300
              // minus 256).
              case "sslAlert" -> txn.qpgr((byte) reader.nextInt());
              case "sslSessionID" -> txn.xove(readBytes());
              default -> {
                log.warn("Ignoring SSL key: {}", sslKey);
                reader.skipValue();
              }
            }
          }
          reader.endObject();
        }

        case "request" -> {
          reader.beginObject();
          while (reader.hasNext()) {
            final String requestKey = reader.nextName();
            switch (requestKey) {
              case "body" -> {
                // A null from readBody leaves the request body unset; otherwise both values of the
                // body holder go to the request-side setters.
                final var body = readBody(reader);
                if (body != null) {
                  txn.qpgr(body.qpgr);
                  txn.qpgr(body.XebF);
                }
              }
              // The header block is first built from txn.Rbzs(), and then the JSON fields are
              // applied on top of it.
              case "header" -> txn.qpgr(readHttpFields(txn.Rbzs()));
              case "mimeType", "charset", "contentEncoding" -> reader.skipValue();
              case "sizes" -> {
                reader.beginObject();
                while (reader.hasNext()) {
                  final String sizeKey = reader.nextName();
                  switch (sizeKey) {
                    case "headers" -> txn.OPmR(reader.nextInt());
                    // Body sizes are read as long while header and handshake sizes are int, so a
                    // body larger than the int range is still read whole.
                    case "body" -> txn.qpgr(reader.nextLong());
                    case "handshake" -> txn.LzfQ(reader.nextInt());
                    default -> {
                      log.warn("Ignoring request size key: {}", sizeKey);
                      reader.skipValue();
                    }
                  }
                }
                reader.endObject();
              }
              default -> {
                log.warn("Ignoring request key: {}", requestKey);
                reader.skipValue();
              }
            }
          }
          reader.endObject();
        }

        case "response" -> {
          reader.beginObject();
          while (reader.hasNext()) {
            final String responseKey = reader.nextName();
            switch (responseKey) {
              case "body" -> {
                final var body = readBody(reader);
                if (body != null) {
                  txn.XebF(body.qpgr);
                  txn.XebF(body.XebF);
                }
              }
              case "header" -> txn.XebF(readHttpFields(txn.Rbzs()));
              // status inside response is skipped here; the transaction's status comes only from
              // the top-level status key.
              case "status", "mimeType", "charset", "contentEncoding" -> reader.skipValue();
              case "sizes" -> {
                reader.beginObject();
                while (reader.hasNext()) {
                  final String sizeKey = reader.nextName();
                  switch (sizeKey) {
                    case "headers" -> txn.bbjw(reader.nextInt());
                    case "body" -> txn.XebF(reader.nextLong());
                    case "handshake" -> txn.VJlY(reader.nextInt());
                    default -> {
                      log.warn("Ignoring response size key: {}", sizeKey);
                      reader.skipValue();
                    }
                  }
                }
                reader.endObject();
              }
              default -> {
                log.warn("Ignoring response key: {}", responseKey);
                reader.skipValue();
              }
            }
          }
          reader.endObject();
        }
        case "status" -> {
          // status enum name, falling back to kEAu's own status parsing
          final String status = reader.qpgr();
          if (status != null) {
            try {
              // If the name is not an enum constant, kEAu.OPmR gets a second try; if that also
              // fails, the first exception is rethrown, so the error reported is the one from the
              // enum lookup.
              txn.xove(ProxyEventStatus.valueOf(status));
            }
            catch (final IllegalArgumentException e) {
              try {
                txn.xove(kEAu.OPmR(status));
              }
              catch (final IllegalArgumentException f) {
                throw e;
              }
            }
          }
          else {
            // The cast selects the ProxyEventStatus overload among the several xove setters, which
            // a bare null could not do.
            txn.xove((ProxyEventStatus)null);
          }
        }
        // A HashSet collapses duplicate tags and does not keep their JSON order.
        case "tags" -> txn.qpgr(readStrings(HashSet::new));

        case "tunnel" -> txn.WjlP(reader.nextBoolean());

        default -> {
          log.warn("Ignoring transaction key: {}", key);
          reader.skipValue();
        }
      }
    }

    reader.endObject();
  }

  /**
   * Reads an array of name and value objects into a fresh map from the factory. With the HashMap
   * used here, a repeated name keeps its last value, and an entry missing its name is stored under
   * the single null key. Keys other than name and value are skipped without a warning.
   */
  private Map<String, String> readAttributes(final Supplier<Map<String, String>> factory) {
    final Map<String, String> attributes = factory.get();

    reader.beginArray();
    while (reader.hasNext()) {
      String name = null;
      String value = null;

      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.nextName()) {
          case "name" -> name = reader.qpgr();
          case "value" -> value = reader.qpgr();
          default -> reader.skipValue();
        }
      }
      reader.endObject();

      attributes.put(name, value);
    }
    reader.endArray();

    return attributes;
  }

  /**
   * Creates the fields through ZiaY.qpgr from the given first line, then reads an object whose
   * firstLine key overrides that line and whose headers array adds one field per entry in order.
   */
  private HttpFields readHttpFields(final String firstLine) {
    final HttpFields headers = ZiaY.qpgr(firstLine);

    reader.beginObject();
    while (reader.hasNext()) {
      final String key = reader.nextName();
      switch (key) {
        case "firstLine" -> headers.setFirstLine(reader.qpgr());
        case "headers" -> {
          reader.beginArray();
          while (reader.hasNext()) {
            readHeaderLine(headers);
          }
          reader.endArray();
        }
        default -> {
          log.warn("Ignoring header key: " + key);
          reader.skipValue();
        }
      }
    }
    reader.endObject();

    return headers;
  }

  /**
   * Adds one header entry to headers. An entry with no name is dropped, while a missing value is
   * passed to addField as null.
   */
  private void readHeaderLine(final Fields headers) {
    String hname = null;
    String hvalue = null;

    reader.beginObject();
    while (reader.hasNext()) {
      final String key = reader.nextName();
      switch (key) {
        case "name" -> hname = reader.qpgr();
        case "value" -> hvalue = reader.qpgr();
        default -> {
          log.warn("Ignoring header line key: " + key);
          reader.skipValue();
        }
      }
    }
    reader.endObject();

    if (hname != null) {
      headers.addField(hname, hvalue);
    }
  }

  /**
   * Reads a body object and returns its bytes together with the decoded flag. For example,
   * {"encoding":"base64","encoded":"…"} returns the Base64-decoded bytes, while a text field is
   * converted through the library QrVK.XebF with the given charset.
   */
  private static LIsg readBody(final QrVK reader) {
    String encoded = null;
    String encoding = null;
    String charset = null;
    String text = null;
    boolean decoded = false;

    reader.beginObject();
    while (reader.hasNext()) {
      final String key = reader.nextName();
      switch (key) {
        case "encoded" -> encoded = reader.qpgr();
        case "encoding" -> encoding = reader.qpgr();
        case "charset" -> charset = reader.qpgr();
        case "text" -> text = reader.qpgr();
        case "decoded" -> decoded = reader.nextBoolean();
        default -> {
          log.warn("Ignoring header key: " + key);
          reader.skipValue();
        }
      }
    }
    reader.endObject();

    // text takes precedence, so when text is present any encoded data in the same object is
    // ignored.
    if (text != null) {
      return new LIsg(com.xk72.proxy.lib.QrVK.XebF(charset, text), decoded);
    }
    else if (encoding != null) {
      if ("base64".equals(encoding)) {
        return new LIsg(Base64.getDecoder().decode(encoded), decoded);
      }
      else {
        // Any other encoding aborts the whole transaction read, not just this body.
        throw new IllegalStateException("Unsupported body encoding: " + encoding);
      }
    }
    // An object with neither text nor an encoding yields null, and both callers then leave the
    // body unset.
    return null;
  }

  @SneakyThrows
  private static <T extends Serializable> @Nullable T deserialize(final String encoded, final Class<T> targetClazz) {
    try (final var ins = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)))) {
      // only the expected class is read; the filter refuses any other before an object of it is made
      ins.setObjectInputFilter(ObjectInputFilter.Config.createFilter(targetClazz.getName() + ";!*"));
      try {
        // A filter rejection surfaces as InvalidClassException, which is caught below along with a
        // missing class or a wrong result type.
        return targetClazz.cast(ins.readObject());
      }
      catch (final ClassNotFoundException | ClassCastException | InvalidClassException e) {
        log.warn("Failed to deserialize when expecting {}", targetClazz.getName(), e);
        return null;
      }
    }
  }

  /**
   * Returns null when the next token is JSON null; otherwise each array element is added in order
   * to a fresh collection from the supplier.
   */
  private <@NonNull T extends Collection<String>> @Nullable T readStrings(final Supplier<T> constructor) {
    if (reader.peek() == JsonToken.NULL) {
      return null;
    }
    final @NonNull T list = constructor.get();

    reader.beginArray();
    while (reader.hasNext()) {
      list.add(reader.qpgr());
    }
    reader.endArray();

    return list;
  }

  /**
   * Builds certificates from an array of type and Base64 encoded objects, using CertificateFactory
   * for each entry's type. Entries missing either field yield nothing.
   */
  private <C extends Collection<@NonNull Certificate>> @Nullable C readCertificates(final Supplier<C> factory) {
    if (reader.peek() == JsonToken.NULL) {
      return null;
    }
    final var collection = factory.get();

    reader.beginArray();
    while (reader.hasNext()) {
      try {
        String type = null;
        byte[] encoded = null;

        reader.beginObject();
        while (reader.hasNext()) {
          switch (reader.nextName()) {
            case "type" -> type = reader.nextString();
            case "encoded" -> encoded = Base64.getDecoder().decode(reader.nextString());
            default -> reader.skipValue();
          }
        }
        reader.endObject();

        // Parsing happens after endObject, so when a CertificateException is caught below the
        // reader already sits at the next array element, and only that one certificate is lost.
        final Certificate certificate = (type != null && encoded != null) ? CertificateFactory.getInstance(type).generateCertificate(new ByteArrayInputStream(encoded)) : null;
        if (certificate != null) {
          collection.add(certificate);
        }
      }
      catch (final CertificateException e) {
        log.warn("Failed to read encoded certificate", e);
      }
    }
    reader.endArray();

    return collection;
  }

  /**
   * Returns null for JSON null; otherwise it collects each extension that readExtension could
   * build, and incomplete entries are left out.
   */
  private <C extends Collection<SSLExtension>> @Nullable C readExtensions(final Supplier<C> factory) {
    if (reader.peek() == JsonToken.NULL) {
      return null;
    }
    final var collection = factory.get();

    reader.beginArray();
    while (reader.hasNext()) {
      final SSLExtension extension = readExtension();
      if (extension != null) {
        collection.add(extension);
      }
    }
    reader.endArray();

    return collection;
  }

  /**
   * Reads one extension object. Both a numeric type and Base64 data are required; if either is
   * absent the result is null and other keys are skipped.
   */
  private @Nullable SSLExtension readExtension() {
    Integer type = null;
    byte[] data = null;

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "type" -> type = reader.nextInt();
        case "data" -> data = Base64.getDecoder().decode(reader.nextString());
        default -> reader.skipValue();
      }
    }
    reader.endObject();

    return (type != null && data != null) ? new SSLExtension(type, data) : null;
  }

  /**
   * A null value stays null; otherwise the Base64 text is decoded to raw bytes, as used for the
   * session ID fields.
   */
  private byte @Nullable [] readBytes() {
    final String content = reader.qpgr();
    return content != null ? Base64.getDecoder().decode(content) : null;
  }

}
