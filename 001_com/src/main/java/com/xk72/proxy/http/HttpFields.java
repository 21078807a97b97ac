/*
 * Holds an HTTP message's first line together with its header fields, adding reading, writing and
 * editing of request and status lines to the base field list. Reading first peeks at the incoming
 * bytes to decide whether they form an HTTP message and pushes them back, then reads the first
 * line and leaves the remaining headers to the base class. A first line lacking "HTTP/" or failing
 * to parse leaves the object empty. Parsed lines are cached and dropped whenever the first line is
 * replaced.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Fields;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

/**
 * A collection of HTTP headers
 * 
 */
@Slf4j
public class HttpFields extends com.xk72.proxy.Fields implements Cloneable {

	private static final long serialVersionUID = 801536825957185047L;

	/**
	 * Either the request line or the status line
	 */
	@Getter
	private String firstLine;
	
	/**
	 * Parsed views of firstLine, built on first use and cleared whenever firstLine is replaced.
	 */
	private transient RequestLine requestLine;
	private transient StatusLine statusLine;
	/**
	 * -1 means not set; being transient, these are neither serialized nor copied by clone.
	 */
	@Getter @Setter
	private transient long rawSize = -1;
	@Getter @Setter
	private transient long receiveTime = -1;

	public HttpFields() {
		super();
	}

