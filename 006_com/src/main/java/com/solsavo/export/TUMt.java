/*
 * Reads a JSON capture file into a session, turning each element of the "entries" array inside the
 * top-level "log" object into one event. MOZI streams the file with a kjSs reader and skips every
 * unknown key, so that each nextName is followed by exactly one value read. It parses the request
 * inline and hands the response, post data, body content and header arrays to the private helpers.
 * Once an entry's request or response object closes, its raw header list is rebuilt into
 * version-specific HttpFields. Timing values are held until the whole entry has been read, because
 * the JSON keys can arrive in any order.
 */
package com.solsavo.export;

import com.solsavo.lib.Okdi;
import com.solsavo.lib.wCzM;
import com.solsavo.model.AlqW;
import com.solsavo.model.sugF;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonToken;
import com.xk72.ZJdk.kjSs;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.http2.Http3Fields;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.lib.jrbQ;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;

import lombok.SneakyThrows;
import org.eclipse.jdt.annotation.NonNull;

public final class TUMt implements spkw {

  @Override
  @SneakyThrows
  @SuppressWarnings("PMD.ExcessiveMethodLength")
  public final @NonNull sugF MOZI(File file, sugF session) {
    // A null session gets a new one, which is then returned; otherwise entries are appended to the
    // session passed in.
    if (session == null) {
      session = new sugF();
    }
    // The file is always decoded as UTF-8, and try-with-resources closes the reader even when
    // parsing throws.
    try (kjSs jr =
        new kjSs(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
      jr.beginObject();
      while (jr.hasNext()) {
        String name = jr.nextName();
        // Only the top-level "log" key is read; any other value is skipped so the reader stays in
        // step with the stream.
        if ("log".equals(name)) {
          jr.beginObject();
          while (jr.hasNext()) {
            name = jr.nextName();
            if ("version".equals(name)) {
              jr.skipValue();
            } else if ("creator".equals(name)) {
              jr.beginObject();
              while (jr.hasNext()) {
                name = jr.nextName();
                if ("name".equals(name)) {
                  // value skipped below
                } else if ("version".equals(name)) {
                  // value skipped below
                }
                // Both creator fields fall through to this single skip, which keeps one value
                // consumed for each name.
                jr.skipValue();
              }
              jr.endObject();
            } else if ("entries".equals(name)) {
              jr.beginArray();
              while (jr.hasNext()) {
                AlqW event = new AlqW();
                // Every entry starts as COMPLETE; a "_charlesStatus" key in the response can
                // replace this status.
                event.UGZa(ProxyEventStatus.COMPLETE);

                // These are per entry; timings is applied after the entry closes, and time covers
                // a "time" key that comes before "startedDateTime".
                TNwz timings = null;

                Long time = null;

                jr.beginObject();
                while (jr.hasNext()) {
                  name = jr.nextName();

                  if ("startedDateTime".equals(name)) {
                    try {
                      event.MOZI(parseDate(jr.nextString()));
                      event.UGZa(event.UGZa());
                    } catch (ParseException e) {
                      throw new JsonParseException(e.getMessage(), e);
                    }
                    // A duration seen earlier is added now, e.g. a start of 1000 ms and a time of
                    // 250 give an end of 1250 ms.
                    if (time != null) {
                      event.vpYq(new Date(event.UGZa().getTime() + time));
                    }
                  } else if ("time".equals(name)) {
                    // Fractional milliseconds are rounded, so 12.5 becomes 13.
                    long duration = Math.round(jr.nextDouble());
                    if (event.UGZa() != null) {
                      // start time has already been received
                      event.vpYq(new Date(event.UGZa().getTime() + duration));
                    } else {
                      // save for when the start time arrives
                      time = duration;
                    }
                  } else if ("request".equals(name)) {
                    String httpVersion = null;
                    jr.beginObject();
                    while (jr.hasNext()) {
                      name = jr.nextName();
                      if ("method".equals(name)) {
                        event.bBIb(jr.MOZI());
                      } else if ("headers".equals(name)) {
                        event.MOZI(readHeaders(jr));
                      } else if ("headersSize".equals(name)) {
                        int headerSize = jr.vpYq();
                        // Negative sizes, such as -1, are not stored, and the event keeps whatever
                        // value it had before.
                        if (headerSize >= 0) {
                          event.HVoy(headerSize);
                        }
                      } else if ("bodySize".equals(name)) {
                        int bodySize = jr.vpYq();
                        if (bodySize >= 0) {
                          event.MOZI((long) bodySize);
                        }
                      } else if ("url".equals(name)) {
                        event.MOZI(UrlUtil.MOZI(jr.nextString()));
                      } else if ("httpVersion".equals(name)) {
                        // The normalized version is kept locally because the field type is chosen
                        // only after the request object closes.
                        httpVersion = normalizeHttpVersion(jr.MOZI());
                        event.EtuK(httpVersion);
                      } else if ("queryString".equals(name)) {
                        // Pairs are joined as key=value& with both parts passed through
                        // com.solsavo.lib.spkw.MOZI, e.g. two pairs give k1=v1&k2=v2& and the
                        // trailing ampersand is cut off; an empty array gives null rather than an
                        // empty string.
                        StringBuilder queryBuilder = new StringBuilder();
                        jr.beginArray();
                        while (jr.hasNext()) {
                          String key = null;
                          String value = null;
                          jr.beginObject();
                          while (jr.hasNext()) {
                            name = jr.nextName();
                            if ("name".equals(name)) {
                              key = jr.nextString();
                            } else if ("value".equals(name)) {
                              value = jr.nextString();
                            } else {
                              jr.skipValue();
                            }
                          }
                          jr.endObject();
                          queryBuilder
                              .append(com.solsavo.lib.spkw.MOZI(key))
                              .append('=')
                              .append(com.solsavo.lib.spkw.MOZI(value))
                              .append('&');
                        }
                        jr.endArray();
                        String query;
                        if (queryBuilder.length() > 0) {
                          queryBuilder.setLength(queryBuilder.length() - 1);
                          query = queryBuilder.toString();
                        } else {
                          query = null;
                        }
                        event.AyBr(query);
                      } else if ("postData".equals(name)) {
                        readPostData(jr, event);
                      } else {
                        jr.skipValue();
                      }
                    }
                    jr.endObject();

                    // Headers are rebuilt only when all three event values are present; otherwise
                    // the event's fields are left as read.
                    if (event.VDLT() != null
                        && event.Rbvk() != null
                        && event.myNS() != null) {
                      Fields fields = event.myNS();
                      // httpVersion is null here when the request had no "httpVersion" key.
                      HttpFields requestFields = com.xk72.proxy.ZgzG.MOZI(httpVersion);
                      if (requestFields instanceof Http2Fields
                          || requestFields instanceof Http3Fields) {
                        // pseudo fields should be added first, in order
                        for (int i = 0; i < fields.getFieldCount(); i++) {
                          String fieldName = fields.getFieldName(i);
                          if (fieldName.startsWith(":")) {
                            requestFields.addField(fieldName, fields.getFieldValue(i));
                          }
                        }
                        for (int i = 0; i < fields.getFieldCount(); i++) {
                          String fieldName = fields.getFieldName(i);
                          if (!fieldName.startsWith(":")) {
                            requestFields.addField(fieldName, fields.getFieldValue(i));
                          }
                        }
                      } else {
                        // we should not reorder fields
                        requestFields.concat(fields);
                        String requestHttpVersion = httpVersion != null ? httpVersion : "HTTP/1.1";
                        requestFields.setFirstLine(
                            event.VDLT() + " " + event.Rbvk() + " " + requestHttpVersion);
                      }
                      event.MOZI(requestFields);
                    }
                  } else if ("response".equals(name)) {
                    readResponse(jr, event);
                  } else if ("serverIPAddress".equals(name)) {
                    // A hostname rather than an IP literal may trigger a DNS lookup here, and a
                    // failure escapes through SneakyThrows.
                    event.MOZI(InetAddress.getByName(jr.nextString()));
                  } else if ("comment".equals(name)) {
                    event.VXdO(jr.nextString());
                  } else if ("timings".equals(name)) {
                    // send, wait and receive go to TNwz after the object closes, while dns,
                    // connect and ssl are set directly on the event.
                    Long send = null;
                    Long wait = null;
                    Long receive = null;
                    jr.beginObject();
                    while (jr.hasNext()) {
                      name = jr.nextName();
                      if ("dns".equals(name)) {
                        event.MOZI(readLongOrNull(jr));
                      } else if ("connect".equals(name)) {
                        event.vpYq(readLongOrNull(jr));
                      } else if ("ssl".equals(name)) {
                        event.UGZa(readLongOrNull(jr));
                      } else if ("send".equals(name)) {
                        send = readLongOrNull(jr);
                      } else if ("wait".equals(name)) {
                        wait = readLongOrNull(jr);
                      } else if ("receive".equals(name)) {
                        receive = readLongOrNull(jr);
                      } else {
                        jr.skipValue();
                      }
                    }
                    jr.endObject();

                    // When both values are present, their difference is stored, e.g. 40 and 15
                    // give 25.
                    if (event.eFjj() != null && event.WvbR() != null) {
                      event.vpYq(Long.valueOf(event.eFjj().longValue() - event.WvbR().longValue()));
                    }

                    timings = new TNwz(send, wait, receive);
                  } else {
                    jr.skipValue();
                  }
                }
                jr.endObject();

                // Timings are applied only after the whole entry is read, so they see the start
                // and end times whatever the key order was.
                if (timings != null) {
                  timings.MOZI(event);
                }

                // Entries are added to the session in the order they appear in the file.
                session.MOZI(event);
              }
              jr.endArray();
            } else {
              jr.skipValue();
            }
          }
          jr.endObject();
        } else {
          jr.skipValue();
        }
      }
      jr.endObject();
    }
    return session;
  }

  /** Parses an RFC 3339 timestamp, falling back to ISO 8601 with a colon-less offset. */
  private static Date parseDate(String s) throws ParseException {
    try {
      // OffsetDateTime accepts offsets written with a colon or as Z.
      return Date.from(OffsetDateTime.parse(s).toInstant());
    } catch (DateTimeParseException e) {
      try {
        // Fallback pattern for offsets written without a colon, such as +0100.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(s);
      } catch (ParseException e2) {
        // report the original failure
        throw new ParseException(e.getMessage(), 0);
      }
    }
  }

  /** Values of -1 are reported for times that don't apply. */
  private static Long readLongOrNull(kjSs jr) {
    // The value is rounded before the -1 check, so -1.4 and -0.6 both become -1 and map to null,
    // while other negative values are kept.
    long l = Math.round(jr.nextDouble());
    return l != -1L ? l : null;
  }

  // normalizes the case of known HTTP version strings
  private static String normalizeHttpVersion(String httpVersion) {
    // Matching ignores case; unknown strings and null are returned unchanged.
    if ("HTTP/1.0".equalsIgnoreCase(httpVersion)) {
      return "HTTP/1.0";
    }
    if ("HTTP/1.1".equalsIgnoreCase(httpVersion)) {
      return "HTTP/1.1";
    }
    if ("HTTP/2.0".equalsIgnoreCase(httpVersion)) {
      return "HTTP/2.0";
    }
    if ("h3".equalsIgnoreCase(httpVersion)) {
      return "h3";
    }
    return httpVersion;
  }

  @SuppressWarnings("PMD.ExcessiveMethodLength")
  private static void readResponse(kjSs jr, AlqW event) {
    String httpVersion = null;
    // -1 means no status was read; the non-HTTP/2 path below needs both a status code and a status
    // text.
    int statusCode = -1;
    String statusText = null;
    jr.beginObject();
    while (jr.hasNext()) {
      String name = jr.nextName();
      if ("_charlesStatus".equals(name)) {
        String status = jr.MOZI();
        if (status != null) {
          try {
            // The status is first matched against the enum constant names, then against AlqW.HVoy;
            // if both fail, the first exception is rethrown.
            event.UGZa(ProxyEventStatus.valueOf(status));
          } catch (IllegalArgumentException e) {
            // fall back to the alternative status names
            try {
              event.UGZa(AlqW.HVoy(status));
            } catch (IllegalArgumentException e2) {
              // preserve the original exception
              throw e;
            }
          }
        } else {
          // An explicit JSON null clears the entry's status instead of keeping COMPLETE.
          event.UGZa((ProxyEventStatus) null);
        }
      } else if ("status".equals(name)) {
        statusCode = jr.vpYq();
      } else if ("statusText".equals(name)) {
        // A JSON null statusText leaves statusText null, which the non-HTTP/2 path below treats as
        // missing.
        if (jr.peek() == JsonToken.NULL) {
          jr.nextNull();
        } else {
          statusText = jr.nextString();
        }
      } else if ("httpVersion".equals(name)) {
        httpVersion = normalizeHttpVersion(jr.nextString());
      } else if ("headers".equals(name)) {
        event.vpYq(readHeaders(jr));
      } else if ("headersSize".equals(name)) {
        int headerSize = jr.vpYq();
        if (headerSize >= 0) {
          event.dKSV(headerSize);
        }
      } else if ("bodySize".equals(name)) {
        int bodySize = jr.vpYq();
        if (bodySize >= 0) {
          event.vpYq((long) bodySize);
        }
      } else if ("content".equals(name)) {
        readContent(jr, event);
      } else if ("comment".equals(name)) {
        event.VXdO(jr.nextString());
      } else if ("_error".equals(name)) {
        if (jr.peek() == JsonToken.NULL) {
          jr.nextNull();
        } else {
          event.wHVb(jr.nextString());
        }
      } else {
        jr.skipValue();
      }
    }
    jr.endObject();

    // A response without its own "httpVersion" uses the version already on the event.
    if (httpVersion == null) {
      httpVersion = event.tnFr();
    }

    if (event.lidt() != null) {
      Fields fields = event.lidt();
      HttpFields responseFields = com.xk72.proxy.ZgzG.MOZI(httpVersion);
      if (responseFields instanceof Http2Fields || responseFields instanceof Http3Fields) {
        // pseudo fields should be added first, in order
        responseFields.setResponseStatus(httpVersion, statusCode, statusText);

        boolean statusCodeAdded = false;
        for (int i = 0; i < fields.getFieldCount(); i++) {
          String fieldName = fields.getFieldName(i);
          if (fieldName.startsWith(":")) {
            responseFields.addField(fieldName, fields.getFieldValue(i));
          } else if ("status".equals(fieldName)) {
            String status = fields.getFieldValue(i);
            try {
              if (Integer.parseInt(status) == statusCode) {
                // add status field
                statusCodeAdded = true;
                responseFields.addField(":status", status);
              }
            } catch (RuntimeException e) {
              // not a numeric status; kept as a normal header below
            }
          }
        }
        for (int i = 0; i < fields.getFieldCount(); i++) {
          String fieldName = fields.getFieldName(i);
          // if the status wasn't turned into :status, then we consider it a normal header
          if (!fieldName.startsWith(":")) {
            // Once any status header has been converted, every header named "status" is left out
            // here, including ones whose value did not match.
            if (!statusCodeAdded || !fieldName.equals("status")) {
              responseFields.addField(fieldName, fields.getFieldValue(i));
            }
          }
        }
        event.vpYq(responseFields);
      } else {
        // Without both a status code and a status text, no fields object is set for this response.
        if (statusCode != -1 && statusText != null) {
          responseFields.concat(fields);
          httpVersion = httpVersion != null ? httpVersion : "HTTP/1.1";
          responseFields.setResponseStatus(httpVersion, statusCode, statusText);
          event.vpYq(responseFields);
        }
      }
    }
  }

  @SneakyThrows
  private static void readPostData(kjSs jr, AlqW event) {
    jr.beginObject();
    while (jr.hasNext()) {
      String name = jr.nextName();
      if ("params".equals(name)) {
        // params starts as a wCzM and is swapped for a multipart body at the first part that has a
        // fileName or contentType; params already collected are copied over.
        Okdi params = new wCzM();
        jr.beginArray();
        while (jr.hasNext()) {
          String paramName = null;
          String paramValue = null;
          String fileName = null;
          String contentType = null;

          jr.beginObject();
          while (jr.hasNext()) {
            name = jr.nextName();
            if ("name".equals(name)) {
              paramName = jr.MOZI();
            } else if ("value".equals(name)) {
              paramValue = jr.nextString();
            } else if ("fileName".equals(name)) {
              fileName = jr.nextString();
            } else if ("contentType".equals(name)) {
              contentType = jr.nextString();
            } else {
              jr.skipValue();
            }
          }
          jr.endObject();

          // A part with neither fileName nor contentType is added as a plain parameter, even after
          // params has become multipart.
          if (fileName == null && contentType == null) {
            params.MOZI(paramName, (Object) paramValue);
          } else {
            // switch to a multipart body once a file part appears
            com.solsavo.lib.PAmm.Okdi multipart;
            if (params instanceof com.solsavo.lib.PAmm.Okdi) {
              multipart = (com.solsavo.lib.PAmm.Okdi) params;
            } else {
              multipart = new com.solsavo.lib.PAmm.Okdi();
              // The multipart body is set up from event.myNS() only when that value is non-null at
              // this point in the stream.
              if (event.myNS() != null) {
                multipart.vpYq(com.solsavo.lib.PAmm.jrbQ.MOZI(jrbQ.MOZI(event.myNS())));
              }
              multipart.MOZI(params.MOZI());
              params = multipart;
            }

            byte[] body;
            // Any content type other than text/plain is read as base64, and a value that is not
            // valid base64 falls back to text encoding; a null content type is also encoded as
            // text.
            if (contentType != null && !contentType.startsWith("text/plain")) {
              try {
                body = Base64.getDecoder().decode(paramValue);
              } catch (IllegalArgumentException e) {
                // treat as a text value
                body = encodeText(paramValue, contentType);
              }
            } else {
              body = encodeText(paramValue, contentType);
            }
            multipart.MOZI(
                new com.solsavo.lib.PAmm.Rolq(
                    paramName, body, contentType, lastPathSegment(fileName)));
          }
        }
        jr.endArray();
        event.MOZI(params.UGZa());
        event.MOZI(true);
      } else if ("text".equals(name)) {
        // A raw "text" body is stored as UTF-8 bytes and marks the event the same way params does.
        event.MOZI(jr.nextString().getBytes("UTF-8"));
        event.MOZI(true);
      } else {
        jr.skipValue();
      }
    }
    jr.endObject();
  }

  private static byte[] encodeText(String text, String contentType) {
    Charset charset = StandardCharsets.UTF_8;
    // The charset comes from the content type; an unknown or illegal name makes Charset.forName
    // throw, and UTF-8 is used instead.
    String charsetName = jrbQ.VXdO(contentType);
    if (charsetName != null) {
      try {
        charset = Charset.forName(charsetName);
      } catch (Exception e) {
        // ignore, fallback to UTF-8
      }
    }
    return text.getBytes(charset);
  }

  private static String lastPathSegment(String url) {
    if (url == null) {
      return null;
    }
    // Separators are tried in the order '/', '\\', ':', e.g. "C:\\dir\\a.txt" gives "a.txt", but
    // "a/b\\c" gives "b\\c" because '/' is found first.
    int p = url.lastIndexOf('/');
    if (p != -1) {
      return url.substring(p + 1);
    }
    p = url.lastIndexOf('\\');
    if (p != -1) {
      return url.substring(p + 1);
    }
    p = url.lastIndexOf(':');
    if (p != -1) {
      return url.substring(p + 1);
    }
    return url;
  }

  @SneakyThrows
  private static void readContent(kjSs jr, AlqW event) {
    String text = null;
    String encoding = null;

    jr.beginObject();
    while (jr.hasNext()) {
      String name = jr.nextName();
      if ("text".equals(name)) {
        text = jr.nextString();
      } else if ("encoding".equals(name)) {
        encoding = jr.nextString();
      } else {
        // other content fields are ignored
        jr.skipValue();
      }
    }
    jr.endObject();

    if (text != null) {
      // Only an exact lowercase "base64" is decoded; any other encoding is stored as UTF-8 text.
      if ("base64".equals(encoding)) {
        event.vpYq(Base64.getDecoder().decode(text));
      } else {
        event.vpYq(text.getBytes("UTF-8"));
      }
      // When "text" is absent, no body is set and the flag stays unchanged.
      event.vpYq(true);
    }
  }

  private static Fields readHeaders(kjSs jr) {
    // Headers are collected in array order, and duplicate names are kept.
    Fields fields = new Fields();
    jr.beginArray();
    while (jr.hasNext()) {
      String name = null;
      String value = null;
      jr.beginObject();
      while (jr.hasNext()) {
        String key = jr.nextName();
        if ("name".equals(key)) {
          name = jr.nextString();
        } else if ("value".equals(key)) {
          value = jr.nextString();
        } else {
          jr.skipValue();
        }
      }
      jr.endObject();
      // Entries without a name are dropped; a missing value is added as null.
      if (name != null) {
        fields.addField(name, value);
      }
    }
    jr.endArray();
    return fields;
  }
}
