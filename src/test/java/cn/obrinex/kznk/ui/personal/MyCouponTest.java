/*
 * Drives MyCoupon in two modes against the stub server. Opened plainly, it lists the user's cards
 * with one row per card type. Opened with a video and a coupon_info JSON array, it acts as a
 * picker that offers only the listed card and exchanges it on confirm. The serial number returned
 * by addCard ties the picker's intent to the exchange request the server records.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.entity.VideoInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MyCouponTest extends PersonalTestBase {

    @Test
    public void cardsGroupedByTypeThenOneExchangedForAVideoFromThePlayersGate() throws Exception {
        start("13800000004");
        server.addCard(userId(), "typeA");
        server.addCard(userId(), "typeA");
        String sn = server.addCard(userId(), "typeB");
        MyCoupon coupons = Robolectric.buildActivity(MyCoupon.class).setup().get();
        final ListView list = coupons.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // Three cards of two types give two rows, so rows are grouped by type, not one per card.
        assertEquals(2, list.getAdapter().getCount());

        VideoInfo video = new VideoInfo();
        video.setId("v2");
        video.setName("River");
        Intent gate = new Intent(RuntimeEnvironment.getApplication(), MyCoupon.class).putExtra("video", video)
                .putExtra("coupon_info", "[{\"nns_card_sn\":\"" + sn + "\"}]");
        final MyCoupon picker = Robolectric.buildActivity(MyCoupon.class, gate).setup().get();
        final ListView choices = picker.findViewById(R.id.listview);
        waitFor(() -> choices.getAdapter() != null);
        // Only the card whose nns_card_sn appears in coupon_info is offered, so there is one row.
        assertEquals(1, choices.getAdapter().getCount());
        assertEquals(picker.getString(R.string.choise_viewing_coupon), ((TextView) picker.findViewById(R.id.tv_title)).getText());
        // row() lays the list out first; without that the ListView has no child view to click.
        row(choices, 0).findViewById(R.id.chk_coupon_use).performClick();
        picker.findViewById(R.id.layout_confirm).performClick();
        waitFor(picker::isFinishing);
        assertTrue(picker.isFinishing());
        // last() takes the newest exchange_video_coupon request, since the server keeps the
        // requests of every test.
        assertEquals(sn, last("exchange_video_coupon").param("nns_card_sn"));
    }
}
