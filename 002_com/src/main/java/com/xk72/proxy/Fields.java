/*
 * An ordered header multimap, kept as two parallel lists where a field's name and value share an
 * index, with names compared case-insensitively. read parses lines up to a blank line, folding
 * continuation lines into the previous value. write and toByteArray emit "Name: value" CRLF lines
 * plus a closing CRLF in ISO-8859-1, so read can consume the output again. Single lookups and
 * setField act on the first match, getFieldValues and removeField on all matches, and names and
 * values are interned when stored.
 */
package com.xk72.proxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;

import lombok.Getter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import com.xk72.proxy.io.FrameInput;
import com.xk72.proxy.io.LineReader;

@Slf4j
public class Fields implements Serializable {

    private static final long serialVersionUID = 801536825957185048L;

    /**
     * ISO-8859-1 maps each byte to exactly one char, so header bytes survive the round trip
     * through String unchanged.
     */
    private static Charset charset = Charset.forName("ISO-8859-1");
    protected static final byte[] crlf = "\r\n".getBytes(charset);

    private static final byte[] separator = ": ".getBytes(charset);


    /**
     * Must stay the same length as fieldValues; each mutator in this class changes both lists at
     * the same index.
     */
    @Getter
    protected List<String> fieldNames = new java.util.ArrayList<>();
    @Getter
    protected List<String> fieldValues = new java.util.ArrayList<>();

    public Fields() {
    }

    public void reset() {
        fieldNames.clear();
        fieldValues.clear();
    }

