/*
 * Mirrors proxied responses to disk under a configured directory, one file per URL. update
 * resolves that directory from the configuration. receivedResponseHeader decides per response
 * whether to save it, then opens a sink and stores it on the event, keyed by this handler.
 * receivingResponseBody then writes each body chunk into that sink, and receivedResponse closes
 * it. A response never gets a sink when the directory is unusable, the location is filtered out,
 * or the status is not 200 or 206.
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationUtils;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.TextUtils;

import java.io.File;
import java.io.IOException;

final class MirrorProxyHandler extends ProxyAdapter implements CharlesToolFilter
{
	private File mirrorDirectory;
	private MirrorTool tool;

	MirrorProxyHandler(MirrorTool tool)
	{
		this.tool = tool;
	}

	@Override
	public final void update(ConfigInitializer er)
	{
		String savePath = ((MirrorConfiguration) er).getSavePath();
		// A null save path, or one that is missing or not a directory, leaves mirrorDirectory
		// null, and that switches saving off.
		mirrorDirectory = (savePath != null) ? new File(savePath) : null;
		if (mirrorDirectory != null && (!mirrorDirectory.exists() || !mirrorDirectory.isDirectory()))
			mirrorDirectory = null;
	}

	@Override
	public final void receivedResponseHeader(ProxyEvent proxyEvent)
	{
		AbstractSelectedHostsToolConfiguration configuration = (AbstractSelectedHostsToolConfiguration) tool.getConfiguration();
		Location location = proxyEvent.toLocation();

		// When the tool is limited to selected locations, responses whose location matches none of
		// them are ignored.
		if (configuration.isUseSelectedLocations() && !LocationUtils.matches(location, configuration.getLocations().toArray()))
			return;

		if (mirrorDirectory != null)
		{
			// only OK and partial content responses
			int responseStatus = ((HttpFields) proxyEvent.getResponseHeader()).getResponseStatus();
			boolean save = responseStatus == 200 || responseStatus == 206;

			if (save)
			{
				proxyEvent.setWantResponseBodyDecoded();
				String path = proxyEvent.getPath();
				// For a path such as "/a/b/c.js" the last slash is at index 4, so targetPath is
				// "/a/b/" and the file name is taken from getFile() starting at index 5.
				int index = path.lastIndexOf('/');
				String targetPath = path.substring(0, index + 1);
				String targetFile = proxyEvent.getFile().substring(index + 1);
				// A path ending in a slash leaves an empty name, which is saved as index.html.
				if (targetFile.length() == 0)
					targetFile = "index.html";

				// A port of -1 adds no suffix; port 8080 on host h gives a directory that starts
				// with "h_8080" before encoding.
				String directoryName = TextUtils.urlEncode(proxyEvent.getHost() + ((proxyEvent.getPort() != -1) ? "_" + proxyEvent.getPort() : "") + targetPath, true);
				String fileName = TextUtils.urlEncode(targetFile, false);
				// Truncates the encoded name to 255 characters.
				if (fileName.length() > 255)
					fileName = fileName.substring(0, 255);

				try
				{
					File savePath = new File(mirrorDirectory, directoryName);
					savePath.mkdirs();
					File f = new File(savePath, fileName);
					// A 206 keeps any existing file for the partial writer to fill in. A 200
					// deletes the file and recreates it empty first.
					if (((HttpFields) proxyEvent.getResponseHeader()).getResponseStatus() == 206)
					{
						if (!f.exists())
							f.createNewFile();
						// Storing the sink on the event under this handler's key is how the two
						// body callbacks find it for the same response.
						proxyEvent.setAttribute(this, new PartialDownloadWriter(proxyEvent, f));
					}
					else
					{
						f.delete();
						f.createNewFile();
						proxyEvent.setAttribute(this, new FileByteSink(f));
					}
					proxyEvent.addTag(tool.getName());
				}
				catch (IOException ioex)
				{
					MirrorTool.log.error("Mirror failed for \"" + proxyEvent.toURL() + "\": " + ioex);
				}
			}
		}
	}

	@Override
	public final void receivingResponseBody(ProxyEvent proxyEvent, byte b[], int length)
	{
		// A missing sink means this response was not selected for mirroring.
		ByteSink sink = (ByteSink) proxyEvent.getAttribute(this);
		if (sink != null)
		{
			try
			{
				// A failed write is only logged. The sink stays attached, so later chunks are
				// still attempted and close still runs.
				sink.write(b, length);
			}
			catch (IOException ioex)
			{
				MirrorTool.log.error("Mirror failed for \"" + proxyEvent.toURL() + "\": " + ioex);
			}
		}
	}

	@Override
	public final void receivedResponse(ProxyEvent proxyEvent)
	{
		ByteSink sink = (ByteSink) proxyEvent.getAttribute(this);
		if (sink != null)
		{
			try
			{
				sink.close();
			}
			catch (IOException ioex)
			{
				MirrorTool.log.error("Mirror failed for \"" + proxyEvent.toURL() + "\": " + ioex);
			}
		}
	}

	@Override
	public final int getOrder()
	{
		return 200;
	}
}
