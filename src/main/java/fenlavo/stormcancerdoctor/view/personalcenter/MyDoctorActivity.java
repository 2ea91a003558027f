/*
 * Shows the doctor's team members as three swipeable tabs, each backed by its own fragment, with
 * dividers drawn between the tab labels. The fragments are built once into fragmentList, served by
 * a FragmentPagerAdapter, and bound to the TabLayout through setupWithViewPager. The group icon
 * opens GroupsActivity.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.fragment.team.GroupsActivity;
import fenlavo.stormcancerdoctor.fragment.team.MyDoctorFamilyDoctorFragment;
import fenlavo.stormcancerdoctor.fragment.team.MyDoctorGeneralPractitionerFragment;
import fenlavo.stormcancerdoctor.fragment.team.MyDoctorSpecialistFragment;
import fenlavo.stormcancerdoctor.util.BaseActivity;

public class MyDoctorActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private ImageView mImageGroup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctor);
        initView();
    }

    private void initView() {
        //得到导航布局
        mImageGroup = (ImageView) findViewById(R.id.im_team_group);
        // The three tabs added below are replaced when setupWithViewPager rebuilds the tabs from
        // the adapter, which also has three pages.
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_MyDoctorActivity);
        //得到ViewPager布局
        viewPager = (ViewPager) findViewById(R.id.viewpager_MyDoctorActivity);
        //设置三个标签页
        for (int i = 0; i < 3; i++) {
            //设置标签
            tabLayout.addTab(tabLayout.newTab());
        }


        //设置标签页divier分隔线
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // Relies on TabLayout's first child being the LinearLayout that holds the tab views;
        // SHOW_DIVIDER_MIDDLE draws dividers only between tabs, and the padding is in pixels.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this,R.drawable.shape_titledivier_mainpopular_fragment));
        linearLayout.setDividerPadding(15);

        //新建三个碎片
        MyDoctorFamilyDoctorFragment myDoctorFamilyDoctorFragment =  new MyDoctorFamilyDoctorFragment();
        // The order in which the fragments are added to fragmentList sets the page order, so index
        // 0 is family doctor, 1 general practitioner and 2 specialist, matching the tab texts set
        // later.
        MyDoctorGeneralPractitionerFragment myDoctorGeneralPractitionerFragment = new MyDoctorGeneralPractitionerFragment();
        MyDoctorSpecialistFragment myDoctorSpecialistFragment = new MyDoctorSpecialistFragment();
        //添加三个碎片到碎片列表
        fragmentList.add(myDoctorFamilyDoctorFragment);

        fragmentList.add(myDoctorGeneralPractitionerFragment);

        fragmentList.add(myDoctorSpecialistFragment);
        //创建碎片管理器
        FragmentManager fragmentManager = getSupportFragmentManager();

        //创建碎片管理器适配器
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                //返回碎片列表中对应的碎片
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                //返回碎片列表碎片的总数
                return fragmentList.size();
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        //标签页与ViewPager绑定
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager recreates the tabs and this adapter supplies no page titles, so the
        // texts must be set after binding; texts set earlier would be lost.
        tabLayout.getTabAt(0).setText("健康管理师");
        tabLayout.getTabAt(1).setText("全科医师");
        tabLayout.getTabAt(2).setText("专科医师");
        mImageGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the groups screen; this screen stays on the back stack underneath it.
                startActivity(new Intent(MyDoctorActivity.this,GroupsActivity.class));
            }
        });
    }
    public void onBack(View v){
        finish();
    }
}
