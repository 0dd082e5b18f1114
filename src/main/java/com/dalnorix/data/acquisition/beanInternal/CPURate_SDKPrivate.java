/*
 * Records one CPU usage sample with log type performance, rounding both shares to two decimals at
 * construction.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.SessionInfo;

import java.math.BigDecimal;

public class CPURate_SDKPrivate extends BaseBean_SDKPrivate {
    private long t; //上报时间
    private double total; //CPU占用率
    private double user; //User占用率

    public CPURate_SDKPrivate(SessionInfo sessionInfo, long t, float total, float user) {
        super(sessionInfo);
        this.log_type = "performance";
        this.t = t;
        // Zero skips rounding; otherwise the float is widened to its exact binary value by
        // BigDecimal and rounded half up to two places, e.g. 0.125f gives 0.13. A NaN or infinite
        // input throws NumberFormatException.
        this.total = 0 == total ? 0 : new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // Same rounding and zero shortcut for the user share.
        this.user = 0 == user ? 0 : new BigDecimal(user).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getUser() {
        return user;
    }

    public void setUser(double user) {
        this.user = user;
    }
}
