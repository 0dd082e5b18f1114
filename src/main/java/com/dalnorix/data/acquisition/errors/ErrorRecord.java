/*
 * Serializable pairing of a batch of report items with the class they were sent as, so that a
 * failed send can be cached and retried.
 */
package com.dalnorix.data.acquisition.errors;

import java.io.Serializable;
import java.util.List;

public class ErrorRecord implements Serializable {

    private String name = "";
    private String label = "";
    private List items;
    private Class type = ErrorRecord.class;

    public ErrorRecord(Class type, List items) {
        this.type = type;
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    public Class getType() {
        return type;
    }
}
