/*
 * Lists eight user action kinds, written as lowercase constant names.
 */
package com.dalnorix.data.acquisition.beanExternal.type;

public enum UserActionType {
    open_page,show_recommend,show_ad,click_ad,download_app,record,blind,completion
}
