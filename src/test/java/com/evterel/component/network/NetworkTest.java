/*
 * Tests the request pipeline and the response envelope. sent builds a client in which the id and
 * encryption interceptors run before a final interceptor that records the request and answers with
 * a fixed envelope. This lets the tests decrypt what would go out: form fields under the stored
 * AES key, or a query under RSA when the request is marked as type rsa. The envelope tests point
 * the API at a local backend started once for the class. A success envelope passes HttpResultFunc,
 * while a failed one with an invalid token reaches the listener's onError and clears the login
 * state.
 */
package com.evterel.component.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evterel.component.ApiService;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CommLoc;
import com.evterel.component.result.EmResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stubs.server.BackendServer;

/**
 * The network rules every part rests on: request encryption and the response envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Address of the backend, started once and shared by every test in the class.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = BackendServer.start();
    }

    /** Sends a form through the id and encryption interceptors and returns what would go out. */
    private static Request sent(Request request) throws Exception {
        List<Request> out = new ArrayList<>();
        // Interceptors run in the order they are added, so the recorder sees the request after
        // both rewrites.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new IdInterceptor())
                .addInterceptor(new EncryptInterceptor())
                .addInterceptor(chain -> {
                    out.add(chain.request());
                    // The fixed reply ends the chain, so nothing goes over the network.
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.get("application/json"), "{\"code\":1}")).build();
                }).build();
        // Closing the response releases it; only the recorded request matters.
        client.newCall(request).execute().close();
        // Each call records exactly one request, taken here.
        return out.get(0);
    }

    private static String field(Request request, String name) throws Exception {
        FormBody body = (FormBody) request.body();
        for (int i = 0; i < body.size(); i++) {
            if (body.encodedName(i).equals(name)) {
                // The encoded value is decoded back to the Base64 text the encryptor produced.
                return URLDecoder.decode(body.encodedValue(i), "utf-8");
            }
        }
        // A missing field fails the test.
        throw new AssertionError("no field " + name);
    }

    @Test
    public void formValuesGoOutUnderTheStoredSymmetricKey() throws Exception {
        // A 16-byte key, so AES-128, stored in preferences before the request is sent.
        XApp.getEditor().putString("aes_password", "0123456789abcdef").commit();
        Request out = sent(new Request.Builder().url("http://127.0.0.1/api/v1/x")
                .post(new FormBody.Builder().add("phone", "13800000000").add("memo", "好 &=").build()).build());

        // The values are read as Base64 text that decrypts under AES/ECB with PKCS5 padding.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes("UTF-8"), "AES"));
        assertNotEquals("13800000000", field(out, "phone"));
        assertEquals("13800000000", new String(aes.doFinal(Base64.getDecoder().decode(field(out, "phone"))), "UTF-8"));
        // Spaces, ampersands and equals signs come through unchanged, since the ciphertext is
        // Base64 and the form layer encodes it.
        assertEquals("好 &=", new String(aes.doFinal(Base64.getDecoder().decode(field(out, "memo"))), "UTF-8"));
        // the id step runs first, so the app key is encrypted too
        assertEquals(Config.APP_KEY, new String(aes.doFinal(Base64.getDecoder().decode(field(out, "appKey"))), "UTF-8"));
    }

    @Test
    public void rsaRequestsUseThePublicKeyAndQueriesAreEncryptedToo() throws Exception {
        // The plus is percent-encoded in the URL, and the type header selects RSA instead of AES.
        Request out = sent(new Request.Builder().url("http://127.0.0.1/api/v1/sms?phone=%2B8613800000000").header("type", "rsa").build());

        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Decrypts with the backend's private key, which pairs with the public key the client
        // encrypts with.
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(BackendServer.PRIVATE_KEY))));
        String value = out.url().queryParameter("phone");
        assertEquals("+8613800000000", new String(rsa.doFinal(Base64.getDecoder().decode(value)), "UTF-8")); // the plus is kept
    }

    @Test
    public void successfulEnvelopePassesTheFilter() {
        // Config.HOST is a shared static, so each envelope test points it at the local backend
        // itself.
        Config.HOST = base;
        List<EmResult> got = new ArrayList<>();
        // No scheduler is set, so the result is checked right after subscribe.
        ApiManager.getInstance().createApi(Config.HOST, ApiService.class)
                .cityCount("0571", "杭州市", "330104", "江干区", 1, 30.29, 120.21)
                .filter(new HttpResultFunc<>())
                .subscribe(got::add);
        assertEquals(1, got.size());
    }

    @Test
    public void failedEnvelopeHandsItsCodeToTheListenerAndAnInvalidTokenLogsOut() {
        Config.HOST = base;
        // An expired token with the login flag set gives the invalid-token answer some login state
        // to clear.
        XApp.getEditor().putBoolean("isLogin", true).putString("sp_token", "expired").commit();
        List<Integer> codes = new ArrayList<>();
        ApiManager.getInstance().createApi(Config.HOST, ApiService.class)
                .getCommUseLoc(1)
                .map(new HttpResultFunc2<List<CommLoc>>())
                .subscribe(new MySubscriber<>(XApp.getInstance(), false, false, new HaveErrSubscriberListener<List<CommLoc>>() {
                    @Override
                    public void onNext(List<CommLoc> locs) {
                        throw new AssertionError("a failed envelope gives no data");
                    }

                    @Override
                    public void onError(int code) {
                        // Only the error code is recorded, for the single assertion below.
                        codes.add(code);
                    }
                }));
        // Exactly one code, the invalid-token one, means onError ran once and onNext never did.
        assertEquals(List.of(ErrCode.TOKEN_INVALID.getCode()), codes);
        assertFalse(XApp.getMyPreferences().getBoolean("isLogin", false));
        // The token is cleared to empty rather than left as the expired value.
        assertTrue(XApp.getMyPreferences().getString("sp_token", "").isEmpty());
    }
}
