/*
 * Shows two tabs in a ViewPager, one holding a MyPatientListFragment and the other a
 * MyPatientNoFollowUpFragment. The fragments sit in a list that backs a FragmentPagerAdapter, and
 * setupWithViewPager links the tabs to the pager. The tab titles are set only after that linking,
 * because the adapter supplies no page titles. Leaving the screen sends a refresh broadcast before
 * finishing.
 */
package fenlavo.stormcancerdoctor.view.followup;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.fragment.mypatient.MyPatientListFragment;
import fenlavo.stormcancerdoctor.fragment.mypatient.MyPatientNoFollowUpFragment;

public class MySurplusPatientDetialActivity extends FragmentActivity {

    private TextView mTvPatientName;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private String patientId = "";
    private String patientName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_surplus_patient_menu);
        initView();
    }

    private void initView() {
        mTvPatientName = (TextView) findViewById(R.id.tv_patientName_MyPatientDetialActivity);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_MySurplusPatientDetialActivity);
        viewPager = (ViewPager) findViewById(R.id.viewpager_MySurplusPatientDetialActivity);
        // These tabs exist only until setupWithViewPager, which rebuilds the tabs from the
        // adapter's page count.
        for (int i = 0; i < 2; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        // The TabLayout's first child is the strip holding the tab views, so dividers drawn in it
        // appear between the tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        //在Linearlayout的中间位置，按照rect的大小绘制dividerDrawable
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(MySurplusPatientDetialActivity.this, R.drawable.shape_titledivier_mainpopular_fragment));
        linearLayout.setDividerPadding(15); //设置divider两端的padding

        MyPatientListFragment myPatientListFragment = new MyPatientListFragment();
        MyPatientNoFollowUpFragment myPatientNoFollowUpFragment = new MyPatientNoFollowUpFragment();
        fragmentList.add(myPatientListFragment);
        fragmentList.add(myPatientNoFollowUpFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager: it recreates the tabs, and with no getPageTitle in the
        // adapter they would otherwise have no text.
        tabLayout.getTabAt(0).setText("我的病人");
        tabLayout.getTabAt(1).setText("未随访病人");
    }

    public void onBack(View v) {
        // Sends this action string before finishing, so any receiver registered for it can
        // refresh.
        this.sendBroadcast(new Intent("MAININDXFRAGMENT_REFRESH_MAINACTIVITY"));
        finish();
    }
}
