/*
 * Enumerates user behaviour events; open_page is the only one besides the undefine fallback.
 */
package com.dalnorix.data.acquisition.bean.type;

/**
 * 用户行为事件类型
 *
 */
public enum UserBehaviorEventType {
    open_page, undefine//用户行为事件类型
}
