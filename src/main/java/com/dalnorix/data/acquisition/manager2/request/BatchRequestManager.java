/*
 * Singleton sender that routes requests with no type into a batch held on the BackgroundExecutor
 * looper, and sends typed requests over HTTP. For the HTTP send, beans are parsed to a body and a
 * signature query is appended when encryption is on. A batch is flushed when its timer fires or
 * once it reaches 20 beans. Its copy re-enters submit typed as Batch_SDKPrivate, so it takes the
 * HTTP path. Retryable requests that cannot be sent go through sendAsync to the error reporter.
 * The constructor registers for dispatcher events, and exit event 1 hands pending batch items to
 * the reporter.
 */
package com.dalnorix.data.acquisition.manager2.request;

import android.os.Handler;
import android.text.TextUtils;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.Batch_SDKPrivate;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.http.HttpRequestSender;
import com.dalnorix.data.acquisition.http.callback.HttpCallback;
import com.dalnorix.data.acquisition.data2.parser.IDataParser;
import com.dalnorix.data.acquisition.manager2.BackgroundExecutor;
import com.dalnorix.data.acquisition.manager2.event2.EventDispatcher;
import com.dalnorix.data.acquisition.manager2.event2.EventListener;
import com.dalnorix.data.acquisition.manager2.sign.SignatureBuilder;
import com.dalnorix.data.acquisition.manager2.sign.Signer;
import com.dalnorix.data.acquisition.utils.BeanCodeMapper;
import com.dalnorix.data.acquisition.utils.LogUtil;
import com.dalnorix.data.acquisition.utils.ReportUrlUtils;
import com.dalnorix.data.acquisition.utils.StubHooks;

import java.util.HashMap;
import java.util.Map;

public class BatchRequestManager extends RequestSender implements EventListener {
    private static volatile BatchRequestManager instance;
    Signer signer = new SignatureBuilder();

    /**
     * The parser argument only matters on the first call; later calls return the existing instance
     * unchanged.
     */
    public static BatchRequestManager getInstance(IDataParser dataParser) {
        if (instance == null) {
            synchronized (BatchRequestManager.class) {
                if (instance == null) {
                    instance = new BatchRequestManager(dataParser);
                }
            }
        }
        return instance;
    }

    BatchRequest batch;
    Handler handler;
    Runnable flushTask;

    /**
     * Registering here means every instance, including ones built outside getInstance, receives
     * dispatcher events.
     */
    public BatchRequestManager(IDataParser dataParser) {
        super(dataParser);
        EventDispatcher.getInstance().register(this);
    }

    /**
     * 应该在后台线程中
     */
    void startBatch() {
        // The delay is the configured batch interval times 1000 because postDelayed takes
        // milliseconds; a value of 30 becomes 30000.
        batch = new BatchRequest(Batch_SDKPrivate.class);
        handler = new Handler(BackgroundExecutor.getInstance().getLooper());
        flushTask = new FlushTask();
        handler.postDelayed(flushTask, STCBigDataConfig.getDefaultIntervalBatch() * 1000);
    }

    /**
     * 应该在后台线程中
     */
    /*package*/ void flushBatch() {
        // The copy is submitted and the live batch is cleared, so new requests keep landing in the
        // same BatchRequest object while the copy is sent.
        if (batch != null && batch.getBeans() != null && batch.getBeans().size() > 0) {
            BatchRequest copy = batch.copy();
            batch.clear();
            submit(copy);
        }
        // Removing all callbacks before reposting keeps exactly one pending timed flush, which
        // restarts the interval on every flush.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(flushTask, STCBigDataConfig.getDefaultIntervalBatch() * 1000);
    }

