package com.dalnorix.data.acquisition.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device totals in KB: RAM from /proc/meminfo, storage of the data partition. 0 when unreadable.
 */
public class DeviceCapacity {

    public static long getTotalMemory() {
        return readMemInfo("MemTotal:");
    }

    /** A line of /proc/meminfo, in KB. */
    static long readMemInfo(String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.replaceAll("\\D+", ""));
                }
            }
        } catch (Exception e) {
            LogUtil.error("-STARTUP ", "read meminfo failed: " + e);
        }
        return 0;
    }

    public static long getTotalStorage() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong() / 1024L;
        } catch (Exception e) {
            LogUtil.error("-STARTUP ", "read storage failed: " + e);
            return 0;
        }
    }
}
