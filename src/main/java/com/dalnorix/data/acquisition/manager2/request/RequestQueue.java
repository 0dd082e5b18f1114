/*
 * Contract for accepting upload requests and for a flush step that implementers define.
 */
package com.dalnorix.data.acquisition.manager2.request;

public interface RequestQueue {
    void submit(BaseRequest request);
    void flush();
}
