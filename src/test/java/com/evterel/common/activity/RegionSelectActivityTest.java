package com.evterel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evterel.common.TestSupport;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.utils.EmUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Choosing the service city and area. */
@RunWith(RobolectricTestRunner.class)
public class RegionSelectActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @Test
    public void pickingAnAreaOfAnotherCityMakesItsCompanyCurrent() {
        RegionSelectActivity region = Robolectric.buildActivity(RegionSelectActivity.class).setup().get();
        TestSupport.click(region.getWindow().getDecorView(), "上海市");
        ShadowActivity.IntentForResult toArea = shadowOf(region).getNextStartedActivityForResult();
        AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, toArea.intent).setup().get();
        TestSupport.click(area.getWindow().getDecorView(), "浦东新区");
        shadowOf(region).receiveResult(toArea.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        TestSupport.await(region::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());
        assertEquals("服务区域改变成功", ShadowToast.getTextOfLatestToast());
        CompanyInfo company = EmUtil.getCompanyInfo();
        assertEquals(2, company.id);
        assertEquals("浦东新区", company.area);
        assertEquals("310115", company.adCode);
        assertEquals(31.2, company.lat, 0.3);
    }
}
