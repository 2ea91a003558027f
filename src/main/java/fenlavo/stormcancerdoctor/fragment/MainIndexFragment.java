/*
 * Home screen fragment with five shortcuts and a nested article category fragment. Two shortcuts
 * open screens directly, two send broadcasts for another receiver to act on, and one opens the
 * warning list. A receiver registered for the refresh action reloads the nested fragment by
 * detaching and reattaching it. Registration is made in onCreate and undone in onDestroy, so
 * broadcasts arrive for the whole life of the fragment, even when its view is gone.
 */
package fenlavo.stormcancerdoctor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.util.Constant;
import fenlavo.stormcancerdoctor.view.followup.MySurplusPatientDetialActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.NewsCenterActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.NewsWarnCenterActivity;

/**
 * 首页：快捷入口 + 文章分类(MainPopularFragment)
 */
public class MainIndexFragment extends Fragment implements View.OnClickListener {

    /**
     * Any broadcast with the refresh action rebuilds the category fragment's view.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新：重新加载文章分类
            showPopular();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregister in onDestroy; skipping that leaves a receiver
        // registered after the fragment is gone.
        getActivity().registerReceiver(mReceiver, new IntentFilter(Constant.ACTION.MAININDXFRAGMENT_REFRESH_MAINACTIVITY));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters from the root element are not applied
        // against the container.
        View inflate = inflater.inflate(R.layout.fragment_main_index, null);
        inflate.findViewById(R.id.tv_myPatient_mainIndexFragment).setOnClickListener(this);
        inflate.findViewById(R.id.tv_followupPlan_mainIndexFragment).setOnClickListener(this);
        inflate.findViewById(R.id.tv_chats_mainIndexFragment).setOnClickListener(this);
        inflate.findViewById(R.id.tv_news_mainIndexFragment).setOnClickListener(this);
        inflate.findViewById(R.id.tv_warn_mainIndexFragment).setOnClickListener(this);
        // After a configuration change the child fragment manager restores the category fragment
        // itself, so adding one again would stack a second copy.
        if (getChildFragmentManager().findFragmentById(R.id.fl_popular_mainIndexFragment) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_popular_mainIndexFragment, new MainPopularFragment()).commitAllowingStateLoss();
        }
        return inflate;
    }

    //重新建立文章分类的界面，它会重新加载分类
    private void showPopular() {
        // When the refresh arrives before the view has been built, no fragment is found and
        // nothing happens.
        Fragment popular = getChildFragmentManager().findFragmentById(R.id.fl_popular_mainIndexFragment);
        if (popular != null) {
            // Detach then attach destroys and rebuilds the child's view, which runs its view setup
            // again; allowing state loss lets this commit run even after state is saved.
            getChildFragmentManager().beginTransaction().detach(popular).attach(popular).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_myPatient_mainIndexFragment:
                startActivity(new Intent(getActivity(), MySurplusPatientDetialActivity.class));
                break;
            case R.id.tv_followupPlan_mainIndexFragment:
                // This screen does nothing further; it only broadcasts the action for whichever
                // receiver listens for it.
                getActivity().sendBroadcast(new Intent(Constant.ACTION.MAININDXFRAGMENT_FOLLOWUPPLAN_MAINACTIVITY));
                break;
            case R.id.tv_chats_mainIndexFragment:
                getActivity().sendBroadcast(new Intent(Constant.ACTION.MAININDXFRAGMENT_CHATS_MAINACTIVITY));
                break;
            case R.id.tv_news_mainIndexFragment:
                startActivity(new Intent(getActivity(), NewsCenterActivity.class));
                break;
            case R.id.tv_warn_mainIndexFragment:
                startActivity(new Intent(getActivity(), NewsWarnCenterActivity.class));
                break;
            default:
                break;
        }
    }
}
