/*
 * Shows a JSON-RPC call as a single-method tree that joins the request and its response. canView
 * always examines the request side: its decoded body must pass the base JSON check and parse as an
 * object with a string method member. renderTransaction parses both bodies and takes method and
 * params from the request and result and error from the response. It puts them into one
 * RPCParameter inside an RPCMethodList and displays that through an RpcMethodTreeModel in an
 * expanded tree table.
 */
package com.solsavo.gui.transaction.viewers.json;

import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.tree.CharlesTreeCellRenderer;
import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.transaction.viewers.rpc.RPCMethodList;
import com.solsavo.gui.transaction.viewers.rpc.RPCParameter;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.json.OrderedJsonObject;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.jdt.annotation.NonNull;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRPCBodyViewer extends AbstractJSONTreeViewer {

	@Override
	public final String getTitle() {
		return "JSON-RPC";
	}

	/**
	 * None, so View As JSON does not add this tab: it shows only where canView finds a JSON-RPC request.
	 */
	@Override
	public final ViewerContentType getContentType() {
		return null;
	}

	@Override
	public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		JSONObject payload;
		byte[] body;

		try {
			body = exchange.getDecodedRequestBody();

			// The JSON check uses the request side whatever side was passed in.
			if (super.canView(exchange, TransactionSide.REQUEST) && body != null) {
				payload = new OrderedJsonObject(ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(exchange.getRequestHeader(), body), body));
				// getString throws JSONException when method is missing or is not a string, and
				// that makes canView return false.
				payload.getString("method");

				return true;
			} else {
				return false;
			}
		} catch (IOException err2) {
			return false;
		} catch (JSONException err) {
			return false;
		}
	}

	private TreeTableViewer renderTransaction(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException {
		JTreeTable treeTable;
		JSONObject requestPayload;
		JSONObject responsePayload;
		RpcMethodTreeModel treeTableModel;
		byte[] body;
		byte[] responseBody;
		String methodName;
		// Members that are absent keep these null values.
		Object parameters = null;
		Object result = null;
		Object error = null;

		try {
			body = exchange.getDecodedRequestBody();
			responseBody = exchange.getDecodedResponseBody();
	
			if (body != null && exchange.getRequestHeader() != null) {
				requestPayload = new OrderedJsonObject(ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(exchange.getRequestHeader(), body), body));
			} else {
				// Without a request body or request headers there is nothing to show, so no view
				// is built.
				return null;
			}
	
			if (responseBody != null && exchange.getResponseHeader() != null) {
				try {
					responsePayload = new OrderedJsonObject(ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(exchange.getResponseHeader(), responseBody), responseBody));
				} catch (JSONException err) {
					// A response that is not a JSON object is tolerated; result and error then
					// stay null.
					responsePayload = null;
				}
			} else {
				// A missing response body or response headers also yields no view, so the tab
				// stays empty until a response exists.
				return null;
			}
	
			methodName = requestPayload.getString("method");
	
			if (requestPayload.has("params")) {
				parameters = requestPayload.get("params");
			}
	
			if (responsePayload != null) {
				if (responsePayload.has("result")) {
					result = responsePayload.get("result");
				}
	
				if (responsePayload.has("error")) {
					error = responsePayload.get("error");
				}
			}
	
			RPCParameter put;
	
			// The RPCParameter carries the method name as name, params as value, result as type
			// and error as data.
			put = new RPCParameter();
			put.setName(methodName);
			put.setValue(parameters);
			put.setType(result);
			put.setData(error);
	
			RPCMethodList methodList;
	
			methodList = new RPCMethodList();
			methodList.add(put);
	
			treeTableModel = new RpcMethodTreeModel(methodList);
	
			treeTable = new JTreeTable(treeTableModel) {
				public void doLayout() {
					TableUtils.autoSizeColumns(this);
					super.doLayout();
				}
			};
	
			treeTable.getTree().setRootVisible(false);
			treeTable.getTree().setShowsRootHandles(true);
			treeTable.getTree().addTreeExpansionListener(new SingleChildExpander());
			treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
	
			TableUtils.applyTableStyle(treeTable, EnumSet.noneOf(TableUtils.TableOptions.class));
	
			// Expand each row and the rows nested beneath it
			for (int i = treeTable.getTree().getRowCount() - 1; i >= 0; i--) {
				// Row i is expanded and then rows i+3, i+2 and i+1, which after that expansion are
				// its first descendants. Expanding the later rows first, and counting i down,
				// means each expansion only shifts rows below it. JTree ignores indices at or past
				// the row count, so extra indices are harmless.
				treeTable.getTree().expandRow(i);
				treeTable.getTree().expandRow(i + 3);
				treeTable.getTree().expandRow(i + 2);
				treeTable.getTree().expandRow(i + 1);
			}
	
			treeTable.addMouseListener(new CellDoubleClickListener(2));
	
			return new TreeTableViewer(exchange, side, treeTable);
		} catch (IOException e) {
			// Failures to read a body are wrapped whole, while JSON errors keep only their
			// message.
			throw new TransactionViewerException(e);
		} catch (JSONException e) {
			throw new TransactionViewerException("Failed to parse JSON: " + e.getMessage());
		}
	}

	@Override
	protected final TreeTableViewer createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException {
		return renderTransaction(exchange, side);
	}

}
