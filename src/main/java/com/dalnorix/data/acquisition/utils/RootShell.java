/*
 * Runs one command through an sh or su process and captures it. The command is written to the
 * shell's stdin followed by "exit". Stdin is then closed, stdout is read to the end, and the
 * method waits for the exit code. isRootAvailable only checks whether an su file exists in three
 * fixed directories; it does not try to run it.
 */
package com.dalnorix.data.acquisition.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a shell command, as root through su when asked, and returns its exit code and output.
 */
public class RootShell {

    public static class CommandResult {
        /**
         * Stays -1 and the message stays "" when starting, writing, reading or waiting throws, so
         * a caller can tell a failed run from a real exit code.
         */
        public int exitCode = -1;
        public String successMsg = "";
    }

    public static boolean isRootAvailable() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static CommandResult exec4(String cmd, boolean asRoot) {
        CommandResult result = new CommandResult();
        try {
            Process process = new ProcessBuilder(asRoot ? "su" : "sh").start();
            OutputStream os = process.getOutputStream();
            // The trailing "exit" and the close of stdin let the shell end once the command
            // finishes. The read loop below depends on that, because it stops only at end of
            // stream.
            os.write((cmd + "\nexit\n").getBytes("UTF-8"));
            os.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buf = new byte[1024];
            // Only stdout is collected. The loop ends when read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            result.exitCode = process.waitFor();
            result.successMsg = out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.error("-PERFORMANCE", "exec " + cmd + " failed: " + e);
        }
        return result;
    }
}
