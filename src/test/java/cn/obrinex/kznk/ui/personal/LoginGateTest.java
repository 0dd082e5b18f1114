/*
 * Checks that the personal screens refuse to work without a valid session. With no user logged in,
 * each user-centre entry starts Login. Once a later login of the same phone has replaced the
 * stored token, MyOrders and BuyProduct both start Login and the stored token is cleared. Both
 * tests use PersonalTestBase.start for setup and read started activities from Robolectric's
 * shadows.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.config.AppConfig;
import cn.obrinex.kznk.ui.UserCenterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Logged out, the user centre asks for login before these screens; an expired session sends to Login. */
public class LoginGateTest extends PersonalTestBase {

    @Test
    public void loggedOutTheUserCentreEntriesOpenLogin() throws Exception {
        // A null phone only loads the configuration, so no token is stored before the clicks.
        start(null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment centre = new UserCenterFragment();
        // commitNow attaches the fragment at once, so getView() is not null in the loop below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        for (int entry : new int[]{R.id.ll_record, R.id.ll_favorite, R.id.ll_my_order, R.id.ll_viewing_coupon}) {
            centre.getView().findViewById(entry).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the activity its
            // own click started.
            assertEquals(Login.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anExpiredSessionSendsOrdersAndProductsToLogin() throws Exception {
        start("13800000008");
        // The same user logs in elsewhere: the stored token is no longer the current one.
        call(n1().getN215_a().getUrl() + AppConfig.queryWithPrefix + "&nns_func=scaaa_user_login&nns_login_type=aaa"
                + "&nns_user_id=13800000008&nns_user_password=pw1234");
        for (Class<? extends Activity> screen : new Class[]{MyOrders.class, BuyProduct.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The redirect follows a server reply, so the test waits until an intent has been
            // started before reading it.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Being sent to Login leaves the stored token empty, not just stale.
        assertEquals("", token());
    }
}
