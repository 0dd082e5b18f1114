/*
 * Process-wide registry of page trackers: PageImpl registers on pageReady and unregisters on
 * pageLeave, and the page registered last becomes current. Pages are held by weak references, so
 * the registry does not keep a page alive. The current page id and sid are cached on each read, so
 * they stay available after the page object is collected. They last until dispatcher event 1
 * clears all state.
 */
package com.dalnorix.data.acquisition.manager2.page;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.data2.SessionInfo;
import com.dalnorix.data.acquisition.data2.storage.ReportSink;
import com.dalnorix.data.acquisition.manager2.event2.EventDispatcher;
import com.dalnorix.data.acquisition.manager2.event2.EventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class PageManagerImpl implements EventListener, IPageManager {

    private static volatile PageManagerImpl instance;
    private SessionInfo dataContext;
    private ReportSink dataStore;
    private ArrayList<WeakReference<ISTCPageInternal>> pages;
    private WeakReference<ISTCPageInternal> currentPage;
    private String currentPageSid = "";
    private String currentPageId = "";

    /**
     * Subscribes to EventDispatcher so that onEvent receives resets; this happens once, because
     * only getInstance calls this constructor.
     */
    private PageManagerImpl(SessionInfo dataContext, ReportSink dataStore) {
        this.dataContext = dataContext;
        this.dataStore = dataStore;
        pages = new ArrayList<>();

        EventDispatcher.getInstance().register(this);
    }

    /**
     * Double-checked lazy singleton: the context and store from the first call are kept, and the
     * arguments of later calls are ignored.
     */
    public static PageManagerImpl getInstance(SessionInfo dataContext, ReportSink dataStore) {
        if (instance == null) {
            synchronized (PageManagerImpl.class) {
                if (instance == null) {
                    instance = new PageManagerImpl(dataContext, dataStore);
                }
            }
        }
        return instance;
    }

    @Override
    public ISTCPage pageCreate(IPageData pageData) {
        return new PageImpl(this, dataContext, dataStore, pageData);
    }

    @Override
    public ISTCPageInternal getCurrentPage() {
        return currentPage == null ? null : currentPage.get();
    }

    @Override
    public String getCurrentPageId() {
        // Refreshes the cache only when the whole chain from reference to params is present;
        // otherwise it returns the last value seen, or empty after a reset.
        if (currentPage != null && currentPage.get() != null && currentPage.get().getData() != null && currentPage.get().getData().getPageParams() != null) {
            currentPageId = currentPage.get().getData().getPageParams().getPageId();
            return currentPageId;
        }
        return currentPageId;
    }

    @Override
    public String getCurrentPageSid() {
        if (currentPage != null && currentPage.get() != null) {
            currentPageSid = currentPage.get().getPageSid();
            return currentPage.get().getPageSid();
        }
        return currentPageSid;
    }

    /**
     * Counts every entry, including pages that were collected but not yet pruned by
     * unregisterPage.
     */
    @Override
    public boolean hasPage() {
        return pages.size() > 0;
    }

    /**
     * Appends the page and makes it current; a page registered twice appears twice, and
     * unregisterPage removes both entries.
     */
    public void registerPage(ISTCPageInternal page) {
        pages.add(new WeakReference<>(page));
        currentPage = new WeakReference<>(page);
    }

    /**
     * Removes every entry that points at the page, and every entry whose page was collected.
     * currentPage is left unchanged, so getCurrentPage can still return a page that has left.
     */
    public void unregisterPage(ISTCPageInternal page) {
        Iterator<WeakReference<ISTCPageInternal>> iterator = pages.iterator();
        while (iterator.hasNext()) {
            WeakReference<ISTCPageInternal> reference = iterator.next();
            if (reference.get() != null && reference.get() != page) {
                continue;
            }
            iterator.remove();
        }
    }

    @Override
    public void onEvent(int eventType, Object data) {
        switch (eventType) {
            // Event 1 drops the current page, both cached values and all registered pages.
            case 1:
                currentPage = null;
                currentPageSid = "";
                currentPageId = "";
                pages.clear();
                break;
        }
    }

}
