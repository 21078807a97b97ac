package com.solsavo.lib;

/**
 * Forward-only cursor over a header parameter list. A failed method may leave the position partly
 * advanced.
 */
public final class BNFParser {
	private final String input;
	private int position = 0;

	public BNFParser(String input) {
		this.input = input;
	}

	private int peekChar() {
		if (position < input.length())
			return input.charAt(position);
		else
			return -1;
	}

	private boolean consumeChar(char charToConsume) {
		if (peekChar() == charToConsume) {
			position++;
			return true;
		} else {
			return false;
		}
	}

	// LWS: an optional line break followed by spaces or tabs
	private boolean skipLinearWhitespace() {
		// Accepts "\r\n", "\r" or "\n". The line break is consumed even when no space or tab
		// follows, although the method then returns false.
		if (!consumeChar('\r'))
			consumeChar('\n');
		else
			consumeChar('\n');
		if (consumeChar(' ') || consumeChar('\t')) {
			while (consumeChar(' ') || consumeChar('\t'))
				;
			return true;
		} else
			return false;
	}

	/**
	 * Read a token. On return, parser is positioned at the next separator. If the next character is a separator, "" is returned
	 *
	 * @return The next token
	 * @throws BNFParseEOSException if the end of the input is reached before any token character
	 */
	public final String readToken() throws BNFParseEOSException {
		skipLinearWhitespace();
		StringBuffer out = new StringBuffer();
		int c;
		// The end check is needed: peekChar gives -1 there, and isSeparator(-1) is false.
		while (!isSeparator(c = peekChar()) && c != -1) {
			position++;
			out.append((char) c);
		}
		if (out.length() > 0)
			return out.toString();
		else if (c == -1)
			throw new BNFParseEOSException();
		else
			return "";
	}

	private static boolean isSeparator(int c) {
		if ("()<>@,;:\\\"/[]?={} \t".indexOf(c) != -1)
			return true;
		else
			return false;
	}

	/**
	 * Skip any linear whitespace, then a comma if there is one
	 */
	public final boolean consumeComma() {
		skipLinearWhitespace();
		return consumeChar(',');
	}

	public final String readValue() throws BNFParseException {
		int previousPosition = position;
		skipLinearWhitespace();
		if (consumeChar('"')) {
			// Rewound and skipped again so the parser lands on the opening quote just as the first
			// skip did.
			position = previousPosition;
			skipLinearWhitespace();
			StringBuffer builder = new StringBuffer();
			if (consumeChar('"')) {
				int c;
				while (((c = peekChar()) != -1) && (c != '"')) {
					position++;
					// Only \" is an escape. For example, a\"b reads as a"b, while other
					// backslashes stay literal.
					if (((c == '\\') && (peekChar() == '\"'))) {
						c = '\"';
						// skip next char also
						position++;
					}
					builder.append((char)c);
				}
				if (c == '"')
					position++; // advance beyond end-quote
				else
					throw new BNFParseEOSException("quoted-string missing end-quote");
			} else {
				if (position >= input.length())
					throw new BNFParseEOSException();
				else
					throw new BNFParseException("Quoted string doesn't start with quote");
			}
			// Append any characters up to the next separator
			int c;
			// Text after the closing quote is joined on, so "ab"cd reads as abcd.
			while (((c = peekChar()) != -1) && !isSeparator(c)) {
				position++;
				builder.append((char)c);
			}
			return builder.toString();
		} else {
			position = previousPosition;
			return readToken();
		}
	}

	public final boolean consumeIgnoreCase(String value) {
		skipLinearWhitespace();
		// Prefix match ignoring case; copies the remaining input on every call.
		boolean found = input.substring(position).toLowerCase().startsWith(value.toLowerCase());
		if (found)
			position += value.length();
		return found;
	}

	public static class BNFParseException extends Exception {

		private static final long serialVersionUID = -2591769518172546254L;

		public BNFParseException(String message) {
			super(message);
		}
	}

	public static class BNFParseEOSException extends BNFParseException {
		private static final long serialVersionUID = -822152855771722045L;

		public BNFParseEOSException() {
			super("EOS reached during parse");
		}

		public BNFParseEOSException(String message) {
			super("EOS reached during parse: " + message);
		}
	}
}
