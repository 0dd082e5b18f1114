package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server's own rules that no screen test reaches. */
public class StubServerTest {
    private static final String P = "?nns_user_agent=nn_phone/android_phone/1.0.0&nns_tag=29&nns_output_type=json&nns_func=";
    private final OkHttpClient http = new OkHttpClient();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String fetch(String path, String body) throws Exception {
        Request.Builder b = new Request.Builder().url(server.url() + path);
        if (body != null) b.post(RequestBody.create(MediaType.get("application/json"), body));
        try (Response r = http.newCall(b.build()).execute()) {
            assertNotNull("Date header", r.header("Date"));
            return r.body().string();
        }
    }

    private JsonObject epg(String funcAndParams) throws Exception {
        return JsonParser.parseString(fetch("/epg/n39_a" + P + funcAndParams, null)).getAsJsonObject();
    }

    private static String sub(JsonObject o) {
        return o.getAsJsonObject("result").get("sub_state").getAsString();
    }

    private static String state(JsonObject o) {
        return o.getAsJsonObject("result").get("state").getAsString();
    }

    /** Registers and logs in a phone user; returns its token. */
    private String register(String phone, String password) throws Exception {
        epg("scaaa_get_verify_code_by_mobile&nns_user_telephone=" + phone);
        epg("scaaa_register_user&nns_user_password=" + password + "&nns_user_telephone=" + phone + "&nns_verify_code=" + server.verifyCode(phone));
        JsonObject login = epg("scaaa_user_login&nns_user_password=" + password + "&nns_user_id=" + phone + "&nns_login_type=aaa");
        return login.getAsJsonObject("auth").get("web_token").getAsString();
    }

    @Test
    public void accountsNeedTheSmsCodeTheRightPasswordAndTheCurrentToken() throws Exception {
        String phone = "13800000001";
        assertEquals("309001", sub(epg("scaaa_get_verify_code_by_mobile&nns_user_telephone=12345")));
        assertEquals("300009", sub(epg("scaaa_get_verify_code_by_mobile&nns_user_telephone=" + phone)));
        assertEquals("309009", sub(epg("scaaa_register_user&nns_user_password=pw1&nns_user_telephone=" + phone + "&nns_verify_code=x")));
        assertEquals("309006", sub(epg("scaaa_user_exist&nns_user_id=" + phone)));
        assertEquals("300009", sub(epg("scaaa_register_user&nns_user_password=pw1&nns_user_telephone=" + phone
                + "&nns_verify_code=" + server.verifyCode(phone))));
        assertEquals("309004", sub(epg("scaaa_user_exist&nns_user_id=" + phone)));
        assertEquals("300201", sub(epg("scaaa_user_login&nns_user_password=pw1&nns_user_id=13800000009&nns_login_type=aaa")));
        assertEquals("300203", sub(epg("scaaa_user_login&nns_user_password=bad&nns_user_id=" + phone + "&nns_login_type=aaa")));
        String first = epg("scaaa_user_login&nns_user_password=pw1&nns_user_id=" + phone + "&nns_login_type=aaa")
                .getAsJsonObject("auth").get("web_token").getAsString();
        String second = epg("scaaa_user_login&nns_user_password=pw1&nns_user_id=" + phone + "&nns_login_type=aaa")
                .getAsJsonObject("auth").get("web_token").getAsString();
        String who = "&nns_user_id=" + phone + "&nns_webtoken=";
        assertEquals("300104", sub(epg("scaaa_get_user_info" + who + first)));
        assertEquals("300104", epg("get_collect_list_v2" + who + first).getAsJsonObject("result").get("sub_state").getAsString());
        assertEquals("38", state(epg("check_auth_and_get_media_by_media&nns_video_id=v1&nns_video_type=0&nns_video_index=0" + who + first)));
        assertEquals("300001", sub(epg("scaaa_get_user_info" + who + second)));
        assertEquals("300007", sub(epg("scaaa_refresh_token" + who + second)));
        assertEquals("309007", sub(epg("scaaa_modify_user_password" + who + second + "&nns_user_password=bad&nns_user_new_password=pw2")));
        assertEquals("300009", sub(epg("scaaa_modify_user_password" + who + second + "&nns_user_password=pw1&nns_user_new_password=pw2")));
        assertEquals("300104", sub(epg("scaaa_get_user_info" + who + second)));
    }

