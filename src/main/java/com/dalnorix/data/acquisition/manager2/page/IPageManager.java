/*
 * Contract for creating page trackers and for reading the current page, its page id and its sid.
 * PageManagerImpl implements it.
 */
package com.dalnorix.data.acquisition.manager2.page;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.beanExternal.IPageData;

public interface IPageManager {


    boolean hasPage();

    ISTCPage pageCreate(IPageData pageData);

    ISTCPageInternal getCurrentPage();

    String getCurrentPageId();

    String getCurrentPageSid();


}
