/*
 * Keeps parsed subtitle cues in step with a BVideoView's playback position and reports the current
 * cue to a CueListener. Public calls on the caller's thread become messages to SubtitleCueHandler,
 * which runs on its own HandlerThread. There it parses the file, then polls the video position
 * every 40 ms and walks an index through the cue list. Errors travel back as messages to
 * resultHandler, which reports them and stops the worker. The running flag is written by the
 * control methods and by resultHandler, and it gates cue output. start must run before seekTo,
 * speedUp, slowDown or setOffset do anything.
 */
package com.baidu.cyberplayer.subtitle;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.internal.LogUtils;
import com.baidu.cyberplayer.internal.Subtitle;
import com.baidu.cyberplayer.internal.SubtitleCue;
import com.baidu.cyberplayer.internal.SubtitleParser;
import com.baidu.cyberplayer.internal.SubtitleParserFactory;
import com.baidu.cyberplayer.subtitle.api.SubtitleError;
import com.baidu.cyberplayer.subtitle.api.SubtitleErrorListener;

import java.util.ArrayList;

public final class SubtitleController implements Subtitle {
    private String subtitlePath;
    private SubtitleView subtitleView;
    private BVideoView videoView;
    private Subtitle.CueListener listener;
    private SubtitleParser cueProvider;
    private int subtitleType;
    private HandlerThread workerThread;
    private volatile boolean running = false;
    private SubtitleCueHandler parser;
    private SubtitleErrorListener errorCallback;
    private Context context;
    /**
     * Built with no Looper argument, so it runs on the thread that creates the controller. On 2001
     * it stops the worker and then reports; on 2002 it reports and then falls into the stop of
     * 2003.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SubtitleError errInfo;
            switch (msg.what) {
                case 2001:
                    // Clearing running first makes later checkCue calls send no cue before the
                    // queue is dropped and the thread quits.
                    SubtitleController.this.running = false;
                    SubtitleController.this.parser.removeCallbacksAndMessages(null);
                    SubtitleController.this.workerThread.quit();
                    errInfo = (SubtitleError) msg.obj;
                    SubtitleError.report(SubtitleController.this.context, SubtitleController.this.subtitlePath, SubtitleController.this.errorCallback, errInfo.code, errInfo.message);
                    return;
                case 2002:
                    errInfo = (SubtitleError) msg.obj;
                    SubtitleError.report(SubtitleController.this.context, SubtitleController.this.subtitlePath, SubtitleController.this.errorCallback, errInfo.code, errInfo.message);
                    // falls through: the subtitle thread is stopped after reporting
                case 2003:
                    SubtitleController.this.running = false;
                    SubtitleController.this.parser.removeCallbacksAndMessages(null);
                    SubtitleController.this.workerThread.quit();
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
        }
    };

    /**
     * Message codes, as sent by the controller's methods: 1001 parse, 1002 poll, 1003 seek, 1004
     * speed up, 1005 slow down, 1006 set offset.
     */
    private class SubtitleCueHandler extends Handler {
        private boolean parsed = false;
        private ArrayList<SubtitleCue> cues;
        /**
         * Last computed subtitle time in ms: video position plus offset plus adjustDelta, clamped
         * so it never goes below 0.
         */
        private long positionMs = 0;
        /**
         * Index of the cue checked next. advanceForward only moves it forward, so changes that can
         * move the time backwards either reset it to 0 or search for it.
         */
        private int cueIndex = 0;
        private volatile int offset = 0;
        private volatile int adjustDelta = 0;
        private Handler callbackHandler;

