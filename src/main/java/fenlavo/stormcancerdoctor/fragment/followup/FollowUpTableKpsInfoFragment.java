/*
 * Lets the user pick a KPS score from eleven rows (100 down to 0 in steps of 10), shows the chosen
 * score and its colour band, and broadcasts the score on submit. onCreateView inflates the layout,
 * initView caches the two labels, and initListener routes every row and the submit button to the
 * single onClick. Each row click writes the score and band text, calls changeColor to reset all
 * rows to their base colours, and then paints the clicked row. Submit sends whatever text the
 * score label holds at that moment, which is the layout's initial text if no row has been clicked.
 */
package fenlavo.stormcancerdoctor.fragment.followup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fenlavo.stormcancerdoctor.R;

/**
 * 描述：KPS值获取碎片
 */

public class FollowUpTableKpsInfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view, kept so that onClick and changeColor can look up rows by id later; it is null
     * until onCreateView runs.
     */
    private View inflate;
    private TextView mTvKps;
    private TextView mTvLevel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters declared on the root element are not
        // applied against the container.
        inflate = inflater.inflate(R.layout.fragment_follow_up_table_kps_info, null);
        // Both init steps read the inflate field, so they must run after inflation.
        initView();
        initListener();
        return inflate;
    }

    private void initView() {
        mTvKps = (TextView) inflate.findViewById(R.id.tv_kps_FollowUpTableKpsInfoFragment);
        mTvLevel = (TextView) inflate.findViewById(R.id.tv_level_FollowUpTableKpsInfoFragment);
    }

    private void initListener() {
        // All eleven rows and the submit button share this fragment as their listener, and onClick
        // tells them apart by view id; a new row needs a registration here, a case in onClick and
        // a reset line in changeColor.
        inflate.findViewById(R.id.rela_100_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.rela_90_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.rela_80_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.rela_70_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.rela_60_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.rela_50_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.rela_40_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.rela_30_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.rela_20_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.rela_10_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.rela_0_FollowUpTableKpsInfoFragment).setOnClickListener(this);
        inflate.findViewById(R.id.btn_submit_FollowUpTableKpsInfoFragment).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Scores 100 to 80 get the green label text and the btn_green_noraml highlight, 70 to 40
        // get yellow, and 30 to 0 get red; for example, clicking the 60 row sets "60", "黄标"
        // (yellow label) and paints that row patient_yellow.
        switch (v.getId()) {
            case R.id.rela_100_FollowUpTableKpsInfoFragment:
                mTvKps.setText("100");
                mTvLevel.setText("绿标");
                // The reset must come before the highlight; in the other order, changeColor would
                // overwrite the clicked row's colour.
                changeColor();
                inflate.findViewById(R.id.rela_100_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.btn_green_noraml);
                break;
            case R.id.rela_90_FollowUpTableKpsInfoFragment:
                mTvKps.setText("90");
                mTvLevel.setText("绿标");
                changeColor();
                inflate.findViewById(R.id.rela_90_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.btn_green_noraml);
                break;
            case R.id.rela_80_FollowUpTableKpsInfoFragment:
                mTvKps.setText("80");
                mTvLevel.setText("绿标");
                changeColor();
                inflate.findViewById(R.id.rela_80_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.btn_green_noraml);
                break;
            case R.id.rela_70_FollowUpTableKpsInfoFragment:
                mTvKps.setText("70");
                mTvLevel.setText("黄标");
                changeColor();
                inflate.findViewById(R.id.rela_70_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.patient_yellow);
                break;
            case R.id.rela_60_FollowUpTableKpsInfoFragment:
                mTvKps.setText("60");
                mTvLevel.setText("黄标");
                changeColor();
                inflate.findViewById(R.id.rela_60_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.patient_yellow);
                break;
            case R.id.rela_50_FollowUpTableKpsInfoFragment:
                mTvKps.setText("50");
                mTvLevel.setText("黄标");
                changeColor();
                inflate.findViewById(R.id.rela_50_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.patient_yellow);
                break;
            case R.id.rela_40_FollowUpTableKpsInfoFragment:
                mTvKps.setText("40");
                mTvLevel.setText("黄标");
                changeColor();
                inflate.findViewById(R.id.rela_40_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.patient_yellow);
                break;
            case R.id.rela_30_FollowUpTableKpsInfoFragment:
                mTvKps.setText("30");
                mTvLevel.setText("红标");
                changeColor();
                inflate.findViewById(R.id.rela_30_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.patient_red);
                break;
            case R.id.rela_20_FollowUpTableKpsInfoFragment:
                mTvKps.setText("20");
                mTvLevel.setText("红标");
                changeColor();
                inflate.findViewById(R.id.rela_20_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.patient_red);
                break;
            case R.id.rela_10_FollowUpTableKpsInfoFragment:
                mTvKps.setText("10");
                mTvLevel.setText("红标");
                changeColor();
                inflate.findViewById(R.id.rela_10_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.patient_red);
                break;
            case R.id.rela_0_FollowUpTableKpsInfoFragment:
                mTvKps.setText("0");
                mTvLevel.setText("红标");
                changeColor();
                inflate.findViewById(R.id.rela_0_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.patient_red);
                break;
            case R.id.btn_submit_FollowUpTableKpsInfoFragment:
                //发送提交广播，将选中的KPS值传给FollowUpTableActivity
                Intent intent = new Intent();
                // The action string is the only link to the receiver, so it must match the
                // receiver's filter exactly.
                intent.setAction("FOLLOWUPTABLEKPSFRAGMENT_SUBMIT_FOLLOWUPTABLEACTIVITY");
                // The score travels as a trimmed string under the "kps" key, for example "70", not
                // as a number.
                intent.putExtra("kps", mTvKps.getText().toString().trim());
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Restores every row to its base background, alternating from the top: rows whose score is a
     * multiple of 20 (100, 80 … 0) get ksp_color and the others get ksp_colors. It is public, so
     * code outside onClick can also clear the highlight.
     */
    public void changeColor() {
        inflate.findViewById(R.id.rela_100_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_color);
        inflate.findViewById(R.id.rela_90_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_colors);
        inflate.findViewById(R.id.rela_80_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_color);
        inflate.findViewById(R.id.rela_70_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_colors);
        inflate.findViewById(R.id.rela_60_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_color);
        inflate.findViewById(R.id.rela_50_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_colors);
        inflate.findViewById(R.id.rela_40_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_color);
        inflate.findViewById(R.id.rela_30_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_colors);
        inflate.findViewById(R.id.rela_20_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_color);
        inflate.findViewById(R.id.rela_10_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_colors);
        inflate.findViewById(R.id.rela_0_FollowUpTableKpsInfoFragment).setBackgroundResource(R.color.ksp_color);
    }
}
