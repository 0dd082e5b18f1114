/*
 * Lists the client kinds; the base bean stores the lowercased name as client_type.
 */
package com.dalnorix.data.acquisition.beanExternal.type;

public enum ClientType {
    PHONE,PAD,STB
}
