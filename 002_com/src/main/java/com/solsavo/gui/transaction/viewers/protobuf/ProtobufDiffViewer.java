/*
 * Compares the protobuf body of a transaction with the body of the record stored under its
 * "Transaction.Diff" property. Both bodies are parsed, printed as text, split into lines and
 * diffed. The change list goes to a diff builder, and its result backs the returned editor state.
 * A transaction can be viewed only when that companion record exists and the base viewer accepts
 * both records for the same side.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.transaction.state.BaseEditorState;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class ProtobufDiffViewer extends ProtobufViewerBase {

	public ProtobufDiffViewer() {
		super(BaseEditorState.class);
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
		TransactionRecord x1;
		// The companion record is checked first, so the base checks run only when there is
		// something to compare.
		if((x1 = (TransactionRecord) x.getProperty("Transaction.Diff")) != null
				&& super.canView(x1, side)) {
			if(super.canView(x, side)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when either parse result is null. Any exception, including one from parsing,
	 * diffing or building, is wrapped in TransactionViewerException.
	 */
	private BaseEditorState computeDiff(@NonNull TransactionRecord x, @NonNull TransactionSide side)
			throws TransactionViewerException {
		try {
			TransactionRecord x1 = (TransactionRecord) x.getProperty("Transaction.Diff");
			ProtobufParseResult parseResult;
			ProtobufParseResult parseResult1;
			if((parseResult = parseMessages(x, side, getBody(x, side))) == null)
				return null;
			if((parseResult1 = parseMessages(x1, side, getBody(x1, side))) == null)
				return null;
			// line-based diff of the text form of both sides' messages
			@NonNull
			String @NonNull [] left = toText(parseResult.getMessages()).split("\n");
			@NonNull
			String @NonNull [] right = toText(parseResult1.getMessages()).split("\n");
			// Lists the changes needed to turn the left lines into the right lines; the builder
			// uses them together with both line arrays.
			List changes = new org.incava.util.diff.Diff<>(left, right).diff();
			com.solsavo.gui.transaction.diff.DiffBuilder diffBuilder;
			(diffBuilder = new com.solsavo.gui.transaction.diff.DiffBuilder()).build(left,
					right, changes);
			return new BaseEditorState(x, side, diffBuilder.getResult());
		} catch (Exception e) {
			throw new TransactionViewerException(e);
		}
	}

	@Override
	protected final com.solsavo.gui.transaction.editors.protobuf.@Nullable ProtobufEditor createEditor(
			@NonNull ProtobufParseResult result, @NonNull TransactionRecord x, TransactionSide side) {
		throw new UnsupportedOperationException("Unimplemented method 'viewMessage'");
	}

	@Override
	protected final TransactionViewer2 createViewer(@NonNull TransactionRecord x, @NonNull TransactionSide side)
			throws TransactionViewerException {
		return computeDiff(x, side);
	}

}