        public SubtitleCueHandler(Looper looper, Handler handler) {
            super(looper);
            this.callbackHandler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // Resetting before parsing means a restart through start() drops the old cues
                    // and timing state.
                    reset();
                    if (parseCues()) {
                        this.parsed = true;
                        LogUtils.d("Subtitle", "subtitle success");
                        // Starts the single 40 ms polling chain; each 1002 reschedules itself.
                        sendEmptyMessage(1002);
                        return;
                    }
                    // A null or empty cue list goes to resultHandler as 2001, which stops this
                    // thread.
                    SubtitleController.this.postResult(this.callbackHandler, 2001, 3003, "parse subtitle failed");
                    LogUtils.d("Subtitle", "subtitle fail");
                    return;
                case 1002:
                    // Until a parse succeeds, a poll only reschedules itself.
                    if (this.parsed) {
                        updateFromVideo();
                    }
                    // polls the playback position every 40 ms
                    sendEmptyMessageDelayed(1002, 40);
                    return;
                case 1003:
                    if (this.parsed) {
                        // Example: offset 2000, seek target 10000 and adjustDelta -500 give 11500.
                        // A sum below 0 is clamped to 0.
                        int positionMs = (this.offset + msg.arg1) + this.adjustDelta;
                        if (positionMs < 0) {
                            positionMs = 0;
                        }
                        searchCue(positionMs);
                        // sendSeek removed the pending poll, so this restarts the one polling
                        // chain.
                        sendEmptyMessage(1002);
                        return;
                    }
                    // Before parsing completes, the seek is queued again with the same target.
                    Message sMsg = obtainMessage(1003);
                    sMsg.arg1 = msg.arg1;
                    sendMessage(sMsg);
                    return;
                case 1004:
                    this.adjustDelta = msg.arg1;
                    // Setting the index back to 0 lets advanceForward rescan from the first cue,
                    // because the new delta may move the time backwards.
                    this.cueIndex = 0;
                    LogUtils.d("Subtitle", "subtitle speed up, mAdjustDelta: " + this.adjustDelta);
                    sendEmptyMessage(1002);
                    return;
                case 1005:
                    this.adjustDelta = msg.arg1;
                    if (this.parsed) {
                        try {
                            // Recomputes positionMs with the new delta right away, so the index
                            // update below works on the shifted time.
                            updatePosition();
                        } catch (Exception e) {
                            LogUtils.i("Subtitle", "BVideoView getCurrent position err ", e);
                            // 2002 makes resultHandler report the error and then stop the worker.
                            SubtitleController.this.postResult(this.callbackHandler, 2002, 3004, "BVideoView getCurrent position err ");
                            return;
                        }
                        rewindIndex();
                        LogUtils.d("Subtitle", "subtitle slow down, mAdjustDelta: " + this.adjustDelta + " mNextItemPosition: " + this.cueIndex);
                        sendEmptyMessage(1002);
                        return;
                    }
                    // With no parsed cues, this only keeps the polling chain alive.
                    sendEmptyMessageDelayed(1002, 40);
                    return;
                case 1006:
                    // Unlike 1004 and 1005, no poll is sent, because setOffset removes no pending
                    // 1002 and the existing chain keeps running.
                    this.offset = msg.arg1;
                    this.cueIndex = 0;
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
        }

        private void reset() {
            if (this.cues != null) {
                // The list is emptied rather than replaced; parseCues then assigns whatever the
                // parser returns.
                this.cues.clear();
            }
            this.parsed = false;
            this.adjustDelta = 0;
            this.positionMs = 0;
            this.cueIndex = 0;
            this.offset = 0;
        }

        private boolean parseCues() {
            if (SubtitleController.this.cueProvider == null) {
                // cueProvider is normally created by prepare(); this covers the case where it is
                // null at parse time.
                SubtitleController.this.cueProvider = SubtitleParserFactory.getInstance().createParser(SubtitleController.this.subtitleType);
            }
            this.cues = (ArrayList) SubtitleController.this.cueProvider.parse(SubtitleController.this.subtitlePath);
            // An empty result counts as a failure, so the index lookups below only ever run on a
            // non-empty list.
            return this.cues != null && this.cues.size() != 0;
        }

        void updateFromVideo() {
            // The position is read only while the video plays; when paused, no cue is sent and the
            // view keeps what it shows.
            if (SubtitleController.this.videoView.isPlaying()) {
                try {
                    updatePosition();
                } catch (Exception e) {
                    LogUtils.i("Subtitle", "BVideoView getCurrent position err ", e);
                    // A failing getCurrentPositionInMsec ends subtitle playback, because 2002
                    // reports the error and stops the worker.
                    SubtitleController.this.postResult(this.callbackHandler, 2002, 3004, "BVideoView getCurrent position err ");
                    return;
                }
                checkCue();
            }
        }

        private void updatePosition() {
            // Example: video at 5000 ms, offset 1000 and adjustDelta -2000 give 4000.
            this.positionMs = SubtitleController.this.videoView.getCurrentPositionInMsec() + this.offset + this.adjustDelta;
            if (this.positionMs < 0) {
                this.positionMs = 0;
            }
        }

        /**
         * Before the current cue starts or after it has ended the view is cleared, and inside it
         * the cue is shown. Exactly at the start or end, or when not running, nothing is sent.
         */
        private void checkCue() {
            advanceForward();
            // Example with cues 1000–3000 and 4000–6000: at 2000 the first cue is sent. At 3500
            // the index moves to the second cue, whose start is later, so null is sent. Past the
            // last cue the index stays on it, and because that cue is over the view is cleared.
            SubtitleCue cue = this.cues.get(this.cueIndex);
            if (SubtitleController.this.running && (cue.getStartTime() > this.positionMs || cue.getEndTime() < this.positionMs)) {
                if (SubtitleController.this.listener != null) {
                    SubtitleController.this.listener.onCueChanged(null);
                }
            } else if (SubtitleController.this.running && cue.getStartTime() < this.positionMs && cue.getEndTime() > this.positionMs && SubtitleController.this.listener != null) {
                SubtitleController.this.listener.onCueChanged(cue);
            }
        }

