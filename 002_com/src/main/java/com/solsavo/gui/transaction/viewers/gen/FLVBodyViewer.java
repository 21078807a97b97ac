/*
 * Decides whether a transaction side carries FLV video and, if so, parses the body into a header
 * and a tag list and shows them in a read-only Name/Value table. canView accepts a side by its
 * content type or by the first three body bytes. createView delegates to buildFlvView, which
 * compares the Content-Length header with the recorded body size to decide whether counts are
 * final or must be scaled up as estimates. Metadata tags are decoded as AMF and shown as text, and
 * the first video tag supplies the codec row.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.AutoWidthTable;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.transaction.state.BaseEditorState;
import com.solsavo.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.amf.response.ResponseReader;
import com.xk72.proxy.Fields;
import com.xk72.proxy.HeaderFormatException;
import com.xk72.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.eclipse.jdt.annotation.NonNull;
import org.zenrovel.parser.FlvHeader;
import org.zenrovel.parser.FlvParser;
import org.zenrovel.parser.FlvTag;
import org.zenrovel.parser.io.TagReader;

/** Shows a table summarising the header and tags of an FLV body. */
public class FLVBodyViewer extends AbstractTransactionViewer {
	
	/**
	 * Captured once when the viewer is built and used for every byte size and percentage in the
	 * table.
	 */
	private final ConfiguredFormatter sizeFormatter = ConfiguredFormatter.current();
	
	public FLVBodyViewer() {
		super(BaseEditorState.class);
	}
	
	@Override
	public final String getFormatName() {
		return "FLV";
	}
	
	@Override
	public final boolean canView(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) {
		// The value from getHeadersText is compared with the FLV media types; a null value or a
		// missing body stream rejects the side before any bytes are read.
		final String contentType = AbstractBodyViewer.getHeadersText(transaction, side);
		final InputStream bodyStream = openBodyStream(transaction, side);
		if (contentType == null || bodyStream == null) {
			return false;
		}
		if (contentType.equals("video/x-flv") || contentType.equals("video/flv") || contentType.equals("flv-application/octet-stream")) {
			return true;
		} else {
			// Other types are sniffed instead: three bytes are read and checked as an FLV
			// signature, and a read failure counts as not FLV.
			try {
				final byte[] bytes = new byte[3];
				FileUtil.readFully(bodyStream, bytes);// read the magic header
				return FlvHeader.isFlvSignature(bytes);
			} catch (IOException e) {
				return false;
			}
		}
	}
	
