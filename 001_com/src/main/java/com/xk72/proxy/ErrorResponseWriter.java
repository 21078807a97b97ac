package com.xk72.proxy;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.HttpRequestWriter;
import com.xk72.util.HtmlEscaper;
import com.xk72.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.ResourceBundle;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ErrorResponseWriter {
    @Generated
    private static final Logger logger = LoggerFactory.getLogger("com.xk72.proxy.ProxyErrors");

    public static boolean writeError(Exception exception, OutputStream outputStream) {
        return ErrorResponseWriter.writeErrorResponse(null, 403, null, exception, outputStream, true, true);
    }

    public static boolean writeErrorResponse(ProxyEvent proxyEvent, int responseStatusCode, String message, Exception exception, OutputStream outputStream, boolean shouldLog, boolean terminating) {
        HttpRequestWriter out = outputStream instanceof HttpRequestWriter ? (HttpRequestWriter) outputStream : new HttpRequestWriter(new BufferedOutputStream(outputStream));

        if (logger.isTraceEnabled()) {
            logger.trace("Charles Error \"" + message + "\": " + exception);
        }

        byte[] data = buildErrorBody(message, exception);

        HttpFields httpFields = new HttpFields();
        if (shouldLog) {
            httpFields.setResponseStatus("HTTP/1.0", responseStatusCode, statusText(responseStatusCode));
        } else {
            httpFields.setResponseStatus("HTTP/1.1", responseStatusCode, statusText(responseStatusCode));
        }

        httpFields.addField("Server", "Charles");
        httpFields.addField("Cache-Control", "must-revalidate,no-cache,no-store");
        httpFields.addField("Content-Type", "text/html;charset=ISO-8859-1");
        httpFields.addField("Content-Length", String.valueOf(data.length));

        if (shouldLog) {
            if (terminating) {
                httpFields.addField("Connection", "close");
            } else {
                httpFields.addField("Proxy-Connection", "close");
            }
        } else {
            if (terminating) {
                httpFields.addField("Connection", "keep-alive");
            } else {
                httpFields.addField("Proxy-Connection", "keep-alive");
            }
        }

        if (proxyEvent != null) {
            proxyEvent.setResponseHeader(httpFields);
            proxyEvent.setResponseSize(data.length);
            proxyEvent.setReceivingBuffer(data);
            proxyEvent.setReceivingBufferLength(data.length);
            proxyEvent.setEndTime(new Date());
        }

        try {
            out.writeFields(httpFields, true);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            logger.trace("IOException writing http formatted error", e);
            return false;
        }
    }

    private static byte[] buildErrorBody(String errorKey, Exception exception) {
        String template = loadErrorTemplate();

        String title;
        String message;

        if (errorKey != null) {
            title = StringUtil.replaceAll(template, "{title}", HtmlEscaper.escape(getErrorMessage("title." + errorKey)));
            message = HtmlEscaper.escape(getErrorMessage("message." + errorKey));
        } else {
            title = StringUtil.replaceAll(template, "{title}", "Failure");
            message = exception != null ? HtmlEscaper.escape(exception.getMessage()) : "";
        }

        String errorBody = StringUtil.replaceAll(title, "{message}", message);
        errorBody = StringUtil.normalizeLineEndings(StringUtil.replaceAll(errorBody, "{exception}", exception != null ? HtmlEscaper.escape(exception.toString()) : ""));

        try {
            return errorBody.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return errorBody.getBytes();
        }
    }

    private static String statusText(int statusCode) {
        switch (statusCode) {
            case 403:
                return "Forbidden";
            default:
                return "Error";
        }
    }

    private static String loadErrorTemplate() {
        try (InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("error.html")) {
            if (inputStream == null) {
                return "Error template missing";
            }
            StringBuffer stringBuffer = new StringBuffer();
            byte[] chars = new byte[8192];
            int nbytes = inputStream.read(chars, 0, chars.length);
            while (nbytes != -1) {
                stringBuffer.append(new String(chars, 0, nbytes));
                nbytes = inputStream.read(chars, 0, chars.length);
            }
            return stringBuffer.toString();
        } catch (IOException e) {
            return "IOException reading error template: " + e;
        }
    }

    private static String getErrorMessage(String key) {
        return ResourceBundle.getBundle("errors").getString(key);
    }
}
