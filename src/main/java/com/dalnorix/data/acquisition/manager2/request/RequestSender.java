/*
 * Sends a request's beans as one HTTP body to the report URL for the request's type. The parser
 * and URL are checked first, and the send is queued asynchronously. Each failure path, whether no
 * parser, no URL or a failed response, adds an ErrorRecord to the shared ErrorManager when the
 * request is retryable. flush asks that reporter to flush its stored errors.
 */
package com.dalnorix.data.acquisition.manager2.request;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.data2.parser.IDataParser;
import com.dalnorix.data.acquisition.http.HttpRequestSender;
import com.dalnorix.data.acquisition.http.callback.HttpCallback;
import com.dalnorix.data.acquisition.errors.ErrorManager;
import com.dalnorix.data.acquisition.errors.ErrorRecord;
import com.dalnorix.data.acquisition.manager2.ErrorReporter;
import com.dalnorix.data.acquisition.utils.LogUtil;
import com.dalnorix.data.acquisition.utils.ReportUrlUtils;

@Deprecated
public class RequestSender implements RequestQueue {
    IDataParser parser;
    ErrorReporter reporter;

    public RequestSender(IDataParser dataParser) {
        this.parser = dataParser;
        this.reporter = ErrorManager.getInstance();
    }

    @Override
    public void submit(BaseRequest request) {
        // An empty but non-null bean list passes this check and is parsed and sent.
        if (request == null || request.getBeans() == null) {
            LogUtil.error("-REQUEST ", "error,data is empty.");
            return;
        }
        // The parser is fetched lazily from AcquisitionFacade and kept once found, so a parser
        // that appears after construction is still picked up.
        if (parser == null) {
            parser = AcquisitionFacade.getInstance().getDataParser();
        }
        if (parser == null) {
            if (request.isRetryable()) {
                reporter.addError(new ErrorRecord(request.getType(), request.getBeans()));
            }
            LogUtil.error("-REQUEST ", "please import Gson or FastJson");
            return;
        }
        // The URL is looked up again when the request is built; both lookups use the same type.
        if (TextUtils.isEmpty(ReportUrlUtils.getReportUrl(request.getType()))) {
            if (request.isRetryable()) {
                reporter.addError(new ErrorRecord(request.getType(), request.getBeans()));
            }
            LogUtil.error("-REQUEST ", "please set report url");
            return;
        }
        HttpRequestSender.getInstance().createRequest()
                .url(ReportUrlUtils.getReportUrl(request.getType()))
                .body(parser.parse(request.getBeans())).build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // 发送失败，记录错误上报
                        if (request.isRetryable()) {
                            // Records the original beans and type rather than the parsed body, so
                            // a later flush can rebuild the request.
                            reporter.addError(new ErrorRecord(request.getType(), request.getBeans()));
                        }
                        LogUtil.error("-RESPONSE", "send " + request.getType().getSimpleName() + " exception:" + e.getClass().getName() + "--" + e.getLocalizedMessage());
                    }
                });
    }

    @Override
    public void flush() {
        // Runs synchronously on the caller's thread.
        reporter.flushErrors();
    }
}
