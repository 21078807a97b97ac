/*
 * Saves 200 and 206 responses for the selected locations into a mirror directory on disk, laid out
 * by host, port and path. At response-header time it prepares the target file and stores a writer
 * as an event attribute keyed by this filter. Each body chunk is written to that writer, and the
 * writer is closed once the response completes. Events without the attribute pass through every
 * hook untouched.
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

final class MirrorFilter extends ProxyAdapter implements CharlesToolFilter {

	private MirrorTool tool;
	/**
	 * This is null when the configured save path is not an existing directory, and a null value
	 * turns mirroring off.
	 */
	private File mirrorDir;

	MirrorFilter(final MirrorTool tool) {
		Objects.requireNonNull(tool);
		this.tool = tool;
	}

	@Override
	public final void update(ConfigInitializer config) {
		this.mirrorDir = new File(((MirrorConfiguration) config).getSavePath());
		if (!this.mirrorDir.exists() || !this.mirrorDir.isDirectory()) {
			this.mirrorDir = null;
		}

	}

	@Override
	public final void receivedResponseHeader(ProxyEvent event) {
		Location location = event.toLocation();
		AbstractSelectedHostsToolConfiguration configuration;
		int status;
		// When selected locations are not in use, every response is a candidate.
		if ((configuration = (AbstractSelectedHostsToolConfiguration) this.tool.getConfiguration()).isUseSelectedLocations()
				? HostMatcher.matches(location, configuration.getLocations().getLocationPatterns()) : true) {
			if (this.mirrorDir != null) {
				status = ((HttpFields) event.getResponseHeader()).getResponseStatus();
				// Other statuses leave the event without a writer, so the body hooks do nothing
				// for it.
				boolean mirrorable = status == 200 || status == 206;
				if (mirrorable) {
					event.setWantResponseBodyDecoded();
					String path = event.getPath();
					// For the path "/docs/a.html", lastSlash is 5, the directory is "/docs/" and
					// the file is "a.html". A path ending in "/" gives an empty name, so the file
					// becomes "index.html".
					int lastSlash = path.lastIndexOf('/');
					
					String directory = path.substring(0, lastSlash + 1);
					String fileName;
					if ((fileName = event.getFile().substring(lastSlash + 1)).length() == 0) {
						fileName = "index.html";
					}
					// The host, the port when it is set and the directory form one encoded
					// directory name, for example from "example.com_8080/docs/". The file name is
					// encoded separately and cut to 255 characters.
					String dirName = StringUtils.encode(event.getHost()
							+ (event.getPort() != -1 ? "_" + event.getPort() : "") + directory, true);
					String encodedName = StringUtils.encode(fileName, false);
					if (encodedName.length() > 255) {
						encodedName = encodedName.substring(0, 255);
					}

					try {
						File targetDir;
						(targetDir = new File(this.mirrorDir, dirName)).mkdirs();
						File target = new File(targetDir, encodedName);
						// A partial response keeps the existing file for PartialDownloadWriter; a full
						// one starts from an empty file.
						if (((HttpFields) event.getResponseHeader()).getResponseStatus() == 206) {
							if (!target.exists()) {
								target.createNewFile();
							}

							event.setAttribute(this, new PartialDownloadWriter(event, target));
						} else {
							target.delete();
							target.createNewFile();
							event.setAttribute(this, new FileByteSink(target));
						}

						event.addTag(this.tool.getName());
					} catch (IOException e) {
						org.slf4j.LoggerFactory.getLogger(MirrorTool.class).error("Mirror failed for \"" + event.toURL() + "\": " + e);
					}

				}
			}
		}
	}

	@Override
	public final void receivingResponseBody(ProxyEvent event, byte[] data, int length) {
		ByteSink writer;
		// Each chunk's write error is logged on its own, and later chunks are still attempted.
		if ((writer = (ByteSink) event.getAttribute(this)) != null) {
			try {
				writer.write(data, length);
			} catch (IOException e) {
				org.slf4j.LoggerFactory.getLogger(MirrorTool.class).error("Mirror failed for \"" + event.toURL() + "\": " + e);
			}
		}

	}

	@Override
	public final void receivedResponse(ProxyEvent event) {
		ByteSink writer;
		// The writer is closed once per event, when the whole response has been received.
		if ((writer = (ByteSink) event.getAttribute(this)) != null) {
			try {
				writer.close();
			} catch (IOException e) {
				org.slf4j.LoggerFactory.getLogger(MirrorTool.class).error("Mirror failed for \"" + event.toURL() + "\": " + e);
			}
		}

	}

	@Override
	public final int getOrder() {
		return 200;
	}
}