	private BaseEditorState buildFlvView(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) throws TransactionViewerException {
		final Fields fields = transaction.getFields(side);
		final InputStream in = openBodyStream(transaction, side);
		if (in != null) {
			// The recorded size comes from the raw response body and is 0 when there is none.
			final byte[] recordedBody = transaction.getRawResponseBody();
			final int recordedLength = recordedBody != null ? recordedBody.length : 0;
			long contentLength;
			try {
				// -1 marks an unknown length; it selects the Unknown length row and turns off
				// estimates further down.
				contentLength = fields.getLongField("Content-Length");
			} catch (HeaderFormatException e) {
				// a malformed header leaves the length unknown
				contentLength = -1;
			}
			final FlvParser reader = new FlvParser();
			try {
				// All tags are parsed before any row is built; an IOException here or later is
				// rethrown as TransactionViewerException.
				reader.parse(new TagReader(in));
				final FlvHeader header = reader.getHeader();
				final List<FlvTag> tags = reader.getTags();
				final FlvTag lastTag = !tags.isEmpty() ? tags.get(tags.size() - 1) : null;// the last tag's timestamp is used as the duration
				// build the grid
				final DefaultTableModel model = new DefaultTableModel() {
					@Override
					public boolean isCellEditable(final int row, final int column) {
						return false;
					}
				};
				model.addColumn("Name");
				model.addColumn("Value");
				model.addRow(new String[] { "Version:", "" + header.getVersion() });
				// Maps the two header flags to one label, e.g. audio and video together give
				// Audio/Video, and neither gives None.
				model.addRow(new String[] { "Content Type:", header.getHasAudio() ? header.getHasVideo() ? "Audio/Video" : "Audio" : header.getHasVideo() ? "Video" : "None" });
				if (contentLength != -1) {
					model.addRow(new String[] { "Length:", sizeFormatter.formatBytes(contentLength) });
				} else {
					model.addRow(new String[] { "Length:", "Unknown" });
				}
				model.addRow(new String[] { "Recorded Length:", sizeFormatter.formatBytes(recordedLength) });
				int videoType = -1;
				// One pass over the tags: only the first type 9 tag sets videoType, while every
				// type 18 tag adds its own metadata row, in tag order.
				for (final FlvTag tag : tags) {
					if (tag.getTagType() == 9 && videoType == -1) {
						videoType = tag.getCodecFlags();
					} else if (tag.getTagType() == 18) {
						// metadata is serialized as AMF
						final ResponseReader amfReader = new ResponseReader();
						String amfValue;
						try {
							final byte[] bytes = tag.getPayload();
							amfValue = amfReader.readResponse(new ByteArrayInputStream(bytes)).toString();
						} catch (IOException e) {
							// A payload that fails to decode still gets a row, with the exception
							// text as its value.
							amfValue = e.toString();
						}
						// Timestamp 0 gives the plain Metadata label; any other timestamp becomes
						// part of the label, e.g. Metadata @ 1200:.
						if (tag.getTimestamp() == 0) {
							model.addRow(new String[] { "Metadata:", amfValue });
						} else {
							model.addRow(new String[] { "Metadata @ " + tag.getTimestamp() + ":", amfValue });
						}
					}
				}
				if (videoType != -1) {
					final String videoTypeStr;
					switch (videoType) {
						case 2:
							videoTypeStr = "Sorenson H263";
							break;
						case 3:
							videoTypeStr = "ScreenVideo";
							break;
						case 4:
						case 5:
							videoTypeStr = "ON2 VP6";
							break;
						case 6:
							videoTypeStr = "ScreenVideo V2";
							break;
						default:
							// Any codec number not listed above is shown as it is, e.g. Unknown
							// (7).
							videoTypeStr = "Unknown (" + videoType + ")";
							break;
					}
					model.addRow(new String[] { "Video Codec:", videoTypeStr });
				}
				final boolean showsRecordedFields;
				final boolean showsEstimates;
				// Three cases: an unknown length shows recorded labels with no estimates; a
				// partial recording shows recorded labels plus estimates; a body at least as long
				// as Content-Length shows plain labels only.
				if (contentLength == -1) {
					model.addRow(new String[] { "Estimates Warning:", "Cannot make estimates. Actual length unknown." });
					showsEstimates = false;
					showsRecordedFields = true;
				} else if (recordedLength < contentLength) {
					final String pct = sizeFormatter.formatPercent((double) recordedLength / contentLength);
					model.addRow(new String[] { "Estimates Warning:", "Estimates below are based on " + pct + " of data" });
					showsRecordedFields = true;
					// Estimates need recordedLength above 0 because it is the divisor below; with
					// 0 recorded bytes only the warning is shown.
					showsEstimates = recordedLength > 0;
				} else {
					showsRecordedFields = false;
					showsEstimates = false;
				}
				model.addRow(new String[] { showsRecordedFields ? "Recorded Tags:" : "Tags:", "" + tags.size() });
				if (showsEstimates) {
					// Scales the recorded count by total over recorded in long arithmetic, e.g.
					// 100 tags from 250000 of 1000000 bytes gives 400; the division truncates.
					final long estimatedTags = (tags.size() * contentLength) / recordedLength;
					model.addRow(new String[] { "Estimated Tags:", "" + estimatedTags });
				}
				if (lastTag != null) {
					model.addRow(new String[] { (showsRecordedFields ? "Recorded Duration:" : "Duration:"), lastTag.getTimestamp() + " ms" });
					if (showsEstimates) {
						// The duration is scaled the same way: a last timestamp of 5000 ms taken
						// from a quarter of the data gives 20000 ms.
						final long estimatedDuration = (lastTag.getTimestamp() * contentLength) / recordedLength;
						model.addRow(new String[] { "Estimated Duration:", estimatedDuration + " ms" });
					}
				}
				final JTable table = new AutoWidthTable(model, "FLVBodyViewer.TABLE_COLUMN_STATES") {};
				table.addMouseListener(new CellDoubleClickListener(1, 0));
				applyCustomFont(table);
				return new BaseEditorState(transaction, side, table);
			} catch (IOException e) {
				throw new TransactionViewerException(e);
			}
		} else {
			// With no body stream no view is built, and null is returned.
			return null;
		}
	}
	
	@Override
	protected final TransactionViewer2 createView(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) throws TransactionViewerException {
		return buildFlvView(transaction, side);
	}
}
