/*
 * Shows three choices pinned to the bottom of the screen. Taking a photo or choosing one launches
 * another app for a result, and onActivityResult turns its reply into a Bitmap and passes it
 * through clip. The activity finishes after every reply, with or without a result set.
 */
package cn.obrinex.kznk.ui.takephoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

import cn.obrinex.kznk.R;
import cn.obrinex.kznk.base.BaseActivity;

/**
 * 拍照或从相册选择头像: the photo (camera thumbnail or gallery image) is clipped to a centred
 * square, scaled to CLIP_SIZE_PX and handed back with RESULT_OK as a Bitmap under "data".
 * Anything else (cancel, no image) finishes with RESULT_CANCELED.
 */
public class TakeAndClipPotoDialog extends BaseActivity implements View.OnClickListener {
    /**
     * The two request codes tell the camera reply from the album reply in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    // 320 x 320 ARGB is 400 KB, well inside the 1 MB that the result intent may carry.
    private static final int CLIP_SIZE_PX = 320;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_take_clip_photo);
        // Full screen width with the content's own height; together with bottom gravity, the
        // window looks like a sheet rising from the bottom.
        getWindow().setLayout(ScreenUtils.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_choose_photo).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_take_photo:
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                break;
            case R.id.tv_choose_photo:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
                break;
            // Cancel and any other clicked view finish without calling setResult, so the caller
            // receives RESULT_CANCELED.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picked = null;
        // A reply that is not OK, or that has no Intent, leaves picked null and falls through to a
        // plain finish.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                // 相机只返回缩略图
                picked = data.getExtras().getParcelable("data");
            } else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
                // try-with-resources closes the stream. A missing file is a FileNotFoundException,
                // an IOException, so it is caught below, and a stream that BitmapFactory cannot
                // decode returns null and ends as a cancel.
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    picked = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (picked != null) {
            // Only here is a result set, and clip has already reduced the image to CLIP_SIZE_PX
            // square.
            setResult(RESULT_OK, new Intent().putExtra("data", clip(picked)));
        }
        // Runs on every path, so the dialog never stays open after the camera or album returns.
        finish();
    }

    /** 居中裁剪为正方形并缩放 */
    private Bitmap clip(Bitmap source) {
        // Example: a 640x480 image gives side 480, a crop starting at x 80, y 0, and then a scale
        // of 480x480 to 320x320.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, CLIP_SIZE_PX, CLIP_SIZE_PX, true);
    }

    @Override
    protected void onResume() {
        setPageName("TakeAndClipPotoDialog");
        super.onResume();
    }
}
