/*
 * Stand-in for the Baidu cyberplayer's subtitle parser: reads a SubRip (.srt, type 0) or an
 * ASS/SSA (type 1, its "Dialogue:" lines) file into cues in file order. A file that can't be read
 * gives no cues.
 */
package com.baidu.cyberplayer.internal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleParser {
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)");
    private final int type;

    SubtitleParser(int type) {
        this.type = type;
    }

    public List<SubtitleCue> parse(String path) {
        List<SubtitleCue> cues = new ArrayList<>();
        String text;
        try {
            text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)
                    .replace("\uFEFF", "").replace("\r", "");
        } catch (IOException e) {
            LogUtils.d("SubtitleParser", "can't read " + path, e);
            return cues;
        }
        if (type == 1) {
            for (String line : text.split("\n")) {
                if (line.startsWith("Dialogue:")) {
                    String[] f = line.substring(9).split(",", 10);
                    if (f.length == 10) {
                        String body = f[9].replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n").replace("\\n", "\n");
                        cues.add(new SubtitleCue(body.trim(), time(f[1]), time(f[2])));
                    }
                }
            }
            return cues;
        }
        for (String block : text.split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            for (int i = 0; i < lines.length; i++) {
                String[] span = lines[i].split("-->");
                if (span.length == 2) {
                    StringBuilder body = new StringBuilder();
                    for (int j = i + 1; j < lines.length; j++) {
                        body.append(j > i + 1 ? "\n" : "").append(lines[j]);
                    }
                    cues.add(new SubtitleCue(body.toString(), time(span[0]), time(span[1])));
                    break;
                }
            }
        }
        return cues;
    }

    /** "01:02:03,450" (srt) or "1:02:03.45" (ass) in ms; -1 when it is not a time. */
    private static long time(String s) {
        Matcher m = TIME.matcher(s);
        if (!m.find()) {
            return -1;
        }
        String fraction = (m.group(4) + "00").substring(0, 3);
        return ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000
                + Long.parseLong(fraction);
    }
}