    @SneakyThrows
    public void read(LineReader reader, boolean removeMarkup) {
        // Clearing first means a failed read leaves only the fields parsed before the failure.
        fieldNames.clear();
        fieldValues.clear();
        String name = null;
        StringBuilder value = null;
        String line;
        // The loop stops at the first empty line, which ends the header, or at end of stream
        // (null), which is reported after the last field is stored.
        for (line = reader.readDecodedLine(); line != null && line.length() != 0; line = reader.readDecodedLine()) {
            if (log.isTraceEnabled()) {
                log.trace(line);
            }
            // A line starting with a space is appended verbatim, leading space included, to the
            // current value; before any field it is an error.
            if (line.startsWith(" ")) {
                if (value == null) {
                    throw new IOException("Found header field continuation before a header field!: \"" + line + "\"");
                }
                value.append(line);
            } else {
                int sepIndex = line.indexOf(58); // ':'
                // try to work out broken headers of the form :host:www.domain.com
                if (sepIndex == 0) {
                    int nextSepIndex = line.indexOf(58, 1);
                    if (nextSepIndex > 0) {
                        sepIndex = nextSepIndex;
                    }
                }
                // Without a previous field, a colon-less line is only logged and then dropped.
                if (sepIndex == -1) {
                    // not a new field
                    if (value != null) {
                        // this is a field continuation
                        value.append(' ');
                        value.append(line);
                    } else {
                        if (line.length() > 0 && log.isWarnEnabled()) {
                            log.warn("Header line broken: " + line);
                        }
                    }
                } else {
                    // found a new field
                    // set the previous field if needed
                    if (name != null) {
                        addField(name, value.toString().trim());
                    }
                    name = line.substring(0, sepIndex).trim();
                    value = new StringBuilder();
                    // A colon as the last character leaves the value empty.
                    if (sepIndex + 1 < line.length()) {
                        value.append(line.substring(sepIndex + 1));
                    }
                }
            }
        }
        if (name != null) {
            addField(name, value.toString().trim());
        }
        // Fields read so far are kept, but the caller still gets EOFException because the blank
        // terminating line never arrived.
        if (line == null) {
            throw new EOFException("EOF reading HTTP headers");
        }
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            write(baos);
            return baos.toByteArray();
        } catch (Exception e) {
            // write may throw an IOException without declaring it
            if (e instanceof IOException) {
                throw new RuntimeException("IOException during Fields.toByteArray", e);
            }
            throw e;
        }
    }

    @SneakyThrows
    protected void write(ByteArrayOutputStream baos) {
        int totalFields = fieldNames.size();
        for (int i = 0; i < totalFields; i++) {
            String name = fieldNames.get(i);
            // A null value, from addField with null or from a shorter value list, is written as
            // "Name: " with nothing after the separator.
            String value = (i < fieldValues.size()) ? fieldValues.get(i) : null;
            if (value == null) {
                log.warn("FIELDNAMES vs FIELDVALUES SIZE MISMATCH");
            }
            baos.write(FrameInput.toBytes(name));
            baos.write(separator);
            if (value != null) {
                baos.write(FrameInput.toBytes(value));
            }
            baos.write(crlf);
        }
        baos.write(crlf);
    }

    public void concat(Fields in) {
        fieldNames.addAll(in.getFieldNames());
        fieldValues.addAll(in.getFieldValues());
    }

    public String get(String name) {
        return getField(name);
    }

    /**
     * Returns the value of the first field whose name matches ignoring case, or null when there is
     * none.
     */
    public String getField(String name) {
        int index = indexOf(name);
        return (index != -1) ? fieldValues.get(index) : null;
    }

    public int indexOf(String name) {
        int totalFields = fieldNames.size();
        for (int i = 0; i < totalFields; i++) {
            if (fieldNames.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getFieldName(int index) {
        return fieldNames.get(index);
    }

    public String getFieldValue(int index) {
        return fieldValues.get(index);
    }

    public int getFieldCount() {
        return fieldNames.size();
    }

    public int getIntField(String name) throws HeaderFormatException {
        return getIntField(name, -1);
    }

    /**
     * When the whole value does not parse, the longest parsable leading prefix is used: "42abc"
     * gives 42, and "99999999999" overflows at ten digits and gives 999999999. "x", "" and "-5x"
     * throw, because their first character alone does not parse.
     */
    public int getIntField(String name, int nullValue) throws HeaderFormatException {
        String value = getField(name);
        if (value == null) {
            return nullValue;
        }
        value = value.trim();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // fall back to the longest leading part of the string that parses
            int result = -1;
            int pos = 1;
            while (pos <= value.length()) {
                try {
                    result = Integer.parseInt(value.substring(0, pos));
                    pos++;
                } catch (NumberFormatException e1) {
                    break;
                }
            }
            if (pos > 1) {
                return result;
            }
            throw new HeaderFormatException("Malformed numeric header \"" + name + "\": " + value, e);
        }
    }

    public long getLongField(String name) throws HeaderFormatException {
        return getLongField(name, -1);
    }

    /**
     * Same prefix fallback as getIntField with the long range, so "12345678901x" yields
     * 12345678901.
     */
    public long getLongField(String name, long nullValue) throws HeaderFormatException {
        String value = getField(name);
        if (value == null) {
            return nullValue;
        }
        value = value.trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            // fall back to the longest leading part of the string that parses
            long result = -1;
            int pos = 1;
            while (pos <= value.length()) {
                try {
                    result = Long.parseLong(value.substring(0, pos));
                    pos++;
                } catch (NumberFormatException e1) {
                    break;
                }
            }
            if (pos > 1) {
                return result;
            }
            throw new HeaderFormatException("Malformed numeric header \"" + name + "\": " + value, e);
        }
    }

    /**
     * Returns null, not an empty array, when no field matches.
     */
    public String[] getFieldValues(String name) {
        String[] result = null;
        int totalFields = fieldNames.size();
        List<String> matchedFields = null;
        for (int i = 0; i < totalFields; i++) {
            if (fieldNames.get(i).equalsIgnoreCase(name)) {
                if (matchedFields == null) {
                    matchedFields = new java.util.ArrayList<>();
                }
                matchedFields.add(fieldValues.get(i));
            }
        }
        if (matchedFields != null) {
            result = new String[matchedFields.size()];
            matchedFields.toArray(result);
        }
        return result;
    }

    public void addField(String name, String value) {
        // Interning makes repeated header strings share one instance; a null value is stored as
        // null.
        fieldNames.add(name.intern());
        fieldValues.add((value != null) ? value.intern() : null);
    }

    public void removeField(String name) {
        int totalFields = fieldNames.size();
        // After a removal, the index and the bound both step back so the element shifted into slot
        // i is also checked, which removes every match.
        for (int i = 0; i < totalFields; i++) {
            if (fieldNames.get(i).equalsIgnoreCase(name)) {
                fieldNames.remove(i);
                fieldValues.remove(i);
                i--;
                totalFields--;
            }
        }
    }

    @Override
    public Fields clone() {
        Fields result = new Fields();
        result.fieldNames = new java.util.ArrayList<>(fieldNames);
        result.fieldValues = new java.util.ArrayList<>(fieldValues);
        return result;
    }

    @Override
    public String toString() {
        return new String(toByteArray(), charset);
    }

    public void parse(String text, boolean removeMarkup) throws ParseException {
        // The two appended newlines give read a terminating blank line instead of EOF; any
        // non-empty line after it means the text held a blank line inside. Example: "\nHost: x"
        // makes read stop at once with no fields, so "Host: x" is reported as an invalid first
        // line.
        ByteArrayInputStream bais = new ByteArrayInputStream((text + "\n" + "\n").getBytes(charset));
        FrameInput reader = new FrameInput(bais);
        try {
            read(reader, removeMarkup);
            String line = reader.readDecodedLine();
            while (line != null) {
                if (!line.isEmpty()) {
                    if (getFieldCount() == 0) {
                        throw new ParseException("Invalid first line of header");
                    }
                    throw new ParseException("Header contained an empty line");
                }
                line = reader.readDecodedLine();
            }
        } catch (IOException e) {
            throw new ParseException(e.getMessage(), e);
        }
    }

    public void removeField(int index) {
        fieldNames.remove(index);
        fieldValues.remove(index);
    }

    public void setField(String name, String value) {
        // Only the first match is replaced; later fields with the same name remain.
        int index = indexOf(name);
        if (index != -1) {
            setField(index, name, value);
        } else {
            addField(name, value);
        }
    }

    /**
     * The value must be non-null because it is interned directly; to drop a field, use
     * removeField, as setHost and setCookies do.
     */
    public void setField(int index, String name, String value) {
        fieldNames.set(index, name.intern());
        fieldValues.set(index, value.intern());
    }

    // convenience methods for frequently used headers

    public String getHost() {
        return getField("Host");
    }

    public void setHost(String host) {
        // Null removes every Host field, not just the first.
        if (host == null) {
            removeField("Host");
        } else {
            setField("Host", host);
        }
    }

    public String getCookies() {
        return getField("Cookie");
    }

    public void setCookies(String cookies) {
        if (cookies == null) {
            removeField("Cookie");
        } else {
            setField("Cookie", cookies);
        }
    }

    /**
     * Counts one byte per char; characters outside Latin-1 are encoded as a single replacement
     * byte.
     */
    public static int byteLength(String string) {
        return string.getBytes(charset).length;
    }
}
