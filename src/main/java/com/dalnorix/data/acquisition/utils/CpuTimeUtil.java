package com.dalnorix.data.acquisition.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU times in clock ticks: the whole system's and its idle part from /proc/stat, this process's
 * from /proc/self/stat. -1 when the file cannot be read (newer Android hides /proc/stat).
 */
public class CpuTimeUtil {

    private static String[] readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? null : line.trim().split("\\s+");
        } catch (Exception e) {
            return null;
        }
    }

    /** user + nice + system + idle + iowait + irq + softirq of the "cpu" line. */
    public static float getSystemCpuTime() {
        String[] f = readFirstLine("/proc/stat");
        if (f == null || f.length < 8 || !"cpu".equals(f[0])) {
            return -1;
        }
        float total = 0;
        for (int i = 1; i <= 7; i++) {
            total += Long.parseLong(f[i]);
        }
        return total;
    }

    public static float getIdleTime() {
        String[] f = readFirstLine("/proc/stat");
        if (f == null || f.length < 5 || !"cpu".equals(f[0])) {
            return -1;
        }
        return Long.parseLong(f[4]);
    }

    /** utime + stime + cutime + cstime of this process. */
    public static float getProcessCpuTime() {
        String[] f = readFirstLine("/proc/self/stat");
        if (f == null || f.length < 17) {
            return -1;
        }
        return Long.parseLong(f[13]) + Long.parseLong(f[14]) + Long.parseLong(f[15]) + Long.parseLong(f[16]);
    }
}
