/*
 * Edits one side of a transaction's body as a form table. yFVT(DVEE, side) decides whether the
 * editor applies. JNdm parses the body into a qhDa and wraps it in an editable table with
 * add/remove/up/down controls, all held in a URLEncodedBodyEditorState. yFVT(boolean, Npht) casts
 * that state back, writes the parser's text in as the new body and resets Content-Type for the
 * side.
 */
package com.solsavo.gui.transaction.editors.urlencoded;

import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.viewers.lib.LIpF;
import com.solsavo.gui.transaction.viewers.lib.Npht;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.qhDa;
import com.solsavo.model.DVEE;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.esdx;

import java.awt.Container;

import javax.swing.JPanel;

import org.eclipse.jdt.annotation.NonNull;

public class URLEncodedBodyEditor extends LIpF{
	public URLEncodedBodyEditor() {
		// The state class passed up is the type that JNdm builds and that the save step casts back
		// to.
		super(URLEncodedBodyEditorState.class);
	}

	@Override
	public final String yFVT() {
		return "Form";
	}

	@Override
	public final boolean yFVT(@NonNull final DVEE dvee, @NonNull final TransactionSide side) {
		// only allow POST requests
		if (dvee.wXJk() == null || !dvee.wXJk().equalsIgnoreCase("POST"))
			return false;
		// Missing fields or a null content type still count as a match, and only a present type
		// other than the two form strings rejects. The match is case-sensitive, so "text/plain"
		// and "Application/X-WWW-Form-Urlencoded" both return false.
		final Fields fields = dvee.yFVT(side);
		if (fields != null) {
		    final String contentType = esdx.obqg(fields);
		    if (contentType != null && !contentType.equals("application/x-www-form-urlencoded") && !contentType.equals("application/x-www-urlencoded"))
		    	return false;
		}
		
		return true;
	}

	@Override
	protected final Npht JNdm(@NonNull final DVEE dvee, @NonNull final TransactionSide side) {
		final Fields fields = dvee.yFVT(side);
	    final byte[] body = Nobs(dvee, side);
		// A null body is parsed as the empty string. A non-null body is decoded with the platform
		// default charset.
		final qhDa p = new qhDa(body != null ? new String(body) : "", esdx.JNdm(fields));
		final MemoryJTable table = new MemoryJTable(new EditableURLEncodedParserTableModel(p), "URLEncodedBodyEditor.TABLE_COLUMN_STATES") {
			@Override
			protected void layoutColumns() {
				TableUtils.JNdm(this);
			}
		};
		TableUtils.obqg(table);
		TableUtils.yFVT(table);
		// The control panel built around the table is passed to the state, which hands it to its
		// superclass.
		final JPanel control = AddRemoveUpDownTableHelper.yFVT(table);
		final URLEncodedBodyEditorState result = new URLEncodedBodyEditorState(dvee, side, table, p, control);
		return result;
	}

	@Override
	protected final boolean yFVT(final boolean viewWillShow, final @NonNull Npht state) {
		final URLEncodedBodyEditorState state0 = (URLEncodedBodyEditorState)state;
		// This TableUtils call runs before the parser is serialized, so it acts on the table
		// first.
		TableUtils.yFVT((Container)state0.getTable());
		final String s = state0.getParser().toString();
		byte[] body = null;
		// An empty serialized form sets a null body rather than an empty array, and non-empty text
		// is encoded with the platform default charset.
		if (s.length() > 0)
			body = s.getBytes();
		yFVT(state0.WsWH(), state0.CJXK(), body);
		
		final TransactionSide side = state0.CJXK();
		// replace the Content-Type header according to the side
		final Fields fields = state0.WsWH().yFVT(side);
		// The old header is removed first so only the new one remains. Requests get the form type,
		// and responses get the other string.
		fields.removeField("Content-Type");
		switch (state0.CJXK()) {
		case REQUEST:
			fields.addField("Content-Type", "application/x-www-form-urlencoded");
			break;
		case RESPONSE:
			fields.addField("Content-Type", "application/x-www-urlencoded");
			break;
		}
		return true;
	}

}
