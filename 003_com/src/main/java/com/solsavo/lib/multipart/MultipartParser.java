/*
 * Parses a multipart/form-data stream completely inside the constructor into an ordered list of
 * MultipartPart, which callers can then reorder, extend or shrink. The boundary comes from the
 * Content-Type header or, when that has none, from the first non-blank line. For each part, the
 * headers (with folded continuation lines joined) supply the name, filename and content type, and
 * the body lines are copied as raw bytes up to the next boundary line, without the line break that
 * comes before it. A text part named "_charset_" changes the charset used to decode the text parts
 * that follow it.
 */
package com.solsavo.lib.multipart;

import com.xk72.proxy.Fields;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

/**
 * Parses HTTP multipart data, as submitted by the standard HTML file upload form encoding.
 */
public final class MultipartParser {

    /**
     * An existing HttpHeaderInputStream is used as is; any other stream is wrapped in one.
     */
    private final HttpHeaderInputStream reader;
    @Getter private String boundary;
    private final List<MultipartPart> parts = new ArrayList<>();
    /**
     * Taken from the charset parameter of the Content-Type header, with UTF-8 as the default.
     */
    private final String charset;

    public MultipartParser(InputStream in, String contentTypeHeader) throws IOException {
        if (in instanceof HttpHeaderInputStream) {
            this.reader = (HttpHeaderInputStream) in;
        } else {
            this.reader = new HttpHeaderInputStream(in);
        }
        this.boundary = extractBoundary(contentTypeHeader);

        String charsetIn = ContentTypeUtils.parseCharset(contentTypeHeader);
        if (charsetIn == null) {
            charsetIn = "UTF-8";
        }
        this.charset = charsetIn;

        if (reader != null) {
            String line;

            // Skip until first non-blank line
            do {
                // readLine strips the line ending, so blank lines come back as "".
                line = readLine(reader);
            } while (line != null && line.length() == 0);

            // An empty or entirely blank stream gives zero parts and no error.
            if (line == null) {
                return;
            }

            if (boundary == null || boundary.length() == 0) {
                if (!line.startsWith("--")) {
                    throw new IOException("POST data doesn't start with boundary, starts with \"" + line + "\"");
                } else {
                    // Example: a first line of "--abc123 " gives the boundary "abc123".
                    boundary = line.trim().substring(2);
                }
            }

            // Example: boundary "abc" gives "--abc" between parts and "--abc--" at the end.
            String expectedBoundary = "--" + boundary;
            String finalBoundary = expectedBoundary + "--";

            if (!line.equals(expectedBoundary)) {
                throw new IOException("POST data doesn't start with boundary, starts with \"" + line + "\", " +
                        "boundary is \"" + expectedBoundary + "\"");
            }

            // Process parts until finished
            ExposedByteArrayOutputStream partData = new ExposedByteArrayOutputStream();
            // Body lines are read in chunks of at most 1024 bytes, so a longer line arrives as
            // several chunks.
            byte[] buffer = new byte[1024];
            String partContentType;
            String currentCharset = charset;

            // Each pass starts with line holding the boundary that opened the part; parsing stops
            // at the final boundary or at the end of the stream.
            while (line != null && !line.equals(finalBoundary)) {
                if (!line.equals(expectedBoundary)) {
                    throw new IOException("Boundary expected but not found");
                }

                String headerLine, partName = null, filename = null;
                partContentType = null;
                headerLine = readLine(reader);
                // Headers end at the first blank line; each header reads one line ahead, so that
                // following lines starting with a space or a control character are appended to it.
                while (headerLine != null && headerLine.length() > 0) {
                    // Read to the next line that is not a continuation line
                    String readHeaderLine = headerLine;
                    headerLine = readLine(reader);
                    while (headerLine != null && headerLine.length() != 0 && headerLine.charAt(0) <= ' ') {
                        readHeaderLine += headerLine;
                        headerLine = readLine(reader);
                    }
                    int colonPos = readHeaderLine.indexOf(':');
                    if (colonPos != -1) {
                        // Lines without a colon are ignored; a repeated header overwrites the
                        // value taken from an earlier one.
                        String headerName = readHeaderLine.substring(0, colonPos).toLowerCase();
                        // Skips the colon and any whitespace around the value.
                        String headerValue = readHeaderLine.substring(colonPos + 1).trim();
                        if (headerName.equalsIgnoreCase("Content-Disposition")) {
                            if (headerValue.toLowerCase().startsWith("form-data")) {
                                partName = extractParameter("name", headerValue);
                                filename = extractParameter("filename", headerValue);
                            }
                        } else if (headerName.equalsIgnoreCase("Content-Type")) {
                            partContentType = headerValue;
                        }
                    }
                }
                partData.reset();
                line = null;
                int bytesRead = reader.readLineInto(buffer, 0, buffer.length);
                boolean endOfPart = false;
                while (bytesRead != -1 && !endOfPart) {
                    // Example: with final boundary "--abc--" (7 chars), chunks over 9 bytes cannot
                    // be a boundary line plus CRLF, so they are copied without being decoded.
                    if (bytesRead > (finalBoundary.length() + 2)) {
                        // No way this is a boundary line, must be data
                        partData.write(buffer, 0, bytesRead);
                        bytesRead = reader.readLineInto(buffer, 0, buffer.length);

                    } else {
                        line = new String(buffer, 0, bytesRead, StandardCharsets.UTF_8).trim();
                        // The boundary that matched stays in line for the outer loop; if the
                        // stream ends first, line stays null and the outer loop stops.
                        if (line.equals(expectedBoundary) || line.equals(finalBoundary)) {
                            endOfPart = true;
                        } else {
                            line = null;
                            partData.write(buffer, 0, bytesRead);
                            bytesRead = reader.readLineInto(buffer, 0, buffer.length);
                        }
                    }
                }

                // The line break before a boundary belongs to the delimiter, so a single trailing
                // LF or CRLF is dropped; "hello\r\n" becomes "hello".
                if (partData.getCount() > 0 && partData.byteAt(partData.getCount() - 1) == '\n') {
                    partData.setCount(partData.getCount() - 1);

                    if (partData.getCount() > 0 && partData.byteAt(partData.getCount() - 1) == '\r') {
                        partData.setCount(partData.getCount() - 1);
                    }
                }
                byte[] d = partData.toByteArray();

                // A part with no content type, or one starting with text/plain, is treated as
                // text.
                boolean isTextPart = (partContentType == null || partContentType.startsWith("text/plain"));
                if (isTextPart) {
                    String valueCharset = ContentTypeUtils.parseCharset(partContentType);
                    if (valueCharset == null) {
                        valueCharset = currentCharset;
                    }
                    // The decoded text is used only for the _charset_ check; both branches store
                    // the raw bytes.
                    String data = ContentTypeUtils.decodeText(valueCharset, d);

                    if ("_charset_".equals(partName)) {
                        // Example: a _charset_ part holding "ISO-8859-1" makes later text parts
                        // without their own charset decode with it.
                        currentCharset = data;
                    }

                    parts.add(new MultipartPart(partName, d, partContentType, filename));
                } else {
                    parts.add(new MultipartPart(partName, d, partContentType, filename));
                }
            }
        }
    }

