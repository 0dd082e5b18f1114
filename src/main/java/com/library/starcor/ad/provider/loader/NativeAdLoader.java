/*
 * Turns the JSON ad response into lists of STCAdInfoBean. parser builds a data node from the
 * response stream and hands it to the base delivery, which calls convertSTCAdModel. That method
 * walks the native ads, their assets and each asset's media entries, filling tracking lists with
 * parserTracking and filtering media by type and mime. A response state other than "0", or a body
 * that cannot be parsed, is also reported to the error tracking links.
 */
package com.library.starcor.ad.provider.loader;

import android.text.TextUtils;

import com.library.starcor.ad.External.STCAdConfig;
import com.library.starcor.ad.External.bean.STCAdInfoBean;
import com.library.starcor.ad.External.bean.STCAdMediaType;
import com.library.starcor.ad.External.bean.STCAdType;
import com.library.starcor.ad.log.STCAdLog;
import com.library.starcor.ad.provider.FailReason;
import com.library.starcor.ad.report.tracking.TrackingEventData;
import com.library.starcor.ad.utils.Tools;
import com.library.starcor.xul.Utils.XulUtils;
import com.library.starcor.xul.XulDataNode;
import com.library.starcor.xul.http.XulHttpResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NativeAdLoader extends BaseAdLoader {

    @Override
    public void load(AdRequest adRequest, IAdLoaderListener listener) {
        super.load(adRequest, listener);
    }

    @Override
    void parser(XulHttpResponse httpResponse) {
        XulDataNode response  = null;
        String state = null;
        try {
            // Builds the node from the raw stream; reportParserError later resets that same stream
            // to read it as text.
            response = XulDataNode.buildFromJson(httpResponse.data);
            if (response == null) {
                deliverError(new FailReason(httpResponse.code, FailReason.FailType.PARSE_ERROR, new Throwable("解析的数据node为空")));
            } else {
                deliverResult(response);
            }

            // Runs after delivery. A null node or a missing state counts as not "0", so the report
            // still goes out, with an empty link list and a null state.
            state = response != null ? response.getAttributeValue("state") : null;
            if (!"0".equals(state)) {
                XulDataNode errorLink = response != null ? response.getChildNode("errorlink") : null;
                List<String> tracking = parserTracking(errorLink);
                TrackingEventData.reportAPIError(tracking,state);
            }
        } catch (Exception e) {
            // The raw text is searched for error links before the PARSE_ERROR delivery, which
            // carries the exception's cause rather than the exception itself.
            e.printStackTrace();
            reportParserError(httpResponse.data);
            deliverError(new FailReason(httpResponse.code, FailReason.FailType.PARSE_ERROR, e.getCause()));
        }

    }

    /**
     * Pulls error links out of a body the JSON parser rejected, by string search. For example,
     * {"errorlink": ["a", "b"], "native": ...} becomes [a, b] and is reported with code "100". Any
     * failure, such as a missing marker making an index -1, is caught and only logged.
     */
    private void reportParserError(InputStream inputStream) {
        try {
            // reset needs the stream to have been marked with the data still buffered; otherwise
            // the IOException is caught below and nothing is reported.
            inputStream.reset();
            String str = Tools.inputStream2String(inputStream).replace(" ", "");
            List<String> apiErrorLink = new ArrayList<>();
            String errorlinkStr = str.replace(" ", "").replace("\n", "");
            int errorlinkI = errorlinkStr.indexOf("errorlink\":");
            int nativeI = errorlinkStr.indexOf("\"native\":");
            // Keeps only the text between the errorlink key and the native key, so the native key
            // has to follow errorlink in the body.
            errorlinkStr = errorlinkStr.substring(errorlinkI + "errorlink\":".length(), nativeI);
            int startI = errorlinkStr.indexOf("[\"");
            int endI = errorlinkStr.indexOf("\"]");
            // The regex matches a literal quote, comma, quote, splitting the inner text into the
            // separate link strings.
            String[] apiErrorLinkArr = errorlinkStr.substring(startI + "[\"".length(), endI).split("\\\",\\\"");
            apiErrorLink.addAll(Arrays.asList(apiErrorLinkArr));
            TrackingEventData.reportAPIError(apiErrorLink,"100");
        } catch (Exception e) {
            STCAdLog.d(TAG, "can't parser native param");
            e.printStackTrace();
        }
    }

    @Override
    List<STCAdInfoBean> convertSTCAdModel(XulDataNode dataNode) {
        STCAdLog.d(TAG, "convertSTCAdModel start.");
        List<STCAdInfoBean> ads = new ArrayList<>();
        if (dataNode == null) {
            STCAdLog.d(TAG, "convertSTCAdModel end.");
            return ads;
        }

        XulDataNode nativeNode = dataNode.getChildNode("native");
        XulDataNode adNode     = nativeNode != null ? nativeNode.getFirstChild() : null;
        while (adNode != null) {
            STCAdInfoBean adInfoBean = new STCAdInfoBean();
            adInfoBean.createId = adNode.getAttributeValue("id");

            adInfoBean.posId = adNode.getAttributeValue("impid");

            adInfoBean.flowId = adNode.getAttributeValue("flowid");

            adInfoBean.adTempId = adNode.getAttributeValue("adtempid");

            adInfoBean.advertiser = adNode.getAttributeValue("advertiser");

            adInfoBean.adType = STCAdType.getAdType(XulUtils.tryParseInt(adNode.getAttributeValue("adpostype"), 0));

            adInfoBean.sequence = XulUtils.tryParseInt(adNode.getAttributeValue("seq"), 0);

            // The response-level error links are copied into every ad, while errorUrls come from
            // the ad's own node.
            adInfoBean.noDataReportUrl = parserTracking(dataNode.getChildNode("errorlink"));

            adInfoBean.errorUrls = parserTracking(adNode.getChildNode("errorlink"));

            adInfoBean.impressionUrls = parserTracking(adNode.getChildNode("imptrackers"));

            adInfoBean.creatives = new ArrayList<>();

            XulDataNode assetsNode    = adNode.getChildNode("assets");
            XulDataNode assetcNode = assetsNode != null ? assetsNode.getFirstChild() : null;
            while (assetcNode != null) {
                STCAdInfoBean.Creative creative = new STCAdInfoBean.Creative();

                creative.sequence = XulUtils.tryParseInt(assetcNode.getAttributeValue("sequence"), 0);

                creative.isRequired = "1".equals(assetcNode.getAttributeValue("required"));

                creative.mediaFiles = new ArrayList<>();

                XulDataNode clickLinkNode = assetcNode.getChildNode("link");
                String clickAction = clickLinkNode != null ? clickLinkNode.getAttributeValue("url") : null;
                XulDataNode clickTrackersNode = clickLinkNode != null ? clickLinkNode.getChildNode("clicktrackers") : null;
                List<String> clickTracking = parserTracking(clickTrackersNode);

                creative.adActions = new STCAdInfoBean.AdActions();
                creative.adActions.clickAction = clickAction;
                creative.adActions.clickTracking = clickTracking;

                // Every child of the asset is examined, the link node included; entries whose type
                // resolves to NONE are never kept.
                XulDataNode mediaTypeNode = assetcNode.getFirstChild();
                while(mediaTypeNode != null) {

                    STCAdInfoBean.MediaFile mediaFile = new STCAdInfoBean.MediaFile();

                    String mime = mediaTypeNode.getAttributeValue("mime");

                    // The name-based type is kept only for nodes other than video and img; for
                    // those two it is replaced below by the mime-based type.
                    mediaFile.mediaType = STCAdMediaType.getMediaType(mediaTypeNode.getName());

                    if ("video".equals(mediaTypeNode.getName()) || "img".equals(mediaTypeNode.getName())) {

                        mediaFile.isPlay = XulUtils.tryParseBoolean(mediaTypeNode.getAttributeValue("isPlay"), true);

                        mediaFile.mediaText = mediaTypeNode.getAttributeValue("text");

                        mediaFile.mediaNativeUrl = mediaTypeNode.getAttributeValue("native_url");

                        mediaFile.mediaUrl = mediaTypeNode.getAttributeValue("url");

                        // Scaled by 1000, so "15" becomes 15000; a missing or non-numeric value
                        // gives 0.
                        mediaFile.duration = XulUtils.tryParseInt(mediaTypeNode.getAttributeValue("duration"), 0) * 1000;

                        mediaFile.mediaWidth = XulUtils.tryParseInt(mediaTypeNode.getAttributeValue("w"), 0);

                        mediaFile.mediaHeight = XulUtils.tryParseInt(mediaTypeNode.getAttributeValue("h"), 0);

                        mediaFile.mediaType = STCAdMediaType.getAdMediaType(mime);
                    }

                    STCAdLog.d(TAG, "convertSTCAdModel mime:" + mime);

                    // With filtering on, images need a png, jpg or jpeg mime and videos an mp4,
                    // avi or ts mime, matched by substring, so "video/mp4" passes. Rejected images
                    // are reported to the ad's error links with "503" and rejected videos with
                    // "405". With filtering off, only NONE entries reach this branch, and they are
                    // dropped.
                    if (STCAdConfig.IS_FILTER_RETURN_DATA || mediaFile.mediaType == STCAdMediaType.NONE) {
                        if (mediaFile.mediaType == STCAdMediaType.Image) {
                            if (!TextUtils.isEmpty(mime) && (mime.contains("png") || mime.contains("jpg") || mime.contains("jpeg"))) {
                                creative.mediaFiles.add(mediaFile);
                            } else {
                                TrackingEventData.reportPlayAdError(adInfoBean.errorUrls,"503",mediaFile.mediaUrl,0L);
                            }
                        } else if (mediaFile.mediaType == STCAdMediaType.Video) {
                            if (!TextUtils.isEmpty(mime) && (mime.contains("mp4") || mime.contains("avi") || mime.contains("ts"))) {
                                creative.mediaFiles.add(mediaFile);
                            } else {
                                TrackingEventData.reportPlayAdError(adInfoBean.errorUrls,"405",mediaFile.mediaUrl,0L);
                            }
                        } else if (mediaFile.mediaType != STCAdMediaType.NONE){
                            creative.mediaFiles.add(mediaFile);
                        }
                    } else {
                        creative.mediaFiles.add(mediaFile);
                    }


                    mediaTypeNode = mediaTypeNode.getNext();
                }

                // A creative with no kept media is discarded.
                if (creative.mediaFiles.size() > 0) {
                    adInfoBean.creatives.add(creative);
                }

                assetcNode = assetcNode.getNext();
            }
            // Creatives, and then the ads, are ordered by their own compareTo.
            if (adInfoBean.creatives != null) {
                Collections.sort(adInfoBean.creatives);
            }
            ads.add(adInfoBean);
            adNode = adNode.getNext();
        }
        Collections.sort(ads);
        STCAdLog.d(TAG, "convertSTCAdModel end.");
        return ads;
    }

    /**
     * Collects the text value of each child in order; a null node gives an empty list, never null.
     */
    private List<String> parserTracking(XulDataNode trackingNode) {
        List<String> tracking = new ArrayList<>();

        XulDataNode trackingType = trackingNode != null ? trackingNode.getFirstChild() : null;
        while (trackingType != null) {
            String trackingUrl = trackingType.getValue();
            tracking.add(trackingUrl);
            trackingType = trackingType.getNext();
        }

        return tracking;
    }
}
