/*
 * Sends requests through Soul and XYJsonCallback to a fresh StubServer for each test, and points
 * the SDK at it through the xysdk.server system property. Request URLs are built by
 * StringUtils.AESencryption from a fixed https host, and they carry t and o query parameters. The
 * successful answer is an XYCommonResp whose EncryptedPayload is opened with AESdecrypt. The tests
 * cover a full settings round trip, a 404 that is both logged to the error endpoint and toasted,
 * and a server that cannot be reached.
 */
package com.xy.common.xysdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.stubserver.StubServer;
import static com.xy.common.xysdk.SdkTest.waitFor;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The AES request/response envelope through XYJsonCallback and the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class XYJsonCallbackTest {
    /**
     * Both the 404 case and the unreachable case must produce this same toast text.
     */
    private static final String NETWORK_TOAST = "网络异常，请检查网络连接";

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Unlike the other test classes, each test here starts its own server. The property can
        // only be set after start, because the URL is known only then.
        server = StubServer.start();
        System.setProperty("xysdk.server", server.url());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Cleared so that no later test points at this server after it stops.
        System.clearProperty("xysdk.server");
        server.stop();
    }

    @Test
    public void settingsComeBackThroughTheEnvelope() throws Exception {
        // A one-element array lets the anonymous callback, which may run off the test thread, hand
        // its result back, since captured locals must be effectively final.
        final XY2Settings[] settings = new XY2Settings[1];
        String url = StringUtils.AESencryption(context, new StringBuilder(), "https://www.sdkhost.example/sdkv3/sdkinit/sdkSettings");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                EncryptedPayload payload = response.body().result;
                // The payload carries the encrypted data and its key together; the decrypted text
                // is JSON for XY2Settings.
                settings[0] = new Gson().fromJson(StringUtils.AESdecrypt(payload.data, payload.key), XY2Settings.class);
            }
        });
        waitFor(() -> settings[0] != null);

        // Every value of the server's settings file arrives in the settings class.
        assertEquals(JsonParser.parseString(StubServer.data("settings.json")), new Gson().toJsonTree(settings[0]));
        // The server decrypted the common parameters from o.
        Map<String, String> sent = server.calls("/sdkv3/sdkinit/sdkSettings").get(0);
        // The server records these names from the decrypted o parameter, not from plain query
        // fields.
        assertTrue(sent.keySet().containsAll(Arrays.asList("appid", "aid", "gameid", "version", "oaid")));
    }

    @Test
    public void serverErrorAnswerIsReportedAndToasted() throws Exception {
        // A path the server does not serve, so the answer is a 404.
        String url = StringUtils.AESencryption(context, new StringBuilder(), "https://www.sdkhost.example/sdkv3/sdkinit/unknown");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context));
        waitFor(() -> !server.calls("/api/insdk/anderrlog").isEmpty());

        Map<String, String> report = server.calls("/api/insdk/anderrlog").get(0);
        // The report names the server's own URL, not the sdkhost.example host the request was
        // built with, so the redirection through the system property is what gets logged.
        assertEquals(server.url() + "/sdkv3/sdkinit/unknown", report.get("req_url"));
        // For a URL ending "?t=AAA&o=BBB", req_t is AAA (between "?t=" and "&o=") and req_o is BBB
        // (everything after "&o="). The encrypted parameters are reported unchanged.
        assertEquals(url.substring(url.indexOf("?t=") + 3, url.indexOf("&o=")), report.get("req_t"));
        assertEquals(url.substring(url.indexOf("&o=") + 3), report.get("req_o"));
        assertEquals("404", report.get("req_server_code"));
        assertEquals("0", report.get("req_result"));
        assertEquals(NETWORK_TOAST, report.get("req_msg"));
        assertEquals(NETWORK_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerReachesOnError() throws Exception {
        // A socket is bound to a free port and closed at the end of the try block, so nothing
        // listens there and the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("xysdk.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        final boolean[] failed = {false};
        String url = StringUtils.AESencryption(context, new StringBuilder(), "https://www.sdkhost.example/sdkv3/sdkinit/sdkSettings");
        Soul.loopGet(url).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
        }, context) {
            @Override
            public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                // super.onError runs first, so the callback's own handling, including the toast
                // checked below, has happened before the flag releases the wait.
                super.onError(response);
                failed[0] = true;
            }
        });
        waitFor(() -> failed[0]);

        assertEquals(NETWORK_TOAST, ShadowToast.getTextOfLatestToast());
    }
}
