/*
 * Gives the list-screen tests ways to wait for configuration loading, read the last custom toast,
 * imitate the end of a fling, and see which page the app last asked the server for. All of these
 * work on Robolectric's main looper and the inherited server.
 */
package cn.obrinex.kznk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.obrinex.kznk.AppTestBase;
import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.MyApplication;
import cn.obrinex.kznk.utils.UserConfigLoader;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.shadows.ShadowToast;

/** Test base of search, the media lists, topics and the web view: n1 loaded as the start does. */
public abstract class ListsTestBase extends AppTestBase {

    /** Loads the n1 configuration (and with it n3) as the start does. */
    protected static void loadConfig() throws Exception {
        // The flag is atomic because the loader's callback and waitFor's checks may run on
        // different threads.
        final AtomicBoolean loaded = new AtomicBoolean();
        UserConfigLoader.getInstance().loadConfig(flag -> loaded.set(flag));
        // The callback alone is not enough; waitFor also holds until n3_a_d is non-null and
        // non-empty.
        waitFor(() -> loaded.get() && MyApplication.getInstance().n3_a_d != null && !MyApplication.getInstance().n3_a_d.isEmpty());
    }

    /** The text of the last toast UiUtils showed. */
    protected static String toast() {
        // Assumes the latest toast has a custom view containing txt_toast; with no toast, or a
        // toast without that view, this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    /** What a list gets when the user flings to its last row and lets go. */
    protected static void scrollToEnd(AbsListView list) {
        // Selecting the last row and idling 100 ms lets the list lay out at its end, so the first
        // visible position and child count passed below are real values.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        // The listener is called by hand as a fling ends: first onScroll with the list's current
        // window, then the change to the idle state.
        listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getAdapter().getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The nns_page_index of the last request to an nns_func. */
    protected static String lastPage(String func) {
        List<stubserver.StubServer.Received> sent = server.received(func);
        // Takes the latest request with that nns_func; if none was received, get throws
        // IndexOutOfBoundsException.
        return sent.get(sent.size() - 1).param("nns_page_index");
    }
}
