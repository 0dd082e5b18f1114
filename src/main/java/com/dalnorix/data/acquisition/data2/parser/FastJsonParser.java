/*
 * Serializes lists and objects to JSON text through fastjson's static JSON class.
 */
package com.dalnorix.data.acquisition.data2.parser;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class FastJsonParser implements IDataParser {

    /**
     * A null or empty list yields an empty string rather than "[]".
     */
    public String parse(List source) {
        if (source == null || source.size() == 0) {
            return "";
        }
        return JSON.toJSONString(source);
    }

    public String parse(Object source) {
        if (source == null) {
            return "";
        }
        return JSON.toJSONString(source);
    }

}
