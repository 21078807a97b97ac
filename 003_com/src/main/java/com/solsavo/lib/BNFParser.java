/*
 * Reads tokens, quoted strings and fixed literals from a header parameter string, following the
 * HTTP grammar's separators, while moving a single offset forward. Callers alternate readToken,
 * acceptLiteral, readValue and consumeComma. Each of these first skips linear whitespace, and
 * running out of input raises BNFParseEOSException.
 */
package com.solsavo.lib;

public final class BNFParser {
    private final String input;
    private int offset = 0;

    public BNFParser(String input) {
        this.input = input;
    }

    /**
     * Returns -1 at end of input, a value no char can take, so loops can test for it directly.
     */
    private int peek() {
        if (offset < input.length())
            return input.charAt(offset);
        else
            return -1;
    }

    private boolean consumeChar(char c) {
        if (peek() == c) {
            offset++;
            return true;
        } else
            return false;
    }

    /**
     * Accepts one optional line break (CRLF, CR or LF) followed by spaces or tabs. It returns true
     * only if a space or tab was consumed, so a lone line break is skipped but reported as false.
     */
    private boolean skipLinearWhitespace() {
        if (consumeChar('\r'))
            consumeChar('\n');
        else
            consumeChar('\n');
        if (consumeChar(' ') || consumeChar('\t')) {
            while (consumeChar(' ') || consumeChar('\t')) {
            }
            return true;
        } else
            return false;
    }

    public final String readToken() throws BNFParseEOSException {
        skipLinearWhitespace();
        StringBuilder b = new StringBuilder();
        int c = peek();
        // Stops at the first separator: in "realm=x", reading stops before '='. An empty token
        // comes back only when a separator is next; at end of input the method throws instead.
        while (c != -1 && !isSeparator(c)) {
            offset++;
            b.append((char) c);
            c = peek();
        }
        if (b.length() > 0)
            return b.toString();
        else if (c == -1)
            throw new BNFParseEOSException();
        else
            return "";
    }

    public final boolean consumeComma() {
        skipLinearWhitespace();
        return consumeChar(',');
    }

    public final String readValue() throws BNFParseException {
        // Looks ahead past whitespace for an opening quote and then rewinds, so choosing between
        // the quoted and token forms consumes nothing.
        int cp = offset;
        skipLinearWhitespace();
        boolean quoted = consumeChar('"');
        offset = cp;
        if (quoted) {
            skipLinearWhitespace();
            StringBuilder b = new StringBuilder();
            if (consumeChar('"')) {
                int c = peek();
                while (c != -1 && c != '"') {
                    offset++;
                    // Only a backslash before a quote is an escape; any other backslash is kept.
                    // Input "a\"b" reads as a"b.
                    if (c == '\\' && peek() == '"') {
                        c = peek();
                        offset++;
                    }
                    b.append((char) c);
                    c = peek();
                }
                if (c == '"') {
                    offset++;
                    c = peek();
                    // Text after the closing quote, up to the next separator, is appended as well,
                    // so "ab"cd reads as abcd.
                    while (c != -1 && !isSeparator(c)) {
                        offset++;
                        b.append((char) c);
                        c = peek();
                    }
                    return b.toString();
                } else
                    throw new BNFParseEOSException("quoted-string missing end-quote");
            } else if (offset >= input.length())
                throw new BNFParseEOSException();
            else
                throw new BNFParseException("Quoted string doesn't start with quote");
        } else
            return readToken();
    }

    public final boolean acceptLiteral(String literal) {
        skipLinearWhitespace();
        // This is a case-insensitive prefix match against the rest of the input from the current
        // offset.
        boolean accept = input.substring(offset).toLowerCase().startsWith(literal.toLowerCase());
        if (accept)
            offset += literal.length();
        return accept;
    }

    private static boolean isSeparator(int c) {
        return "()<>@,;:\\\"/[]?={} \t".indexOf(c) != -1;
    }

}
