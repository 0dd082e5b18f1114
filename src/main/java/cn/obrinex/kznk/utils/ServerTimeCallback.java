/*
 * Base OkHttp callback that returns each response body as a string. On the way, it stores the gap
 * between the server's Date header and the local clock in MyApplication. Subclasses supply success
 * handling; failures go to StatsReporter as error 1002 only when reportErrors was true at
 * construction.
 */
package cn.obrinex.kznk.utils;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

abstract class ServerTimeCallback extends Callback<String> {
    private Calendar serverCalendar;
    private boolean reportErrors;
    public ServerTimeCallback(boolean reportErrors) {
        this.reportErrors = reportErrors;
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return parseResponse(response, id);
    }

    //按响应头的服务器时间记录时间差，返回响应内容
    public String parseResponse(Response response, int id) throws IOException {
        if (serverCalendar == null) {
            serverCalendar = Calendar.getInstance();
        }
        serverCalendar.setTime(new Date(response.header("Date")));

        // Positive when the server clock is ahead: server 10:00:05 against local 10:00:00 stores
        // 5000 ms.
        MyApplication.getInstance().setTimeDiffer(serverCalendar.getTimeInMillis() - System.currentTimeMillis());
        return response.body().string();
    }


    @Override
    public void onError(Call call, Exception e, int i) {
        if(reportErrors){
            StatsReporter.getInstance().sendError("接口请求错误", "1002", "http请求失败", call.request().url().toString()+e.getMessage());
        }
    }
}
