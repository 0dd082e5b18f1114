/*
 * Exercises HttpClient.get and getString against the server inherited from AppTestBase, against a
 * closed local port and against a malformed address. into adapts the callback into an
 * AtomicReference, so the test thread can poll it with waitFor until the asynchronous answer
 * arrives. The assertions read the query strings the server recorded, showing what HttpClient
 * appends to each request, and read the server-device offset that TimeFormatter keeps after an
 * answer arrives.
 */
package cn.obrinex.kznk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.obrinex.kznk.AppTestBase;
import cn.obrinex.kznk.base.MyApplication;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.Test;

public class HttpClientTest extends AppTestBase {

    /**
     * Success stores the JSONObject and failure stores the exception, or a marker string when the
     * exception is null. The reference stays null until one of them runs, which is what waitFor
     * polls for.
     */
    private static HttpClient.JsonCallback into(final AtomicReference<Object> result) {
        return new HttpClient.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                result.set(json);
            }

            @Override
            public void onFailure(Call request, Exception e) {
                result.set(e == null ? "refused before sending" : e);
            }
        };
    }

    @Test
    public void jsonAnswerOfTheServerComesBackThroughTheCallback() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        // Counts the requests already recorded on this path, so get(before) picks this test's
        // request even when earlier tests hit the same path.
        int before = server.received("/epg/n1_a").size();
        HttpClient.getInstance().get(server.url() + "/epg/n1_a?nns_tag=29", into(result));
        waitFor(() -> result.get() != null);

        assertTrue(result.get() instanceof JSONObject);
        String query = server.received("/epg/n1_a").get(before).query;
        // The caller's own query comes first and HttpClient's systemTime parameter follows it.
        assertTrue(query.startsWith("nns_tag=29&systemTime="));
    }

    @Test
    public void failuresComeBackThroughTheCallback() throws Exception {
        int port;
        // Binding port 0 and then closing the socket leaves a free port with no listener, so the
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final AtomicReference<Object> refused = new AtomicReference<>();
        HttpClient.getInstance().get("http://127.0.0.1:" + port + "/epg/n1_a?nns_tag=29", into(refused));
        waitFor(() -> refused.get() != null);
        assertTrue(refused.get() instanceof Exception);

        // An address that is no URL is stopped before any request.
        final AtomicReference<Object> invalid = new AtomicReference<>();
        HttpClient.getInstance().get("no url", into(invalid));
        // Asserted without waiting: the failure callback has already run with a null exception
        // before get returned.
        assertEquals("refused before sending", invalid.get());
    }

    @Test
    public void stringRequestCarriesTheUserAndRecordsTheServerTime() throws Exception {
        // A large offset is set first, so the final check proves the offset was rewritten from the
        // answer and not left over.
        MyApplication.getInstance().setTimeDiffer(99999999);
        final AtomicReference<String> body = new AtomicReference<>();
        int before = server.received("/epg/n1_a").size();
        HttpClient.getInstance().getString(server.url() + "/epg/n1_a?nns_tag=29", new HttpClient.NetCallback() {
            @Override
            public void onSuccess(String response) {
                body.set(response);
            }

            @Override
            public void onFailure(Call request, Exception e) {
                body.set("failed");
            }
        });
        waitFor(() -> body.get() != null);

        assertTrue(body.get().startsWith("{"));
        String query = server.received("/epg/n1_a").get(before).query;
        // The user id and web token are appended after the caller's query, and the output type
        // comes last.
        assertTrue(query.contains("&nns_user_id=") && query.contains("&nns_webtoken=") && query.endsWith("&nns_output_type=json"));
        // The Date header of the answer gave the server-device offset (second resolution).
        assertTrue(Math.abs(TimeFormatter.getInstance().getOffset(null)) < 2000);
    }
}
