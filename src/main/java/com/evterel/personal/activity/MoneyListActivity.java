/*
 * Funds-flow screen with three tabs, for all entries, income and expenses. Each tab is a
 * MoneyListFragment built with a filter argument (none for the first tab), served by position
 * through a FragmentPagerAdapter. TabLayout takes its tab titles from the adapter's getPageTitle.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.personal.MoneyListFragment;
import com.evterel.personal.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MoneyListActivity extends RxBaseActivity {

    private TextView toolbarTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_money_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("资金流水");
        TabLayout tabLayout = findViewById(R.id.moneyListTl);
        ViewPager viewPager = findViewById(R.id.moneyListVp);
        List<Fragment> fragmentList = new ArrayList<>();
        // The first tab passes null instead of a filter string, giving the unfiltered list.
        fragmentList.add(MoneyListFragment.newInstance(null));
        fragmentList.add(MoneyListFragment.newInstance("income"));
        fragmentList.add(MoneyListFragment.newInstance("expend"));
        // A limit of 2 keeps both other pages alive beside the selected one, so none of the three
        // fragments is torn down when tabs change.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow list position and must stay in step with fragmentList order; any
                // position past 1 gets the expenses title.
                if (position == 0)
                    return "全部";
                else if (position == 1)
                    return "收入";
                else
                    return "支出";
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean isEnableSwipe() {
        return true;
    }
}
