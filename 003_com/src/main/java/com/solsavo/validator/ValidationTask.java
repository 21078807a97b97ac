package com.solsavo.validator;

import com.solsavo.CharlesContext;
import com.solsavo.lib.BodyContent;
import com.solsavo.lib.TextBody;
import com.solsavo.lib.UrlEncodedBody;
import com.solsavo.lib.multipart.MultipartBody;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.StartTimeComparator;
import com.solsavo.model.TransactionUpdater;
import com.solsavo.repeat.RepeatContext;
import com.solsavo.repeat.RequestExecutor;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventListener;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypeUtils;
import com.xk72.proxy.lib.UrlUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Generated;

/**
 * Executor which performs validations.
 *
 */
public abstract class ValidationTask extends RequestExecutor implements Runnable {

    static final String RESPONSE_BODY_ATTRIBUTE = ValidationTask.class.getName() + ".RESPONSE_BODY";

    private List< ValidatedTransaction> transactions;
    protected ValidatorVisitor visitor;

    private boolean recordResponseBody;

    public ValidationTask(ModelNode2[] validatableNodes) {
        ResourceCollector collector = new ResourceCollector();
        collector.collect(validatableNodes);
        transactions = new ArrayList< ValidatedTransaction>();
        addResponses(collector.getHtmlResponses(), "markup");
        addResponses(collector.getFeedResponses(), "feed");
        addResponses(collector.getCssResponses(), "css");
        Collections.sort(transactions, new StartTimeComparator());
    }

    private void addResponses(List< TransactionRecord> responses, String responseType) {
        for (TransactionRecord item : responses) {
            transactions.add(new ValidatedTransaction(item, responseType));
        }
    }

    public final boolean validate() {
        if (!transactions.isEmpty()) {
            visitor = new ValidatorVisitor();
            for (ValidatedTransaction o : transactions) {
                visitor.visit(o);
            }
            onValidated();
            BackgroundExecutor.execute(this);
            return true;
        } else {
            CharlesContext.getInstance().error("The selection did not contain any responses that are able to be validated.");
            return false;
        }
    }

    /**
     * Called immediately after all the tasks are split up and sorted into
     * domains.
     */
    protected abstract void onValidated();

    /**
     * Called before each request is sent; marks it as not recorded and
     * captures its response body.
     */
    @Override
    protected final void onBeforeSend(TransactionRecord userRequest, ProxyEventListener company, ProxyEvent proxyEvent) {
        super.onBeforeSend(userRequest, company, proxyEvent);
        proxyEvent.setAttribute("com.solsavo.ProxyManager.DONT_RECORD", Boolean.TRUE);
        proxyEvent.setBufferResponseBody();
        company.addListener(new ResponseBodyCapture(this));
    }

    /**
     * Override this method to stop validation early; returning false ends the run.
     *
     * By default, all transactions in the queue will be validated.
     */
    protected boolean shouldValidate() {
        return true;
    }

    /**
     * Called after each transaction has been processed, whether it succeeded
     * or failed.
     */
    protected abstract void onValidationFailed();

