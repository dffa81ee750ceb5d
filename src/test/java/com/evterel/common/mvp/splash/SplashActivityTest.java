package com.evterel.common.mvp.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AlertDialog;

import com.evterel.common.R;
import com.evterel.common.TestSupport;
import com.evterel.common.mvp.home.HomeActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher, started as the app starts: privacy consent, then location and company lookup, then home. */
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
        TestSupport.await(splash::isFinishing);

        assertTrue(XApp.getMyPreferences().getBoolean("SP_YINSI_AGREED", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // the default location is in Hangzhou, the stand-in's first company
        assertEquals(1, EmUtil.getCompanyInfo().id);
        assertEquals("0571", EmUtil.getCompanyInfo().cityCode);
    }

    @Test
    public void aNewStartAfterConsentSkipsTheDialog() {
        launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.agree_yinsi).performClick();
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

        assertTrue(splash.isFinishing());
        assertFalse(XApp.getMyPreferences().getBoolean("SP_YINSI_AGREED", false));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
