package cn.obrinex.kznk.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.bigpicscrollview.adapter.LoopPagerAdapter;
import com.example.bigpicscrollview.view.IconHintView;
import com.example.bigpicscrollview.view.RollPagerView;
import com.gif.lib.encoder.GifFrameEncoder;
import com.veldadex.jswebviewlib.BridgeHandler;
import com.veldadex.jswebviewlib.BridgeWebView;
import com.veldadex.jswebviewlib.JsCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import lhl.skinchangerlib.SkinLoadListener;
import lhl.skinchangerlib.manager.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The library stand-ins in stubs/java that do real work, each through its own API. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStandInsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void quickAdapterBindsRowsAppendsAndReportsTaps() {
        final List<Object> tapped = new ArrayList<>();
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b"))) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(android.R.id.text1, item);
            }
        };
        adapter.a(new BaseQuickAdapter.c_2() {
            @Override
            public void a(BaseQuickAdapter a, View view, int position) {
                tapped.add(a.q().get(position));
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        adapter.addData(Arrays.asList("c"));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(3, list.getChildCount());
        assertEquals("c", ((TextView) list.getChildAt(2)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList((Object) "b"), tapped);
    }

    @Test
    public void rollPagerRollsByItselfAndLoopsWithItsDots() {
        RollPagerView pager = new RollPagerView(activity);
        IconHintView dots = new IconHintView(activity, android.R.drawable.star_on, android.R.drawable.star_off);
        pager.setAdapter(new LoopPagerAdapter(pager) {
            @Override
            public View getView(ViewGroup container, int position) {
                TextView page = new TextView(activity);
                page.setText("page " + position);
                return page;
            }

            @Override
            public int getRealCount() {
                return 3;
            }
        }).setHintView(dots);
        pager.setPlayDelay(1000);
        activity.setContentView(pager);
        int first = pager.getViewPager().getCurrentItem();

        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
            assertEquals(first + i, pager.getViewPager().getCurrentItem());
        }
        assertEquals(0, pager.getViewPager().getCurrentItem() % 3);
        assertEquals(android.R.drawable.star_on, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(android.R.drawable.star_off, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void jsBridgePassesMessagesBothWays() {
        BridgeWebView webView = new BridgeWebView(activity);
        ShadowWebView shadow = shadowOf(webView);
        final List<String> received = new ArrayList<>();
        webView.registerHandler("appFunc_echo", new BridgeHandler() {
            @Override
            public void handle(String data, JsCallback callback) {
                received.add(data);
                callback.onCallBack("echo " + data);
            }
        });
        webView.loadUrl("http://127.0.0.1/page.html");
        webView.callHandler("jsFunc_ReceiveParam", "{\"a\":1}", new JsCallback() {
            @Override
            public void onCallBack(String data) {
                received.add(data);
            }
        });
        assertNull(shadow.getLastEvaluatedJavascript());

        shadow.getWebViewClient().onPageFinished(webView, "http://127.0.0.1/page.html");
        assertEquals("WebViewJavascriptBridge._fromNative({\"handlerName\":\"jsFunc_ReceiveParam\",\"data\":\"{\\\"a\\\":1}\","
                + "\"callbackId\":\"native_1\"});", shadow.getLastEvaluatedJavascript());

        BridgeWebView.Port page = (BridgeWebView.Port) shadow.getJavascriptInterface("AppBridge");
        page.answer("native_1", "thanks");
        page.send("appFunc_echo", "ping", "js_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("thanks", "ping"), received);
        assertEquals("WebViewJavascriptBridge._answer(\"js_1\",\"echo ping\");", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void skinManagerAppliesSkinFailsOnBadFileAndRestoresDefault() throws Exception {
        File dir = new File(activity.getExternalFilesDir(""), "skin");
        dir.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "red.skin")));
        zip.putNextEntry(new ZipEntry("colors.properties"));
        zip.write("white=#ff0000\n".getBytes("UTF-8"));
        zip.close();
        FileOutputStream bad = new FileOutputStream(new File(dir, "bad.skin"));
        bad.write("not a skin".getBytes("UTF-8"));
        bad.close();
        final List<String> events = new ArrayList<>();
        SkinLoadListener listener = new SkinLoadListener() {
            public void onStart() { }
            public void onSuccess() { events.add("success"); }
            public void onFailed(String reason) { events.add("failed"); }
            public void onProgress(int progress) { }
        };
        SkinManager skins = SkinManager.getInstance();
        skins.init(activity);
        View tab = new View(activity);
        skins.addSkinAttr(tab, "background", android.R.color.white);

        skins.loadSkin("red.skin", listener);
        assertEquals(Color.RED, ((ColorDrawable) tab.getBackground()).getColor());
        skins.loadSkin("bad.skin", listener);
        assertEquals(Color.RED, ((ColorDrawable) tab.getBackground()).getColor());
        skins.restoreDefaultTheme();
        assertEquals(Color.WHITE, ((ColorDrawable) tab.getBackground()).getColor());
        assertEquals(Arrays.asList("success", "failed"), events);
    }

    @Test
    public void gifEncoderWritesFramesAGifReaderReadsBack() throws Exception {
        int width = 100, height = 80;
        Random random = new Random(1);
        int[][] frames = new int[2][width * height];
        for (int[] frame : frames) {
            for (int i = 0; i < frame.length; i++) {
                // Colours of the encoder's palette, so they come back unchanged.
                frame[i] = Color.rgb(random.nextInt(6) * 255 / 5, random.nextInt(7) * 255 / 6, random.nextInt(6) * 255 / 5);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifFrameEncoder encoder = new GifFrameEncoder();
        encoder.start(out);
        encoder.setRepeat(0);
        encoder.a(100);
        for (int[] frame : frames) {
            assertTrue(encoder.a(Bitmap.createBitmap(frame, width, height, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(encoder.a());

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()));
        reader.setInput(in);
        assertEquals(2, reader.getNumImages(true));
        for (int f = 0; f < 2; f++) {
            int[] read = reader.read(f).getRGB(0, 0, width, height, null, 0, width);
            for (int i = 0; i < read.length; i++) {
                assertEquals("frame " + f + " pixel " + i, frames[f][i], read[i]);
            }
        }
    }
}
