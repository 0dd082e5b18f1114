/*
 * Records one frame-rate measurement taken between bt and et, tagged with log type performance.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.SessionInfo;

import java.math.BigDecimal;

public class FPS_SDKPrivate extends BaseBean_SDKPrivate {
    private long bt; //采集开始时间
    private long et; //上采集结束时间
    private double fps; //fps

    public FPS_SDKPrivate(SessionInfo sessionInfo, long bt, long et, double fps) {
        super(sessionInfo);
        this.log_type = "performance";
        this.bt = bt;
        this.et = et;
        // No zero shortcut here; rounding is half up to two places, e.g. 59.996 gives 60.0. A NaN
        // or infinite fps throws NumberFormatException from BigDecimal.
        this.fps = new BigDecimal(fps).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public long getBt() {
        return bt;
    }

    public void setBt(long bt) {
        this.bt = bt;
    }

    public long getEt() {
        return et;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public double getFps() {
        return fps;
    }

    public void setFps(double fps) {
        this.fps = fps;
    }
}
