/*
 * Wraps OkHttpUtils GET and POST calls behind a lazily created singleton and turns each raw
 * response body into a JSONObject, a JSONArray or a plain String, which is handed to one of four
 * small callback interfaces. Most methods first append a systemTime parameter holding the current
 * millisecond clock. They then ask TimeFormatter.checkConnection whether to proceed: only a true
 * result builds and sends the request, and a false one dismisses the shared progress dialog and
 * calls the failure method with null call and null exception. Transport and parse errors are
 * reported to StatsReporter unless the request host equals statHost or ressysHost.
 */
package cn.obrinex.kznk.utils;

import android.net.Uri;
import android.util.Log;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.BooleanListener;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求客户端
 */
public class HttpClient {
   /**
    * Private, so the only instance is the one built by InstanceHolder.
    */
   private HttpClient() {

   }

   /**
    * Holder idiom: the JVM initialises this nested class, and so INSTANCE, on the first
    * getInstance call, and class initialisation is thread-safe without explicit locking.
    */
   private static class InstanceHolder {
      private static final HttpClient INSTANCE = new HttpClient();
   }

   public static HttpClient getInstance() {
      return InstanceHolder.INSTANCE;
   }

   /**
    * Used by get and postJson; onFailure can receive null for both arguments when the connection
    * check fails or when get cannot parse the body.
    */
   public interface JsonCallback {
      void onSuccess(JSONObject response);

      void onFailure(okhttp3.Call request, Exception e);
   }

   /**
    * Used by getString for raw bodies; onFailure receives nulls when the connection check reports
    * false.
    */
   public interface NetCallback {
      void onSuccess(String response);

      void onFailure(okhttp3.Call request, Exception e);
   }


   /**
    * Used by getJsonArray and postForJsonArray; onArray receives null when the body does not parse
    * as a JSON array.
    */
   public interface JsonArrayCallback {
      void onArray(JSONArray response);

      void onError(okhttp3.Call request, Exception e);
   }

   /**
    * Used by getPlainString, whose URL is sent without any appended parameters.
    */
   public interface HttpCallback {
      void onString(String response);

      void onError(okhttp3.Call request, Exception e);
   }

   /**
    * 获取JsonObject类型的数据
    */
   public void get(String url, final JsonCallback callback) {
      // Appending with & assumes url already carries a query, e.g. base?a=1 becomes
      // base?a=1&systemTime=<millis>; the changing value makes each request URL distinct.
      url += "&systemTime=" + Calendar.getInstance().getTimeInMillis();
      // The host is taken once here so the error paths can compare it with statHost and
      // ressysHost.
      String host = Uri.parse(url).getHost();

      final String finalUrl = url;
      Log.e("getResponse", host);
      // The result arrives through BooleanListener, so everything from here on runs asynchronously
      // and get returns before any callback.
      TimeFormatter.getInstance().checkConnection(finalUrl, new BooleanListener() {
         @Override
         public void onResult(boolean result) {
            if (result) {
               OkHttpUtils
                  .get()
                  .url(finalUrl)
                  .build()
                  .execute(new StringCallback() {
                     @Override
                     public void onError(okhttp3.Call request, Exception e, int i) {
                        // On a transport error the progress dialog is closed before the caller
                        // hears of it, and the caller is told only if a callback was supplied.
                        Log.e("getResponseError", host + "----------" + e.getMessage());
                        ProgressDialogHelper.getInstance().dismissProgress();
                        if (callback != null) {
                           callback.onFailure(request, e);
                        }
                     }

                     @Override
                     public void onResponse(String content, int i) {
                        parseResponse(content, i);
                     }

                     public void parseResponse(String content, int id) {
                        try {
                           // A body that is not a JSON object throws here, so on this path
                           // onSuccess only ever receives a non-null object.
                           JSONObject json = new JSONObject(content);
                           if (callback != null) {
                              callback.onSuccess(json);
                           }
                        } catch (JSONException e) {
                           e.printStackTrace();
                           // For other hosts the parse error is reported, the dialog closed and
                           // onFailure called with nulls; for the two excluded hosts the exception
                           // is only printed and no callback runs.
                           if (!host.equals(statHost) && !host.equals(ressysHost)) {
                              StatsReporter.getInstance().sendError("\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef", "1002",
                                  "http\u8bf7\u6c42\u5931\u8d25", finalUrl + "----------" + e.getMessage());

                              ProgressDialogHelper.getInstance().dismissProgress();
                              callback.onFailure(null, null);
                           }
                        }
                     }
                  });
            } else {
               // The connection check reported false, so no request is made.
               ProgressDialogHelper.getInstance().dismissProgress();
               callback.onFailure(null, null);
            }
         }
      });
   }

