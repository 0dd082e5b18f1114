/*
 * Deprecated page tracker that keeps one PageDataImpl built from the page id, plus an ISTCPage
 * created from that same data object through STCBigData.pageCreate. Each lifecycle call returns
 * early while reporting is off. Otherwise the bean's fields are copied into the shared data object
 * before the page callback runs.
 */
package com.dalnorix.data.acquisition;

import com.dalnorix.data.acquisition.impl.PageDataImpl;
import com.dalnorix.data.acquisition.bean.PageLoadedBean;
import com.dalnorix.data.acquisition.bean.PageReadyBean;

@Deprecated
public class STCPage {
	private ISTCPage page;
	private PageDataImpl compat1PageData;

	private STCPage(String pageId) {
		compat1PageData = new PageDataImpl(pageId);
		this.page = STCBigData.pageCreate(compat1PageData);
	}

	public static STCPage pageCreate(String pageId) {
		// A null id becomes an empty string before the data object is built.
		if (pageId == null)
			pageId = "";
		STCPage stcPage = new STCPage(pageId);
		return stcPage;
	}

	/**
	 * 页面就绪
	 */
	public void pageReady(PageReadyBean pageState) {
		if (!STCBigDataConfig.isREPORT()) return;
		compat1PageData.fillFrom(pageState);
		page.pageReady();
	}

	/**
	 * 页面加载完成 调用一次
	 */
	public void pageLoaded(PageLoadedBean pageLoadedBean) {
		if (!STCBigDataConfig.isREPORT()) return;
		compat1PageData.fillFrom(pageLoadedBean);
		page.pageLoaded();
	}

	/**
	 * 页面暂停
	 */
	@Deprecated
	public void pagePause() {
		// Nothing happens after the check.
		if (!STCBigDataConfig.isREPORT()) return;
	}

	/**
	 * 页面销毁前调用 或者不再使用当前page时调用
	 */
	public void pageLeave() {
		if (!STCBigDataConfig.isREPORT()) return;
		page.pageLeave();
	}


	/**
	 * 获取页面id
	 */
	public String getPageId() {
		return compat1PageData.getPageId();
	}

	/**
	 * 获取页面type
	 */
	public String getPageType() {
		return compat1PageData.getPageType();
	}

	/**
	 * 获取页面状态
	 */
	public String getPageState() {
		return "";
	}
}
