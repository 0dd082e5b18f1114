/*
 * Picks a JSON serializer by checking which library can be loaded, and tries Gson before fastjson.
 */
package com.dalnorix.data.acquisition.data2.parser;

import com.dalnorix.data.acquisition.utils.LogUtil;
import com.dalnorix.data.acquisition.utils.Tools;

public class DataParserFactory {

    /**
     * When neither library is found, this logs an error and returns null, so callers must check
     * the result.
     */
    public static IDataParser create() {
        IDataParser dataParser = null;
        if (Tools.isImport("com.google.gson.Gson")) {
            LogUtil.debug("-REQUEST ", "detect Gson");
            dataParser = new GsonParser();
        } else if (Tools.isImport("com.alibaba.fastjson.JSON")) {
            LogUtil.debug("-REQUEST ", "detect FastJson");
            dataParser = new FastJsonParser();
        } else {
            LogUtil.error("-REQUEST ", "init dataParser fail");
        }
        return dataParser;
    }
}
