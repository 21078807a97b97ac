/*
 * Summarises an FLV video body in a read-only Name and Value table. canView accepts three FLV
 * content types or, failing those, a body whose first three bytes pass the FLV signature check.
 * renderTransaction parses the whole body into a header and a tag list. It then writes rows for
 * version, audio and video flags, declared and recorded byte lengths, video codec, metadata tags,
 * tag count and duration. When the declared length exceeds what was recorded, it scales the tag
 * count and duration by that ratio to estimate the full file.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.amf.reader.EntryReader;
import com.xk72.proxy.Fields;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.eclipse.jdt.annotation.NonNull;

public class FlvBodyViewer extends com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer
{
  /**
   * Formats the byte counts and percentages shown in the table rows.
   */
  private final com.solsavo.lib.ConfiguredFormatter sizeFormatter2 = new com.solsavo.lib.ConfiguredFormatter();

  public FlvBodyViewer() {
    super(com.solsavo.gui.transaction.editors2.ComponentViewer.class);
  }

  @Override
  public final String getTitle()
  {
    return "FLV";
  }

  @Override
  public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side)
  {
    String contentType = com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer.formatHeaders(exchange, side);

    // Both the content type and a body stream must be present before either check runs.
    InputStream stream = openBodyStream(exchange, side);
    if ((contentType != null) && (stream != null)) {
      if ((contentType.equals("video/x-flv")) || (contentType.equals("video/flv")) || (contentType.equals("flv-application/octet-stream")))
      {
        return true;
      }
      // otherwise sniff the FLV signature from the first bytes
      try
      {
        byte[] buf = new byte[3];
        // An IOException while reading returns false instead of propagating.
        com.xk72.util.FileUtils.readFully(stream, buf);
        return org.zenrovel.parser.FlvHeader.isFlvSignature(buf);
      } catch (IOException e) {
        return false;
      }
    }
    return false;
  }

  private com.solsavo.gui.transaction.editors2.ComponentViewer renderTransaction(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException
  {
    Fields fields = exchange.getHeaders(side);
    InputStream stream;
    if ((stream = openBodyStream(exchange, side)) != null) {
      // The recorded length comes from the raw response body and is 0 when there is none.
      byte[] rawBody = exchange.getRawResponseBody();
      int recordedLength = rawBody != null ? rawBody.length : 0;
      // A value of -1 is treated below as an unknown length.
      long contentLength = fields.getLongField("Content-Length");

      org.zenrovel.parser.FlvParser flv = new org.zenrovel.parser.FlvParser();
      try {
        flv.parse(new org.zenrovel.parser.io.TagReader(stream));
        org.zenrovel.parser.FlvHeader header = flv.getHeader();
        List tags = flv.getTags();
        // The last tag's timestamp becomes the duration; it stays null for a file with no tags,
        // which suppresses the duration rows.
        org.zenrovel.parser.FlvTag lastTag = tags.isEmpty() ? null : (org.zenrovel.parser.FlvTag)tags.get(tags.size() - 1);
        DefaultTableModel model = new ReadOnlyTableModel(this);
        model.addColumn("Name");
        model.addColumn("Value");

        model.addRow(new String[] { "Version:", "" + header.getVersion() });

        String contentType = null;
        // Both flags set gives Audio/Video; neither set gives None.
        if (header.getHasAudio()) {
          if (header.getHasVideo()) contentType = "Audio/Video"; else
            contentType = "Audio";
        }
        else
        {
          if (header.getHasVideo())
            contentType = "Video";
          else {
            contentType = "None";
          }
        }

        model.addRow(new String[] { "Content Type:", contentType });

        if (contentLength != -1L)
          model.addRow(new String[] { "Length:", sizeFormatter2.formatBytes(contentLength) });
        else {
          model.addRow(new String[] { "Length:", "Unknown" });
        }

        model.addRow(new String[] { "Recorded Length:", sizeFormatter2.formatBytes(recordedLength) });

        // The value -1 means no video tag has been seen yet. Once the first video tag sets it,
        // later video tags fall through the outer if and are ignored.
        int videoCodec = -1;
        for (Iterator it = tags.iterator(); it.hasNext(); ) {
          org.zenrovel.parser.FlvTag tag = (org.zenrovel.parser.FlvTag)it.next();

          // tag type 9 carries video (codec taken from the first one), 18 carries AMF metadata
          if ((tag.getTagType() != 9) || (videoCodec != -1)) {
            if (tag.getTagType() == 18)
            {
              EntryReader amfReader = new EntryReader();
              String amfData;
              try
              {
                byte[] data = tag.getPayload();
                amfData = amfReader.readEntry(new ByteArrayInputStream(data)).toString();
              }
              catch (IOException e) {
                // A failed AMF decode shows the exception text in place of the metadata.
                amfData = e.toString();
              }

              // Metadata at timestamp 0 gets a plain label; later metadata is labelled with its
              // timestamp, for example Metadata @ 5000:.
              if (tag.getTimestamp() == 0)
                model.addRow(new String[] { "Metadata:", amfData });
              else
                model.addRow(new String[] { "Metadata @ " + tag.getTimestamp() + ":", amfData });
            }
          }
          else
          {
            videoCodec = tag.getCodecFlags();
          }
        }
        if (videoCodec != -1) {
          String videoCodecLabel = null;
          switch (videoCodec)
          {
          case 6:
            videoCodecLabel = "ScreenVideo V2";
            break;
          case 3:
            videoCodecLabel = "ScreenVideo";
            break;
          case 2:
            videoCodecLabel = "Sorenson H263";
            break;
          case 4:
          case 5:
            videoCodecLabel = "ON2 VP6";
            break;
          default:
            videoCodecLabel = "Unknown (" + videoCodec + ")";
          }
          model.addRow(new String[] { "Video Codec:", videoCodecLabel });
        }

        boolean partialContent = false;
        boolean displayEstimates = false;

        // An unknown length marks the data as partial but leaves estimates off, since there is no
        // total to scale to.
        if (contentLength == -1L)
        {
          model.addRow(new String[] { "Estimates Warning:", "Cannot make estimates. Actual length unknown." });
          partialContent = true;
        }
        else if (recordedLength < contentLength) {
          model.addRow(new String[] { "Estimates Warning:", "Estimates below are based on " + sizeFormatter2.formatPercent((double) recordedLength / contentLength) + " of data" });
          partialContent = true;
          // Requiring recordedLength > 0 keeps the divisions below from dividing by zero.
          displayEstimates = recordedLength > 0;
        }

        model.addRow(new String[] { partialContent ? "Recorded Tags:" : "Tags:", "" + tags.size() });

        if (displayEstimates) {
          // Example: 100 tags with 500000 of 2000000 bytes recorded gives 100 * 2000000 / 500000 =
          // 400; the multiplication is done in long before the integer division.
          long estimatedTagCount = tags.size() * contentLength / recordedLength;
          model.addRow(new String[] { "Estimated Tags:", "" + estimatedTagCount });
        }

        if (lastTag != null) {
          model.addRow(new String[] { partialContent ? "Recorded Duration:" : "Duration:", lastTag.getTimestamp() + " ms" });
          if (displayEstimates) {
            // The same scaling applies to the last tag's timestamp: 60000 ms over a quarter of the
            // data estimates 240000 ms.
            long estimatedDuration = lastTag.getTimestamp() * contentLength / recordedLength;
            model.addRow(new String[] { "Estimated Duration:", estimatedDuration + " ms" });
          }
        }

        // The string is passed to MemoryJTable as this table's column-states key.
        JTable table = new AutoSizeTable(this, model, "FLVBodyViewer.TABLE_COLUMN_STATES");

        table.addMouseListener(new CellDoubleClickListener(1, 0));

        applyTableStyle(table);

        return new com.solsavo.gui.transaction.editors2.ComponentViewer(exchange, side, table);
      } catch (IOException e) {
        // Parser I/O errors surface as TransactionViewerException rather than as a partial table.
        throw new TransactionViewerException(e);
      }
    }
    return null;
  }

  @Override
  protected final com.solsavo.gui.transaction.viewers.lib.ViewerContent createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException
  {
    return renderTransaction(exchange, side);
  }

    /**
     * Model in which every cell is read-only.
     */
    static class ReadOnlyTableModel extends DefaultTableModel {
        final FlvBodyViewer owner;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        ReadOnlyTableModel(FlvBodyViewer owner) {
            this.owner = owner;
            super();
        }
    }

    /**
     * Table that replaces MemoryJTable's column layout with sizing each column to its content.
     */
    static class AutoSizeTable extends MemoryJTable {
        final FlvBodyViewer owner;

        @Override
        protected void layoutColumns() {
            TableUtils.autoSizeColumns(this);
        }

        AutoSizeTable(FlvBodyViewer owner, TableModel model, String columnStatesKey) {
            this.owner = owner;
            super(model, columnStatesKey);
        }
    }
}
