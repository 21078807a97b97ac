/*
 * Shows parsed protobuf messages in a text editor. The messages are converted to text and wrapped
 * in a plain-text body for the given transaction record and side. That body is paired with the
 * parse result in a ProtobufEditor. The public constructor creates an editable viewer, and
 * subclasses can pass true to make the body read-only.
 */
package com.solsavo.gui.transaction.viewers.protobuf;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.body.TextBody;
import com.solsavo.gui.transaction.editors.protobuf.ProtobufEditor;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public class ProtobufEditorViewer extends AbstractProtobufEditorViewer<@NonNull ProtobufEditor> {

	private final boolean readOnly;

	public ProtobufEditorViewer() {
		this(false);
	}

	protected ProtobufEditorViewer(boolean readOnly) {
		super(ProtobufEditor.class);
		this.readOnly = readOnly;
	}

	@Override
	public final Integer findMatchIndex(@NonNull SearchHit query) {
		// Search hits with scope 2 or 8 match at index 0. Hits with any other scope return null.
		if ((query.getScope() == 2) || (query.getScope() == 8)) {
			return Integer.valueOf(0);
		}
		return null;
	}

	@Override
	protected final ProtobufEditor createEditor(@NonNull ProtobufParseResult result, @NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
		TransactionSide transactionSide = side;
		TransactionRecord record = transaction;
		ProtobufParseResult parseResult = result;
		// toText is inherited. readOnly passes through unchanged to the TextBody.
		return new ProtobufEditor(new TextBody(record, transactionSide, this.readOnly, toText(parseResult.getMessages()), "text/plain"), parseResult);
	}

}
