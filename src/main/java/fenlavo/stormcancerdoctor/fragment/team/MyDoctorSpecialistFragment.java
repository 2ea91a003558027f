/*
 * Shows the team's chief physician in a fixed header and the team's specialists in a list beneath
 * it. onCreateView binds the header views and list, starts the request, then wires the header
 * buttons; the response handler writes into those views, so initView must come first. initData
 * reads teamId from the loginPref preferences, signs teamId and pageNo into a token and posts them
 * to the getTeam endpoint. A successful reply fills mDoctor from team.chiefPhysician and
 * doctorList from team.specialist, then posts message 1001 so handler fills the header and
 * refreshes the rows. Until that reply arrives mDoctor is null and the header's call and chat
 * buttons do nothing.
 */
package fenlavo.stormcancerdoctor.fragment.team;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.Doctor;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.util.UILUtils;
import fenlavo.stormcancerdoctor.view.chat.DoctorChatActivity;
import fenlavo.stormcancerdoctor.widget.CommomCircleView;
import fenlavo.stormcancerdoctor.widget.CommonListView;
import fenlavo.stormcancerdoctor.widget.CommonTextView;

/**
 * 康复管理医生 专科医生
 */
public class MyDoctorSpecialistFragment extends Fragment {


    /**
     * Call and chat buttons of the chief physician header; their click handlers act on mDoctor.
     */
    private ImageView phone;
    private ImageView chat;

    /**
     * Header views for the chief physician's photo, name, post and introduction; written only by
     * handler.
     */
    private CommomCircleView mCircleView;
    private CommonTextView name;
    private CommonTextView Post;
    private TextView introduce;

    /**
     * Binds each specialist in doctorList to a row, reusing inflated rows through a ViewHolder
     * tag; rows use the same item layout and ids as the general practitioner list.
     */
    class DoctorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return doctorList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Only a null view needs inflating and lookups; a recycled row already carries its
            // holder as tag.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.item_doctor_mydoctorfamilydoctor_fragment, null);

