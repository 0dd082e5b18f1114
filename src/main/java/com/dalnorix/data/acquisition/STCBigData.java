/*
 * Static entry point that app code calls to configure and feed the data acquisition SDK.
 * Configuration setters pass straight to STCBigDataConfig, while init, reporting and the create
 * methods go to the AcquisitionFacade singleton. Most reporting calls make a MethodMonitor.init()
 * call before the facade call and a MethodMonitor.init call with the method's name after it. The
 * create methods, sendSpeedData and the deprecated overloads skip that pair of calls. The
 * deprecated overloads turn older argument shapes into AppInitData or the newer ErrorBean and then
 * take the same facade path.
 */
package com.dalnorix.data.acquisition;

import android.content.Context;

import com.dalnorix.data.acquisition.beanExternal.type.ClientType;
import com.dalnorix.data.acquisition.beanExternal.ErrorBean;
import com.dalnorix.data.acquisition.beanExternal.IInitData;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.SpeedBean;
import com.dalnorix.data.acquisition.beanExternal.type.Strategy;
import com.dalnorix.data.acquisition.impl.AppInitData;
import com.dalnorix.data.acquisition.core.AcquisitionFacade;
import com.dalnorix.data.acquisition.data2.parser.IDataParser;
import com.dalnorix.data.acquisition.manager2.collector.Collector;
import com.dalnorix.data.acquisition.manager2.lifecycle.ILifecycle;
import com.dalnorix.data.acquisition.manager2.page.IPageManager;
import com.dalnorix.data.acquisition.manager2.playAction.ISTCPlayActionManager;
import com.dalnorix.data.acquisition.utils.AppContextHolder;
import com.dalnorix.data.acquisition.utils.LogUtil;
import com.dalnorix.data.acquisition.utils.MethodMonitor;

import java.util.Map;

/**
 * 大数据SDK。
 */
public class STCBigData {

	public static void setReportUrl(String reportUrl) {
		STCBigDataConfig.setReportUrl(reportUrl);
	}

	/**
	 * Only 30 to 600 seconds is applied; other values are dropped without notice.
	 */
	public static void setHeartTime(int time) {
		STCBigDataConfig.setHeartTime(time);
	}

	/**
	 * Only 1 to 60 seconds is applied; 0 or 90 leave the current timeout in place.
	 */
	public static void setTimeOut(int interval) {
		STCBigDataConfig.setTimeOutInterval(interval);
	}

	public static void setDebug(boolean isDebug) {
		STCBigDataConfig.setDebug(isDebug);
	}

	public static void setEncrypt(boolean isEncrypt) {
		STCBigDataConfig.setEncrypt(isEncrypt);
	}

	/**
	 * 设置数据上报策略
	 */
	public static void setStrategy(Strategy strategy) {
		// Unlike most config setters this one is not queued, so the strategy takes effect
		// immediately.
		STCBigDataConfig.setStrategy(strategy);
	}

	/**
	 * Empty body: the interval is ignored, and setPerformanceCollector uses
	 * STCBigDataConfig.getIntervalPerformance instead.
	 */
	@Deprecated
	public static void setPerformanceCollectionInterval(int intervalSec) {
	}

	/**
	 * 初始化
	 */
	public static void init(Context context, IInitData initData) {
		MethodMonitor.init();
		// The context is stored before the facade's init runs, so AppContextHolder already holds
		// it during that init.
		AppContextHolder.setContext(context);
		AcquisitionFacade.getInstance().init(initData);
		MethodMonitor.init("init");
	}

	/**
	 * 发送启动事件
	 */
	public static void sendStartUpData(long startUpTime) {
		MethodMonitor.init();
		// A duration of 0 is sent, as this overload reports only the start time.
		AcquisitionFacade.getInstance().reportSession(startUpTime, 0);
		MethodMonitor.init("sendStartUpData");
	}

	/**
	 * 上报启动时长
	 */
	@Deprecated
	public static void sendStartUpData(long startUpTime, long duration) {
		MethodMonitor.init();
		AcquisitionFacade.getInstance().reportSession(startUpTime, duration);
		MethodMonitor.init("sendStartUpData");
	}

	/**
	 * 上报错误
	 *
	 * @param errorBean 错误
	 */
	public static void sendErrorData(ErrorBean errorBean) {
		MethodMonitor.init();
		AcquisitionFacade.getInstance().reportError(errorBean);
		MethodMonitor.init("sendErrorData");
	}

