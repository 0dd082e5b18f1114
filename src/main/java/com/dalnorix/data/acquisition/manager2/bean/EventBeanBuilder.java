/*
 * Base for turning an external business bean into an internal report bean: the constructor keeps
 * the session and the input, and build() hands both to the subclass's createBean.
 */
package com.dalnorix.data.acquisition.manager2.bean;

import com.dalnorix.data.acquisition.beanExternal.BaseBeanExternal;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.SessionInfo;

/**
 * 事件消息构造器
 * I:外部业务Bean
 * O:内部数据Bean
 */
public abstract class EventBeanBuilder<I extends BaseBeanExternal, O extends BaseBean_SDKPrivate> {
    protected I data;
    protected SessionInfo sink;
    public EventBeanBuilder(SessionInfo sessionInfo, I data) {
        sink = sessionInfo;
        this.data = data;
    }

    public O build() {
        return createBean(sink, data);
    }

    /**
     * Subclasses map the fields here; build() always passes the stored sink and data.
     */
    protected abstract O createBean(SessionInfo sessionInfo, I data);
}
