/*
 * Callbacks one tracked page receives: ready, loaded, then leave.
 */
package com.dalnorix.data.acquisition;

public interface ISTCPage {
	/**
	 * 页面就绪
	 */
	void pageReady();

	/**
	 * 页面加载完成
	 */
	void pageLoaded();

	/**
	 * 页面离开
	 */
	void pageLeave();
}
