package com.evterel.common;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evterel.component.entity.Consumer;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ApiManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.Api;
import stubs.server.BackendServer;
import stubs.server.Storage;

/**
 * Shared by the common part's tests: the backend stand-in, waiting for the app's io-thread calls,
 * a signed-in passenger and a booked bus seat.
 */
public class TestSupport {

    /** Starts the backend stand-in, points the app at it and drops what an earlier test stored. */
    public static void server() throws Exception {
        String base = BackendServer.start();
        Config.HOST = base;
        Config.H5_HOST = base;
        Config.IMG_SERVER = base;
        Config.WEB_PAGE = base + "h5/carpool";
        System.setProperty("http.proxyHost", "127.0.0.1"); // the storage host reaches the storage stand-in, as in AppStart
        System.setProperty("http.proxyPort", String.valueOf(Storage.start()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*");
        XApp.getEditor().clear().commit();
        // ARouter keeps the application of its first init, while each test has a new one
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds; 30 s at most (CI machines are slower). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown view under root whose text is exactly the given one, or null. */
    public static TextView text(View root, String text) {
        return textWhere(root, text::equals);
    }

    /** The shown view under root whose text passes the test, or null. */
    public static TextView textWhere(View root, Predicate<String> test) {
        if (root instanceof TextView && test.test(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textWhere(((ViewGroup) root).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a shown view under root has exactly this text, and returns it. */
    public static TextView find(View root, String text) {
        await(() -> text(root, text) != null);
        return text(root, text);
    }

    /** Waits for the text and taps it where it listens for taps: itself, or its row. */
    public static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first shown list under v, or null. */
    public static RecyclerView list(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Waits for the row of the first shown list under root (a negative position: the last row). */
    public static View row(View root, int position) {
        await(() -> list(root) != null && list(root).getChildCount() > position);
        RecyclerView r = list(root);
        return r.getChildAt(position < 0 ? r.getChildCount() - 1 : position);
    }

    public static CommonService api() {
        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class);
    }

    /** Signs the phone in through the login endpoint and stores the session as the login screen does. */
    public static void login(String phone) {
        String random = "0123456789abcdef";
        api().sendSystemSms(phone, random, "PASSENGER_LOGIN_CODE", "1").toBlocking().first();
        Consumer c = api().login("channel", phone, Api.smsCode(phone), random, random, "", "", "", 0, 0, "", "", "Abc-12345")
                .toBlocking().first().getData();
        XApp.getEditor().putString("aes_password", random).putLong("driverId", c.id).putBoolean("isLogin", true)
                .putString("sp_token", c.token).putString("passenger_phone", phone).commit();
    }

    /** Tomorrow's first bus on line 501 (its schedule id, as the stand-in numbers them). */
    public static long busSchedule() {
        return 501_000_000L + LocalDate.now().plusDays(1).toEpochDay() % 100000 * 10;
    }

    /** Books one seat on that bus for the signed-in passenger and returns the order id. */
    public static long busOrder(String phone) {
        return api().createDzBusOrder(0, 0, busSchedule(), "passenger", 501, 1, phone, "", "custom", "[]", "[]")
                .toBlocking().first().getData();
    }
}
