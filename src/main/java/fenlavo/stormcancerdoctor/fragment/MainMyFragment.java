/*
 * Personal tab fragment showing the doctor's name and avatar, read from the "loginPref"
 * preferences on each resume, with entries that each open one screen. Any click goes through one
 * switch that picks the target activity, and the about screen is the fallback.
 */
package fenlavo.stormcancerdoctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.util.Constant;
import fenlavo.stormcancerdoctor.util.UILUtils;
import fenlavo.stormcancerdoctor.view.personalcenter.AboutUsActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.MyCollectActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.MyTreamActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.SettingActivity;
import fenlavo.stormcancerdoctor.view.personalcenter.UserInfoActivity;

/**
 * 我的
 */
public class MainMyFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled in onResume, not at creation, so the view must exist before resume.
     */
    private TextView mTvName;
    private ImageView mIvUserImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_main_my, null);
        mTvName = (TextView) inflate.findViewById(R.id.tv_name_mainMyFragment);
        mIvUserImg = (ImageView) inflate.findViewById(R.id.iv_userImg_mainMyFragment);
        inflate.findViewById(R.id.rela_userInfo_mainMyFragment).setOnClickListener(this);
        inflate.findViewById(R.id.tv_team_mainMyFragment).setOnClickListener(this);
        inflate.findViewById(R.id.tv_collect_mainMyFragment).setOnClickListener(this);
        inflate.findViewById(R.id.tv_setting_mainMyFragment).setOnClickListener(this);
        inflate.findViewById(R.id.tv_about_mainMyFragment).setOnClickListener(this);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次显示时重新读取医生的姓名和头像
        SharedPreferences loginPref = getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        // A missing name shows as empty text instead of failing.
        mTvName.setText(loginPref.getString("doctorName", ""));
        // The stored path is appended to the base URL; with no stored path only the base URL is
        // requested, and the placeholder image shows until loading succeeds.
        UILUtils.loadImg(Constant.URL_BASE + loginPref.getString("userImg", ""), mIvUserImg, R.mipmap.temp_doctor);
    }

    @Override
    public void onClick(View v) {
        Class<?> target;
        switch (v.getId()) {
            case R.id.rela_userInfo_mainMyFragment:
                target = UserInfoActivity.class;
                break;
            case R.id.tv_team_mainMyFragment:
                target = MyTreamActivity.class;
                break;
            case R.id.tv_collect_mainMyFragment:
                target = MyCollectActivity.class;
                break;
            case R.id.tv_setting_mainMyFragment:
                target = SettingActivity.class;
                break;
            // Every id not listed, including the about entry, opens the about screen.
            default:
                target = AboutUsActivity.class;
                break;
        }
        startActivity(new Intent(getActivity(), target));
    }
}
