/*
 * Serializes lists and objects to JSON text with one Gson instance per parser.
 */
package com.dalnorix.data.acquisition.data2.parser;

import com.google.gson.Gson;

import java.util.List;

public class GsonParser implements IDataParser {

    Gson gson = new Gson();

    public String parse(List source) {
        if (source == null || source.size() == 0) {
            return "";
        }
        return gson.toJson(source);
    }

    /**
     * A List whose static type is Object comes here instead, so an empty one yields "[]".
     */
    public String parse(Object source) {
        if (source == null) {
            return "";
        }
        return gson.toJson(source);
    }

}