    @Override
    public void run() {
        final RepeatContext context = new RepeatContext(false);
        final int totalTasks = transactions.size();
        int taskCount = 0;
        try {
            for (ValidatedTransaction validationTask : transactions) {

                if (!shouldValidate()) {
                    break;
                }

                if (validationTask.getTransaction() == null) {
                    continue;
                }

                if (taskCount > 0) {
                    // Pause one second between validator requests.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                }

                String requestBody = null;

                try {

                    if (recordResponseBody) {
                        final ProxyEvent proxyEvent = sendHttp1(validationTask.getTransaction(), context);
                        final TransactionRecord tk = new TransactionRecord();
                        TransactionUpdater.populateFromEvent(tk, proxyEvent);
                        tk.setResponseBody(( byte[]) proxyEvent.getAttribute(RESPONSE_BODY_ATTRIBUTE));
                        requestBody = tk.getDecodedResponseBodyText();
                        validationTask.setTransaction(tk);
                    } else {
                        requestBody = validationTask.getTransaction().getDecodedResponseBodyText();
                    }

                } catch (IOException ex) {
                    validationTask.setCancelled(true);
                    validationTask.setException(ex);
                    validationTask.setCompleted(true);
                    onValidationFailed();
                    taskCount++;
                    continue;
                } catch (ProxyException ex) {
                    validationTask.setCancelled(true);
                    validationTask.setException(ex);
                    validationTask.setCompleted(true);
                    onValidationFailed();
                    taskCount++;
                    continue;
                } catch (UnsupportedContentEncodingException ex) {
                    validationTask.setCancelled(true);
                    validationTask.setException(ex);
                    validationTask.setCompleted(true);
                    onValidationFailed();
                    taskCount++;
                    continue;
                }

                final URL validatorUrl;
                final BodyContent body;

                try {
                    if (validationTask.getLabel().equals("markup")) {
                        validatorUrl = UrlUtil.newUrl("https://validator.w3.org/nu/?out=gnu");
                        TextBody un = new TextBody(validationTask.getTransaction().getResponseHeader().get("Content-Type"), requestBody);
                        body = un;
                    } else if (validationTask.getLabel().equals("feed")) {
                        validatorUrl = UrlUtil.newUrl("https://validator.w3.org/feed/check.cgi");
                        UrlEncodedBody un = new UrlEncodedBody();
                        un.setCharset("UTF-8");
                        un.addParam("rawdata", requestBody);
                        un.addParam("manual", "1");
                        un.addParam("output", "soap12");
                        body = un;
                    } else if (validationTask.getLabel().equals("css")) {
                        validatorUrl = UrlUtil.newUrl("https://jigsaw.w3.org/css-validator/validator");
                        MultipartBody multipartEntity = new MultipartBody();
                        multipartEntity.setCharset("UTF-8");
                        multipartEntity.addParam("text", requestBody);
                        multipartEntity.addParam("output", "soap12");
                        multipartEntity.addParam("profile", "css3");
                        body = multipartEntity;
                    } else {
                        throw new IllegalArgumentException("Invalid ValidatorTransaction type: " + validationTask.getLabel());
                    }
                } catch (MalformedURLException ex) {
                    throw new IllegalStateException("Invalid validator URL", ex);
                }

                final HttpFields headers = new HttpFields();
                headers.setRequestFields("POST", validatorUrl.getProtocol(), validatorUrl.getHost(), validatorUrl.getPort(), validatorUrl.getFile(), "HTTP/1.1", false);
                headers.setField("Content-Type", body.contentType());

                final byte[] entityBytes;
                try {
                    entityBytes = body.toBytes();
                } catch (IOException ex) {
                    validationTask.setCancelled(true);
                    validationTask.setException(ex);
                    validationTask.setCompleted(true);
                    onValidationFailed();
                    taskCount++;
                    continue;
                }

                headers.setField("Content-Length", "" + entityBytes.length);
                headers.setField("Host", validatorUrl.getHost());
                headers.setField("User-Agent", "Charles/" + CharlesContext.getInstance().getVersionName());
                headers.setField("Connection", "close");

                final TransactionRecord tk = new TransactionRecord();
                tk.setProtocol("http");
                tk.setUrl(validatorUrl);
                tk.setMethod("POST");
                tk.setProtocolVersion("HTTP/1.1");
                tk.setRequestHeader(headers);
                tk.setRequestBody(entityBytes);

                final ProxyEvent event;
                try {
                    event = sendHttp1(tk, context);
                } catch (ProxyException ex) {
                    validationTask.setCancelled(true);
                    validationTask.setException(ex);
                    validationTask.setCompleted(true);
                    onValidationFailed();
                    taskCount++;
                    continue;
                } catch (IOException ex) {
                    validationTask.setCancelled(true);
                    validationTask.setException(ex);
                    validationTask.setCompleted(true);
                    onValidationFailed();
                    taskCount++;
                    continue;
                }

                if (event.getStatus() == ProxyEventStatus.COMPLETE && ((HttpFields) event.getResponseHeader()).getResponseStatus() == 200) {

                    final String validationStatus = event.getResponseHeader().get("X-W3C-Validator-Status");
                    validationTask.setInProgress(validationStatus != null && validationStatus.equalsIgnoreCase("valid"));
                    final String errorCount = event.getResponseHeader().get("X-W3C-Validator-Errors");
                    final String warningCount = event.getResponseHeader().get("X-W3C-Validator-Warnings");
                    try {
                        validationTask.setWarningCount(Integer.parseInt(errorCount));
                        validationTask.setStatusCode(Integer.parseInt(warningCount));
                    } catch (NumberFormatException ignored) {
                    }
                    final byte[] rawResponseBody = ( byte[]) event.getAttribute(RESPONSE_BODY_ATTRIBUTE);
                    try {
                        final ValidatorReport report;
                        if ("text/plain".equals(ContentTypeUtils.getMediaType(event.getResponseHeader()))) {
                            report = new ValidatorTextParser();
                        } else {
                            report = new XmlResultParser();
                        }
                        String xml = ContentTypeUtils.detectCharset(event.getResponseHeader(), rawResponseBody);
                        report.parse(event.toURL(), xml);
                        validationTask.setErrors(report.getWarnings());
                        validationTask.setWarnings(report.getErrors());
                        if (warningCount == null) {
                            validationTask.setStatusCode(report.getWarnings().size());
                        }
                        if (errorCount == null) {
                            validationTask.setWarningCount(report.getErrors().size());
                        }
                        if (validationStatus == null) {
                            validationTask.setInProgress(report.getWarnings().isEmpty() && report.getErrors().isEmpty());
                        }
                    } catch (ValidatorException ex) {
                        validationTask.setCancelled(true);
                        validationTask.setException(ex);
                    } catch (IOException ex) {
                        validationTask.setCancelled(true);
                        validationTask.setException(ex);
                    }
                } else {
                    validationTask.setCancelled(true);
                }

                validationTask.setCompleted(true);

                onValidationFailed();

                taskCount++;

            }
        } finally {
            context.close();
        }
    }

    @Generated
    public final void enableRecordResponseBody() {
        recordResponseBody = true;
    }
}
