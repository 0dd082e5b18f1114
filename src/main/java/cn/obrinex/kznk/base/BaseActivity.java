/*
 * Besides the screen lifecycle hooks, this base asks for the storage permissions at run time and
 * keeps the user's answers in two public flags. A screen reads a flag right after calling a
 * request method, but when a dialog had to be shown the flag only becomes true later, in
 * onRequestPermissionsResult.
 */
package cn.obrinex.kznk.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import cn.obrinex.kznk.utils.stats.PageNameMapper;
import cn.obrinex.kznk.utils.stats.StatsReporter;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.PageParams;

/**
 * Base of the app's screens: onCreate runs initData(), each resume loadData(); the page name a
 * screen sets in onResume opens its page statistics (ready on resume, loaded on trackPageView, left
 * on pause).
 */
public class BaseActivity extends Activity {

    /**
     * One request code serves both storage permissions; the result handler tells them apart by
     * permission name, not by code.
     */
    private static final int REQUEST_STORAGE = 100;

    /**
     * Both flags stay false until a grant is known, either at once or from the user's later
     * answer.
     */
    public boolean writeStoragePermissionGranted;
    public boolean readStoragePermissionGranted;
    private String pageName;
    /**
     * Non-null only from onResume to onPause of a screen that set a page name; outside that window
     * trackPageView does nothing.
     */
    private ISTCPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /** Sets up the screen; screens override it. */
    public void initData() {
    }

    public void loadData() {
    }

    /** Reloads what depends on the user after a login or logout; screens override it. */
    public void refresh() {
    }

    /** Called by a screen in onResume, before super.onResume. */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadData runs before the page object exists (it is null on the first resume and again
        // after each pause), so a trackPageView made synchronously inside loadData is dropped; it
        // has to come after onResume returns.
        loadData();
        if (pageName != null) {
            // The mapper knows the screens by their class names (as Launcher's SessionTimer does)
            final String name = PageNameMapper.getInstance().toPageName(getClass().getSimpleName());
            // A new page object is made on every resume and the name is captured in a final local
            // for the callback; the same mapped name is passed twice.
            page = STCBigData.pageCreate(new IPageData() {
                @Override
                public PageParams getPageParams() {
                    return StatsReporter.getInstance().createPageParams(name, name, "3");
                }
            });
            page.pageReady();
        }
    }

    /** The screen's content has loaded. */
    public void trackPageView() {
        if (page != null) {
            page.pageLoaded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            page.pageLeave();
            // Cleared so that a later trackPageView or a second pause cannot touch a page that has
            // already been left.
            page = null;
        }
    }

    public void requestWriteStoragePermission() {
        writeStoragePermissionGranted = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestReadStoragePermission() {
        readStoragePermissionGranted = requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** True when granted; otherwise asks the user, and the answer updates the flags. */
    private boolean requestPermission(String permission) {
        // Before API 23 permissions are granted at install time, so no dialog is shown and true is
        // returned.
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The user's answer arrives later in onRequestPermissionsResult; until then the flag stays
        // false.
        requestPermissions(new String[]{permission}, REQUEST_STORAGE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays; an empty pair, as when the request is
        // cancelled, leaves both flags unchanged.
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                writeStoragePermissionGranted = granted;
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                readStoragePermissionGranted = granted;
            }
        }
    }
}
