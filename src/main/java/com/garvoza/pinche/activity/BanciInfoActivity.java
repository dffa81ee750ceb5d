/*
 * Shows the schedules between two stations over seven days, with one tab and one BanciInfoFragment
 * per day starting today. initViews reads the stations and the day from the intent. initTab then
 * builds the fragments, binds them to the ViewPager and TabLayout, labels the tabs by date and
 * selects the requested day. The sub and add arrows step mCurrentPos one tab at a time, and the
 * tab listener keeps mCurrentPos and the arrows' enabled state matched to the selected tab. reflex
 * then resizes each tab to its text width through reflection.
 */
package com.garvoza.pinche.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evterel.common.adapter.VpAdapter;
import com.evterel.common.entity.Station;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.tools.ScreenUtils;
import com.garvoza.pinche.R;
import com.garvoza.pinche.fragment.BanciInfoFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/pinche/BanciInfoActivity")
public class BanciInfoActivity extends RxBaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    ImageView sub;
    ImageView add;

    public  Station startStation;
    public  Station endStation;
    public String day;

    private List<Fragment> fragments;
    private VpAdapter adapter;

    /**
     * Index of the selected tab, from 0 to 6.
     */
    private int mCurrentPos = 0;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        // The title is the two station names joined by a hyphen, so both stations must be non-null
        // here.
        cusToolbar.setTitle(startStation.stationName + "-" + endStation.stationName).setSelect(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_banci_info;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        startStation = (Station) getIntent().getSerializableExtra("startStation");
        endStation = (Station) getIntent().getSerializableExtra("endStation");
        day = getIntent().getStringExtra("day");

        sub = findViewById(R.id.sub);
        add = findViewById(R.id.add);
        tabLayout = findViewById(R.id.tab_tl);
        viewPager = findViewById(R.id.view_pager);

        // Matches position 0: there is no earlier day, and six days lie ahead.
        sub.setEnabled(false);
        add.setEnabled(true);

        initTab();

        // Taps reach these only while the arrow is enabled, and the listener disables sub at 0 and
        // add at 6, which keeps getTabAt in range.
        sub.setOnClickListener(v -> tabLayout.getTabAt(--mCurrentPos).select());
        add.setOnClickListener(v -> tabLayout.getTabAt(++mCurrentPos).select());
    }


    private void initTab() {
        initTabData();
        // A limit of 7 keeps every other page alive, so switching days never destroys a fragment.
        viewPager.setOffscreenPageLimit(7);
        adapter = new VpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager, because that call creates the tab views that reflex
        // resizes.
        reflex(tabLayout);

        // Added before the labelling loop below, so selecting the requested day there also updates
        // mCurrentPos and the arrows.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentPos = tab.getPosition();
                LogUtil.e("BanciInfoActivity","onTabSelected"+mCurrentPos);
                if (mCurrentPos == 0) {
                    sub.setEnabled(false);
                }else {
                    sub.setEnabled(true);
                }
                if (mCurrentPos == 6) {
                    add.setEnabled(false);
                }else {
                    add.setEnabled(true);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        for (int i = 0; i < 7; i++) {
            long currentTime = System.currentTimeMillis();
            // Each tab adds i × 86,400,000 ms to now; for example, i = 2 gives the month and day
            // two days ahead.
            String time =  TimeUtil.getTime("MM月dd日", currentTime + (long) i * 24 * 60 * 60 * 1000);
            if (i == 0) {
                time = time+"今天";
            }

            tabLayout.getTabAt(i).setText(time);
            // A tab is selected only if its label contains the day extra as a substring; if no
            // label matches, the first tab stays selected.
            if (time.contains(day)) {
                tabLayout.getTabAt(i).select();
            }
        }

    }

    private void initTabData() {
        fragments = new ArrayList<>();
        for (int i = 0; i < 7; i++) {

            BanciInfoFragment fragment = new BanciInfoFragment();
            Bundle bundle = new Bundle();
            // This local day shadows the field, so the intent's day is left unchanged, and each
            // fragment gets its own date as yyyy-MM-dd.
            String day = TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis() + (long) i * 24 * 60 * 60 * 1000);
            bundle.putString("day", day);
            bundle.putSerializable("startStation", startStation);
            bundle.putSerializable("endStation", endStation);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }


    public void reflex(final TabLayout tabLayout) {
        // Posted so it runs after the tabs are laid out and have real widths.
        tabLayout.post(() -> {
            try {
                //拿到tabLayout的mTabStrip属性
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                int dp16 = ScreenUtils.dip2px(this, 16);

                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);

                    //拿到tabView的mTextView属性  tab的字数不固定一定用反射取mTextView
                    Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                    mTextViewField.setAccessible(true);

                    TextView mTextView = (TextView) mTextViewField.get(tabView);

                    tabView.setPadding(0, 0, 0, 0);

                    //因为我想要字多宽线就多宽，所以测量mTextView的宽度
                    int width = mTextView.getWidth();
                    // A width of 0 means the text is not laid out yet, so it is measured
                    // unconstrained instead.
                    if (width == 0) {
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }

                    //设置tab左右间距 注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    // The tab takes exactly the text width, so the indicator drawn under the tab
                    // view matches the text; spacing comes from margins, because padding would
                    // widen the tab.
                    params.width = width;
                    params.leftMargin = dp16;
                    // Every tab gets 16 dp on the left, and only the last one also gets 16 dp on
                    // the right.
                    if (i == (mTabStrip.getChildCount() - 1)) {
                        params.rightMargin = dp16;
                    }
                    tabView.setLayoutParams(params);

                    tabView.invalidate();
                }

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}