	/**
	 * 创建播放记录，开始记录一次播放
	 */
	public static ISTCPlayAction playActionCreate(IPlayData playData) {
		// Returns the facade's play action; the deprecated STCPlayAction wraps this same call.
		return AcquisitionFacade.getInstance().createPlayAction(playData);
	}

	/**
	 * 页面记录
	 */
	public static ISTCPage pageCreate(IPageData pageData) {
		return AcquisitionFacade.getInstance().createPage(pageData);
	}

	/**
	 * 事件记录
	 *
	 * @param eventType    类型
	 * @param _page_id     页面id
	 */
	public static void onEvent(String eventType, String _page_id, String _source_id, Map<String, Object> _event_param) {
		MethodMonitor.init();
		AcquisitionFacade.getInstance().reportEvent(eventType, _page_id, _source_id, _event_param);
		MethodMonitor.init("onEvent");
	}

	/**
	 * 网络测速数据记录
	 */
	public static void sendSpeedData(SpeedBean speedBean) {
		AcquisitionFacade.getInstance().reportSpeed(speedBean);
	}

	@Deprecated
	public static void init(Context context, String userId, String spId) {
		AppContextHolder.setContext(context);
		// Only the user and sp ids are supplied here, and unlike the newer init there are no
		// MethodMonitor calls around the facade call.
		AppInitData initData = new AppInitData(userId, spId);
		AcquisitionFacade.getInstance().init(initData);
	}

	/**
	 * 初始化
	 *
	 * @param context       用于获取一些内部信息
	 * @param deviceID      设备ID
	 * @param macID         mac地址
	 * @param clientType    区分来源IP、CDN。（IPTV，OTT）
	 * @param userId        当前用户
	 * @param systemVersion 设备版本号
	 * @param spId          服务商名字
	 */
	@Deprecated
	public static void init(Context context, String deviceID, String macID, ClientType clientType, String userId, String systemVersion, String spId) {
		AppContextHolder.setContext(context);
		AppInitData initData = new AppInitData(userId, spId);
		// The remaining legacy arguments are copied onto the AppInitData with setters before the
		// facade init.
		initData.setDeviceId(deviceID);
		initData.setMacId(macID);
		initData.setClientType(clientType);
		initData.setSystemVersion(systemVersion);
		AcquisitionFacade.getInstance().init(initData);
	}

	/**
	 * 上报错误
	 *
	 * @param errorBean 错误
	 */
	@Deprecated
	public static void sendErrorData(com.dalnorix.data.acquisition.bean.ErrorBean errorBean) {
		// The legacy bean is copied field by field into the newer ErrorBean and sent through the
		// newer overload, so it gets the same monitoring calls.
		ErrorBean bean = new ErrorBean(errorBean.getError_type(), errorBean.getError_code(), errorBean.getError_desc(), errorBean.getError_info());
		sendErrorData(bean);
	}


	/**
	 * 更新用户Id
	 */
	@Deprecated
	public static void updateUserInfo(String userId) {
		AcquisitionFacade.getInstance().updateUserId(userId);
	}

	/**
	 * 自定义设置数据解析类
	 */
	public static void setDataParser(IDataParser dataParser) {
		AcquisitionFacade.getInstance().setDataParser(dataParser);
	}

	public static void setPageManager(IPageManager pageManager) {
		AcquisitionFacade.getInstance().setPageManager(pageManager);
	}

	public static void setPlayActionManager(ISTCPlayActionManager playActionManager) {
		AcquisitionFacade.getInstance().setPlayActionManager(playActionManager);
	}

	/**
	 * 设置应用生命周期
	 */
	public static void setAppLifecycle(ILifecycle lifecycle) {
		AcquisitionFacade.getInstance().setLifecycle(lifecycle);
	}

	/**
	 * 设置性能收集者
	 */
	public static void setPerformanceCollector(Collector collector) {
		// The collector is scheduled with STCBigDataConfig's performance interval, which starts at
		// -1 and changes only through setIntervalPerformance.
		AcquisitionFacade.getInstance().getAnalysisModule().schedule(collector, STCBigDataConfig.getIntervalPerformance());
	}

	@Deprecated
	public static void release() {
		// Only logs a debug line; nothing is released.
		LogUtil.debug("STCLOG", "STCBigData.release() Deprecated");
	}
}
