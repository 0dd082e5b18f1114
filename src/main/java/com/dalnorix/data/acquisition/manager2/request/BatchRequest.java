/*
 * Merges many requests into one request whose bean list is the concatenation of theirs, while also
 * keeping the original requests. The merged beans are what get sent. The kept requests are what
 * dispatch reports on failure, each with its own type and beans.
 */
package com.dalnorix.data.acquisition.manager2.request;

import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.manager2.ErrorReporter;

import java.util.ArrayList;

public class BatchRequest extends BaseRequest {

    /**
     * Delegates to copy, so a clone gets fresh lists rather than the shared ones.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * retryable keeps its default of true, so a batch always passes the isRetryable checks in the
     * sender.
     */
    public BatchRequest(Class type) {
        this.beans = new ArrayList<>();
        this.type = type;
    }

    /**
     * Returns whether the batch still has room: with 18 beans, adding a request of 3 gives 21, 21
     * < 20 is false, so the caller flushes. A batch can therefore exceed 20 beans by up to one
     * request's worth.
     */
    public boolean addRequest(BaseRequest request) {
        this.items.add(request);
        for (BaseBean_SDKPrivate bbsdkp : request.getBeans()) {
            getBeans().add(bbsdkp);
        }

        return getBeans().size() < 20;
    }

    @Override
    public void dispatch(ErrorReporter reporter) {
        // Each retryable item records its own error; items built as non-retryable are dropped
        // instead of reported.
        for (BaseRequest request : items) {
            if (request.isRetryable()) {
                request.dispatch(reporter);
            }
        }
    }

    public void clear() {
        this.items.clear();
        getBeans().clear();
    }

    /**
     * Shallow copy with new lists that share the request and bean objects, so clear() on the
     * original leaves the copy intact.
     */
    public BatchRequest copy() {
        BatchRequest batch = new BatchRequest(getType());
        batch.items.addAll(items);
        batch.getBeans().addAll(getBeans());
        return batch;
    }

    ArrayList<BaseRequest> items = new ArrayList<>();
}
