/*
 * Turns a VAST or VMAP XML ad response into a sorted list of STCAdInfoBean objects. VMapParser
 * builds the XML tree and finds the wrapper or ad-break URIs to follow. It posts a request for
 * each one and grafts each fetched VAST tree into the original tree. A CountDownLatch makes a
 * background task hand the merged tree to the listener only after every followed chain has ended.
 * That tree goes to deliverResult, and convertSTCAdModel walks such a tree through the parser
 * helpers to fill beans, creatives and media files, reporting unsupported or empty data to error
 * URLs with numeric codes.
 */
package com.library.starcor.ad.provider.loader;

import android.text.TextUtils;

import com.library.starcor.ad.External.STCAdConfig;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.External.bean.STCAdMediaType;
import com.library.starcor.ad.External.bean.STCAdType;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.report.tracking.TrackingEventData;
import com.library.starcor.ad.utils.Tools;
import com.library.starcor.xul.Utils.XulUtils;
import com.library.starcor.xul.XulDataNode;
import com.library.starcor.xul.XulWorker;
import com.library.starcor.xul.http.XulHttpFakeTask;
import com.library.starcor.xul.http.XulHttpRequest;
import com.library.starcor.xul.http.XulHttpResponse;
import com.library.starcor.xul.http.XulHttpStack;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * load defers to BaseAdLoader; this class supplies the parser and convertSTCAdModel hooks for VAST
 * and VMAP XML.
 */
public class VastAdLoader extends BaseAdLoader {
	public static final String TAG = VastAdLoader.class.getSimpleName();

	@Override
	public void load(AdRequest adRequest, IAdLoader.IAdLoaderListener listener) {
		super.load(adRequest, listener);
	}

	@Override
	void parser(XulHttpResponse response) {
		// The callback runs on VMapParser's waiter thread once all followed redirects finish; on a
		// parse exception it runs directly on this thread with whatever root was built, which may
		// be null.
		new VMapParser().parser(response.data, new VMapParser.IParserListener() {
			@Override
			public void onResult(XulDataNode xulDataNode) {
				deliverResult(xulDataNode);
			}
		});
	}

	/**
	 * A VAST root yields at most one bean; a VMAP root yields one bean per child ad break,
	 * skipping breaks whose parse returns null. A null node or any other root name gives an empty
	 * list.
	 */
	@Override
	protected List<STCAdInfoBean> convertSTCAdModel(XulDataNode xulDataNode) {
		List<STCAdInfoBean> list = new ArrayList<>();
		if (xulDataNode != null) {
			if ("VAST".equals(xulDataNode.getName())) {
				// A followed wrapper's response is appended under the root VAST node.
				XulDataNode redirectedVast = xulDataNode.getChildNode("VAST");
				STCAdInfoBean infoBean = new STCAdInfoBean();
				// A plain VAST response has no breakId or offset, so the empty strings leave
				// adType unset and adBeginTime at 0.
				infoBean = parserAdInfoBean(redirectedVast != null ? redirectedVast : xulDataNode, infoBean, "", "");
				if (infoBean != null) {
					list.add(infoBean);
				}
			} else if ("VMAP".equals(xulDataNode.getName())) {
				XulDataNode adBreakNode = xulDataNode.getFirstChild();
				for (; adBreakNode != null; adBreakNode = adBreakNode.getNext()) {
					STCAdInfoBean infoBean = new STCAdInfoBean();
					// A break whose AdSource holds no VAST tree still returns a non-null bean with
					// only an empty errorUrls, so it is added.
					infoBean = parserAdBreakData(adBreakNode, infoBean);
					if (infoBean != null) {
						list.add(infoBean);
					}
				}
			}
			// Ordered by STCAdInfoBean's natural ordering, as the creatives are below.
			Collections.sort(list);
		}
		return list;
	}

