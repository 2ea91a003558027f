/*
 * Shows one patient's details in three swipeable tabs: basic info, follow-up history and
 * associated doctors. The patientId from the launching intent goes to all three fragments through
 * a single shared Bundle. The patientName extra is shown in the header text view.
 */
package fenlavo.stormcancerdoctor.view.followup;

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
import fenlavo.stormcancerdoctor.fragment.followup.MyPatientAssociatedDoctor;
import fenlavo.stormcancerdoctor.fragment.followup.MyPatientDetialBasicInfoFragment;
import fenlavo.stormcancerdoctor.fragment.followup.MyPatientDetialRecordListFragment;

public class MyPatientDetialActivity extends FragmentActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * These "" defaults do not survive initView, because getStringExtra overwrites them and
     * returns null when the extra is missing.
     */
    private String patientId="";
    private String patientName="";
    private TextView mTvPatientName;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_patient_detial);
        initView();
    }

    private void initView() {

        patientId=getIntent().getStringExtra("patientId");
        patientName=getIntent().getStringExtra("patientName");
        mTvPatientName = (TextView) findViewById(R.id.tv_patientName_MyPatientDetialActivity);
        mTvPatientName.setText(patientName);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_MyPatientDetialActivity);
        viewPager = (ViewPager) findViewById(R.id.viewpager_MyPatientDetialActivity);

        for(int i=0; i<3; i++){
            tabLayout.addTab(tabLayout.newTab());
        }

        // Child 0 of the TabLayout is the strip holding the tab views. A divider drawable is drawn
        // between adjacent tabs with 15 px padding.
        LinearLayout linearLayout = (LinearLayout)tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_titledivier_mainpopular_fragment));
        linearLayout.setDividerPadding(15);//设置每个tab的分割线

        MyPatientDetialBasicInfoFragment myPatientDetialBasicInfoFragment=new MyPatientDetialBasicInfoFragment();
        MyPatientDetialRecordListFragment myPatientDetialRecordListFragment=new MyPatientDetialRecordListFragment();
        MyPatientAssociatedDoctor myPatientAssociatedDoctor=new MyPatientAssociatedDoctor();
        // The same Bundle is set as the arguments of all three fragments.
        Bundle bundle=new Bundle();
        bundle.putString("patientId",patientId);
        myPatientDetialBasicInfoFragment.setArguments(bundle);
        myPatientDetialRecordListFragment.setArguments(bundle);
        myPatientAssociatedDoctor.setArguments(bundle);
        // The add order fixes the page positions: 0 basic info, 1 record list, 2 associated
        // doctors.
        fragmentList.add(myPatientDetialBasicInfoFragment);
        fragmentList.add(myPatientDetialRecordListFragment);
        fragmentList.add(myPatientAssociatedDoctor);


        FragmentManager manager = getSupportFragmentManager();
        // Pages are the prebuilt fragments. getItem is called only when the FragmentManager has no
        // fragment for that position yet.
        viewPager.setAdapter(new FragmentPagerAdapter(manager) {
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
        // Texts are set after setupWithViewPager because it recreates the tabs from the untitled
        // adapter. Indices must follow the fragmentList order.
        tabLayout.getTabAt(0).setText("基本信息");
        tabLayout.getTabAt(1).setText("随访历史");
        tabLayout.getTabAt(2).setText("关联医生");

    }

    /**
     * The signature fits an XML onClick handler; it closes the screen with finish().
     */
    public void onBack(View v) {
        this.finish();
    }

}
