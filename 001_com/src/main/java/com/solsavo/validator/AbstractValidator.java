/*
 * Collects the HTML, feed and stylesheet responses found under the given nodes, labels them
 * "markup", "feed" and "css", and sorts them by date. validate builds the report, calls prepare
 * and starts run in the background. run optionally re-fetches each response, then posts its text
 * to an online validator chosen by the label. It reads the status headers and parses the reply
 * body into error and warning lists. Every transaction that is attempted ends up marked changed
 * and followed by a notifyProgress call. Subclasses supply prepare and notifyProgress, and may
 * override shouldValidate to stop early.
 */
package com.solsavo.validator;

import com.solsavo.CharlesContext;
import com.solsavo.lib.ContentSource;
import com.solsavo.lib.EncodedFormPart;
import com.solsavo.lib.FormUrlEncodedBody;
import com.solsavo.lib.css.MultipartBody;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionDateComparator;
import com.solsavo.model.TransactionUpdater;
import com.solsavo.repeat.ProxyConnectionManager;
import com.solsavo.repeat.RequestExecutor;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEngine;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.BodyTextDecoder;
import com.xk72.proxy.lib.UrlUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractValidator extends RequestExecutor implements Runnable {

	/**
	 * Attribute key under which run reads captured body bytes from a proxy event, both for a
	 * re-fetched response and for the validator's reply.
	 */
	static final String responseBodyAttribute = AbstractValidator.class.getName() + ".RESPONSE_BODY";
	
	/**
	 * Should the requests be sent again to fetch the response bodies?
	 */
	private boolean mSendRequests;

	/** report of the transactions being validated */
	protected GroupVisitor report;
	
	
	
	/**
	 * Filled only by the constructor and sorted there by date, so run validates transactions in
	 * that order.
	 */
	private List<ValidationTransaction> mTransactions;


	public AbstractValidator(ModelNode2[] nodes) {
		/*
		 * create ValidationTransactions
		 */
		final TextResourceCollector sr = new TextResourceCollector();
		sr.processAll(nodes);

		mTransactions = new ArrayList<>();
		addTransactions(sr.getHtmlResponses(), "markup");
		addTransactions(sr.getFeedResponses(), "feed");
		addTransactions(sr.getStylesheetResponses(), "css");
		Collections.sort(mTransactions, new TransactionDateComparator());
	}
	
	private void addTransactions(List<RecordedExchange> list, String label) {
		for (RecordedExchange trans : list) {
			ValidationTransaction vt = new ValidationTransaction(trans, label);
			mTransactions.add(vt);
		}
	}



	/**
	 * With no validatable responses, an error is reported and false is returned without starting
	 * anything. Otherwise the report visits every transaction and prepare runs on the calling
	 * thread, both before the background run begins.
	 */
	public final boolean validate() {
		if (!mTransactions.isEmpty()) {
                    report = new GroupVisitor();
                    for (ValidationTransaction vt : mTransactions) {
                        report.visitTransaction(vt);
                    }
                    prepare();
                    BackgroundExecutor.execute(this);
                    
                    return true;
		}
		final String err = "The selection did not contain any responses that are able to be validated.";
		CharlesContext.getInstance().error(err);
		return false;
	}

	/**
	 * Called before the validation is started in the background.
	 */
	abstract protected void prepare();

	
	@Override
	protected final void decorateEvent(RecordedExchange transaction, ProxyEngine proxyEngine, ProxyEvent event) {
		// Each event run executes is marked with the do-not-record attribute, has its response
		// body buffered and gets a ResponseBodyCapture listener. run then reads the body bytes
		// back through responseBodyAttribute.
		super.decorateEvent(transaction, proxyEngine, event);
		event.setAttribute("com.solsavo.ProxyManager.DONT_RECORD", Boolean.TRUE);
		event.setBufferResponseBody();
		proxyEngine.addListener(new ResponseBodyCapture(this));
	}

	/**
	 * Checked before each transaction; returning false ends run at once and leaves the remaining
	 * transactions untouched.
	 */
	protected boolean shouldValidate() {
		return true;
	}

	/**
	 * Called after each transaction has been processed.
	 */
	abstract protected void notifyProgress();
	
	@Override
	public void run() {
		/*
		 * Run each transaction
		 */
		ProxyConnectionManager connectionManager = new ProxyConnectionManager(false);

		try {
			int count = 0;
			final int total = mTransactions.size();
			for (ValidationTransaction validation : mTransactions) {
				if (!shouldValidate()) {
					break;
				}

				// Transactions that already carry an exception are skipped without counting them
				// or calling notifyProgress.
				if (validation.getException() != null) {
					continue;
				}

				// count includes failed attempts, so only the first attempted transaction goes out
				// without the one-second pause. For example, with three transactions run waits
				// twice.
				if (count > 0) {
					try {
						// pause between requests to the validator service
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}

				final String input;

				// we can either use the recorded response body or fetch it by making a separate request
				if (mSendRequests) {
					final RecordedExchange currentTransaction = validation.getTransaction();
					ProxyEvent pe;
					try {
						// Re-sends the recorded request so that the current response body is
						// validated instead of the recorded one.
						pe = executeHttp1(currentTransaction, connectionManager);
					} catch (IOException e) {
						validation.setFailed(true);
						validation.setException(e);
						validation.setChanged(true);
						count++;
						notifyProgress();
						continue;
					} catch (ProxyException e1) {
						validation.setFailed(true);
						validation.setException(e1);
						validation.setChanged(true);
						count++;
						notifyProgress();
						continue;
					}

					// The fetched response is rebuilt as a new transaction and stored back before
					// the validator request is built. This way the markup branch takes
					// Content-Type from the fetched headers.
					final RecordedExchange trans = new RecordedExchange();
					TransactionUpdater.populateTransaction(trans, pe);
					final byte[] responseBody = (byte[]) pe.getAttribute(AbstractValidator.responseBodyAttribute);
					trans.setResponseBody(responseBody);
					input = trans.getResponseText();
					validation.setTransaction(trans);
				} else {
					// Can just use response text from an existing transaction
					final RecordedExchange currentTransaction = validation.getTransaction();
					input = currentTransaction.getResponseText();
				}

				/*
				 * Find URL and content for the validator
				 */
				final URL url;
				ContentSource src;
				try {
					// The label picks both the endpoint and the body format. Markup posts the raw
					// text under the response's own Content-Type, feed sends URL-encoded form
					// fields and css sends multipart fields, both encoded as UTF-8.
					if (validation.getLabel().equals("markup")) {
						url = UrlUtil.createUrl("https://validator.w3.org/nu/?out=gnu");
						src = new EncodedFormPart(validation.getTransaction().getResponseHeader().get("Content-Type"), input);
					} else if (validation.getLabel().equals("feed")) {
						url = UrlUtil.createUrl("http://validator.w3.org/feed/check.cgi");
						FormUrlEncodedBody ubody = new FormUrlEncodedBody();
						ubody.setCharset("UTF-8");
						ubody.add("rawdata", input);
						ubody.add("manual", "1");
						ubody.add("output", "soap12");
						src = ubody;
					} else if (validation.getLabel().equals("css")) {
						url = UrlUtil.createUrl("http://jigsaw.w3.org/css-validator/validator");
						MultipartBody mbody = new MultipartBody();
						mbody.setCharset("UTF-8");
						mbody.add("text", input);
						mbody.add("output", "soap12");
						mbody.add("profile", "css3");
						src = mbody;
					} else {
						throw new IllegalArgumentException("Invalid ValidatorTransaction type: " + validation.getLabel());
					}
				} catch (MalformedURLException e) {
					// The URLs are constants, so this exception aborts the whole run. The finally
					// block still closes the connection manager.
					throw new IllegalStateException("Invalid validator URL", e);
				}

				Fields fields = new HttpFields();
				fields.setField("Content-Type", src.getName());
				final byte[] bytes;
				try {
					// The body bytes are built before the header fields that depend on them, so
					// Content-Length matches what is sent.
					bytes = src.getBytes2();
				} catch (IOException e) {
					validation.setFailed(true);
					validation.setException(e);
					validation.setChanged(true);
					count++;
					notifyProgress();
					continue;
				}
				fields.setField("Content-Length", "" + bytes.length);
				fields.setField("Host", url.getHost());
				fields.setField("User-Agent", "Charles/" + CharlesContext.getInstance().getVersionName());
				fields.setField("Connection", "close");

				RecordedExchange request = new RecordedExchange();
				request.setScheme("http");
				request.setUrl(url);
				request.setMethod("POST");
				request.setProtocolVersion("HTTP/1.1");
				request.setRequestHeader(fields);
				request.setRequestBody(bytes);

				final ProxyEvent pe;
				try {
					pe = executeHttp1(request, connectionManager);
				} catch (ProxyException e) {
					validation.setFailed(true);
					validation.setException(e);
					validation.setChanged(true);
					count++;
					notifyProgress();
					continue;
				} catch (IOException e) {
					validation.setFailed(true);
					validation.setException(e);
					validation.setChanged(true);
					count++;
					notifyProgress();
					continue;
				}

				// An incomplete exchange or any status other than 200 marks the transaction failed
				// without recording an exception.
				if (pe.getStatus() != ProxyEventStatus.COMPLETE || ((HttpFields) pe.getResponseHeader()).getResponseStatus() != 200) {
					validation.setFailed(true);
					
					validation.setChanged(true);
					count++;
					notifyProgress();
					continue;
				}

				// interpret the response from the validator

				String s = pe.getResponseHeader().get("X-W3C-Validator-Status");
				// A missing status header counts as not valid for now; if the header is absent,
				// the validity is recomputed from the parsed messages further down.
				validation.setValid(s != null && s.equalsIgnoreCase("valid"));
				String err = pe.getResponseHeader().get("X-W3C-Validator-Errors");
				String warn = pe.getResponseHeader().get("X-W3C-Validator-Warnings");

				// A missing or non-numeric header stops both counts here. For example, err "3" and
				// warn null sets the error count to 3, then parseInt(null) throws before the
				// warning count is set, and the parsed warnings fill it in below.
				try {
					validation.setErrorCount(Integer.parseInt(err));
					validation.setWarningCount(Integer.parseInt(warn));
				} catch (NumberFormatException e) {
				}

				final byte[] validationResult = (byte[]) pe.getAttribute(AbstractValidator.responseBodyAttribute);
				try {
					ValidationReport vr;
					// A plain-text reply goes to ValidatorOutputParser; any other type, or no type
					// at all, goes to the XML parser.
					if ("text/plain".equals(BodyTextDecoder.getMimeType(pe.getResponseHeader()))) {
						vr = new ValidatorOutputParser();
					} else {
						vr = new XmlValidationParser();
					}

					String output = BodyTextDecoder.decodeBody(pe.getResponseHeader(), validationResult);
					vr.parse(pe.toURL(), output);
					validation.setErrors(vr.getErrors());
					validation.setWarnings(vr.getWarnings());

					// Header values take precedence: parsed counts and validity are used only for
					// headers the validator did not send.
					if (err == null) {
						validation.setErrorCount(vr.getErrors().size());
					}
					if (warn == null) {
						validation.setWarningCount(vr.getWarnings().size());
					}
					if (s == null) {
						validation.setValid(vr.getWarnings().isEmpty() && vr.getErrors().isEmpty());
					}

				} catch (ValidatorException e) {
					validation.setFailed(true);
					validation.setException(e);
				} catch (IOException e2) {
					validation.setFailed(true);
					validation.setException(e2);
				}

				validation.setChanged(true);
				count++;
				notifyProgress();
			}
		} finally {
			// Runs on normal completion, on an early stop and when an unchecked exception escapes
			// the loop.
			connectionManager.close();
		}
	}

	/**
	 * One-way switch: once set, run re-fetches every response instead of using recorded text, and
	 * nothing here clears it.
	 */
	public final void setSendRequests() {
		mSendRequests = true;
	}

}
