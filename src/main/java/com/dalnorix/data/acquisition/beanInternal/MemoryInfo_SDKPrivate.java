package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.SessionInfo;

/**
 * A memory sample (log_type "performance"), all sizes in KB: the process's vss/rss/pss/uss and
 * the system's available, low-memory threshold and total.
 */
public class MemoryInfo_SDKPrivate extends BaseBean_SDKPrivate {
    private long t;
    private long vss;
    private long rss;
    private long pss;
    private long uss;
    private long avail;
    private boolean low;
    private long threshold;
    private long total;

    public MemoryInfo_SDKPrivate(SessionInfo sessionInfo, long t, long vss, long rss, long pss, long uss,
                                 long avail, boolean low, long threshold, long total) {
        super(sessionInfo);
        this.log_type = "performance";
        this.t = t;
        this.vss = vss;
        this.rss = rss;
        this.pss = pss;
        this.uss = uss;
        this.avail = avail;
        this.low = low;
        this.threshold = threshold;
        this.total = total;
    }
}
