/*
 * Three-tab follow-up form built from a ViewPager and a TabLayout, where each tab is a fragment
 * given the same followUpPlanId argument. Submitting is driven by a broadcast. When the action
 * registered in onCreate arrives, the kps extra is handed to the follow-up info fragment, which
 * then submits the form. The receiver stays registered from onCreate until onDestroy.
 */
package fenlavo.stormcancerdoctor.view.followup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.fragment.followup.FollowUpTableBasicInfoFragment;
import fenlavo.stormcancerdoctor.fragment.followup.FollowUpTableKpsInfoFragment;
import fenlavo.stormcancerdoctor.fragment.followup.FollowUpTableUpInfoFragment;
import fenlavo.stormcancerdoctor.util.BaseActivity;
import fenlavo.stormcancerdoctor.util.Constant;

/**
 * 随访表：基本信息、随访信息、KPS评分（KPS页提交）
 */
public class FollowUpTableActivity extends BaseActivity {

    /**
     * Titles in page order. getPageTitle indexes this array by the adapter position, so its length
     * must match the fragments array.
     */
    private static final String[] TITLES = {"基本信息", "随访信息", "KPS评分"};
    private Fragment[] fragments;
    /**
     * Kept in its own field as well as in fragments, so the receiver can reach it to pass the KPS
     * value and submit.
     */
    private FollowUpTableUpInfoFragment upInfoFragment;
    /**
     * Held in a field so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //KPS页点击提交：带上KPS值提交随访表
            upInfoFragment.setKps(intent.getStringExtra("kps"));
            // setKps must come before submit so the submitted form includes the KPS value.
            upInfoFragment.submit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_table);
        ((TextView) findViewById(R.id.tv_title_FollowUpTableActivity)).setText(getIntent().getStringExtra("patientName"));
        findViewById(R.id.btn_back_FollowUpTableActivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // One Bundle instance is given to all three fragments, so each receives the same
        // followUpPlanId.
        Bundle bundle = new Bundle();
        bundle.putString("followUpPlanId", getIntent().getStringExtra("followUpPlanId"));
        upInfoFragment = new FollowUpTableUpInfoFragment();
        // Page order is basic info, follow-up info, KPS, matching TITLES.
        fragments = new Fragment[]{new FollowUpTableBasicInfoFragment(), upInfoFragment, new FollowUpTableKpsInfoFragment()};
        for (Fragment fragment : fragments) {
            fragment.setArguments(bundle);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_FollowUpTableActivity);
        //三页都保留，提交时随访信息页的控件必须存在
        viewPager.setOffscreenPageLimit(2);
        // The adapter hands out the pre-built instances by position and takes its page count from
        // the array.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout_FollowUpTableActivity)).setupWithViewPager(viewPager);

        // Registered once per onCreate, so a submit broadcast is handled while this activity
        // exists, even when it is not in front.
        registerReceiver(mReceiver, new IntentFilter(Constant.ACTION.FOLLOWUPTABLEKPSFRAGMENT_SUBMIT_FOLLOWUPTABLEACTIVITY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must pair with the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
    }
}
