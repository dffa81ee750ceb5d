/*
 * Shows a seven-day pager of bus queries for one boarding and alighting stop pair, with one
 * QueryBusFragment per day starting today and a date label on each tab. initViews reads the
 * requested day and calls initTab. initTab builds the pages through initTabData, sets the adapter,
 * labels the tabs and selects the tab whose date matches that day. The tab listener keeps
 * mCurrentPos and the enabled state of the sub and add arrows in step, so the arrows switch off at
 * the first and last tab. reflex then narrows each tab to the width of its text once layout has
 * run.
 */
package com.garvoza.dzbus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evterel.common.adapter.VpAdapter;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.tools.ScreenUtils;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.fragment.QueryBusFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * QueryBusActivity
 * 查询车辆列表
 */
public class QueryBusActivity extends RxBaseActivity {

    ImageView sub;
    ImageView add;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Seven pages, where index i is the query for i days after today.
     */
    private List<Fragment> fragments;
    /**
     * Index of the selected tab, from 0 to 6. The arrow listeners change it before they select a
     * tab, and the tab listener sets it again from the tab it gets.
     */
    private int mCurrentPos = 0; //当前位置
    private VpAdapter adapter;
    /**
     * Compared only by its text after the fifth character, so it is expected in yyyy-MM-dd form,
     * the same form the pages receive.
     */
    public String day;

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> {
            finish();
        });
        // Joins the two stop names with a hyphen. A missing extra comes out as the text "null".
        cusToolbar.setTitle(getIntent().getStringExtra("startName") + "-" + getIntent().getStringExtra("endName"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_query_bus;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // When this is null or empty, no tab is matched in initTab and the first tab stays
        // selected.
        day = getIntent().getStringExtra("day");

        sub = findViewById(R.id.sub);
        add = findViewById(R.id.add);
        tabLayout = findViewById(R.id.tab_tl);
        viewPager = findViewById(R.id.view_pager);
        // The pager opens on tab 0, so there is no earlier day to step back to.
        sub.setEnabled(false);//初始化的时候-按钮不能用
        add.setEnabled(true);
        initTab();

        sub.setOnClickListener(v -> {
            // The pre-decrement moves mCurrentPos and picks the tab in one step. The selection
            // listener then decides whether the arrows stay enabled.
            tabLayout.getTabAt(--mCurrentPos).select();
        });

        add.setOnClickListener(v -> {
            tabLayout.getTabAt(++mCurrentPos).select();
        });

    }

    /**
     * 初始化Tab
     */
    private void initTab() {
        // The labelling loop further down has to run after setAdapter, because the tabs only exist
        // once the adapter supplies pages.
        tabLayout.setupWithViewPager(viewPager);//给Tabs配置上ViewPager
        initTabData();//配置Tab数据
        // A limit of 7 pages on each side keeps all seven day pages alive while the user swipes.
        viewPager.setOffscreenPageLimit(7);//设置ViewPager缓存页数
        adapter = new VpAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(adapter);//设置适配器
        reflex(tabLayout);//tabLayout修改下划线宽度
        //给TabLayout的Tab设置Listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is the source of truth; the arrow clicks only request a tab.
                mCurrentPos = tab.getPosition();

                if (mCurrentPos == 0) {
                    sub.setEnabled(false);
                } else {
                    sub.setEnabled(true);
                }

                // Tab 6 is the last of the seven days, so stepping forward is turned off there.
                if (mCurrentPos == 6) {
                    add.setEnabled(false);
                } else {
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

        // Runs after the listener is attached, so a select() here also updates the arrows.
        for (int i = 0; i < 7; i++) {
            // The offset in milliseconds is one day times i. Its largest value, at i = 6, is
            // 518,400,000, which fits in an int before it is added to the long time.
            String temp = TimeUtil.getTime("MM-dd", System.currentTimeMillis() + 1000 * 60 * 60 * 24 * i);
            // Turns "03-05" into "03月05日"; day's "MM-dd" tail is turned the same way to match.
            temp = temp.replace("-", "月");
            temp += "日";
            if (i == 0) {
                // Only the first tab, today's date, gets the extra word, so its label reads like
                // "03月05日 今天".
                temp += " 今天";
            }
            tabLayout.getTabAt(i).setText(temp);
            // The MM-dd part of the day, with its hyphen replaced, is a prefix of exactly one tab
            // label. If none of the seven days matches, the selection is left as it is.
            if (!TextUtils.isEmpty(day) && temp.contains(day.substring(5).replace("-", "月"))) {
                tabLayout.getTabAt(i).select();
            }
        }
    }

    /**
     * 初始化Tab数据
     */
    private void initTabData() {

        // Built fresh on each call, one page for each of the seven days in the same order as the
        // tab labels.
        fragments = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            QueryBusFragment queryBusFragment = new QueryBusFragment();
            Bundle bundle = new Bundle();
            // Uses the same offset as tab i's label, so each page queries the date its tab shows.
            bundle.putString("day", TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis() + 1000 * 60 * 60 * 24 * i));
            // Ids default to 0 and startSequence defaults to 1 when the intent does not carry
            // them.
            bundle.putLong("startId", getIntent().getLongExtra("startId", 0));
            bundle.putLong("endId", getIntent().getLongExtra("endId", 0));
            bundle.putString("startName", getIntent().getStringExtra("startName"));
            bundle.putString("endName", getIntent().getStringExtra("endName"));
            bundle.putString("startAddress", getIntent().getStringExtra("startAddress"));
            bundle.putString("endAddress", getIntent().getStringExtra("endAddress"));
            bundle.putInt("startSequence", getIntent().getIntExtra("startSequence", 1));
            queryBusFragment.setArguments(bundle);
            fragments.add(queryBusFragment);
        }

    }

    /**
     * 通过反射改变TabLayout指示器的宽度，但不用每次都自定义指示器
     *
     * @param tabLayout TabLayout
     */
    public void reflex(final TabLayout tabLayout) {
        //拿到tabLayout的mTabStrip属性
        tabLayout.post(() -> {
            try {
                // The first child of the TabLayout is the strip that holds one view per tab.
                LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                //修改下划线两侧间距
                int dp_16 = ScreenUtils.dip2px(this, 16);
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    View tabView = mTabStrip.getChildAt(i);

                    //拿到tabView的mTextView属性
                    Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                    mTextViewField.setAccessible(true);

                    TextView mTextView = (TextView) mTextViewField.get(tabView);

                    tabView.setPadding(0, 0, 0, 0);

                    //因为想要的效果是    字多宽，线就多宽，所以测量mTextView的宽度
                    int width = mTextView.getWidth();
                    // A width of 0 means the text view has not been laid out yet. measure(0, 0)
                    // asks for its natural, unconstrained size instead.
                    if (width == 0) {
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }

                    //修改间距
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    // Each tab becomes exactly as wide as its text, with 16dp before it. Only the
                    // last tab also gets 16dp after it, so both ends of the row match.
                    params.width = width;
                    params.leftMargin = dp_16;
                    if (i == mTabStrip.getChildCount() - 1) {
                        params.rightMargin = dp_16;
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

    /**
     * Returns false so that this screen is not closed by a swipe gesture.
     */
    @Override
    public boolean isEnableSwipe() {
        return false;
    }

}