	private STCAdInfoBean parserAdBreakData(XulDataNode source, STCAdInfoBean infoBean) {
		if (source == null) {
			return null;
		}
		String breakId = source.getAttributeValue("breakId");
		String timeOffset = source.getAttributeValue("timeOffset");
		// This path holds either a VAST tree inlined in the VMAP or the tree VMapParser appended
		// under the empty VASTAdData node it created for a followed AdTagURI.
		XulDataNode vast = source.getChildNode("AdSource", "VASTAdData", "VAST");
		return parserAdInfoBean(vast, infoBean, breakId, timeOffset);
	}

	/**
	 * Fills infoBean from a VAST tree, or returns null for a no-ad response or a tree without
	 * Ad/InLine. errorUrls must be filled before creatives are parsed, because the media parsers
	 * report unsupported types to it.
	 */
	private STCAdInfoBean parserAdInfoBean(XulDataNode dataNode, STCAdInfoBean infoBean, String breakId, String timeOffset) {
		STCAdLog.d(TAG, "start parser vast dataNode to STCAdInfoBean!");
		// Set before the null check so that even a bean with no VAST data has a non-null, empty
		// list.
		infoBean.errorUrls = new ArrayList<>();
		if (dataNode != null) {
			XulDataNode node = dataNode.getFirstChild();
			infoBean.noDataReportUrl = new ArrayList<>();
			// Error elements directly under VAST, not under InLine, mark a response with no ad;
			// any one of them aborts the bean with code 100.
			for (; node != null; node = node.getNext()) {
				if ("Error".equals(node.getName())) {
					infoBean.noDataReportUrl.add(node.getValue());
				}
			}
			if (!infoBean.noDataReportUrl.isEmpty()) {
				STCAdLog.d(TAG, "parserAdInfoBean no vast AD");
				TrackingEventData.reportAPIError(infoBean.noDataReportUrl, "100");
				return null;
			}
			XulDataNode ad = dataNode.getChildNode("Ad");
			// Both lookups go through the first Ad child, so only one ad per VAST tree is read.
			XulDataNode inLine = dataNode.getChildNode("Ad", "InLine");
			if (ad == null || inLine == null) {
				return null;
			}
			infoBean.errorUrls = getValueListFormData("Error", inLine);
			// Any version other than exactly "4.0" is reported with code 102, but parsing
			// continues.
			if (!"4.0".equals(dataNode.getAttributeValue("version"))) {
				TrackingEventData.reportAPIError(infoBean.errorUrls, "102");
			}
			infoBean.impressionUrls = getValueListFormData("Impression", inLine);
			STCAdLog.d(TAG, "parserAdInfoBean, breakId = " + breakId);
			if (!TextUtils.isEmpty(breakId)) {
				infoBean.adType = STCAdType.getAdType(breakId);
			}
			// A missing or non-numeric sequence attribute parses as 0.
			infoBean.sequence = XulUtils.tryParseInt(ad.getAttributeValue("sequence"), 0);
			infoBean.adBeginTime = getAdTime(timeOffset);
			infoBean.posId = ad.getAttributeValue("id");
			infoBean.adTitle = inLine.getChildNodeValue("AdTitle");
			infoBean.adDescription = inLine.getChildNodeValue("Description");
			infoBean.advertiser = inLine.getChildNodeValue("Advertiser");
			XulDataNode creatives = inLine.getChildNode("Creatives");
			if (creatives != null) {
				infoBean.creatives = new ArrayList<>();
				XulDataNode creative = creatives.getFirstChild();
				// All three parsers receive the same Creative object and each adds it to
				// infoBean.creatives only when it produced media files; a later parser replaces
				// adActions and mediaFiles set by an earlier one.
				for (; creative != null; creative = creative.getNext()) {
					STCAdInfoBean.Creative c = new STCAdInfoBean.Creative();
					c.sequence = XulUtils.tryParseInt(creative.getAttributeValue("sequence"), 0);
					//Linear
					parserLinearNode(creative, c, infoBean);
					//NonLinear
					parserNonLinearOrCompanionNode("NonLinearAds", "NonLinear", creative, c, infoBean);
					//Companion
					parserNonLinearOrCompanionNode("CompanionAds", "Companion", creative, c, infoBean);
				}
				Collections.sort(infoBean.creatives);
			}
		}
		return infoBean;
	}

