/*
 * Gives each tab its own FrameLayout as the fragment's root view, so the tab can swap layouts into
 * it later and look up children only inside it. Statistics use the page objects that MyApplication
 * holds, found by page name, rather than objects of the fragment's own.
 */
package cn.obrinex.kznk.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the main screen's tabs. The tab sets its layout with setContentLayout (in
 * onActivityCreated); initData() (initView then loadData) runs on each resume and when Main shows
 * the tab again. Page statistics go through the page Main opened for the tab.
 */
public class BaseFragment extends Fragment {

    private FrameLayout content;
    private String pageName;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        content = new FrameLayout(inflater.getContext());
        return content;
    }

    public void setContentLayout(int layoutId) {
        // Clears the previous layout so that repeated calls replace it instead of stacking;
        // content is set only in onCreateView, so calling this earlier throws
        // NullPointerException.
        content.removeAllViews();
        LayoutInflater.from(getActivity()).inflate(layoutId, content, true);
    }

    public View findChildView(int id) {
        return content.findViewById(id);
    }

    public Context getHostContext() {
        return getActivity();
    }

    public void initView() {
    }

    public void loadData() {
    }

    public void initData() {
        initView();
        loadData();
    }

    /** Called by a tab in onResume, before super.onResume. */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView runs again on every resume, not only once, so a tab's initView has to tolerate
        // being repeated.
        initData();
    }

    /** The tab's content has loaded. */
    public void reportPage() {
        if (pageName != null) {
            // "2" is the loaded event in doPageEvent; nothing happens without a page name, or when
            // no page object is stored under the mapped name.
            MyApplication.getInstance().doPageEvent(pageName, "2");
        }
    }
}
