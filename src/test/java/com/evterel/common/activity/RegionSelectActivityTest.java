/*
 * Walks the city-then-area picker: a city tap starts the area screen for a result, and that result
 * is delivered back by hand. A first, altered result whose area code matches no district must fail
 * with a toast, keep the picker open and leave the passenger's common list on the server empty.
 * The real result is then delivered, which finishes the picker with RESULT_OK, and the stored
 * company info must match the picked area.
 */
package com.evterel.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evterel.common.TestSupport;
import com.evterel.common.entity.RegionAreaItem;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.utils.EmUtil;
import com.google.gson.Gson;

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
        TestSupport.login("13900000071");
        RegionSelectActivity region = Robolectric.buildActivity(RegionSelectActivity.class).setup().get();
        TestSupport.click(region.getWindow().getDecorView(), "上海市");
        ShadowActivity.IntentForResult toArea = shadowOf(region).getNextStartedActivityForResult();
        AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, toArea.intent).setup().get();
        TestSupport.click(area.getWindow().getDecorView(), "浦东新区");
        // Round-tripping through JSON gives a separate copy, so changing its code leaves the area
        // screen's own result intact for the second delivery.
        RegionAreaItem unknown = new Gson().fromJson(new Gson().toJson(shadowOf(area).getResultIntent().getSerializableExtra("data")), RegionAreaItem.class);
        unknown.adCode = "310999"; // no district of 上海市 has this code
        // The original request intent is reused so the picker takes this as the answer to its area
        // request.
        shadowOf(region).receiveResult(toArea.intent, Activity.RESULT_OK, new Intent().putExtra("data", unknown));
        TestSupport.await(() -> "获取中心点失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(region.isFinishing());
        assertTrue(TestSupport.api().getCommonList(EmUtil.getPasId()).toBlocking().first().getData().isEmpty()); // the server did not move the passenger to that company
        // The untouched result, delivered with exactly the code and intent the area screen set.
        shadowOf(region).receiveResult(toArea.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        TestSupport.await(region::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(region).getResultCode());
        assertEquals("服务区域改变成功", ShadowToast.getTextOfLatestToast());
        CompanyInfo company = EmUtil.getCompanyInfo();
        assertEquals(2, company.id);
        assertEquals("浦东新区", company.area);
        assertEquals("310115", company.adCode);
        // The 0.3 tolerance only checks that the stored centre lies near the district's latitude.
        assertEquals(31.2, company.lat, 0.3);
    }
}
