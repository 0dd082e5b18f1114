/*
 * Contract for turning a list or any object into JSON text.
 */
package com.dalnorix.data.acquisition.data2.parser;

import java.util.List;

public interface IDataParser {

    String parse(List source);

    String parse(Object source);

}