	/**
	 * Shared by NonLinearAds/NonLinear and CompanionAds/Companion, since both read a
	 * StaticResource child. Only children named childTag become media files; siblings such as
	 * TrackingEvents fail the name check.
	 */
	private void parserNonLinearOrCompanionNode(String mainTag, String childTag, XulDataNode creative, STCAdInfoBean.Creative c, STCAdInfoBean infoBean) {
		if (creative == null || c == null || infoBean == null) {
			return;
		}
		STCAdInfoBean.AdActions clickAction = new STCAdInfoBean.AdActions();
		XulDataNode mainNode = creative.getChildNode(mainTag);
		if (mainNode != null) {
			STCAdLog.d(TAG, "start parser mainTag = " + mainTag);
			XulDataNode trackKingEventsNode = mainNode.getChildNode("TrackingEvents");
			// Keyed by the event attribute, so a repeated event name keeps only its last URL.
			clickAction.trackingEvents = new HashMap<>();
			if (trackKingEventsNode != null) {
				XulDataNode trackingNode = trackKingEventsNode.getFirstChild();
				for (; trackingNode != null; trackingNode = trackingNode.getNext()) {
					clickAction.trackingEvents.put(trackingNode.getAttributeValue("event"), trackingNode.getValue());
				}
			}
			c.adActions = clickAction;
			STCAdInfoBean.MediaFile mediaFile;
			String creativeType;
			c.mediaFiles = new ArrayList<>();
			XulDataNode mediaFiles = mainNode.getFirstChild();
			for (; mediaFiles != null; mediaFiles = mediaFiles.getNext()) {
				if (childTag.equals(mediaFiles.getName())) {
					mediaFile = new STCAdInfoBean.MediaFile();
					mediaFile.creativeAdType = mainNode.getName();
					XulDataNode staticResourceNode = mediaFiles.getChildNode("StaticResource");
					// Without a StaticResource, creativeType is null, getAdMediaType receives
					// null, and the URL stays null.
					creativeType = staticResourceNode != null ? staticResourceNode.getAttributeValue("creativeType") : null;
					mediaFile.mediaType = STCAdMediaType.getAdMediaType(creativeType);
					mediaFile.mediaUrl = staticResourceNode != null ? staticResourceNode.getValue() : null;
					STCAdLog.d(TAG, "parserNonLinearOrCompanionNode mediaType:" + mediaFile.mediaType);
					// Whatever the filter flag, a file is kept exactly when its media type is not
					// NONE. A NONE type is reported as 405 if the declared type contains "video",
					// 503 if it contains "image", and dropped silently otherwise.
					if (STCAdConfig.IS_FILTER_RETURN_DATA || mediaFile.mediaType == STCAdMediaType.NONE) {
						if (mediaFile.mediaType == STCAdMediaType.NONE) {
							if (!TextUtils.isEmpty(creativeType)) {
								if (creativeType.contains("video")) {
									TrackingEventData.reportPlayAdError(infoBean.errorUrls, "405", mediaFile.mediaUrl, 0L);
								} else if (creativeType.contains("image")) {
									TrackingEventData.reportPlayAdError(infoBean.errorUrls, "503", mediaFile.mediaUrl, 0L);
								}
							}
						} else {
							c.mediaFiles.add(mediaFile);
						}
					} else {
						c.mediaFiles.add(mediaFile);
					}
				}
			}
			// Relies on parserAdInfoBean having created infoBean.creatives before the creative
			// loop.
			if (c.mediaFiles.size() > 0) {
				infoBean.creatives.add(c);
			}
		}
	}

