/*
 * Reads a HAR file as streamed JSON in a single pass and adds one kEAu entry to the session for
 * each element of log.entries. The main method walks log and each entry object, dispatching on key
 * names, and skips keys it does not handle. The static helpers each consume one object or array
 * from the same reader and write into the entry being built. Values that depend on other keys,
 * such as the end time, the rebuilt header blocks and the timings, are settled only once every key
 * they need has been read, so JSON key order does not matter.
 */
package com.solsavo.export;

import com.solsavo.model.kEAu;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonToken;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.http2.Http3Fields;
import com.xk72.proxy.lib.UrlUtil;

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

/** Builds a session from a HAR file. */
public final class MXCc implements WcDD {

 @Override
 @SneakyThrows
 public final com.solsavo.model.@NonNull HKxp qpgr(File file, com.solsavo.model.HKxp existingSession) {
  com.solsavo.model.HKxp session;
  // When a session is passed in, the file's entries are appended to it instead of to a fresh
  // session; either way that session is returned.
  if (existingSession == null) {
   session = new com.solsavo.model.HKxp();
  } else {
   session = existingSession;
  }
  // The reader owns the underlying file reader, so closing it here also closes the file, on both success and
  // failure.
  try (com.xk72.ANGq.QrVK reader = new com.xk72.ANGq.QrVK(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
   reader.beginObject();
   while (reader.hasNext()) {
    String key = reader.nextName();
    if ("log".equals(key)) {
     reader.beginObject();
     while (reader.hasNext()) {
      key = reader.nextName();
      if ("version".equals(key)) {
       // ignored
       reader.skipValue();
      } else if ("creator".equals(key)) {
       reader.beginObject();
       while (reader.hasNext()) {
        // name and version of the creator are skipped
        reader.nextName();
        reader.skipValue();
       }
       reader.endObject();

      } else if ("entries".equals(key)) {
       reader.beginArray();
       while (reader.hasNext()) {
        // Every entry starts as COMPLETE; a _charlesStatus value in the response can later replace
        // this.
        kEAu entry = new kEAu();
        entry.xove(ProxyEventStatus.COMPLETE);
        // Timings are applied only after the whole entry object has been read, so every other
        // field is already set when wXwO uses them.
        wXwO timings = null;
        // Holds the duration when "time" appears before startedDateTime. For example, time 250
        // followed by a start at 10:00:00.000 yields an end of 10:00:00.250, the same result as
        // the opposite key order.
        Long time = null;

        reader.beginObject();
        while (reader.hasNext()) {
         key = reader.nextName();
         if ("startedDateTime".equals(key)) {
          try {
           entry.qpgr(parseDate(reader.nextString()));
           entry.xove(entry.xove());
          } catch (ParseException e) {
           throw new JsonParseException(e.getMessage(), e);
          }
          if (time != null) {
           entry.XebF(new Date(entry.xove().getTime()+time));
          }
         } else if ("time".equals(key)) {
          // HAR durations may be fractional; they are rounded to whole milliseconds, so 12.6
          // becomes 13.
          long newTime = Math.round(reader.nextDouble());
          if (entry.xove() != null) {
           entry.XebF(new Date(entry.xove().getTime()+newTime));
          } else {
           time = newTime;
          }
         } else if ("request".equals(key)) {
          // Kept outside the request loop because the header rebuild after the loop needs the
          // normalized version.
          String protocol = null;
          reader.beginObject();
          while (reader.hasNext()) {
           key = reader.nextName();
           if ("method".equals(key)) {
            entry.VJlY(reader.qpgr());
           } else if ("headers".equals(key)) {
            entry.qpgr(readHeaders(reader));
           } else if ("headersSize".equals(key)) {
            int headersSize = reader.XebF();
            // HAR uses -1 for an unknown size, so negative values leave the entry's size unset.
            if (headersSize >= 0) {
             entry.OPmR(headersSize);
            }
           } else if ("bodySize".equals(key)) {
            int bodySize = reader.XebF();
            if (bodySize >= 0) {
             entry.qpgr((long) bodySize);
            }
           } else if ("url".equals(key)) {
            entry.qpgr(UrlUtil.qpgr(reader.nextString()));
           } else if ("httpVersion".equals(key)) {
            protocol = normalizeHttpVersion(reader.qpgr());
            entry.wsbm(protocol);
           } else if ("queryString".equals(key)) {
            StringBuilder query = new StringBuilder();
            reader.beginArray();
            while (reader.hasNext()) {
             String name = null;
             String value = null;
             reader.beginObject();
             while (reader.hasNext()) {
              key = reader.nextName();
              if ("name".equals(key)) {
               name = reader.nextString();
              } else if ("value".equals(key)) {
               value = reader.nextString();
              } else {
               reader.skipValue();
              }
             }
             reader.endObject();

             // Each pair is passed through com.solsavo.lib.WcDD.qpgr and joined as name=value&. A
             // parameter that lacks name or value still adds a pair.
             query.append(com.solsavo.lib.WcDD.qpgr(name)).append('=').append(com.solsavo.lib.WcDD.qpgr(value)).append('&');
            }
            reader.endArray();
            String newQr = null;
            // The trailing '&' is removed. An empty array leaves the query null rather than empty;
            // [{a,1},{b,2}] gives "a=1&b=2".
            if (query.length() > 0) {
             query.setLength(query.length()-1);
             newQr = query.toString();
            }
            entry.yNlW(newQr);
           } else if ("postData".equals(key)) {
            readPostData(reader, entry);
           } else {
            reader.skipValue();
           }
          }
          reader.endObject();

          // The typed header block is rebuilt only when method, URL and raw headers are all
          // present; otherwise the raw fields read from the file remain.
          if (entry.VIeg() != null && entry.KZRu() != null && entry.hSTt() != null) {
           Fields fields = entry.hSTt();
           HttpFields httpFields = com.xk72.proxy.ZiaY.qpgr(protocol);
           // For HTTP/2 and HTTP/3, pseudo headers (names starting with ':') are copied first and
           // regular headers second, because those protocols require pseudo headers to come first.
           // Other versions instead get a synthesized first line, for example "GET /a HTTP/1.1",
           // using HTTP/1.1 when no version was given.
           if (httpFields instanceof Http2Fields || httpFields instanceof Http3Fields) {
            for (int i = 0; i < fields.getFieldCount(); i++) {
             String fieldName = fields.getFieldName(i);
             if (fieldName.startsWith(":")) {
              httpFields.addField(fieldName, fields.getFieldValue(i));
             }
            }
            for (int i = 0; i < fields.getFieldCount(); i++) {
             String fieldName = fields.getFieldName(i);
             if (!fieldName.startsWith(":")) {
              httpFields.addField(fieldName, fields.getFieldValue(i));
             }
            }
           } else {
            httpFields.concat(fields);
            httpFields.setFirstLine(entry.VIeg()+" "+entry.KZRu()+" "+(protocol==null?"HTTP/1.1":protocol));
           }
           entry.qpgr(httpFields);
          }
         } else if ("response".equals(key)) {
          readResponse(reader, entry);
         } else if ("serverIPAddress".equals(key)) {
          // A literal IP address is parsed without a lookup, but a host name would be resolved
          // through DNS. A failure surfaces through @SneakyThrows.
          entry.qpgr(InetAddress.getByName(reader.nextString()));
         } else if ("comment".equals(key)) {
          entry.LzfQ(reader.nextString());
         } else if ("timings".equals(key)) {
          // eg. "timings":{"blocked":-1,"dns":-1,"connect":-1,"send":6,"wait":10,"receive":9,"ssl":-1},
          Long send = null;
          Long server = null;
          Long receive = null;
          reader.beginObject();
          while (reader.hasNext()) {
           key = reader.nextName();
           if ("dns".equals(key)) {
            // readOptionalLong turns HAR's -1 into null, so phases that did not apply stay unset.
            entry.qpgr(readOptionalLong(reader));
           } else if ("connect".equals(key)) {
            entry.XebF(readOptionalLong(reader));
           } else if ("ssl".equals(key)) {
            entry.xove(readOptionalLong(reader));
           } else if ("send".equals(key)) {
            send = readOptionalLong(reader);
           } else if ("wait".equals(key)) {
            server = readOptionalLong(reader);
           } else if ("receive".equals(key)) {
            receive = readOptionalLong(reader);
           } else {
            reader.skipValue();
           }
          }
          reader.endObject();

          // This runs after the timings object is closed, so both values are in place if the file
          // supplied them. If either is missing, nothing is stored.
          if (entry.aSWL() != null && entry.CVKP() != null) {
           entry.XebF(Long.valueOf(entry.aSWL()-entry.CVKP()));
          }

          timings = new wXwO(send, server, receive);
         } else {
          reader.skipValue();
         }
        }
        reader.endObject();

        // Entries without a timings object get no send/wait/receive split.
        if (timings != null) {
         timings.qpgr(entry);
        }

        // The entry is added only after its closing brace has been read, so an entry that fails to
        // parse aborts the import before it reaches the session.
        session.qpgr(entry);
       }
       reader.endArray();

      } else {
       // skip any other tags
       reader.skipValue();
      }
     }
     reader.endObject();
    }
   }
   reader.endObject();
  }
  return session;
 }

 /**
  * First tries ISO-8601 with an offset, which accepts fractional seconds. If that fails, it tries
  * a pattern with a numeric offset such as +0100 and no milliseconds. When both fail, the first
  * parser's message is reported at offset 0.
  */
 private static Date parseDate(String input) throws ParseException {
  try {
   return Date.from(OffsetDateTime.parse(input).toInstant());
  } catch (DateTimeParseException e1) {
   try {
    // fall back to a pattern without milliseconds
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(input);
   } catch (ParseException e2) {
    throw new ParseException(e1.getMessage(), 0);
   }
  }
 }

 /**
  * Rounds the number and returns null only for exactly -1: 3.4 gives 3, while -2 is returned as
  * -2.
  */
 private static Long readOptionalLong(com.xk72.ANGq.QrVK reader) {
  long value = Math.round(reader.nextDouble());
  return value!=-1 ? value : null;
 }

 /**
  * Matches case-insensitively and returns the canonical spelling, so "http/1.1" becomes
  * "HTTP/1.1". Any other value, including null, is returned as is.
  */
 private static String normalizeHttpVersion(String proto) {
  if ("HTTP/1.0".equalsIgnoreCase(proto)) {
   return "HTTP/1.0";
  } else if ("HTTP/1.1".equalsIgnoreCase(proto)) {
   return "HTTP/1.1";
  } else if ("HTTP/2.0".equalsIgnoreCase(proto)) {
   return "HTTP/2.0";
  } else if ("h3".equalsIgnoreCase(proto)) {
   return "h3";
  } else {
   return proto;
  }
 }

 private static void readResponse(com.xk72.ANGq.QrVK reader, kEAu entry) {
  String protocol = null;
  // -1 marks a missing status, which prevents an HTTP/1 status line from being built below.
  int statusCode = -1;
  String reasonPhrase = null;

  reader.beginObject();
  while (reader.hasNext()) {
   String name = reader.nextName();
   if ("_charlesStatus".equals(name)) {
    String status;
    // A null status clears the entry's status. An unrecognized name is retried through kEAu.OPmR,
    // and if that also fails, the exception from the first lookup propagates.
    if ((status = reader.qpgr())!=null) {
     try {
      entry.xove(ProxyEventStatus.valueOf(status));
     } catch (IllegalArgumentException e) {
      // fall back to the alternative status lookup
      try {
       entry.xove(kEAu.OPmR(status));
      } catch (IllegalArgumentException e2) {
       // if still not OK, rethrow the original exception
       throw e;
      }
     }
    } else {
     entry.xove((ProxyEventStatus)null);
    }
   } else if ("status".equals(name)) {
    statusCode = reader.XebF();
   } else if ("statusText".equals(name)) {
    // nextString won't handle a null value
    if (reader.peek()==JsonToken.NULL) {
     reader.nextNull();
    } else {
     reasonPhrase = reader.nextString();
    }
   } else if ("httpVersion".equals(name)) {
    protocol = normalizeHttpVersion(reader.nextString());
   } else if ("headers".equals(name)) {
    entry.XebF(readHeaders(reader));
   } else if ("headersSize".equals(name)) {
    int headersSize = reader.XebF();
    if (headersSize >= 0) {
     entry.bbjw(headersSize);
    }
   } else if ("bodySize".equals(name)) {
    int bodySize = reader.XebF();
    if (bodySize >= 0) {
     entry.XebF((long) bodySize);
    }
   } else if ("content".equals(name)) {
    readContent(reader, entry);
   } else if ("comment".equals(name)) {
    entry.LzfQ(reader.nextString());
   } else if ("_error".equals(name)) {
    if (reader.peek()==JsonToken.NULL) {
     reader.nextNull();
    } else {
     entry.EpSJ(reader.nextString());
    }
   } else {
    reader.skipValue();
   }
  }
  reader.endObject();

  if (protocol==null) {
   // If the response has no version, the protocol falls back to the value of entry.Rbzs().
   protocol = entry.Rbzs();
  }

  if (entry.CZey() != null) {
   Fields fields = entry.CZey();
   HttpFields httpFields = com.xk72.proxy.ZiaY.qpgr(protocol);
   boolean statusLineFromFields = false;
   // For HTTP/2 and HTTP/3 the status is set first. Pseudo headers are then copied, and a plain
   // "status" header equal to the code is added as ":status" and left out of the second pass. For
   // code 200, a header status: 200 becomes :status: 200, while status: 404 stays a regular
   // header.
   if (httpFields instanceof Http2Fields || httpFields instanceof Http3Fields) {
    httpFields.setResponseStatus(protocol, statusCode, reasonPhrase);
    for (int i = 0; i < fields.getFieldCount(); i++) {
     String fieldName = fields.getFieldName(i);
     if (fieldName.startsWith(":")) {
      httpFields.addField(fieldName, fields.getFieldValue(i));
     } else if ("status".equals(fieldName)) {
      // a plain "status" field matching the status code becomes the ":status" pseudo header
      String fieldValue = fields.getFieldValue(i);
      try {
       int code = Integer.parseInt(fieldValue);
       if (code==statusCode) {
        statusLineFromFields = true;
        httpFields.addField(":status", fieldValue);
       }
      } catch (RuntimeException e) {
       // ignore
      }
     }
    }
    for (int i = 0; i < fields.getFieldCount(); i++) {
     String fieldName = fields.getFieldName(i);
     if (!fieldName.startsWith(":") && !(statusLineFromFields && fieldName.equals("status"))) {
      httpFields.addField(fieldName, fields.getFieldValue(i));
     }
    }
    entry.XebF(httpFields);
   } else if (statusCode != -1 && reasonPhrase != null) {
    httpFields.concat(fields);
    httpFields.setResponseStatus((protocol == null) ? "HTTP/1.1" : protocol, statusCode, reasonPhrase);
    entry.XebF(httpFields);
   }
  }

 }

 /**
  * Parameters start as a plain list. Once any parameter carries a fileName or contentType, the
  * list is converted into a multipart body, and plain parameters read earlier are carried over
  * into it.
  */
 @SneakyThrows
 private static void readPostData(com.xk72.ANGq.QrVK reader, kEAu entry) {
  reader.beginObject();
  while (reader.hasNext()) {
   String name = reader.nextName();
   if ("params".equals(name)) {
    com.solsavo.lib.xHUc params = new com.solsavo.lib.lKmF();
    reader.beginArray();
    while (reader.hasNext()) {
     String paramName = null;
     String paramValue = null;
     String paramFileName = null;
     String paramContentType = null;
     reader.beginObject();
     while (reader.hasNext()) {
      name = reader.nextName();
      if ("name".equals(name)) {
       paramName = reader.qpgr();
      } else if ("value".equals(name)) {
       paramValue = reader.nextString();
      } else if ("fileName".equals(name)) {
       paramFileName = reader.nextString();
      } else if ("contentType".equals(name)) {
       paramContentType = reader.nextString();
      } else {
       reader.skipValue();
      }
     }
     reader.endObject();

     if (paramFileName != null || paramContentType != null) {
      com.solsavo.lib.QmAj.xHUc multipart;
      if (params instanceof com.solsavo.lib.QmAj.xHUc) {
       multipart = (com.solsavo.lib.QmAj.xHUc)params;
      } else {
       multipart = new com.solsavo.lib.QmAj.xHUc();
       // The multipart body is set up from the request headers only if they were read before
       // postData inside the same request object.
       if (entry.hSTt() != null) {
        multipart.XebF(com.solsavo.lib.QmAj.ylGF.qpgr(com.xk72.proxy.lib.QrVK.qpgr(entry.hSTt())));
       }
       multipart.qpgr(params.qpgr());
       params = multipart;
      }

      byte[] data;
      // A missing value becomes an empty body. Text without a content type, or with text/plain, is
      // encoded with its charset. Other content types are treated as base64, and the value is
      // taken as text if it does not decode.
      if (paramValue == null) {
       data = new byte[0];
      } else if (paramContentType == null || paramContentType.startsWith("text/plain")) {
       data = encodeText(paramValue, paramContentType);
      } else {
       // assume that the content was base64 encoded
       try {
        data = Base64.getDecoder().decode(paramValue);
       } catch (IllegalArgumentException e) {
        // not base64; take the value as text
        data = encodeText(paramValue, paramContentType);
       }
      }

      // stripPath keeps only the last component of the file name.
      multipart.qpgr(new com.solsavo.lib.QmAj.xdZc(paramName, data, paramContentType, stripPath(paramFileName)));
     } else {
      params.qpgr(paramName, (Object) paramValue);
     }
    }
    reader.endArray();

    entry.qpgr(params.xove());
    entry.qpgr(true);
   } else if ("text".equals(name)) {
    // Raw post text is always stored as UTF-8 bytes.
    entry.qpgr(reader.nextString().getBytes("UTF-8"));
    entry.qpgr(true);
   } else {
    reader.skipValue();
   }
  }
  reader.endObject();
 }

 private static byte[] encodeText(String value, String contentType) {
  Charset charset = StandardCharsets.UTF_8;
  // Uses UTF-8 unless a charset name is found in the content type. Unknown or illegal names are
  // ignored and UTF-8 is kept.
  String charsetName = com.xk72.proxy.lib.QrVK.OPmR(contentType);
  if (charsetName!=null) {
   try {
    charset = Charset.forName(charsetName);
   } catch (Exception ignore) {
   }
  }
  return value.getBytes(charset);
 }

 /**
  * Separators are tried in priority order '/', then '\\', then ':'. "C:\\docs\\a.txt" gives
  * "a.txt", and "dir/a:b" gives "a:b" because the '/' match wins.
  */
 private static String stripPath(String name) {
  if (name==null) {
   return null;
  }
  // strip any file path from the name
  int pos = name.lastIndexOf('/');
  if (pos != -1) {
   return name.substring(pos+1);
  } else {
   pos = name.lastIndexOf('\\');
   if (pos != -1) {
    return name.substring(pos+1);
   } else {
    pos = name.lastIndexOf(':');
    if (pos != -1) {
     return name.substring(pos+1);
    } else {
     return name;
    }
   }
  }
 }

 @SneakyThrows
 private static void readContent(com.xk72.ANGq.QrVK reader, kEAu entry) {
  String text = null;
  String encoding = null;

  reader.beginObject();
  while (reader.hasNext()) {
   String name = reader.nextName();
   if ("text".equals(name)) {
    text = reader.nextString();
   } else if ("encoding".equals(name)) {
    encoding = reader.nextString();
   } else {
    reader.skipValue();
   }
  }
  reader.endObject();

  if (text != null) {
   // Only an exact, case-sensitive "base64" triggers decoding, and invalid base64 throws. Any
   // other encoding is stored as UTF-8 bytes of the text. Without text, no body is set and the
   // flag is left untouched.
   if ("base64".equals(encoding)) {
    entry.XebF(Base64.getDecoder().decode(text));
   } else {
    entry.XebF(text.getBytes("UTF-8"));
   }
   entry.XebF(true);
  }
 }

 /**
  * Headers keep their file order, and duplicate names stay as separate fields. A header with no
  * value is added with a null value.
  */
 private static Fields readHeaders(com.xk72.ANGq.QrVK reader) {
  Fields fields = new Fields();
  reader.beginArray();
  while (reader.hasNext()) {
   String name = null;
   String value = null;
   reader.beginObject();
   while (reader.hasNext()) {
    String key = reader.nextName();
    if ("name".equals(key)) {
     name = reader.nextString();
    } else if ("value".equals(key)) {
     value = reader.nextString();
    } else {
     reader.skipValue();
    }
   }
   reader.endObject();

   // headers without a name are dropped
   if (name != null) {
    fields.addField(name, value);
   }
  }
  reader.endArray();
  return fields;
 }

}