   /**
    * 获取String类型的数据
    */
   public void getString(String url, final NetCallback callback) {
      long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
      // User data comes from the app-context store, so no Context is needed here.
      UserInfo userInfo = PrefsStore.loadUserInfoFromAppContext();
      // Every parameter is joined with &, so url must already contain a query; the user id and web
      // token come from the stored user, the version from MyApplication.APK_VERSION, and
      // nns_output_type=json is always added.
      final String finalUrl = url + "&nns_user_id=" + userInfo.getUser_id()
          + "&nns_webtoken=" + userInfo.getWeb_token()
          + "&nns_version=" + MyApplication.APK_VERSION
          + "&systemTime=" + currentTimeMillis + "&nns_output_type=json";
      TimeFormatter.getInstance().checkConnection(finalUrl, new BooleanListener() {
         @Override
         public void onResult(boolean result) {
            if (result) {
               OkHttpUtils
                   .get()
                   .url(finalUrl)
                   .build()
                   .execute(new ServerTimeCallback(isStatHost(url)) {
                      @Override
                      public void onError(okhttp3.Call request, Exception e, int i) {
                         // Unlike get, this path neither dismisses the progress dialog nor reports
                         // to StatsReporter.
                         callback.onFailure(request, e);
                      }

                      @Override
                      public void onResponse(String content, int i) {
                         parseResponse(content, i);
                      }

                      public void parseResponse(String content, int id) {
                         // The body is passed through unparsed, so any response content counts as
                         // success.
                         callback.onSuccess(content);
                      }
                   });
            } else {
               callback.onFailure(null, null);
            }
         }
      });
   }