	/**
	 * Reads the Linear element: click-through and click tracking URLs, event tracking URLs, and
	 * one MediaFile per child of MediaFiles.
	 */
	private void parserLinearNode(XulDataNode creative, STCAdInfoBean.Creative c, STCAdInfoBean infoBean) {
		if (creative == null || c == null || infoBean == null) {
			return;
		}
		STCAdInfoBean.AdActions clickAction = new STCAdInfoBean.AdActions();
		XulDataNode linearNode = creative.getChildNode("Linear");
		if (linearNode != null) {
			STCAdLog.d(TAG, "start parser linear dataNode to infoBean");
			XulDataNode videoClickNode = linearNode.getChildNode("VideoClicks");
			// clickTracking and customClick stay null when VideoClicks is absent, whereas
			// trackingEvents is always created.
			if (videoClickNode != null) {
				clickAction.clickAction = videoClickNode.getChildNodeValue("ClickThrough");
				clickAction.clickTracking = new ArrayList<>();
				clickAction.customClick = new ArrayList<>();
				XulDataNode clickNode = videoClickNode.getFirstChild();
				for (; clickNode != null; clickNode = clickNode.getNext()) {
					if ("ClickTracking".equals(clickNode.getName())) {
						clickAction.clickTracking.add(clickNode.getValue());
					}
					if ("CustomClick".equals(clickNode.getName())) {
						clickAction.customClick.add(clickNode.getValue());
					}
				}
			}
			XulDataNode trackKingEventsNode = linearNode.getChildNode("TrackingEvents");
			clickAction.trackingEvents = new HashMap<>();
			if (trackKingEventsNode != null) {
				XulDataNode trackingNode = trackKingEventsNode.getFirstChild();
				for (; trackingNode != null; trackingNode = trackingNode.getNext()) {
					clickAction.trackingEvents.put(trackingNode.getAttributeValue("event"), trackingNode.getValue());
				}
			}
			c.adActions = clickAction;
			XulDataNode mediaFiles = linearNode.getChildNode("MediaFiles");
			if (mediaFiles != null) {
				c.mediaFiles = new ArrayList<>();
				// Every child of MediaFiles is read as a media file, with no name check.
				XulDataNode mediaFile = mediaFiles.getFirstChild();
				for (; mediaFile != null; mediaFile = mediaFile.getNext()) {
					STCAdInfoBean.MediaFile file = new STCAdInfoBean.MediaFile();
					file.creativeAdType = linearNode.getName();
					// Every file takes the Linear element's single Duration, so all files of one
					// creative report the same length.
					file.duration = getAdTime(linearNode.getChildNodeValue("Duration"));
					file.mediaId = mediaFile.getAttributeValue("id");
					file.mediaUrl = mediaFile.getValue();
					String type = mediaFile.getAttributeValue("type");
					file.mediaType = STCAdMediaType.getAdMediaType(type);
					file.mediaCodec = mediaFile.getAttributeValue("codec");
					// isPlay defaults to true when absent or unparseable; scalable and
					// maintainAspectRatio default to false, and the numbers default to 0.
					file.isPlay = XulUtils.tryParseBoolean(mediaFile.getAttributeValue("isPlay"), true);
					file.mediaWidth = XulUtils.tryParseInt(mediaFile.getAttributeValue("width"), 0);
					file.mediaHeight = XulUtils.tryParseInt(mediaFile.getAttributeValue("height"), 0);
					file.mediaBitRate = XulUtils.tryParseInt(mediaFile.getAttributeValue("bitrate"), 0);
					file.mediaMinBitRate = XulUtils.tryParseInt(mediaFile.getAttributeValue("minBitrate"), 0);
					file.mediaMaxBitRate = XulUtils.tryParseInt(mediaFile.getAttributeValue("maxBitrate"), 0);
					file.mediaScalable = XulUtils.tryParseBoolean(mediaFile.getAttributeValue("scalable"), false);
					file.mediaMaintainAspectRatio = XulUtils.tryParseBoolean(mediaFile.getAttributeValue("maintainAspectRatio"), false);
					STCAdLog.d(TAG, "parserLinearNode mediaType:" + file.mediaType + ", type:" + type);
					// Same keep-or-report rule as for non-linear resources: NONE types are dropped
					// (405 for video, 503 for image) and every other type is kept.
					if (STCAdConfig.IS_FILTER_RETURN_DATA || file.mediaType == STCAdMediaType.NONE) {
						if (file.mediaType == STCAdMediaType.NONE) {
							if (!TextUtils.isEmpty(type)) {
								if (type.contains("video")) {
									TrackingEventData.reportPlayAdError(infoBean.errorUrls, "405", file.mediaUrl, 0L);
								} else if (type.contains("image")) {
									TrackingEventData.reportPlayAdError(infoBean.errorUrls, "503", file.mediaUrl, 0L);
								}
							}
						} else {
							c.mediaFiles.add(file);
						}
					} else {
						c.mediaFiles.add(file);
					}
				}
			}
			// Without a MediaFiles element, mediaFiles stays null, hence the extra null check.
			if (c.mediaFiles != null) {
				if (c.mediaFiles.size() > 0) {
					infoBean.creatives.add(c);
				}
			}
		}
	}