        private void advanceForward() {
            // Picks the first cue from the current index whose end is after positionMs. This
            // relies on the cues being in time order.
            for (int i = this.cueIndex; i < this.cues.size(); i++) {
                SubtitleCue cue = this.cues.get(i);
                if (this.positionMs < cue.getEndTime()) {
                    this.cueIndex = i;
                    return;
                }
            }
        }

        private void rewindIndex() {
            for (int i = this.cueIndex; i >= 0; i--) {
                SubtitleCue cue = this.cues.get(i);
                if (this.positionMs < cue.getEndTime()) {
                    this.cueIndex = i;
                    break;
                }
            }
            // The index is then set to 0, so the next poll's advanceForward rescans from the first
            // cue.
            this.cueIndex = 0;
        }

        private void searchCue(int searchMs) {
            SubtitleCue currentCue = this.cues.get(this.cueIndex);
            // A target equal to the current cue's end keeps the index. A later target searches
            // from the current cue to the last one.
            if (searchMs > currentCue.getEndTime()) {
                binarySearch(searchMs, this.cueIndex, this.cues.size() - 1);
            } else if (searchMs < currentCue.getEndTime()) {
                // When cueIndex is 0 the range is 0..-1. (0 + -1) / 2 is 0 in Java, so
                // binarySearch stops at index 0.
                binarySearch(searchMs, 0, this.cueIndex - 1);
            }
        }

        // finds the cue whose end time is the first one not before the position
        private void binarySearch(int positionMs, int i, int j) {
            int mid = (i + j) / 2;
            // Stops on a one-element range, or when mid reaches the first or last cue, so mid - 1
            // never drops below 0.
            if (i == j || mid == 0 || mid == this.cues.size() - 1) {
                this.cueIndex = mid;
                return;
            }
            SubtitleCue cue = this.cues.get(mid);
            // Example with end times 1000, 2000, 3000, 4000, 5000 and target 2500 over 0..4: mid
            // is 2, and the previous end 2000 ≤ 2500 ≤ 3000, so the index becomes 2.
            if (positionMs >= this.cues.get(mid - 1).getEndTime()) {
                if (positionMs <= cue.getEndTime()) {
                    this.cueIndex = mid;
                    return;
                } else {
                    binarySearch(positionMs, mid + 1, j);
                    return;
                }
            }
            // A target before the previous cue's end continues in 0..mid, with the lower bound
            // restarting at 0.
            binarySearch(positionMs, 0, mid);
        }
    }

    /**
     * Returns null after reporting error 3002 when either view is missing, so callers must check
     * for null.
     */
    static SubtitleController create(Context context, BVideoView videoView, SubtitleView subtitleView, SubtitleErrorListener errorCallback) {
        if (videoView == null || subtitleView == null) {
            SubtitleError.report(context, "", errorCallback, 3002, "videoView or subtitleView is null");
            return null;
        }
        return new SubtitleController(context, videoView, subtitleView, errorCallback);
    }

    private SubtitleController(Context context, BVideoView videoView, SubtitleView subtitleView, SubtitleErrorListener errorCallback) {
        this.context = context;
        this.videoView = videoView;
        this.subtitleView = subtitleView;
        this.errorCallback = errorCallback;
    }

    /**
     * The path is stored as given, and only the suffix test ignores case. When no suffix matches,
     * subtitleType keeps its earlier value.
     */
    private void prepare(String uriString) {
        this.subtitlePath = uriString;
        uriString = uriString.toLowerCase();
        if (uriString.endsWith(".ass") || uriString.endsWith(".ssa")) {
            this.subtitleType = 1;
        } else if (uriString.endsWith(".srt")) {
            this.subtitleType = 0;
        }
        if (this.subtitleType == 1 || this.subtitleType == 0) {
            this.cueProvider = SubtitleParserFactory.getInstance().createParser(this.subtitleType);
            return;
        }
        LogUtils.e("Subtitle", "Unknown type of the file");
        postResult(this.resultHandler, 2001, 3003, "Unknown type of the file");
    }

