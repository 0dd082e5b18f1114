/*
 * Walks the profile editor from Setting through PersonalInfo. It sets a nickname and a gender,
 * picks a birthday from the date picker dialog and a province and city from the list dialog, and
 * adds a head image from the album clipped by TakeAndClipPotoDialog. Activity results are passed
 * back by hand through Robolectric shadows, first from the album to the clipper and then from the
 * clipper to PersonalInfo. After saving, the test checks the stored user info, a newly opened
 * PersonalInfo and the server's copy of the user.
 */
package cn.obrinex.kznk.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.customview.DatePicker.TimePickerLayout;
import cn.obrinex.kznk.entity.UserInfo;
import cn.obrinex.kznk.ui.takephoto.TakeAndClipPotoDialog;
import cn.obrinex.kznk.utils.PrefsStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AccountTestBase {

    @Test
    public void editTheProfileSaveAndReopen() throws Exception {
        registered("13911000040", "pw");
        loggedIn("13911000040", "pw", null);
        Setting setting = open(Setting.class);
        click(setting, R.id.ll_header);
        PersonalInfo info = follow(setting, PersonalInfo.class);
        type(info, R.id.et_nickname, "Ayla");
        click(info, R.id.ll_female);
        click(info, R.id.ll_choose_birthday);
        TimePickerLayout picker = ShadowDialog.getLatestDialog().findViewById(R.id.tp_time_picker);
        // The defaults set on the picker become the chosen date when the dialog is confirmed,
        // which gives 1995-6-7 below.
        picker.setDefaultYear("1995");
        picker.setDefaultDay("6", "7");
        clickInDialog(R.id.tv_certain);
        click(info, R.id.ll_address);
        // Position 1 is picked in the first list, then position 0 from the latest dialog; the
        // reopened screen shows the pair as 上海黄浦.
        pickRow(1);
        pickRow(0);

        // Head image: a picture from the album, clipped by TakeAndClipPotoDialog.
        click(info, R.id.ll_header);
        // The clipper's intent is kept so that its result can be routed back to PersonalInfo
        // against the same request.
        Intent toClip = shadowOf(info).getNextStartedActivity();
        TakeAndClipPotoDialog clip = follow(info, TakeAndClipPotoDialog.class, toClip);
        click(clip, R.id.tv_choose_photo);
        File picture = new File(info.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 300 by 200 PNG is written so the clipper has a decodable image behind the
            // file URI.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the album request that tv_choose_photo started with the file URI, as a gallery
        // would.
        shadowOf(clip).receiveResult(shadowOf(clip).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertTrue(clip.isFinishing());
        shadowOf(info).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

        assertEquals(info.getString(R.string.user_info_change_success), toastAfter(() -> click(info, R.id.tv_save)));
        UserInfo saved = PrefsStore.loadUserInfo(info);
        // The header is a URL under the server's /img/up/ path, so the image was uploaded as part
        // of the save.
        assertTrue(saved.getHeader().startsWith(server.url() + "/img/up/"));

        PersonalInfo reopened = open(PersonalInfo.class);
        assertEquals("Ayla", ((EditText) reopened.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals("1995-6-7", ((TextView) reopened.findViewById(R.id.tv_birthday)).getText().toString());
        assertEquals("上海黄浦", ((TextView) reopened.findViewById(R.id.tv_address)).getText().toString());
        assertEquals(R.drawable.women_b, shadowOf(((android.widget.ImageView) reopened.findViewById(R.id.iv_female)).getDrawable()).getCreatedFromResId());
        assertTrue(aaa("nns_func=scaaa_get_user_info&nns_user_id=" + saved.getUser_id() + "&nns_webtoken=" + saved.getWeb_token())
                .contains("\"name\":\"Ayla\""));
    }

    /** Picks a row of the province/city dialog. */
    private static void pickRow(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_province_city);
        // The row view is built from the adapter and passed to performItemClick, with the position
        // also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