	/**
	 * Collects the text of each direct child named key, in document order; a null node or an empty
	 * key gives an empty list.
	 */
	private ArrayList<String> getValueListFormData(String key, XulDataNode data) {
		ArrayList<String> urlList = new ArrayList<>();
		if (data != null && !TextUtils.isEmpty(key)) {
			XulDataNode tem = data.getFirstChild();
			for (; tem != null; tem = tem.getNext()) {
				if (key.equals(tem.getName())) {
					urlList.add(tem.getValue());
				}
			}
		}
		return urlList;
	}

	/**
	 * Converts an HH:MM:SS.mmm offset to milliseconds, parsed in UTC so no local zone shift is
	 * added; "00:00:30.500" gives 30500. Any other length, such as "start", a percentage or an
	 * unpadded hour, gives 0, as does a parse failure.
	 */
	private long getAdTime(String source) {
		if (TextUtils.isEmpty(source)) {
			return 0;
		}
		if (source.length() == 12) {//00:00:00.000
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss.SSS");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				return sdf.parse(source).getTime();
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Parses one response and follows its redirect URIs; the map, latch and listener are per-parse
	 * state, so each response needs a new instance.
	 */
	private static class VMapParser {
		/**
		 * Maps each URI to fetch to the node its fetched VAST tree is appended under. Callbacks
		 * add entries while other requests are still in flight, hence the concurrent map.
		 */
		private Map<String, XulDataNode> vastTaskMap = new ConcurrentHashMap<>();
		/**
		 * Root of the parsed response; fetched trees are grafted into it and it is what the
		 * listener finally receives.
		 */
		private XulDataNode resultDateNote;
		/**
		 * Counts one per followed chain; a chain ends when a response is not a further wrapper
		 * with a URI, or fails to parse.
		 */
		private CountDownLatch vastLatch;
		private IParserListener parserListener;
		/**
		 * Error URLs from the wrapper or from VMAP error tracking events, used for codes 300 and
		 * 301.
		 */
		private List<String> vMapErrorUrlList = new ArrayList<>();

		public void parser(InputStream data, IParserListener parserListener) {
			this.parserListener = parserListener;
			try {
				resultDateNote = XulDataNode.build(data);
				if (resultDateNote != null) {
					if ("VAST".equals(resultDateNote.getName())) {
						XulDataNode warpper = resultDateNote.getChildNode("Ad", "Wrapper");
						XulDataNode inLine = resultDateNote.getChildNode("Ad", "InLine");
						// A VAST whose first Ad is a wrapper without InLine is followed with the
						// root itself as target, so the fetched tree becomes a VAST child of the
						// root, which convertSTCAdModel looks for.
						if (inLine == null && warpper != null) {
							XulDataNode vastAdTagUri = warpper.getChildNode("VASTAdTagURI");
							vMapErrorUrlList.add(warpper.getChildNodeValue("Error"));
							if (vastAdTagUri != null && !TextUtils.isEmpty(vastAdTagUri.getValue())) {
								vastTaskMap.put(vastAdTagUri.getValue(), resultDateNote);
							} else {
								TrackingEventData.reportAPIError(vMapErrorUrlList, "300");
							}
						}
					} else if ("VMAP".equals(resultDateNote.getName())) {
						parserVMapData();
					}
					STCAdLog.d(TAG, "vastTaskMap.size = " + vastTaskMap.size());
					// The latch must exist before waitParserComplete and before any request is
					// posted, since the waiter and the callbacks both use it. With no URIs the
					// count is 0 and the waiter delivers at once.
					vastLatch = new CountDownLatch(vastTaskMap.size());
					waitParserComplete();
					if (vastTaskMap != null && vastTaskMap.size() > 0) {
						// Iterates over a copy of the keys because callbacks may add URIs during
						// the loop; such URIs are started by the callback itself.
						Iterator<String> sets = new ArrayList<>(vastTaskMap.keySet()).iterator();
						while (sets.hasNext()) {
							String redirect = sets.next();
							startRedirectParser(redirect);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Rereads the raw XML to salvage Error URLs the tree builder could not reach, then
				// delivers whatever root was built.
				reportParserError(data);
				this.parserListener.onResult(resultDateNote);
			}
		}

		private void reportParserError(InputStream data) {
			try {
				// Needs a stream that can reset to its start; if it cannot, the exception is
				// caught and nothing is reported.
				data.reset();
				String dataString = Tools.inputStream2String(data);
				// With spaces removed, "<Error> <![CDATA[u]]> </Error>" becomes
				// "<Error><![CDATA[u]]></Error>". Splitting on "<Error>" and keeping the text
				// before "</Error>" then passes "<![CDATA[u]]>" to Tools.getCDATA.
				dataString = dataString.replace(" ", "");
				String[] ErrorList = dataString.split("<Error>");
				List<String> errorUrlList = new ArrayList<>();
				for (String s : ErrorList) {
					if (s.contains("</Error>")) {
						String[] url = s.split("</Error>");
						if (!TextUtils.isEmpty(url[0])) {
							errorUrlList.add(Tools.getCDATA(url[0]));
						}
					}
				}
				TrackingEventData.reportAPIError(errorUrlList, "100");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * For each VMAP ad break, gathers the error tracking URLs. For an AdSource with
		 * followRedirects true, it swaps the AdTagURI for an empty VASTAdData node that will
		 * receive the fetched VAST tree.
		 */
		private void parserVMapData() {
			if (resultDateNote != null) {
				XulDataNode adBreaks = resultDateNote.getFirstChild();
				for (; adBreaks != null; adBreaks = adBreaks.getNext()) {
					XulDataNode trackingEventsNode = adBreaks.getChildNode("TrackingEvents");
					if (trackingEventsNode != null) {
						XulDataNode event = trackingEventsNode.getFirstChild();
						for (; event != null; event = event.getNext()) {
							if ("error".equals(event.getAttributeValue("event"))) {
								vMapErrorUrlList.add(event.getValue());
							}
						}
					}
					//AdSource
					XulDataNode breakDataNode = adBreaks.getChildNode("AdSource");
					if (breakDataNode != null) {
						String followRedirects = breakDataNode.getAttributeValue("followRedirects");
						STCAdLog.d(TAG, "followRedirects = " + followRedirects);
						// Boolean.valueOf ignores case and gives false for null or any other text,
						// so breaks without the attribute are not followed.
						if (Boolean.valueOf(followRedirects)) {
							XulDataNode adTagUri = breakDataNode.getChildNode("AdTagURI");
							if (adTagUri != null && !TextUtils.isEmpty(adTagUri.getValue())) {
								// Swapping AdTagURI for VASTAdData puts the fetched tree at
								// AdSource/VASTAdData/VAST, the path parserAdBreakData reads.
								breakDataNode.removeChild(adTagUri);
								XulDataNode vastNode = breakDataNode.appendChild("VASTAdData");
								vastTaskMap.put(adTagUri.getValue(), vastNode);
							} else {
								TrackingEventData.reportAPIError(vMapErrorUrlList, "300");
							}
						}
					}
				}
			}
		}

		/**
		 * Posts one request, then on response either follows the next wrapper in the chain or
		 * appends the fetched VAST under the chain's target node.
		 */
		private void startRedirectParser(String value) {
			if (!TextUtils.isEmpty(value)) {
				String[] uris = parserVastHeader(value);
				// The part of the URI before "?" becomes the task URL, and the query string is
				// sent as the POST body.
				XulHttpFakeTask parserTask = new XulHttpFakeTask(uris[0]);
				parserTask.setBody(uris[1].getBytes());
				final String finalValue = value;
				parserTask.post(new XulHttpStack.XulHttpResponseHandler() {
					@Override
					public int onResult(XulHttpStack.XulHttpTask task, XulHttpRequest request, XulHttpResponse response) {
						// A timeout is reported with code 301, but parsing still proceeds; if it
						// throws, the chain ends through the finally block.
						if (response.code == XulWorker.DOWNLOAD_RESPONSE_CONNECT_TIMEOUT || response.code == XulWorker.DOWNLOAD_RESPONSE_SOCKET_TIMEOUT) {
							TrackingEventData.reportAPIError(vMapErrorUrlList, "301");
						}
						// a followed wrapper counts the latch down when its own request completes
						boolean redirected = false;
						try {
							XulDataNode node = XulDataNode.build(response.data);
							XulDataNode warpper = node.getChildNode("Ad", "Wrapper");
							XulDataNode inLine = node.getChildNode("Ad", "InLine");
							if (inLine == null && warpper != null) {
								String redirectUri = warpper.getChildNodeValue("VASTAdTagURI");
								if (!TextUtils.isEmpty(redirectUri)) {
									// The new URI inherits the current URI's target node, so the
									// final InLine response lands where the first wrapper pointed.
									// The latch count stays reserved for the chain.
									vastTaskMap.put(redirectUri, vastTaskMap.get(finalValue));
									startRedirectParser(redirectUri);
									redirected = true;
								}
								// Returning inside try still runs finally, so a wrapper without a
								// URI counts down and ends its chain with nothing appended.
								return 0;
							}
							// For a VAST-root wrapper this is resultDateNote; for a VMAP break it
							// is the VASTAdData node made in parserVMapData.
							XulDataNode taskNode = vastTaskMap.get(finalValue);
							taskNode.appendChild(node);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							STCAdLog.d(TAG, "vastLatch.getCount() = " + vastLatch.getCount());
							if (!redirected) {
								vastLatch.countDown();
							}
						}
						return 0;
					}
				});
			}
		}

		/**
		 * Splits only when exactly one "?" is present: "host/ads?id=1" gives ["host/ads", "id=1"].
		 * A URI with no "?" or with two gives the whole URI and an empty body.
		 */
		private String[] parserVastHeader(String value) {
			if (!TextUtils.isEmpty(value)) {
				String[] uris = value.split("\\?");
				if (uris.length == 2) {
					return uris;
				}
			}
			return new String[]{value, ""};
		}

		/**
		 * A new single-thread executor does the waiting so that parser can return and post the
		 * requests. Once the latch reaches zero, the listener receives the merged root.
		 */
		private void waitParserComplete() {
			ExecutorService service = Executors.newSingleThreadExecutor();
			service.submit(new Runnable() {
				@Override
				public void run() {
					try {
						vastLatch.await();
					} catch (InterruptedException e) {
						STCAdLog.e(TAG, "Wait vast parser completed failed!" + e);
					}
					// Also runs after an interrupt, so the tree can then be delivered before all
					// chains finish.
					parserListener.onResult(resultDateNote);
				}
			});
		}

		interface IParserListener {
			void onResult(XulDataNode node);
		}
	}
}
