/*
 * Read-only view of a page tracker that managers use: its page data, its generated sid, and its
 * built ready and loaded performance beans.
 */
package com.dalnorix.data.acquisition.manager2.page;

import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanInternal.PerformanceBean_SDKPrivate;

public interface ISTCPageInternal {

    IPageData getData();

    String getPageSid();

    PerformanceBean_SDKPrivate getReadyData();

    PerformanceBean_SDKPrivate getLoadedData();

}
