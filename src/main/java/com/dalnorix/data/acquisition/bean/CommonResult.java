/*
 * Serializable holder for a request outcome: a result value, a result code and a reason text, all
 * public strings with no checks.
 */
package com.dalnorix.data.acquisition.bean;

import java.io.Serializable;

public class CommonResult implements Serializable {

    public String result;            //        请求结果
    public String code;            //        请求结果码
    public String reason;        //        请求结果原因描述


    /**
     * Leaves all three fields null until they are assigned directly.
     */
    public CommonResult() {
    }

    public CommonResult(String result, String code, String reason) {
        this.result = result;
        this.code = code;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "CommonResult{" +
                "result='" + result + '\'' +
                ", code='" + code + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