	@SuppressWarnings("unchecked")
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.fieldNames = (ArrayList<String>) in.readObject();
		this.fieldValues = (ArrayList<String>) in.readObject();
		this.firstLine = (String) in.readObject();
	}

	private void writeObject(final ObjectOutputStream out) throws IOException {
		out.writeObject(this.fieldNames);
		out.writeObject(this.fieldValues);
		out.writeObject(this.firstLine);
	}

	@Override
	public void reset() {
		super.reset();
		this.firstLine = null;
		this.requestLine = null;
		this.statusLine = null;
		this.rawSize = -1;
		this.receiveTime = -1;
	}

	@Override
	public void read(final com.xk72.proxy.io.LineReader in, final boolean isRequest) {
		// Clears parsed state first so a reused instance keeps nothing from its previous message.
		this.firstLine = null;
		this.requestLine = null;
		this.statusLine = null;
		this.rawSize = -1;
		this.receiveTime = -1;
		// With no HTTP first line, the base fields are reset instead of read, so isEmpty becomes
		// true.
		if (this.readFirstLine(in, isRequest)) {
			super.read(in, isRequest);
		} else {
			super.reset();
		}
	}

	@SneakyThrows
	protected boolean readFirstLine(final com.xk72.proxy.io.LineReader in, final boolean isRequest) {
		// When the bytes are judged not to be HTTP, nothing is consumed and the method returns
		// false.
		if (readHeaderBlock(in, isRequest)) {

			this.firstLine = in.readLine();
			if (this.firstLine == null) {
				throw new java.io.EOFException("EOF reading HTTP headers");
			}

			// Skip newlines preceeding the first line
			while (com.xk72.proxy.io.HttpHeaderInputStream.stripLineEnding(this.firstLine).length() == 0) {
				this.firstLine = in.readLine();
				if (this.firstLine == null) {
					throw new java.io.EOFException("EOF reading HTTP headers");
				}
			}

			// A line without "HTTP/" is rejected, though it has already been consumed from the
			// reader.
			if (this.firstLine.indexOf("HTTP/") == -1) {
				this.firstLine = null;
			} else {
				this.firstLine = com.xk72.proxy.io.HttpHeaderInputStream.stripLineEnding(this.firstLine);
			}

			// Parsing now rejects a malformed status line at read time; on HttpFieldsException the
			// first line is dropped and false is returned.
			try {
				if (isRequest) {
					getRequestLine();
				} else {
					getStatusLine();
				}
			} catch (HttpFieldsException e) {
				this.firstLine = null;
			}
		}
		if (this.firstLine != null) {
			return true;
		}
		return false;
	}

	/**
	 * Reads ahead into a buffer until HttpMessageSniffer returns TRUE or FALSE; null means
	 * undecided. End of stream before a verdict returns true, leaving the outcome to the line
	 * reads.
	 */
	private static boolean readHeaderBlock(final com.xk72.proxy.io.LineReader in, final boolean isRequest) throws IOException {
		int off = 0, n = 128, read;
		byte[] b = new byte[n];
		try {
			while ((read = in.read(b, off, b.length - off)) >= 0) {
				off += read;
				Boolean state = HttpMessageSniffer.isHttpMessage(isRequest, b, off);
				if (Boolean.TRUE.equals(state)) {
					return true;
				} else if (Boolean.FALSE.equals(state)) {
					return false;
				} else if (off == b.length) {
					// The buffer doubles from 128 bytes (256, 512, ...), and a full 32768-byte
					// buffer with no verdict counts as not HTTP.
					if (off == 32768) {
						return false;
					}
					byte[] oldbuffer = b;
					b = new byte[oldbuffer.length << 1];
					System.arraycopy(oldbuffer, 0, b, 0, off);
				}
			}
			return true;
		} finally {
			// Every byte read is pushed back on any exit, so the caller reads the message from its
			// start.
			in.unread(b, 0, off);
		}
	}

	@Override
	protected void write(final java.io.ByteArrayOutputStream sb) {
		// With no first line, nothing is written, not even the header fields.
		if (!this.isEmpty()) {
			this.writeFirstLine(sb);
			super.write(sb);
		}
	}
	
	public boolean isEmpty() {
		if (this.firstLine == null) {
			return true;
		}
		return false;
	}

	@SneakyThrows
	protected void writeFirstLine(final java.io.ByteArrayOutputStream sb) {
		// The stored line has its ending stripped, so CRLF is appended here.
		sb.write(com.xk72.proxy.io.HttpHeaderInputStream.toLatin1Bytes(this.firstLine));
		sb.write(Fields.CRLF);
	}

	/**
	 * Dropping both cached parsers makes the next getter parse the new line.
	 */
	public void setFirstLine(final String firstLine) {
		this.firstLine = firstLine;
		this.requestLine = null;
		this.statusLine = null;
	}

	private RequestLine getRequestLine() {
		if (this.requestLine == null) {
			this.requestLine = new RequestLine(firstLine);
		}
		return this.requestLine;
	}

	private StatusLine getStatusLine() throws HttpFieldsException {
		if (this.statusLine == null) {
			this.statusLine = new StatusLine(firstLine);
		}
		return this.statusLine;
	}

	public String getRequestMethod() {
		return this.getRequestLine().getMethod();
	}
	
	public String getRequestString() {
		return this.getRequestLine().getRequestString();
	}

	public String getRequestProtocolVersion() {
		return this.getRequestLine().getProtocolVersion();
	}

	public String getResponseProtocolVersion() throws HttpFieldsException {
		return this.getStatusLine().getProtocolVersion();
	}
	
	/**
	 * Returns -1 when StatusLine rejects the first line; ConnectRemoteConnection treats -1 as no
	 * response received.
	 */
	public int getResponseStatus() {
		try {
			return this.getStatusLine().getStatus();
		} catch (HttpFieldsException e) {
			return -1;
		}
	}

	public void setResponseStatus(final int status, final String description) {
		this.setResponseStatus(null, status, description);
	}

	/**
	 * With no version, reuses the current status line's version, else HTTP/1.1; for example, 404
	 * and "Not Found" on "HTTP/1.0 200 OK" give "HTTP/1.0 404 Not Found".
	 */
	public void setResponseStatus(final String version, final int status, final String description) {
		String protocolVersion = version;
		if (protocolVersion == null) {
			try {
				protocolVersion = this.getResponseProtocolVersion();
			} catch (HttpFieldsException e) {
				protocolVersion = "HTTP/1.1";
			}
		}
		if (description != null) {
			this.setFirstLine(protocolVersion + " " + status + " " + description);
		} else {
			this.setFirstLine(protocolVersion + " " + status);
		}
	}
	
	/**
	 * A negative port becomes 443; for example, ("host", -1, "HTTP/1.1") gives "CONNECT host:443
	 * HTTP/1.1".
	 */
	public void setConnect(String fdqn, int port, String version) {
		String protocolVersion = version;
		if (protocolVersion == null) {
			try {
				protocolVersion = this.getRequestProtocolVersion();
			} catch (HttpFieldsException e) {
				protocolVersion = "HTTP/1.1";
			}
		}
		this.setFirstLine("CONNECT " + fdqn + ":" + (port < 0 ? 443 : port) + " " + protocolVersion);
	}
	
	public void setRequestFields(
		final String method, final String protocol, final String data, final int port,
		final String path, final String version, final boolean proxy) {

		String protocolVersion = version;
		if (protocolVersion == null) {
			try {
				protocolVersion = this.getRequestProtocolVersion();
			} catch (HttpFieldsException e) {
				protocolVersion = "HTTP/1.1";
			}
		}

		if (proxy) {
			this.setFirstLine(method
					+ " " + protocol + "://" + data + (port < 0 ? "" : (":" + port)) + path
					+ " " + protocolVersion);
		} else {
			this.setFirstLine(method + " " + path + " " + protocolVersion);
		}
	}
	
	public String getResponseStatusDescription() throws HttpFieldsException {
		return this.getStatusLine().getDescription();
	}
	
	/**
	 * Parses the text after the last "HTTP/" up to the next space: "HTTP/1.0 200 OK" gives 1.0 and
	 * "GET / HTTP/1.1" gives 1.1. Returns -1.0 when it is absent or not a number.
	 */
	public double getHttpVersion() {
		if (this.firstLine != null) {
			int firstIndex;
			if ((firstIndex = this.firstLine.lastIndexOf("HTTP/")) != -1) {
				int lastIndex = this.firstLine.indexOf(' ', firstIndex);
				try {
					if (lastIndex == -1) {
						return Double.parseDouble(this.firstLine.substring(firstIndex + 5));
					} else {
						return Double.parseDouble(this.firstLine.substring(firstIndex + 5, lastIndex));
					}
				} catch (NumberFormatException e) {
					log.warn(e.toString(), e);
					return -1.0d;
				}
			}
		}
		return -1.0d;
	}

	@Override
	public HttpFields clone() {
		final HttpFields clone = new HttpFields();
		clone.firstLine = this.firstLine;
		clone.fieldNames = new ArrayList<String>(this.fieldNames);
		clone.fieldValues = new ArrayList<String>(this.fieldValues);
		return clone;
	}
}
