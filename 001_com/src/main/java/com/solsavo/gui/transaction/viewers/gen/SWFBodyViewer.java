/*
 * Shows a summary of an SWF body as a two-column Name/Value tree table. canView accepts the SWF
 * content type or, failing that, sniffs the body bytes. renderTransaction reads the body twice:
 * once with SwfReader for movie header fields, then with SwfTagParser to list font and text tags
 * under a Fonts node. A failure in the header pass aborts the view, while a failure in the tag
 * pass only drops the Fonts node. The tree hides its root, expands its top level and gets a popup
 * menu.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.lib.treetable.TreeTableModel2;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TreeExpansions;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.swf.tags.SwfFontTag;
import org.swf.tags.SwfReader;
import org.swf.tags.SwfTag;
import org.swf.tags.SwfTagParser;
import org.swf.tags.SwfTextTag;

public class SWFBodyViewer extends AbstractScrollPaneTransactionViewer
{
	private static final Logger logger = LoggerFactory.getLogger(SWFBodyViewer.class);

	/**
	 * Formats byte sizes: the movie length, each tag length and the Fonts total.
	 */
	private final ConfiguredFormatter formatter = new ConfiguredFormatter();

	public SWFBodyViewer()
	{
		super(ComponentViewer.class);
	}

	@Override
	public final ViewerContentType getContentType()
	{
		return ViewerContentType.SWF;
	}

	@Override
	public final String getTitle()
	{
		return "SWF";
	}

	@Override
	public final boolean canView(@NonNull final TransactionRecord rtEntry, @NonNull final TransactionSide side)
	{
		final String headers = formatHeaders(rtEntry, side);
		// The stream is opened before the null checks so try-with-resources closes it on every
		// path. A different content type is still accepted if SwfReader.isSwf recognises the
		// bytes, and any IOException means not viewable.
		try (final InputStream inputStream = openBodyStream(rtEntry, side))
		{
			if (headers == null || inputStream == null)
			{
				return false;
			}

			if (headers.equals("application/x-shockwave-flash"))
			{
				return true;
			}

			return SwfReader.isSwf(inputStream);
		}
		catch (final IOException ioe)
		{
			return false;
		}
	}

	@SneakyThrows
	private ComponentViewer renderTransaction(@NonNull final TransactionRecord rtEntry, @NonNull TransactionSide side)
	{
		final DefaultTreeTableNode root = new DefaultTreeTableNode("Root");

		// First pass reads the header fields; an IOException here becomes a
		// TransactionViewerException, so no view is built.
		try (InputStream is = openBodyStream(rtEntry, side))
		{
			if (is == null)
			{
				return null;
			}

			final SwfReader swfReader = new SwfReader();
			swfReader.read(is);

			root.add(new DefaultTreeTableNode("Version", swfReader.getVersion() + ""));
			root.add(new DefaultTreeTableNode("Compressed", swfReader.isCompressed() + ""));
			root.add(new DefaultTreeTableNode("Length", formatter.formatBytes(swfReader.getLength())));
			// Width and height are integer-divided by 20, so a frame width of 11000 shows as 550,
			// and 11010 also shows as 550.
			root.add(new DefaultTreeTableNode("Width", (swfReader.getFrameSize().getWidth() / 20) + ""));
			root.add(new DefaultTreeTableNode("Height", (swfReader.getFrameSize().getHeight() / 20) + ""));
			root.add(new DefaultTreeTableNode("Frame Rate", swfReader.getFrameRate() + ""));
			root.add(new DefaultTreeTableNode("Frames", swfReader.getFrameCount() + ""));
		}
		catch (final IOException ioe)
		{
			throw new TransactionViewerException(ioe);
		}

		// A second stream is opened because the first pass consumed the first one, and the tag
		// parser must read from the start.
		try (InputStream is = openBodyStream(rtEntry, side))
		{
			final SwfTagParser tagParser = new SwfTagParser();
			tagParser.parse(is);

			// Running total of font and text tag lengths; for example, a 1200-byte font tag and a
			// 300-byte text tag give 1500, which becomes the formatted value of the Fonts row.
			int fontLength = 0;

			final DefaultTreeTableNode fontsNode = new DefaultTreeTableNode("Fonts");

			for (final SwfTag tag : tagParser.getMovie().getTags())
			{
				if (tag instanceof SwfFontTag)
				{
					final SwfFontTag fontTag = (SwfFontTag) tag;
					final DefaultTreeTableNode node = new DefaultTreeTableNode(fontTag.getFontName(), formatter.formatBytes(tag.getLength()));
					node.add(new DefaultTreeTableNode("Name", fontTag.getName()));
					node.add(new DefaultTreeTableNode("Style", fontTag.getStyle()));
					node.add(new DefaultTreeTableNode("Flags", fontTag.getFlags()));
					node.add(new DefaultTreeTableNode("Char Count", fontTag.getCharCount() + ""));
					node.add(new DefaultTreeTableNode("Chars", new String(fontTag.getChars())));
					// The kerning row appears only when the tag has a kerning array, and shows its
					// record count.
					if (fontTag.getKerning() != null)
					{
						node.add(new DefaultTreeTableNode("Kerning", fontTag.getKerning().length + " records"));
					}
					fontsNode.add(node);
					fontLength += tag.getLength();
				}
				else if (tag instanceof SwfTextTag)
				{
					final SwfTextTag textTag = (SwfTextTag) tag;
					final DefaultTreeTableNode node = new DefaultTreeTableNode("<Anonymous>", formatter.formatBytes(tag.getLength()));
					node.add(new DefaultTreeTableNode("Char Count", textTag.getCharCount() + ""));
					fontsNode.add(node);
					fontLength += tag.getLength();
				}
				else
				{
					if (logger.isTraceEnabled())
					{
						logger.trace("Unsupported tag: " + tag);
					}
				}
			}

			// Fonts is attached only when at least one font or text tag was found, and only if the
			// loop finished.
			if (!fontsNode.isEmpty())
			{
				fontsNode.setValue(formatter.formatBytes(fontLength));
				root.add(fontsNode);
			}
		}
		catch (final EOFException e)
		{
			// ignore
		}
		catch (final IOException ioe)
		{
			logger.warn("SWFBodyViewer failed to parse SWF: " + rtEntry + ": " + ioe, ioe);
		}

		// Also reached after an EOFException (ignored silently) or another IOException (logged).
		// In those cases the Fonts node was never attached, but the header rows still show.
		final TreeTableModel ttm = new TreeTableModel(root);
		ttm.addColumn("Name");
		ttm.addColumn("Value");

		final JTreeTable tree = new JTreeTable(ttm);

		// The root is hidden and handles are shown, so the header rows and Fonts appear as
		// top-level entries.
		tree.getTree().setRootVisible(false);
		tree.getTree().setShowsRootHandles(true);
		tree.addMouseListener(new CellDoubleClickListener(1, 0));

		tree.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());

		this.createPopupMenu(tree);

		// Only the top level is expanded, so each font's detail rows stay collapsed until opened.
		TreeExpansions.expandTopLevel(tree.getTree());

		return new ComponentViewer(rtEntry, side, tree);
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord rtEntry, @NonNull TransactionSide side)
	{
		return renderTransaction(rtEntry, side);
	}

  /**
   * A tree table that sizes its columns to their content before every layout pass; autoSizeColumns
   * runs before super.doLayout so the layout uses the new widths.
   */
  static class AutoSizeTreeTable
    extends JTreeTable
  {
    AutoSizeTreeTable(SWFBodyViewer paramViewer, TreeTableModel2 matchTableModel)
    {
      super(matchTableModel);
    }

    @Override
    public void doLayout()
    {
      TableUtils.autoSizeColumns(this);
      super.doLayout();
    }
  }
}