    @Test
    public void paidContentStaysGatedUntilATestMarksTheOrderPaid() throws Exception {
        String phone = "13800000002", token = register(phone, "pw");
        String who = "&nns_user_id=" + phone + "&nns_webtoken=" + token;
        String auth = "check_auth_and_get_media_by_media&nns_video_type=0" + who + "&nns_video_id=";
        assertEquals("0", state(epg(auth + "v4&nns_video_index=1")));
        JsonObject gate = epg(auth + "v4&nns_video_index=2");
        assertEquals("31", gate.getAsJsonObject("result").get("new_state").getAsString());
        assertEquals("koznak_vip_auth", gate.getAsJsonArray("product_list").get(0).getAsJsonObject().get("id").getAsString());

        String order = epg("create_pay_order" + who + "&nns_video_id=v2&nns_product_id=p_movie&nns_name=River")
                .getAsJsonObject("pay_order").get("id").getAsString();
        assertEquals("0", state(epg("weixinpay_app_pay" + who + "&nns_order_id=" + order)));
        String status = "business_status_query" + who + "&nns_business_id=" + order;
        assertEquals("310003", epg(status).getAsJsonObject("data").get("status").getAsString());
        assertEquals("31", epg(auth + "v2&nns_video_index=0").getAsJsonObject("result").get("new_state").getAsString());

        assertTrue(server.markOrderPaid(order));
        assertEquals("310001", epg(status).getAsJsonObject("data").get("status").getAsString());
        assertEquals("0", state(epg(auth + "v2&nns_video_index=0")));
        assertEquals("31", epg(auth + "v3&nns_video_index=0").getAsJsonObject("result").get("new_state").getAsString());
        assertEquals("300104", sub(epg("scaaa_get_order_history_list&nns_user_id=" + phone + "&nns_webtoken=old")));
    }

    @Test
    public void listsPageFilterSortAndSearch() throws Exception {
        String byLabels = "get_media_assets_item_by_labels&nns_media_assets_id=movie&nns_category_id=1000&nns_page_size=2&nns_sort_type=click";
        JsonObject page0 = epg(byLabels + "&nns_page_index=0"), page1 = epg(byLabels + "&nns_page_index=1");
        assertEquals("4", page0.get("count_num").getAsString());
        assertEquals("v3", page0.getAsJsonArray("item").get(0).getAsJsonObject().get("video_id").getAsString());
        assertEquals(2, page1.getAsJsonArray("item").size());
        assertFalse(page0.getAsJsonArray("item").toString().contains(page1.getAsJsonArray("item").get(0).getAsJsonObject().get("video_id").getAsString()));
        assertEquals(1, epg(byLabels + "&nns_page_index=0&nns_video_label_id=cn|y2020").getAsJsonArray("item").size());
        assertEquals("v4", epg("search_media_assets_item_v2&nns_search_type=name_likechar|pinyin_likechar&nns_media_assets_category_id=series"
                + "&nns_search_key=hd").getAsJsonArray("item").get(0).getAsJsonObject().get("video_id").getAsString());

        String add = "add_collect_v2&nns_user_id=guest&nns_video_index=0&nns_video_id=";
        assertEquals("0", state(epg(add + "v1")));
        JsonObject again = epg(add + "v1");
        assertEquals("10001", state(again));
        assertEquals(1, again.getAsJsonObject("l").getAsJsonArray("il").size());
        assertEquals(1, epg("get_collect_list_v2&nns_user_id=guest").getAsJsonObject("l").getAsJsonArray("il").size());
    }

    @Test
    public void configurationAndAdsPointBackAtTheServer() throws Exception {
        String n1 = fetch("/epg/n1_a", null);
        assertTrue(n1.endsWith("]}"));
        String list = n1.split("\"parameter_list\":")[1];
        assertTrue(list.contains("\"STARC_REPORT_URL\":\"" + server.url() + "/bigdata/api/\""));
        assertFalse(n1.replace(server.url(), "").contains("http"));

        assertTrue(fetch("/ad/", "{\"aid\":[\"pre-roll\"]}").contains("breakId=\"pre-roll\""));
        assertTrue(fetch("/ad/", "{\"aid\":[\"pre-roll-unknown\"]}").contains("<VAST version=\"4.0\"><Error>"));
        assertTrue(fetch("/ad/", "{\"aid\":[\"banner-unknown\"]}").contains("\"native\":[]"));
        assertEquals(3, server.received("/ad/").size());
    }
}