   /**
    * post请求方式，参数在请求体中设置，请求返回结果为JsonObject
    */
   public void postJson(String url, Map<String, String> params, final HttpClient.JsonCallback callback) {
      // The timestamped url2 is used for the host lookup, the connection check and the error
      // reports.
      String url2 = url + "&systemTime=" + Calendar.getInstance().getTimeInMillis();
      final String host = Uri.parse(url2).getHost();

      final String finalUrl = url2;
      TimeFormatter.getInstance().checkConnection(finalUrl, new BooleanListener() {
         @Override
         public void onResult(boolean result) {
            if (result) {
               OkHttpUtils
                   .post()
                   .url(url)
                   .params(params)
                   .build().execute(new ServerTimeCallback(isStatHost(url)) {
                  @Override
                  public void onResponse(String content, int i) {
                     parseResponse(content, i);
                  }

                  @Override
                  public void onError(okhttp3.Call request, Exception e, int i) {
                     // The dialog is closed first; the stats error is sent only when a callback
                     // exists, and only after the caller's onFailure has run.
                     ProgressDialogHelper.getInstance().dismissProgress();
                     if (callback != null) {
                        callback.onFailure(request, e);
                        if (!host.equals(statHost) && !host.equals(ressysHost)) {
                           StatsReporter.getInstance().sendError("\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef", "1002",
                               "http\u8bf7\u6c42\u5931\u8d25", finalUrl + "----------" + e.getMessage());
                        }
                     }
                  }

                  public void parseResponse(String content, int id) {
                     // json stays null if parsing fails and onSuccess is still called with that
                     // null, so postJson callers must handle a null object, unlike get, which
                     // calls onFailure instead.
                     JSONObject json = null;
                     try {
                        json = new JSONObject(content);
                     } catch (JSONException e) {
                        e.printStackTrace();
                        if (!host.equals(statHost) && !host.equals(ressysHost)) {
                           StatsReporter.getInstance().sendError("\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef", "1002",
                               "http\u8bf7\u6c42\u5931\u8d25", finalUrl + "----------" + e.getMessage());
                        }
                     }
                     if (callback != null) {
                        callback.onSuccess(json);
                     }
                  }
               });
            } else {
               ProgressDialogHelper.getInstance().dismissProgress();
               // Any exception from the failure call, including one from a null callback, is
               // caught and printed so it does not escape the BooleanListener.
               try {
                  callback.onFailure(null, null);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      });
   }

   /**
    * Compared with Uri.getHost() of request URLs; requests to this host or to ressysHost never
    * send StatsReporter errors from this class.
    */
   private String statHost = "stat.tvapp.example";

   private String ressysHost = "ressys.mediaapp.example";

   /**
    * The literal is compiled as a regex, where each dot matches any character, and matches()
    * requires the whole url to match, not just to contain it.
    */
   private boolean isStatHost(String url) {
      Pattern r = Pattern.compile("stat.tvapp.example");
      Matcher m = r.matcher(url);
      return m.matches();
   }

   /**
    * 获取JsonArray类型的数据
    */
   public void getJsonArray(String url, final JsonArrayCallback callback) {
      // Same timestamping as get; the host is read from the timestamped URL.
      final String finalUrl = url + "&systemTime=" + Calendar.getInstance().getTimeInMillis();
      final String host = Uri.parse(finalUrl).getHost();

      TimeFormatter.getInstance().checkConnection(finalUrl, new BooleanListener() {
         @Override
         public void onResult(boolean result) {
            if (result) {
               OkHttpUtils
                   .get()
                   .url(url)
                   .build()
                   .execute(new ServerTimeCallback(isStatHost(url)) {
                      @Override
                      public void onError(okhttp3.Call request, Exception e, int i) {
                         // Mirrors postJson: dialog closed, caller told, then stats reported only
                         // when a callback exists.
                         ProgressDialogHelper.getInstance().dismissProgress();
                         if (callback != null) {
                            callback.onError(request, e);
                            if (!host.equals(statHost) && !host.equals(ressysHost)) {
                               StatsReporter.getInstance().sendError("\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef", "1002",
                                   "http\u8bf7\u6c42\u5931\u8d25", finalUrl + "----------" + e.getMessage());
                            }
                         }
                      }

                      @Override
                      public void onResponse(String content, int i) {
                         parseResponse(content, i);
                      }

                      public void parseResponse(String content, int id) {
                         // Same contract as postJson: a parse failure is reported and onArray is
                         // still called, with null.
                         JSONArray json = null;
                         try {
                            json = new JSONArray(content);
                         } catch (JSONException e) {
                            e.printStackTrace();
                            if (!host.equals(statHost) && !host.equals(ressysHost)) {
                               StatsReporter.getInstance().sendError("\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef", "1002",
                                   "http\u8bf7\u6c42\u5931\u8d25", finalUrl + "----------" + e.getMessage());
                            }
                         }
                         if (callback != null) {
                            callback.onArray(json);
                         }
                      }
                   });
            } else {
               ProgressDialogHelper.getInstance().dismissProgress();
               callback.onError(null, null);
            }
         }
      });
   }

   /**
    * post请求方式，参数在请求体中设置，请求返回结果为JsonArray
    */
   public void postForJsonArray(String url, Map<String, String> params, final JsonArrayCallback callback) {
      // Unlike the other methods, no connection check is made: the POST is sent at once to the
      // timestamped URL with params as form fields.
      final String finalUrl = url + "&systemTime=" + Calendar.getInstance().getTimeInMillis();
      final String host = Uri.parse(finalUrl).getHost();

      OkHttpUtils
          .post()
          .url(finalUrl)
          .params(params)
          .build().execute(new ServerTimeCallback(isStatHost(url)) {
         @Override
         public void onResponse(String content, int i) {
            parseResponse(content, i);
         }

         @Override
         public void onError(okhttp3.Call request, Exception e, int i) {
            ProgressDialogHelper.getInstance().dismissProgress();
            if (callback != null) {
               callback.onError(request, e);
            }
            // Here the stats error is sent even when callback is null, unlike postJson and
            // getJsonArray.
            if (!host.equals(statHost) && !host.equals(ressysHost)) {
               StatsReporter.getInstance().sendError("\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef", "1002",
                   "http\u8bf7\u6c42\u5931\u8d25", finalUrl + "----------" + e.getMessage());
            }
         }

         public void parseResponse(String content, int id) {
            // A parse failure yields onArray(null) after the error is reported, as in
            // getJsonArray.
            JSONArray json = null;
            try {
               json = new JSONArray(content);
            } catch (JSONException e) {
               e.printStackTrace();
               if (!host.equals(statHost) && !host.equals(ressysHost)) {
                  StatsReporter.getInstance().sendError("\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef", "1002",
                      "http\u8bf7\u6c42\u5931\u8d25", finalUrl + "----------" + e.getMessage());
               }
            }
            if (callback != null) {
               callback.onArray(json);
            }
         }
      });
   }

   /**
    * 获取原文类型的数据
    */
   public void getPlainString(String url, final HttpClient.HttpCallback callback) {
      // The URL is used exactly as given; no timestamp or user parameters are appended, so it need
      // not contain a query.
      final String finalUrl = url;
      TimeFormatter.getInstance().checkConnection(finalUrl, new BooleanListener() {
         @Override
         public void onResult(boolean result) {
            if (result) {
               OkHttpUtils
                   .get()
                   .url(finalUrl)
                   .build()
                   .execute(new ServerTimeCallback(isStatHost(finalUrl)) {
                      @Override
                      public void onError(okhttp3.Call request, Exception e, int i) {
                         // No dialog dismissal or stats reporting on this error path.
                         callback.onError(request, e);
                      }

                      @Override
                      public void onResponse(String content, int i) {
                         parseResponse(content, i);
                      }

                      public void parseResponse(String content, int id) {
                         // The raw body is delivered unparsed through onString.
                         callback.onString(content);
                      }
                   });
            } else {
               ProgressDialogHelper.getInstance().dismissProgress();
               callback.onError(null, null);
            }
         }
      });
   }
}
