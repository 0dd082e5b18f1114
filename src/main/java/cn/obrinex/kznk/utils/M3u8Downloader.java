/*
 * Downloads HLS videos through a static queue of tasks, each a map of videoId, videoIndex and
 * videoUrl; a task is started only when it is at the head. downloadPlaylist fetches or reuses the
 * .m3u8 index, and downloadSegments then requests every segment from the stored tsTag onward. Each
 * finished segment has its database state and encryption handled in the background while progress
 * goes to DownloadNotifier. When the last segment arrives, the head is removed, the next task
 * starts and the index is rewritten. All requests of a task carry the OkHttp tag
 * "videoId&videoIndex", which is how the cancel, stop and error paths reach them.
 */
package cn.obrinex.kznk.utils;

import android.os.AsyncTask;
import android.util.Log;

import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.callback.StringPairListener;
import cn.obrinex.kznk.data.AppDatabase;

import okhttp3.Call;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class M3u8Downloader {

    /**
     * Shared by the static methods and the network callbacks without locking; index 0 is the task
     * being downloaded.
     */
    private static List<Map<String, String>> taskQueue = new ArrayList<>(0);

    /**
     * 下载方法 可向该方法传入videoId,videoIndex,videoUrl
     * 入队并判断是否开始下载
     */
    public static void enqueue(String videoUrl, String videoId, String videoIndex) {
        // The task is appended first, so a new task starts only when the queue was empty;
        // otherwise it waits until the head finishes or is cancelled. Calling this for the current
        // head adds nothing and runs its download again.
        addToQueue(videoId, videoIndex, videoUrl);
        if (videoId.equals(taskQueue.get(0).get("videoId")) && videoIndex.equals(taskQueue.get(0).get("videoIndex"))) {
            downloadPlaylist(videoUrl, videoId, videoIndex);
        }
    }

    /**
     * 开始下一个任务
     */
    public static void startNext() {
        // Passes the head's own fields back into enqueue, where adding is a no-op and the head is
        // downloaded; an empty queue does nothing.
        if (taskQueue.size() > 0) {
            enqueue(taskQueue.get(0).get("videoUrl"), taskQueue.get(0).get("videoId"), taskQueue.get(0).get("videoIndex"));
        }
    }

    /**
     * 取消任务
     */
    public static void cancelTask(String videoId, String videoIndex) {
        // Cancels the in-flight requests carrying this task's tag, whether or not it is the head.
        OkHttpUtils.getInstance().cancelTag(videoId + "&" + videoIndex);
        // When the cancelled task is the head and others wait, the new head starts at once; a lone
        // task or one further back is only removed.
        if (taskQueue.size() > 1 &&
                videoId.equals(taskQueue.get(0).get("videoId")) &&
                videoIndex.equals(taskQueue.get(0).get("videoIndex"))) {
            removeFromQueue(videoId, videoIndex);
            enqueue(taskQueue.get(0).get("videoUrl"), taskQueue.get(0).get("videoId"), taskQueue.get(0).get("videoIndex"));
        } else {
            removeFromQueue(videoId, videoIndex);
        }
    }

    /**
     * 取消队首任务并删除其索引文件
     */
    private static void cancelCurrent() {
        // Called when an index download fails: the head is dropped, and through cancelTask any
        // next task starts. The partial .m3u8 is then deleted so a later attempt fetches it fresh.
        if (taskQueue.size() > 0) {
            String videoId = taskQueue.get(0).get("videoId");
            String videoIndex = taskQueue.get(0).get("videoIndex");
            cancelTask(videoId, videoIndex);
            FileUtils.deleteFileOrDirectory(MyApplication.downloadPathBae + "/m3u8/" + videoId + "&" + videoIndex + ".m3u8");
        }

    }

    /**
     * 停止下载
     */
    public static void stopTask(String videoId, String videoIndex) {
        // Unlike cancelTask, this never starts another task, even for the head, and deletes no
        // files, so a later enqueue can resume from them.
        OkHttpUtils.getInstance().cancelTag(videoId + "&" + videoIndex);
        removeFromQueue(videoId, videoIndex);
    }

    /**
     * 停止全部下载
     */
    public static void cancelAll() {
        // Only the head's tag is cancelled, since tasks start only from the head; the cleared
        // queue also stops a finishing segment from starting anything.
        if (taskQueue.size() > 0) {
            OkHttpUtils.getInstance().cancelTag(taskQueue.get(0).get("videoId") + "&" + taskQueue.get(0).get("videoIndex"));
            taskQueue.clear();
        }
    }

    /**
     * 下载索引文件 由handlePlaylist负责调downloadSegments
     */
    private static void downloadPlaylist(String videoUrl, String videoId, String videoIndex) {
        // The index lives at m3u8/<videoId>&<videoIndex>.m3u8 under the download root, and later
        // code splits that name on '&', so neither id may contain '&'.
        File localPlaylist = new File(MyApplication.downloadPathBae + "/m3u8/" + videoId + "&" + videoIndex + ".m3u8");
        // The task is marked in progress ("2") and reported at 0 before any network work.
        AppDatabase.getInstance().updateDownloadString(videoId, videoIndex, "downloadSucceed", "2");
        DownloadNotifier.getInstance().notifyProgress(videoId, videoIndex, 0);
        // An index already on disk is reused; downloadSegments then resumes from the stored tsTag,
        // and tsCount is not rewritten.
        if (localPlaylist.exists()) {
            List<String> urls = FileUtils.readUrls(localPlaylist);
            downloadSegments(urls, videoId + "&" + videoIndex);
        } else {
            OkHttpUtils.get()
                    .tag(videoId + "&" + videoIndex)
                    .url(videoUrl)
                    .build()
                    .execute(new FileCallBack(MyApplication.downloadPathBae + "/m3u8", videoId + "&" + videoIndex + ".m3u8") {

                        @Override
                        public void onResponse(File response, int id) {
                            File file = (File) response;
                            handlePlaylist(file, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A cancelled call reports "Canceled" and is ignored, as is an error
                            // without a message. Any other error drops the head, deletes the
                            // partial index and marks the task failed ("0") with progress -1,
                            // taking the ids from the request tag split on '&'.
                            if (e != null && e.getMessage() != null && !e.getMessage().equals("Canceled")) {
                                cancelCurrent();
                                String videoId = call.request().tag().toString().split("&")[0];
                                String videoIndex = call.request().tag().toString().split("&")[1];
                                AppDatabase.getInstance().updateDownloadString(videoId, videoIndex, "downloadSucceed", "0");
                                DownloadNotifier.getInstance().notifyProgress(videoId, videoIndex, -1);
                            }
                        }

                        // A fresh index stores its segment count in tsCount and resets tsTag to 0
                        // so the download starts at the first segment. The ids come from the file
                        // name: "42&3.m3u8" gives taskKey "42&3", videoId "42" and videoIndex "3".
                        public void handlePlaylist(File response, int id) {
                            List<String> urls = FileUtils.readUrls(response);
                            String taskKey = response.getName().replace(".m3u8", "");
                            String videoId = taskKey.split("&")[0];
                            String videoIndex = taskKey.split("&")[1];
                            AppDatabase.getInstance().updateDownloadInt(videoId, videoIndex, "tsCount", urls.size());
                            AppDatabase.getInstance().updateDownloadInt(videoId, videoIndex, "tsTag", 0);
                            downloadSegments(urls, taskKey);
                        }
                    });
        }
    }

    /**
     * Segment state shared by all callbacks of the running task; downloadSegments resets it on
     * each call.
     */
    private static int tsTotal;
    /**
     * Segments handled so far, counted from the starting index; the task is complete when this
     * reaches tsTotal.
     */
    private static int downloadedTs = 0;
    /**
     * Indices finished in this run; responses can arrive in any order.
     */
    private static Set<Integer> finishedTs = new HashSet<>();
    /**
     * Lowest index at or after the starting point not yet finished; this is what tsTag receives.
     */
    private static int resumeTs = 0;

    /**
     * 下载ts文件
     */
    private static void downloadSegments(List<String> urls, String taskKey) {
        String videoId = taskKey.split("&")[0];
        String videoIndex = taskKey.split("&")[1];
        // The stored tsTag is the resume point; a negative value cancels the task and deletes its
        // index instead of downloading.
        downloadedTs = AppDatabase.getInstance().getTsTag(videoId, videoIndex);
        if (downloadedTs < 0) {
            cancelTask(videoId, videoIndex);
            FileUtils.deleteFileOrDirectory(MyApplication.downloadPathBae + "/m3u8/" + videoId + "&" + videoIndex + ".m3u8");
        } else {
            tsTotal = urls.size();
            finishedTs.clear();
            resumeTs = downloadedTs;
            // Every remaining segment is requested in one pass, each saved as ts<i>.ts in a folder
            // named after taskKey. With tsTag 3 and 10 segments, indices 3 to 9 are requested and
            // downloadedTs starts at 3.
            for (int i = downloadedTs; i < tsTotal; i++) {
                OkHttpUtils.get().tag(videoId + "&" + videoIndex).url(urls.get(i)).build()
                        .execute(new FileCallBack(MyApplication.downloadPathBae + "/ts/" + taskKey, "ts" + i + ".ts") {
                            @Override
                            public void onResponse(File response, int id) {
                                File file = (File) response;
                                handleSegment(file, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e("下载失败","" + e);
                                // A call cancelled by pause, delete or cancelAll can fail with
                                // another message (e.g. "Socket closed") while its body streams,
                                // so the call itself is asked too; only real failures mark it.
                                if (e != null && e.getMessage() != null && !e.getMessage().equals("Canceled")
                                        && !(call != null && call.isCanceled())) {
                                    // A real failure cancels the task's other segments (starting
                                    // the next task if this was the head with others waiting) and
                                    // marks it failed; each failing segment repeats this.
                                    cancelTask(videoId, videoIndex);
                                    AppDatabase.getInstance().updateDownloadString(videoId, videoIndex, "downloadSucceed", "0");
                                    DownloadNotifier.getInstance().notifyProgress(videoId, videoIndex, -1);
                                }
                            }

                            public void handleSegment(File response, int id) {
                                // The index comes from the file name, so "ts7.ts" becomes "ts7"
                                // and then 7. taskKey is the last part of the parent folder path.
                                int currentTs = Integer.parseInt(response.getName().replace(".ts", "").replace("ts", ""));
                                String taskKey = response.getParent().split("/")[response.getParent().split("/").length - 1];
                                String videoId = taskKey.split("&")[0];
                                String videoIndex = taskKey.split("&")[1];
                                // tsTag receives the first index not yet finished, so no
                                // earlier segment is skipped. The write and encryption run in
                                // the background.
                                finishedTs.add(currentTs);
                                // Example: starting at 3 with 3 and 4 finished, resumeTs moves
                                // from 3 to 5; if 5 finished before 4, it would stay at 4 until 4
                                // arrives.
                                while (finishedTs.contains(resumeTs)) {
                                    resumeTs++;
                                }
                                // Math.min keeps the stored index below tsTotal: with 10 segments
                                // all done, resumeTs is 10 but tsTag gets 9. The segment URL is
                                // passed on for encryption.
                                new SegmentSaveTask().execute(response.getPath(), videoId, videoIndex, "" + Math.min(resumeTs, tsTotal - 1), urls.get(currentTs));

                                // The count sent is the one before this segment, so the first
                                // segment of a fresh task reports 0.
                                DownloadNotifier.getInstance().notifyProgress(videoId, videoIndex, downloadedTs);

                                downloadedTs = downloadedTs + 1;
                                // Equality is reached by whichever callback arrives last, whatever
                                // index it carries.
                                if (downloadedTs == tsTotal) {
                                    // The head is removed and the next task started before this
                                    // one is marked done ("1") and reported to DownloadNotifier's
                                    // single listener.
                                    removeFromQueue(videoId, videoIndex);
                                    if (taskQueue.size() > 0) {
                                        enqueue(taskQueue.get(0).get("videoUrl"), taskQueue.get(0).get("videoId"), taskQueue.get(0).get("videoIndex"));
                                    }
                                    AppDatabase.getInstance().updateDownloadString(videoId, videoIndex, "downloadSucceed", "1");
                                    DownloadNotifier.getInstance().reportStatus(videoId, videoIndex);

                                    // The downloaded index is passed with taskKey to
                                    // FileUtils.buildLocalPlaylist, and the result overwrites the
                                    // same .m3u8 path.
                                    File playlist = new File(MyApplication.downloadPathBae + "/m3u8/" + taskKey + ".m3u8");
                                    String content = FileUtils.buildLocalPlaylist(playlist, taskKey);
                                    writeFile(MyApplication.downloadPathBae + "/m3u8/" + taskKey + ".m3u8", content);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Parameters are the segment file path, videoId, videoIndex, segment index and segment URL, in
     * that order.
     */
    private static class SegmentSaveTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. The tsTag write comes before encryption, so the database
            // is updated even when encryption throws.
            saveSegment(params);
            return null;
        }

        protected String saveSegment(String... params) {
            AppDatabase.getInstance().updateDownloadInt(params[1], params[2], "tsTag", Integer.parseInt(params[3]));
            try {
                // An encryption error is only printed; the segment was already counted as
                // finished.
                FileUtils.encryptFile(params[0], params[4]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 添加到队列
     */
    private static void addToQueue(String videoId, String videoIndex, String videoUrl) {
        // HashMap equality compares all three entries, so the same ids with a different URL are
        // queued as a separate task.
        Map<String, String> task = new HashMap<>();
        task.put("videoId", videoId);
        task.put("videoIndex", videoIndex);
        task.put("videoUrl", videoUrl);
        if (!taskQueue.contains(task)) {
            taskQueue.add(task);
        }
    }

    /**
     * 从队列中移除
     */
    private static void removeFromQueue(String videoId, String videoIndex) {
        // Matches on videoId and videoIndex only, ignoring the URL; ids not in the queue leave it
        // unchanged.
        for (int i = 0; i < taskQueue.size(); i++) {
            Map<String, String> task = taskQueue.get(i);
            if (task.get("videoId").equals(videoId) && task.get("videoIndex").equals(videoIndex)) {
                taskQueue.remove(i);
            }
        }

    }

    /**
     * Overwrites the file at the given path with content. A write error is printed and swallowed,
     * and the writer is closed whenever it was opened.
     */
    private static void writeFile(String string, String content) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(string));
            bw.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static StringPairListener listener;

}