                viewHolder = new ViewHolder();
                viewHolder.ivPhoto = (ImageView) view.findViewById(R.id.iv_doctorImg_doctorFamilyDoctorFragment);
                viewHolder.ivPhone = (ImageView) view.findViewById(R.id.iv_phone_doctorFamilyDoctorFragment);
                viewHolder.ivChat = (ImageView) view.findViewById(R.id.iv_chat_doctorFamilyDoctorFragment);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_doctorName_doctorFamilyDoctorFragment);
                viewHolder.tvPost = (TextView) view.findViewById(R.id.tv_doctorPost_doctorFamilyDoctorFragment);
                viewHolder.tvIntroduce = (TextView) view.findViewById(R.id.tv_introduce_doctorFamilyDoctorFragment);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Position i indexes doctorList directly, so getCount and this read must see the same
            // list object.
            final Doctor doctor = doctorList.get(i);

            // The doctor's image path is appended to the server host, with temp_doctor shown as
            // placeholder.
            UILUtils.loadImg("https://203.0.113.10:7070" + doctor.getImg(), viewHolder.ivPhoto, R.mipmap.temp_doctor);
            viewHolder.tvName.setText(doctor.getName());
            viewHolder.tvPost.setText(doctor.getPost());
            viewHolder.tvIntroduce.setText(doctor.getIntroduce());

            // Listeners are set again on every bind so a recycled row always acts on the doctor
            // now shown in it.
            viewHolder.ivChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DoctorChatActivity.class);
                    intent.putExtra("doctorId", doctor.getId());
                    intent.putExtra("doctorName", doctor.getName());
                    startActivity(intent);
                }
            });

            viewHolder.ivPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call straight away instead of opening the dialer,
                    // which on Android requires the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + doctor.getMobile()));
                    startActivity(intent);
                }
            });
            return view;
        }

        /**
         * Holds the six child views of one row so getView finds them once per inflated row.
         */
        class ViewHolder {
            ImageView ivPhoto;
            ImageView ivPhone;
            ImageView ivChat;
            TextView tvName;
            TextView tvPost;
            TextView tvIntroduce;
        }
    }

    /**
     * List view bound to mDoctorAdapter in initView; it shows the specialists below the header.
     */
    private CommonListView mCommonListView;
    private PullToRefreshListView mLvDoctors;
    private DoctorAdapter mDoctorAdapter = new DoctorAdapter();
    private List<Doctor> doctorList = new ArrayList<>();
    private View inflate;
    private String teamId;
    private SharedPreferencesUtils loginPref;
    /**
     * Chief physician from the last successful reply; null until then, which the header click
     * handlers check.
     */
    private Doctor mDoctor;
    /**
     * Page number sent with each request, starting at 1.
     */
    private int pageNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflate = inflater.inflate(R.layout.fragment_my_doctor_specialist, null);

        initView();
        initData();
        initListener();

        return inflate;
    }

    private void initView() {

        mCommonListView = (CommonListView) inflate.findViewById(R.id.lv_myDoctorSpecialist_indexFragment);

        mCircleView = (CommomCircleView) inflate.findViewById(R.id.iv_doctorImg1_doctorFamilyDoctorFragment);
        name = (CommonTextView) inflate.findViewById(R.id.tv_doctorName1_doctorFamilyDoctorFragment);
        Post = (CommonTextView) inflate.findViewById(R.id.tv_doctorPost1_doctorFamilyDoctorFragment);
        introduce = (TextView) inflate.findViewById(R.id.tv_introduce1_doctorFamilyDoctorFragment);
        phone = (ImageView) inflate.findViewById(R.id.iv_phone1_doctorFamilyDoctorFragment);
        chat = (ImageView) inflate.findViewById(R.id.iv_chat1_doctorFamilyDoctorFragment);

        mCommonListView.setAdapter(mDoctorAdapter);

    }

    private void initData() {
        // 获取团队医生
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        // teamId comes from the loginPref preferences and is kept in the field for loadMoreData.
        teamId = loginPref.getPreferencesStringByKey("teamId");

        // 添加请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("teamId", teamId);
        params.put("pageNo", "" + pageNo);

        // 用MD5对token加密
        String token = MD5Utils.getToken(params);

        // The token is derived before it is put into params, so it covers only teamId and pageNo.
        params.put("token", token);
        // The post is asynchronous, so the header stays empty and the buttons stay inert until a
        // reply is handled.
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getTeam", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject teamObject = jsonObject.getJSONObject("team");
                    // A state of "0" is treated as failure: a toast is shown and mDoctor and
                    // doctorList keep their previous values.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                    } else {

                        //团队专属对象
                        mDoctor = GsonUtils.parseJsonObjStr(teamObject.getString("chiefPhysician"), Doctor.class);

                        // 专科医生列表
                        doctorList = GsonUtils.parseJsonArrStr(teamObject.getString("specialist").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());

                        // mDoctor and doctorList are both set before the message is sent, so the
                        // 1001 branch in handler can dereference mDoctor without a null check.
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    // A JSON error leaves mDoctor and doctorList unchanged, so on first load the
                    // header stays empty and its buttons keep ignoring clicks.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs the view updates for a successful team reply; code 1001 fills the header from mDoctor
     * and makes the adapter re-read doctorList.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:

                    // The chief physician's image path is appended to the server host, with
                    // temp_doctor as placeholder.
                    UILUtils.loadImg("https://203.0.113.10:7070" + mDoctor.getImg(), mCircleView, R.mipmap.temp_doctor);
                    name.setText(mDoctor.getName());
                    Post.setText(mDoctor.getPost());
                    introduce.setText(mDoctor.getIntroduce());

                    // Notifying is enough because the adapter reads the doctorList field, which
                    // initData has just pointed at the new list.
                    mDoctorAdapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    private void initListener() {

        // Dials the chief physician directly via ACTION_CALL once mDoctor is known.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //团队信息还没取到时没有主任医师
                if (mDoctor == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mDoctor.getMobile()));
                startActivity(intent);
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the call button: no chat screen opens until the team reply has set
                // mDoctor.
                if (mDoctor == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), DoctorChatActivity.class);
                intent.putExtra("doctorId", mDoctor.getId());
                intent.putExtra("doctorName", mDoctor.getName());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the same signed teamId and pageNo request as initData but posts it to the getMyTeam
     * endpoint.
     */
    private void loadMoreData() {

        // 添加请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("teamId", teamId);
        params.put("pageNo", "" + pageNo);

        // 用MD5对token加密
        String token = MD5Utils.getToken(params);

        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getMyTeam", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                    } else {
                        // Here specialist is read from the top level of the reply rather than from
                        // a team object.
                        List list = GsonUtils.parseJsonArrStr(jsonObject.getString("specialist").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
