/*
 * Checks the home screen in four situations against the test backend. A signed-in passenger sees
 * the masked phone and the service grid, and a tile opens its business screen with the tile's
 * title. With the shake switch on and a company of mode type 1 stored, the one-tap call opens by
 * tile or by shaking and shows a boarding point from the current location. Calling at once places
 * a special-car order and exiting cancels it, both checked through the server's running orders. A
 * guest sees the company's services and banner ads, and a service tile sends them to login.
 */
package com.evterel.common.mvp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evterel.common.R;
import com.evterel.common.TestSupport;
import com.evterel.common.activity.LoginActivity;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.QuanoraBaseOrder;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.RxProgressHUD;
import com.quanora.zhuanche.mvp.ZhuancheActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;

/** Home: the company's services in a grid, each opening its business (after login), its ads; the one-tap car call, by tile or shake. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void signedInPassengerOpensTheSpecialCarFromTheGrid() {
        TestSupport.login("13911391139");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView phone = home.findViewById(R.id.drawerTvPhone);
        // The mask keeps the first three and last four digits and hides the four in between.
        TestSupport.await(() -> "139****1139".equals(phone.getText().toString())); // the middle digits recur at the end
        TestSupport.find(home.getWindow().getDecorView(), "定制班车");
        TestSupport.find(home.getWindow().getDecorView(), "拼车");
        // The passenger profile loads asynchronously, so tiles that need a signed-in passenger are
        // tapped only after its id is set.
        TestSupport.await(() -> EmUtil.getPassengerInfo().id != 0);

        TestSupport.click(home.getWindow().getDecorView(), "专车");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZhuancheActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("专车", next.getStringExtra("title"));
        // Opened from the grid rather than the one-tap call, so the flag must be false; the
        // default of true makes a missing extra fail.
        assertFalse(next.getBooleanExtra("isShowOneCar", true));
    }

    /**
     * Asks the server for the passenger's running special-car orders and blocks until the first
     * response arrives.
     */
    private static List<QuanoraBaseOrder> runningCars() {
        return TestSupport.api().getRunningOrders("special").toBlocking().first().getData();
    }

    @Test
    public void oneTapCallOrdersACarWhereThePassengerIsAndExitCancelsIt() {
        TestSupport.login("13900000012");
        // The shake switch and a company of mode type 1 are stored before home is built, so home
        // sees them.
        XApp.getEditor().putBoolean("sp_shake_on_off", true).putString("SP_COMPANY_INFO", "{\"id\":1,\"modeType\":1}").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        XApp.getInstance().startLocService(); // as the splash screen did
        TestSupport.click(home.getWindow().getDecorView(), "一键叫车");
        // The dialog counts as ready only once its call-now button exists; a dialog may already
        // show before then.
        TestSupport.await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ts) != null);
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) call.findViewById(R.id.text_boarding_point)).getText().toString().endsWith("天城路1号"));

        call.findViewById(R.id.ts).performClick(); // call now instead of after the countdown
        // Waits both for the order to exist and for every progress HUD to close, so the exit click
        // does not land while a request is still running.
        TestSupport.await(() -> !runningCars().isEmpty() && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof RxProgressHUD && d.isShowing()));
        call.findViewById(R.id.bt_exit).performClick();
        TestSupport.await(() -> !call.isShowing());
        // An empty list after exit shows that the order was cancelled on the server.
        assertTrue(runningCars().isEmpty());
    }

    @Test
    public void shakeOpensTheOneTapCallAtTheLocationReportedSinceTheStart() {
        TestSupport.login("13900000013");
        XApp.getEditor().putBoolean("sp_shake_on_off", true).putString("SP_COMPANY_INFO", "{\"id\":1,\"modeType\":1}").commit();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        XApp.getInstance().startLocService(); // by the splash screen, before home
        // Lets the location service deliver before home exists, so the boarding point comes from a
        // fix reported since the start.
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the next fix

        // Gravity stays on z while x grows by 50 on each poll, so every event differs sharply from
        // the one before.
        float[] g = {0, 0, 9.8f};
        TestSupport.await(() -> { // the phone is shaken until the call shows
            g[0] += 50;
            // A copy is sent because the array keeps changing between polls.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, g.clone()).build());
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.ts) != null;
        });
        TextView at = ShadowDialog.getLatestDialog().findViewById(R.id.text_boarding_point);
        assertTrue(at.getText().toString().endsWith("天城路1号"));
    }

    @Test
    public void guestSeesTheCompanysServicesAndAdsAndIsSentToLoginFirst() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.find(home.getWindow().getDecorView(), "机场专线"); // the first company has every service
        // The banner is the first child of the frame layout; two ads must be loaded and at least
        // one page laid out before it is tapped.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.frame_layout)).getChildAt(0);
        TestSupport.await(() -> banner.getAdapter().getCount() == 2 && banner.getChildCount() > 0);
        // Tapping the first ad should open its H5 page in the web screen.
        banner.getChildAt(0).performClick();
        Intent ad = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(Config.H5_HOST + "h5/carpool", ad.getStringExtra("url"));

        // A guest tapping a service is sent to login instead of the business screen.
        TestSupport.click(home.getWindow().getDecorView(), "拼车");
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
