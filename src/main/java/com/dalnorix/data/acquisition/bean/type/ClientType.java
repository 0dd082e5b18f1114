/*
 * Enumerates the client device kinds PHONE, PAD and STB.
 */
package com.dalnorix.data.acquisition.bean.type;

/**
 * 客户端类型
 *
 */
public enum ClientType {
    PHONE, PAD, STB
}
