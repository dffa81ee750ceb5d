/*
 * Launches the app through the launcher intent and follows the splash screen's path: privacy
 * dialog, an optional update prompt, then home. Agreeing stores the consent flag and finishes the
 * splash. The company stored afterwards depends on the start location, which homeFrom sets through
 * a system property and clears again. Consent persists in preferences, so a second launch skips
 * the dialog, while disagreeing finishes at once and starts nothing. The update test raises the
 * server's version above the app's and resets it in a finally block, so later tests see no update.
 */
package com.evterel.common.mvp.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evterel.common.R;
import com.evterel.common.TestSupport;
import com.evterel.common.mvp.home.HomeActivity;
import com.evterel.common.widget.HomeDialog;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.renbero.trip.client.pack.BuildConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Api;

/** The launcher, started as the app starts: privacy consent, update check, then location and company lookup, then home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    private SplashActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher entry is resolved from the manifest; get(0) throws when no activity answers
        // the launcher intent, and the next line fails if another activity answers it.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    @Test
    public void agreeingStoresConsentAndGoesHomeWithTheCompanyOfTheLocation() {
        SplashActivity splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.agree_yinsi).performClick();
        // After consent the splash still does its lookups before finishing, so the test waits
        // instead of checking at once.
        TestSupport.await(splash::isFinishing);

        // The consent flag must be stored in preferences, which is what lets a later launch skip
        // the dialog.
        assertTrue(XApp.getMyPreferences().getBoolean("SP_YINSI_AGREED", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // the default location is in Hangzhou, the stand-in's first company
        assertEquals(1, EmUtil.getCompanyInfo().id);
        assertEquals("0571", EmUtil.getCompanyInfo().cityCode);
    }

    /** Starts the app at a place (-Dtrip.location), agrees and opens the home screen that the splash screen goes to. */
    private HomeActivity homeFrom(String location) {
        // The location is set before launch and cleared in finally, so the other tests start at
        // the default location.
        System.setProperty("trip.location", location);
        try {
            SplashActivity splash = launch();
            ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.agree_yinsi).performClick();
            TestSupport.await(splash::isFinishing);
            // Home is built from the intent the splash started, so it gets whatever extras the
            // splash passed.
            return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        } finally {
            System.clearProperty("trip.location");
        }
    }

    @Test
    public void aStartOutsideTheServiceAreaReachesTheNoServiceHome() {
        HomeActivity home = homeFrom("43.8,87.6"); // far from every listed city
        assertEquals(0, EmUtil.getCompanyId()); // the default company
        TestSupport.find(home.getWindow().getDecorView(), "当前区域暂未开通服务");
    }

    @Test
    public void shanghaiHasFewerServicesAPopUpAdAndAsksANewPassengerForNameAndSex() {
        TestSupport.login("13900000021");
        HomeActivity home = homeFrom("外滩");
        View root = home.getWindow().getDecorView();
        // The pop-up ad is a HomeDialog that must be showing before the grid is checked.
        TestSupport.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof HomeDialog && d.isShowing()));
        TestSupport.find(root, "定制班车");
        // A null text means that no tile with that label exists.
        assertNull(TestSupport.text(root, "拼车"));
        TestSupport.await(() -> { // once the passenger and the company's switch are loaded
            // Each poll taps the tile again; once the latest dialog has the name field, the name
            // and sex prompt has opened.
            TestSupport.click(root, "专车");
            return ShadowDialog.getLatestDialog().findViewById(R.id.sex_et_name) != null;
        });
    }

    @Test
    public void aNewerVersionIsOfferedBeforeGoingOn() {
        // A version code one above the build's makes the server offer an update.
        Api.version(BuildConfig.VERSION_CODE + 1, "V6.1.11", "修复已知问题", "");
        try {
            SplashActivity splash = launch();
            ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.agree_yinsi).performClick();
            TestSupport.await(() -> TestSupport.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本") != null);
            // Declining the update lets the splash carry on and finish.
            TestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "以后再说");
            TestSupport.await(splash::isFinishing);
        } finally {
            Api.version(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, "", ""); // the app's own again
        }
    }

    @Test
    public void aNewStartAfterConsentSkipsTheDialog() {
        launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.agree_yinsi).performClick();
        // Clears the recorded dialogs, so the null check below sees only what the second launch
        // shows.
        ShadowDialog.reset();

        SplashActivity again = launch();
        TestSupport.await(again::isFinishing);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingClosesWithoutConsent() {
        SplashActivity splash = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dis_agree_yinsi).performClick();

        // Checked without waiting, because disagreeing finishes the splash at once.
        assertTrue(splash.isFinishing());
        assertFalse(XApp.getMyPreferences().getBoolean("SP_YINSI_AGREED", false));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
