/*
 * Hosts three follow-up list pages, arrangement, plan and record, in a ViewPager linked to a
 * TabLayout, with dividers between the tabs. The pages are built and the adapter is set in
 * initView, which runs on every view creation. setFrontView lets callers switch pages once the
 * view exists.
 */
package fenlavo.stormcancerdoctor.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.fragment.followup.FollowUpArrangeListFragment;
import fenlavo.stormcancerdoctor.fragment.followup.FollowUpPlanListFragment;
import fenlavo.stormcancerdoctor.fragment.followup.FollowUpRecordListFragment;

public class MainFollowupFragment extends Fragment {

    private View inflate;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_main_followup, null);
        initView();
        return inflate;
    }

    private void initView() {
        tabLayout = (TabLayout) inflate.findViewById(R.id.tabLayout_followupFragemt);
        viewPager = (ViewPager) inflate.findViewById(R.id.viewpager_followupFragemt);

        for (int i = 0; i < 3; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        // The TabLayout's first child is its tab strip, a LinearLayout. Dividers are drawn between
        // tabs, with 15 px of padding.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_titledivier_mainpopular_fragment));
        linearLayout.setDividerPadding(15);


        FollowUpArrangeListFragment followUpArrangeListFragment = new FollowUpArrangeListFragment();
        FollowUpPlanListFragment followUpPlanListFragment = new FollowUpPlanListFragment();
        FollowUpRecordListFragment followUpRecordListFragment = new FollowUpRecordListFragment();


        //视图重建时initView会再次执行，先清空页面列表
        fragmentList.clear();
        fragmentList.add(followUpArrangeListFragment);
        fragmentList.add(followUpPlanListFragment);
        fragmentList.add(followUpRecordListFragment);


        FragmentManager fragmentManager = getChildFragmentManager();
        // The adapter maps positions 0, 1 and 2 to the arrangement, plan and record pages. It uses
        // the child fragment manager so the pages belong to this fragment.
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
        // setupWithViewPager rebuilds the tabs from the adapter. The adapter supplies no page
        // titles, so the labels are set afterwards by index.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("随访安排");
        tabLayout.getTabAt(1).setText("随访计划");
        tabLayout.getTabAt(2).setText("随访记录");


    }


    /**
     * Only index 1 switches pages, to the plan page; any other value is ignored. Call this only
     * after onCreateView, because viewPager is null before initView.
     */
    public void setFrontView(int index) {
        switch (index) {
            case 1:
                //切换到随访计划页
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
