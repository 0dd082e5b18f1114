/*
 * Builds a request signature in two hashing steps: an MD5 digest of the user, device, sp and
 * platform ids, then a SHA-1 digest over that digest together with the device id, echostr and
 * method.
 */
package com.dalnorix.data.acquisition.manager2.sign;

import com.dalnorix.data.acquisition.utils.Tools;

import java.util.Map;

/**
 * 签名算法
 */
public class SignatureBuilder implements Signer {

    @Override
    public String sign(Map<String, String> params) {
        String requestCmd = params.get("method");
        String devId = params.get("device_id");
        String echo = params.get("echostr");
        String userId = params.get("user_id");
        String spId = params.get("sp_id");
        String adminId = params.get("platform_id");

        // A missing key appends the text null. Example: user_id u, device_id d, sp_id s and
        // platform_id p give user_id=u&device_id=d&sp_id=s&platform_idp, which matches the rule
        // documented on Signer.
        StringBuilder b = new StringBuilder();
        b.append("user_id=").append(userId).append("&").append("device_id=")
                .append(devId).append("&").append("sp_id=").append(spId)
                .append("&").append("platform_id").append(adminId);

        String data = Tools.md5(b.toString());
        b.delete(0, b.length());

        b.append("data=").append(data).append("&").append("device_id=")
                .append(devId).append("&").append("echostr=").append(echo)
                .append("&").append("method=").append(requestCmd);

        return Tools.sha1(b.toString());
    }
}
