// Stands in for a device launching the app: starts the backend and MQTT stand-ins, points the app at them, boots the
// app in Robolectric as Android would (Application and launcher activity from the manifest, started activities
// followed), saves the screen (top window and any dialog) to target/start.png and prints the texts on it.
// Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import stubs.server.BackendServer;
import stubs.server.Broker;
import stubs.server.Storage;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @BeforeClass
    public static void servers() throws Exception {
        String base = BackendServer.start();
        Broker.start();
        for (String k : new String[]{"trip.host", "trip.h5host", "trip.imghost"}) System.setProperty(k, base);
        System.setProperty("trip.webpage", base + "h5/carpool");
        // the storage host the app names (http://up-z2.qiniu.com) reaches the storage stand-in through the JVM's HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(Storage.start()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*"); // the backend and the broker stay direct
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app, found.get(0).activityInfo.name);
        Activity top = null;
        // Only up to five activity starts are followed, and a started intent with no component (an
        // implicit one) is skipped rather than resolved to an activity as Android would.
        for (int hop = 0; launch != null && hop < 5; hop++) {
            top = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Each activity gets 40 rounds of 100 ms of main-looper time, 4 s in all, with a 50 ms
            // real pause after each round, 2 s in all, before the next started activity is read.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            launch = shadowOf(app).getNextStartedActivity();
            while (launch != null && launch.getComponent() == null) launch = shadowOf(app).getNextStartedActivity();
        }
        View screen = top.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        screen.draw(c);
        System.out.println("[start] screen " + top.getClass().getName());
        texts(screen);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View w = d.getWindow().getDecorView();
            if (w.getWidth() == 0) {
                w.measure(View.MeasureSpec.makeMeasureSpec(b.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(b.getHeight(), View.MeasureSpec.AT_MOST));
                w.layout(0, 0, w.getMeasuredWidth(), w.getMeasuredHeight());
            }
            c.drawARGB(0x80, 0, 0, 0);
            c.translate((b.getWidth() - w.getWidth()) / 2f, (b.getHeight() - w.getHeight()) / 2f);
            w.draw(c);
            System.out.println("[start] dialog " + d.getClass().getName());
            texts(w);
        }
        File out = new File("target/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("[start] saved " + out.getAbsolutePath());
    }

    private static void texts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("[start] text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }
}
