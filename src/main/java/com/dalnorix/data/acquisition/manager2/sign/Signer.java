package com.dalnorix.data.acquisition.manager2.sign;

import java.util.Map;

/**
 * 签名接口，可以提供不同签名方式
 */
public interface Signer {

    /**
     * 签名方法签名规则为：
     * data=md5(user_id=xxx&device_id=xxx&sp_id=xxx&platform_idxxx)
     * signature=sha1(data=xxx&device_id=xxx&echostr=xxx&method=xxx)
     */
    public String sign(Map<String, String> params);
}