    public final int addPart(MultipartPart nvp) {
        parts.add(nvp);
        // Returns the index of the part just appended.
        return parts.size() - 1;
    }

    /**
     * Swaps the part with the one before it and returns its new index, or -1 when it is already
     * first.
     */
    public final int moveUp(int index) {
        int newIndex = index - 1;
        if (newIndex >= 0) {
            MultipartPart nvp = parts.get(index);
            parts.set(index, parts.get(newIndex));
            parts.set(newIndex, nvp);
            return newIndex;
        }
        return -1;
    }

    /**
     * Swaps the part with the one after it and returns its new index, or -1 when it is already
     * last.
     */
    public final int moveDown(int index) {
        int newIndex = index + 1;
        if (newIndex < parts.size()) {
            MultipartPart nvp = parts.get(index);
            parts.set(index, parts.get(newIndex));
            parts.set(newIndex, nvp);
            return newIndex;
        }
        return -1;
    }

    public final int removePart(MultipartPart nvp) {
        // If the part is not in the list, indexOf gives -1 and remove(-1) throws
        // IndexOutOfBoundsException.
        int index = parts.indexOf(nvp);
        parts.remove(index);
        return index;
    }

    public final int getPartCount() {
        return parts.size();
    }

    public final MultipartPart getPart(int index) {
        return parts.get(index);
    }