    @Override
    public synchronized void submit(BaseRequest request) {
        // Unlike the base class, an empty bean list is also rejected here.
        if (request == null || request.getBeans() == null || request.getBeans().size() <= 0) {
            LogUtil.error("-REQUEST ", "error,data is empty.");
            return;
        }
        if (parser == null) {
            parser = AcquisitionFacade.getInstance().getDataParser();
        }
        if (parser == null) {
            if (request.isRetryable()) {
                sendAsync(request);
            }
            LogUtil.error("-REQUEST ", "please import Gson or FastJson");
            return;
        }
        // Batch work is posted to the background looper so batch, handler and flushTask are only
        // touched on that thread; the first untyped request creates them.
        if (request.getType() == null) {
            // 无类型的请求并入批量上报
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (batch == null) {
                        startBatch();
                    }
                    // A full batch cancels the pending timer and flushes at once; flushBatch then
                    // schedules a fresh timer.
                    if (!batch.addRequest(request)) {
                        handler.removeCallbacksAndMessages(null);
                        flushBatch();
                    }
                }
            });
        } else {
            // A missing URL for the type is treated like a send failure, so retryable requests go
            // to the reporter.
            if (TextUtils.isEmpty(ReportUrlUtils.getReportUrl(request.getType()))) {
                if (request.isRetryable()) {
                    sendAsync(request);
                }
                LogUtil.error("-REQUEST ", "please set report url");
                return;
            }
            String url;
            String body = parser.parse(request.getBeans());
            url = ReportUrlUtils.getReportUrl(request.getType());
            // The signed map takes method from the type code, echostr from the body length as a
            // decimal string, and the identity fields from the first bean; the signature is
            // appended as a query parameter.
            if (STCBigDataConfig.isEncrypt()) {
                StubHooks.init();
                // 设置参数
                Map<String, String> postData = new HashMap<String, String>();
                postData.put("method", BeanCodeMapper.getTypeCode(request.getType()));
                postData.put("device_id",((BaseBean_SDKPrivate) request.getBeans().get(0)).getDevice_id());
                postData.put("echostr", String.valueOf(body.length()));
                postData.put("user_id",((BaseBean_SDKPrivate) request.getBeans().get(0)).getUser_id());
                postData.put("sp_id",((BaseBean_SDKPrivate)request.getBeans().get(0)).getSp_id());
                postData.put("platform_id",((BaseBean_SDKPrivate)request.getBeans().get(0)).getPlatform_id());
                url = url + "?signature=" + signer.sign(postData) + "&timestamp=";
                StubHooks.record("encrypt");
            }

            HttpRequestSender.getInstance().createRequest()
                    .url(url)
                    .body(body).build()
                    .enqueue(new HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                        }

                        // The retry check happens here, and for a batch each item is checked again
                        // in BatchRequest.dispatch.
                        @Override
                        public void onFailure(Exception e) {
                            // 发送失败，记录错误上报
                            if (request.isRetryable()) {
                                sendAsync(request);
                            }
                            LogUtil.error("-RESPONSE", "send " + request.getType().getSimpleName() + " exception:" + e.getClass().getName() + "--" + e.getLocalizedMessage());
                        }
                    });
        }
    }

    /**
     * Runs the request's dispatch on the background looper: a plain request records one
     * ErrorRecord, a batch records one per retryable item.
     */
    void sendAsync(final BaseRequest request) {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                request.dispatch(reporter);
            }
        });
    }

    @Override
    public void flush() {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                reporter.flushErrors();
            }
        });
    }

    public void flushNow() {
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Pending items go to the reporter instead of being sent, and the timer is
                // cancelled without a repost; a timer is scheduled again only when a later batch
                // fills to 20 beans and flushBatch runs.
                if (batch != null) {
                    batch.dispatch(reporter);
                    batch.clear();
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
    }

    @Override
    public void onEvent(int events, Object data) {
        switch (events) {
            // Code 1 is the one AbsLifecycle.onAppExit dispatches.
            case 1: {
                flushNow();
                break;
            }
        }
    }

    /**
     * Posted by startBatch and flushBatch; each run flushes and reschedules itself through
     * flushBatch.
     */
    class FlushTask implements Runnable {

        @Override
        public void run() {
            flushBatch();
        }
    }
}
