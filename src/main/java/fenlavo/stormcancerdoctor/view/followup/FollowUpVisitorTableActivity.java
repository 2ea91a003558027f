/*
 * Shows a follow-up screen for one visitor as two swipeable tabs: a plan list and a record list.
 * Both tab fragments get the visitorId from the launching intent through a single shared Bundle.
 * The exit icon opens VisitorSeting and forwards the visitorName extra. The hardware back key must
 * be pressed twice within three seconds to close the screen.
 */
package fenlavo.stormcancerdoctor.view.followup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.fragment.followup.FollowUpPlanVisitorListFragment;
import fenlavo.stormcancerdoctor.fragment.followup.FollowUpRecordListVisitorFragment;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.view.visitor.VisitorSeting;

/**
 * 随访访客界面
 */
public class FollowUpVisitorTableActivity extends FragmentActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Fragments in tab order. The adapter reads this list by position, so index 0 and 1 must match
     * the tab texts set in initView.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private String visitorId;
    private String visitorName;
    private SharedPreferencesUtils loginPref;
    private ImageView btnBack,iMgExit;
    /**
     * Set by the first back press and cleared by a delayed task 3000 ms later. A back press while
     * it is true finishes the activity.
     */
    private boolean isBackPressed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_visitor);
        // initView must run first, because initListener attaches to iMgExit, which initView looks
        // up. In the reverse order the listener call would hit a null field.
        initView();
        initListener();
    }

    /**
     * Stores true under "isFirst" with commit, which writes synchronously, then wraps the
     * "loginPref" preferences file in loginPref.
     */
    private void initEvent() {
        //第一次启动
        SharedPreferences spf = getSharedPreferences("isFirst", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = spf.edit();
        ed.putBoolean("isFirst", true);
        ed.commit();
        //预存登录信息
        loginPref = new SharedPreferencesUtils(this.getSharedPreferences("loginPref", Activity.MODE_PRIVATE));

    }

    private void initListener() {
        iMgExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read from the launching intent at click time, not at creation, and
                // passed unchanged to VisitorSeting under the same key.
                visitorName = getIntent().getStringExtra("visitorName");
                Log.e("NameVisitor-----",visitorName);

                Intent intent=new Intent(FollowUpVisitorTableActivity.this, VisitorSeting.class);
                intent.putExtra("visitorName",visitorName);
                startActivity(intent);
            }
        });
    }


    private void initView() {
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setVisibility(View.GONE);
        iMgExit=(ImageView)findViewById(R.id.btn_exit_visitor);
        // getStringExtra returns null when the extra is absent; that null is then put into the
        // fragments' Bundle as is.
        visitorId = getIntent().getStringExtra("visitorId");
        Log.e("ppppppppppp",""+visitorId);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_FollowUpTableActivity);
        viewPager = (ViewPager) findViewById(R.id.viewpager_FollowUpTableActivity);

        for (int i = 0; i < 2; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }

        // Child 0 of a TabLayout is its internal strip holding the tab views. Dividers are drawn
        // only between tabs, inset by 15 px at the ends.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_titledivier_mainpopular_fragment));
        linearLayout.setDividerPadding(15);//设置每个tab的分割线

        FollowUpPlanVisitorListFragment followUpPlanVisitorListFragment = new FollowUpPlanVisitorListFragment();
        FollowUpRecordListVisitorFragment followUpRecordListVisitorFragment = new FollowUpRecordListVisitorFragment();
        // One Bundle instance serves as the arguments for both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("visitorId", visitorId);

        followUpPlanVisitorListFragment.setArguments(bundle);
        followUpRecordListVisitorFragment.setArguments(bundle);


        fragmentList.add(followUpPlanVisitorListFragment);
        fragmentList.add(followUpRecordListVisitorFragment);


        FragmentManager manager = getSupportFragmentManager();
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position yet. In that case it returns the prebuilt instance from fragmentList.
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

        // Texts are set after setupWithViewPager, because that call rebuilds the tabs from the
        // adapter, which supplies no titles. Texts set earlier would be lost.
        tabLayout.getTabAt(0).setText("随访列表");
        tabLayout.getTabAt(1).setText("随访记录");

    }

    /**
     * For example, a first back press at 0 s shows the toast, and a second at 2 s finishes. If the
     * second press comes at 4 s, the flag has already been reset, so it toasts again. Returning
     * true for back suppresses the default back action; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if (isBackPressed) {

                    this.finish();

                } else {

                    ToastUtils.showShort(this, "再按一次back键退出");

                    isBackPressed = true;

                    // Created on the UI thread, so the reset runs on the main looper, and the flag
                    // is touched by one thread only.
                    new Handler().postDelayed(new Runnable() {

                        @Override

                        public void run() {

                            isBackPressed = false;

                        }

                    }, 3000);

                }

                break;

            default:

                handled = super.onKeyDown(keyCode, event);

                break;

        }

        return handled;

    }

    /**
     * The signature fits an XML onClick handler. It finishes directly and does not use the
     * double-press check in onKeyDown.
     */
    public void onBack(View view) {
        this.finish();
    }

}
