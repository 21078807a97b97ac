package com.solsavo.tools;

import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.FieldsWriter;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.util.FileUtil;
import com.xk72.util.MimeTypes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MapLocalServer implements Runnable {

	@Generated
	private static final Logger log = LoggerFactory.getLogger("com.solsavo.tools.MapLocalTool.MapLocalServerSocket");
	private File file;
	private ServerSocket serverSocket;

	MapLocalServer(final File file) throws IOException {
		this.file = file;
		// listens on the loopback address only
		this.serverSocket = new ServerSocket(0, 10, InetAddress.getByName((String) null));
	}

	@Override
	public void run() {
		try {
			this.serveFile(this.serverSocket.accept());
		} catch (IOException e) {
			log.warn(e.toString(), e);
		} finally {
			try {
				this.serverSocket.close();
			} catch (IOException e) {
				log.warn(e.toString(), e);
			}
		}

	}

	protected void serveFile(final Socket socket) throws IOException {
		try (HttpHeaderInputStream headerStream = new HttpHeaderInputStream(socket.getInputStream())) {
			headerStream.readHeaders(true);
			long length = this.file.length();
			String mimeType;
			String contentType = (mimeType = MimeTypes.getInstance().getMimeType(this.file)).equals("application/octet-stream")
					? "text/plain"
					: mimeType;
			HttpFields httpFields = new HttpFields();
			Fields header = httpFields;
			httpFields.setResponseStatus(200, "OK");
			header.addField("Content-Length", "" + length);
			header.addField("Content-Type", contentType);
			header.addField("X-Charles-Map-Local", this.file.toString());

			try (FieldsWriter writer = new FieldsWriter(socket.getOutputStream())) {
				writer.writeFields(header, true);
				try (InputStream input = new BufferedInputStream(new FileInputStream(this.file))) {
					FileUtil.copy(input, writer);
					writer.flush();
				}
			}
		} finally {
			socket.close();
		}

	}

	public final int getPort() {
		return this.serverSocket.getLocalPort();
	}
}