    /**
     * Used for errors raised on the worker thread. The SubtitleError rides in msg.obj, and msgWhat
     * selects how resultHandler reacts.
     */
    private void postResult(Handler handler, int msgWhat, int errCode, String errMsg) {
        SubtitleError errInfo = new SubtitleError(errCode, errMsg);
        Message msg = handler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = errInfo;
        handler.sendMessage(msg);
    }

    /**
     * Can run before start, because the worker is touched only once parser exists. Afterwards
     * running is false, so a later start() builds a new worker thread.
     */
    public void release() {
        this.running = false;
        if (this.parser != null) {
            this.parser.removeCallbacksAndMessages(null);
            this.workerThread.quit();
        }
        this.subtitlePath = null;
        this.cueProvider = null;
        LogUtils.d("Subtitle", "The Subtitle  released.");
    }

    public void seekTo(int millisecond) {
        if (isRunning() && millisecond >= 0) {
            if (this.listener != null) {
                // Clears the shown cue at once, so the old line does not linger until the worker
                // finds the new position.
                this.listener.onCueChanged(null);
            }
            sendSeek(millisecond);
        }
    }

    private void sendSeek(int millisecond) {
        if (this.parser != null) {
            // Removing the pending poll before seeking keeps a single polling chain, since 1003
            // sends a fresh 1002.
            this.parser.removeMessages(1002);
            Message seekMessage = this.parser.obtainMessage(1003);
            seekMessage.arg1 = millisecond;
            this.parser.sendMessage(seekMessage);
        }
    }

    public void setListener(Subtitle.CueListener listener) {
        this.listener = listener;
    }

    /**
     * A second start while running reuses the worker thread and drops its queued work; otherwise a
     * new thread is made. prepare must run before 1001 is sent, because the worker reads
     * subtitlePath and cueProvider when it parses.
     */
    public void start(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            SubtitleError.report(this.context, "", this.errorCallback, 3002, "start subtitle uriString is null!");
            return;
        }
        if (this.running) {
            stopCurrent();
        } else {
            startThread();
        }
        prepare(uriString);
        attachRenderer();
        this.parser.sendEmptyMessage(1001);
        // running becomes true only here, after the parse request is queued; until then seekTo and
        // the delay and offset methods ignore calls.
        this.running = true;
    }

    /**
     * Keeps the thread and its looper; only pending messages and the current file state are
     * dropped.
     */
    private void stopCurrent() {
        this.parser.removeCallbacksAndMessages(null);
        if (this.listener != null) {
            this.listener.onCueChanged(null);
        }
        this.subtitlePath = null;
        this.cueProvider = null;
    }

    private void startThread() {
        this.workerThread = new HandlerThread("subtitle Thread");
        this.workerThread.start();
        // The worker's reply target is resultHandler, so worker errors reach the thread that
        // created the controller.
        this.parser = new SubtitleCueHandler(this.workerThread.getLooper(), this.resultHandler);
    }

    public int getSubtitleType() {
        return this.subtitleType;
    }

    boolean isRunning() {
        return this.running;
    }

    /**
     * Only subtitleType 0 (.srt) gets a SubtitleRenderer. With type 1 the view receives null and
     * draws no text.
     */
    private void attachRenderer() {
        SubtitleRenderer renderer = null;
        switch (getSubtitleType()) {
            case 0:
                renderer = new SubtitleRenderer();
                break;
        }
        this.subtitleView.setRenderer(renderer);
    }

    /**
     * Called for zero or positive delays. The pending poll is removed because 1004 sends a new
     * one.
     */
    void speedUp(int offset) {
        if (isRunning() && this.parser != null) {
            this.parser.removeMessages(1002);
            Message speedUpMessage = this.parser.obtainMessage();
            speedUpMessage.what = 1004;
            speedUpMessage.arg1 = offset;
            this.parser.sendMessage(speedUpMessage);
        }
    }

    /**
     * Works like speedUp but through 1005, which also recomputes the position at once.
     */
    void slowDown(int offset) {
        if (isRunning() && this.parser != null) {
            this.parser.removeMessages(1002);
            Message slowDownMessage = this.parser.obtainMessage();
            slowDownMessage.what = 1005;
            slowDownMessage.arg1 = offset;
            this.parser.sendMessage(slowDownMessage);
        }
    }

    /**
     * Leaves the pending poll in place; 1006 only sets offset and resets the index.
     */
    void setOffset(int offset) {
        if (isRunning() && this.parser != null) {
            Message setOffsetMessage = this.parser.obtainMessage();
            setOffsetMessage.what = 1006;
            setOffsetMessage.arg1 = offset;
            this.parser.sendMessage(setOffsetMessage);
        }
    }
}
