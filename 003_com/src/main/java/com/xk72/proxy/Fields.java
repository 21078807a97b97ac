/*
 * Holds an ordered list of header fields as two parallel lists, where index i of the names and of
 * the values together form one field, and duplicate names are kept. read parses lines from a line
 * reader up to the blank line that ends them, and parse wraps a string for read and rejects any
 * text after that blank line. write, toByteArray and toString turn the fields back into ISO-8859-1
 * "Name: value" lines ending in CRLF. Lookups by name ignore case and return the first match, and
 * the set, add and remove methods keep both lists the same length.
 */
package com.xk72.proxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Fields implements Serializable {

    private static final long serialVersionUID = 801536825957185048L;

    /**
     * ISO-8859-1 maps each char to one byte; crlf, colonSpace, parse, toString and byteLength all
     * use it.
     */
    private static Charset charset;

    static {
        charset = Charset.forName("ISO-8859-1");
    }

    protected static final byte[] crlf = "\r\n".getBytes(charset);
    private static final byte[] colonSpace = ": ".getBytes(charset);
    @Getter protected List<String> fieldNames = new ArrayList<>();
    protected List<String> fieldValues = new ArrayList<>();

    public Fields() {
    }

    public void reset() {
        fieldNames.clear();
        fieldValues.clear();
    }

    @SneakyThrows
    public void read(com.xk72.proxy.io.LineReader reader, boolean isRequest) {
        // Previous fields are dropped, so read replaces the content rather than appending to it.
        fieldNames.clear();
        fieldValues.clear();

        String line = reader.readLine(),
            curName = null;
        StringBuilder curValue = null;
        while (line != null && line.length() != 0) {
            if (log.isTraceEnabled()) log.trace(line);

            // A line starting with a space continues the current value and is appended as it is,
            // leading space included. Such a line before any field is an error.
            if (line.startsWith(" ")) {
                if (curValue == null)
                    throw new IOException("Found header field continuation before a header field!: \"" +
                            line + "\"");
                else curValue.append(line);
            }
            else {
                int colon = line.indexOf(':');

                // A leading colon stays part of the name when another colon follows: ":path: /x"
                // gives name ":path" and value "/x".
                if (colon == 0) {
                    // Search for the colon after position 0
                    final int colon1 = line.indexOf(':', 1);
                    if (colon1 > 0) colon = colon1;
                }

                // A line without a colon continues the previous value; otherwise it is reported as broken
                if (colon == -1) {
                    // Text without a colon joins the current value after one space; with no
                    // current field it is only logged and dropped.
                    if (null != curValue) {
                        curValue.append(' ');
                        curValue.append(line);
                    }
                    else if (line.length() > 0 && log.isWarnEnabled()) log.warn("Header line broken: " + line);
                }
                else {
                    // A new name flushes the previous field with its collected value trimmed; the
                    // last field is flushed after the loop.
                    if (curName != null) addField(curName, curValue.toString().trim());

                    curName = line.substring(0, colon).trim();
                    curValue = new StringBuilder();

                    if ((colon + 1) < line.length()) curValue.append(line.substring(colon + 1));
                }
            }
            line = reader.readLine();
        }
        if (curName != null) addField(curName, curValue.toString().trim());

        // The loop ends on an empty line or at end of input. Only end of input throws, and it does
        // so after the fields read so far have been stored.
        if (line == null) throw new EOFException("EOF reading HTTP headers");
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            write(bos);
            return bos.toByteArray();
        } catch (IOException e) {
            // Should NEVER happen.
            throw new RuntimeException("IOException during Fields.toByteArray", e);
        }
    }

    /**
     * Writes each field as name, ": ", value and CRLF, then one more CRLF to end the block. A
     * missing or null value is logged and written as empty after ": ".
     */
    protected void write(ByteArrayOutputStream out) throws IOException {
        String fieldValue;
        final int size = fieldNames.size();
        for (int i = 0; i < size; i++) {
            String fieldName = fieldNames.get(i);
            fieldValue = (i < fieldValues.size()) ? fieldValues.get(i) : null;
            if (fieldValue == null)
                log.warn("FIELDNAMES vs FIELDVALUES SIZE MISMATCH");

            out.write(com.xk72.proxy.io.HttpHeaderInputStream.toLatin1Bytes(fieldName));
            out.write(colonSpace);
            if (fieldValue != null) out.write(com.xk72.proxy.io.HttpHeaderInputStream.toLatin1Bytes(fieldValue));

            out.write(crlf);
        }
        out.write(crlf);
    }

    /**
     * Appends the other object's fields in order after these. Names already present are not
     * merged, so duplicates can result.
     */
    public void concat(Fields fields) {
        fieldNames.addAll(fields.getFieldNames());
        fieldValues.addAll(fields.getFieldValues());
    }

    @Override
    public Fields clone() {
        Fields f = new Fields();
        // New lists mean edits to the clone do not change this object; the strings themselves are
        // shared.
        f.fieldNames = new ArrayList<>(fieldNames);
        f.fieldValues = new ArrayList<>(fieldValues);
        return f;
    }

    @Override
    public String toString() {
        return new String(toByteArray(), charset);
    }

    public void parse(String fields, boolean isRequest) throws ParseException {
        final com.xk72.proxy.io.HttpHeaderInputStream reader =
            new com.xk72.proxy.io.HttpHeaderInputStream(
                new ByteArrayInputStream((fields + "\n\n").getBytes(charset)));

        try {
            read(reader, isRequest);

            String line;
            // Any non-empty line after the blank line is an error. With no fields parsed it means
            // the first line was not a header; otherwise the input had a blank line in the middle.
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    if (0 == this.getFieldCount()) throw new ParseException("Invalid first line of header");
                    else throw new ParseException("Header contained an empty line");
                }
            }
        } catch (IOException ie) {
            // IOExceptions from read, including the EOFException, surface as ParseException with
            // the same message.
            throw new ParseException(ie.getMessage(), ie);
        }
    }

    public void removeField(int i) {
        fieldNames.remove(i);
        fieldValues.remove(i);
    }

    public void removeField(String name) {
        int len = fieldNames.size();
        for (int i = 0; i < len; i++) {
            if (fieldNames.get(i).equalsIgnoreCase(name)) {
                fieldNames.remove(i);
                fieldValues.remove(i);
                // Removing shifts the next field into slot i, so i and len step back to test it
                // again. For names A, B, A, removing "a" leaves only B.
                i--;
                len--;
            }
        }
    }

    public void setField(String name, String value) {
        final int index;
        if ((index = indexOf(name)) != -1) setField(index, name, value);
        else addField(name, value);
    }

    /**
     * The name is replaced too, so the stored case follows the new name. The value must not be
     * null here, because intern is called on it.
     */
    public void setField(int index, String name, String value) {
        fieldNames.set(index, name.intern());
        fieldValues.set(index, value.intern());
    }

    /**
     * Unlike setField, a null value is allowed and stored as null; write then logs it as a
     * mismatch.
     */
    public void addField(String name, String value) {
        fieldNames.add(name.intern());
        fieldValues.add((value == null) ? null : value.intern());
    }

    public int indexOf(String key) {
        int size = fieldNames.size();
        for (int i = 0; i < size; i++) {
            if (fieldNames.get(i).equalsIgnoreCase(key)) {
                return i;
            }
        }

        return -1;
    }

    public String getFieldName(int i) {
        return fieldNames.get(i);
    }

    public String getFieldValue(int i) {
        return fieldValues.get(i);
    }

    public int getFieldCount() {
        return fieldNames.size();
    }

    public int getIntField(String key) {
        return getIntField(key, -1);
    }

    public int getIntField(String key, int defaultValue) {
        String s = getField(key);
        if (s != null) {
            s = s.trim();
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                // We tried parsing the well-formed integer, we didn't succeed.
                // The following attempts to parse integers from the start of the String
                // to the end, and returns the longest parsable prefix
                int curr,
                    len = s.length();
                int lastGood = -1;
                // Runs when the whole value fails to parse. Longer and longer prefixes are tried,
                // and the last one that parsed is returned once a longer prefix fails. "12abc"
                // gives 12. "99999999999" overflows int, so 999999999 comes back. If the first
                // character alone fails, as in "abc", the original exception is rethrown.
                for (curr = 1; curr <= len; curr++) {
                    try {
                        lastGood = Integer.parseInt(s.substring(0, curr));
                    } catch (NumberFormatException e2) {
                        if (curr > 1) return lastGood;
                        else break;
                    }
                }
                throw e;
            }
        }
        // Returned only when the field is absent; a present value that cannot be parsed throws
        // instead.
        return defaultValue;
    }

    public String[] getFieldValues(String name) {
        List<String> ret = null;
        int len = fieldNames.size();
        for (int i = 0; i < len; i++) {
            if (fieldNames.get(i).equalsIgnoreCase(name)) {
                if (ret == null) ret = new ArrayList<>();
                ret.add(fieldValues.get(i));
            }
        }

        // No match yields null rather than an empty array.
        if (ret == null) return null;
        else {
            String[] ret2 = new String[ret.size()];
            ret.toArray(ret2);
            return ret2;
        }
    }

    public List<String> getFieldValues() {
        // Returns the live list, not a copy; concat reads the other object's values through it.
        return fieldValues;
    }

    public String getHost() {
        return getField("Host");
    }

    public void setHost(String host) {
        if (host == null) removeField("Host");
        else setField("Host", host);
    }

    public long getLongField(String key) {
        return getLongField(key, -1);
    }

    public long getLongField(String key, long defaultValue) {
        String s = getField(key);
        if (s != null) {
            s = s.trim();
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                // We tried parsing the well-formed integer, we didn't succeed.
                // The following attempts to parse integers from the start of the String
                // to the end, and returns the longest parsable prefix
                int curr,
                    len = s.length();
                long lastGood = -1L;
                // Uses the same prefix fallback as getIntField, with long limits: "12abc" gives
                // 12.
                for (curr = 1; curr <= len; curr++) {
                    try {
                        lastGood = Long.parseLong(s.substring(0, curr));
                    } catch (NumberFormatException e2) {
                        if (curr > 1) return lastGood;
                        else break;
                    }
                }
                throw e;
            }
        }
        return defaultValue;
    }

    public String getField(String key) {
        // Only the first field with this name counts, compared ignoring case.
        int i = indexOf(key);
        if (i != -1) return fieldValues.get(i);
        else return null;
    }

    public String get(String key) {
        return getField(key);
    }

    public String getCookies() {
        return getField("Cookie");
    }

    public void setCookies(String cookies) {
        if (cookies == null) removeField("Cookie");
        else setField("Cookie", cookies);
    }

    /**
     * The number of bytes the given string takes in the header charset.
     */
    public static int byteLength(String c) {
        return c.getBytes(charset).length;
    }

    /**
     * Header text that parse could not read as fields.
     */
    public static class ParseException extends Exception {

        private static final long serialVersionUID = 1L;

        public ParseException(String message) {
            super(message);
        }

        public ParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