    public final List<MultipartPart> getParts() {
        // A read-only view; it still shows later changes made through addPart, moveUp, moveDown
        // and removePart.
        return Collections.unmodifiableList(parts);
    }

    public static boolean isMultipart(Fields requestHeaders) {
        String header;
        // A case-sensitive prefix match against the request's Content-Type value.
        return ((header = ContentTypeUtils.getContentType(requestHeaders)) != null)
                && header.startsWith("multipart/form-data");
    }

    public static String extractBoundary(String contentType) {
        String boundaryString = null;
        if (contentType != null) {
            // Example: 'multipart/form-data; boundary="xyz"; charset=UTF-8' keeps the text after
            // the 9 chars of "boundary=" up to the semicolon, trims it and strips the quotes,
            // giving xyz.
            int boundaryPos = contentType.indexOf("boundary=");
            if (boundaryPos != -1) {
                int semiColonPos = contentType.indexOf(';', boundaryPos);
                if (semiColonPos == -1) {
                    semiColonPos = contentType.length();
                }
                boundaryString = (contentType.substring(boundaryPos + 9, semiColonPos)).trim();
                if (boundaryString.startsWith("\"") && boundaryString.endsWith("\"")) {
                    boundaryString = boundaryString.substring(1, boundaryString.length() - 1);
                }
            }
        }
        return boundaryString;
    }

    /**
     * Joins chunks until one ends in LF, then strips the CRLF or LF. It returns null only when no
     * bytes are left, returns partial text when the stream ends without a newline, and always
     * decodes as UTF-8.
     */
    private static String readLine(HttpHeaderInputStream reader) throws IOException {
        byte[] buf = new byte[1024];
        String result;
        int bytesRead = reader.readLineInto(buf, 0, buf.length);
        StringBuilder out = new StringBuilder();

        if (bytesRead == -1) {
            return null;
        }

        while (bytesRead != -1) {
            result = new String(buf, 0, bytesRead, StandardCharsets.UTF_8);
            if (result.endsWith("\r\n")) {
                out.append(result.substring(0, result.length() - 2));
                break;
            } else if (result.endsWith("\n")) {
                out.append(result.substring(0, result.length() - 1));
                break;
            }
            out.append(result);
            bytesRead = reader.readLineInto(buf, 0, buf.length);
        }
        return out.toString();
    }

    /**
     * Extracts a parameter from an HTTP header field e.g. extractParameter("name", "Content-Disposition: form-data; name="someName")
     */
    private static String extractParameter(String name, String header) {
        // Searches case-insensitively for name=" and starts the value just after the opening
        // quote.
        int paramLoc = header.toLowerCase().indexOf(name.toLowerCase() + "=\"");
        if (paramLoc != -1) {
            paramLoc += name.length() + 2;
            int paramEndLoc = header.indexOf("\"", paramLoc);
            // A quote ends the value only if no backslash precedes it and it is followed by ';' or
            // the end of the header; for name="a\"b" this gives a\"b with the backslash kept.
            while ((paramEndLoc != -1) &&
                    (header.charAt(paramEndLoc - 1) == '\\' ||
                            ((header.length() != (paramEndLoc + 1)) && header.charAt(paramEndLoc + 1) != ';'))) {
                paramEndLoc = header.indexOf("\"", paramEndLoc + 1);
            }
            // Gives null when no closing quote qualifies.
            return paramEndLoc != -1 ? header.substring(paramLoc, paramEndLoc) : null;
        }
        return null;
    }
}
