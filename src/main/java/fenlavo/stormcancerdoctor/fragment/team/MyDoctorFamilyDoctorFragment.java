/*
 * Shows the logged-in user's team family doctors in a pull-to-refresh list that can be pulled from
 * both ends. Pull-down resets pageNo to 1 and reruns initData, which replaces doctorList with the
 * server's "familyDoctor" array. Pull-up increments pageNo and runs loadMoreData, which appends
 * the next page. Both requests report success through the main-thread handler, which ends the
 * refresh animation and redraws the list. Their failure paths end the animation directly, and
 * loadMoreData also rolls pageNo back. Each row shows the doctor's photo, name, post and
 * introduction, with buttons to open a chat or place a call.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

/**
 * 在MyDoctor页面的家庭医生Fragment
 */

public class MyDoctorFamilyDoctorFragment extends Fragment {
    private View inflate;
    private SharedPreferencesUtils loginPref;
    private String teamId;
    private PullToRefreshListView mLvDoctors;
    private List<Doctor> doctorList = new ArrayList<Doctor>();
    /**
     * The adapter reads the doctorList field on every call rather than holding its own copy. So
     * when initData swaps in a new list reference, it is picked up on the next
     * notifyDataSetChanged.
     */
    private DoctorAdapter doctorAdapter = new DoctorAdapter();
    private int pageNo = 1;
    /**
     * Both cases do the same work. 1001 follows a full reload and 1002 follows an appended page;
     * each stops the pull indicator and redraws the rows.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    mLvDoctors.onRefreshComplete();
                    doctorAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    mLvDoctors.onRefreshComplete();
                    doctorAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_my_doctor_family_doctor, null);
        // initView must run first, because the request callbacks and initListener both use
        // mLvDoctors.
        initView();
        initData();
        initListener();
        return inflate;
    }

    private void initView() {
        mLvDoctors = (PullToRefreshListView) inflate.findViewById(R.id.lv_doctors_MyDoctorFamilyDoctorFragment);
        mLvDoctors.setMode(PullToRefreshBase.Mode.BOTH);
        mLvDoctors.setAdapter(doctorAdapter);
    }

    private void initData() {
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        teamId = loginPref.getPreferencesStringByKey("teamId");
        Log.e("dddddddddddddddd", teamId);
        String url = "https://203.0.113.10:7070/stormcancer/api/getTeam";
        HashMap<String, String> params = new HashMap<>();
        params.put("teamId", teamId);
        // Forced back to 1 so this method always fetches the first page, whichever path calls it.
        pageNo = 1;
        params.put("pageNo", pageNo + "");
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
                // Without this the pull-to-refresh header would keep spinning after a failed
                // request.
                mLvDoctors.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject teamObject = jsonObject.getJSONObject("team");
                    Log.e("name--------------", jsonObject.getString("team").toString());
                    String state = jsonObject.getString("state");
                    // A state of "0" means the server reported failure; a short toast is shown and
                    // the existing rows are left unchanged.
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        mLvDoctors.onRefreshComplete();
                    } else {
                        Log.e("name--------------", "sssssssssssssd");
                        // Assigns a new list instead of appending, so a pull-down refresh drops
                        // any pages loaded earlier.
                        doctorList = GsonUtils.parseJsonArrStr(teamObject.getString("familyDoctor").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        Log.e("name--------------", "" + doctorList.size());
                        // Logs the name, post and introduction of every parsed doctor.
                        for (int j = 0; j < doctorList.size(); j++) {
                            Log.e("name--------------", doctorList.get(j).getName());
                            Log.e("ssssssss--------------", doctorList.get(j).getPost());
                            Log.e("eeeeeeeeeee-------", doctorList.get(j).getIntroduce());
                        }
                        // UI updates are handed to the handler rather than made inside this
                        // callback.
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The refresh is also ended when the response cannot be parsed, so the
                    // indicator never stays stuck.
                    mLvDoctors.onRefreshComplete();
                }
            }
        });
    }

    private void initListener() {
        mLvDoctors.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // initData resets pageNo itself, so this assignment only repeats that reset.
                pageNo = 1;
            initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo is advanced before the request. Each failure path in loadMoreData
                // decrements it, so a retry asks for the same page again. For example, 2 becomes 3
                // on the pull, then falls back to 2 if the request fails.
                pageNo++;
                loadMoreData();
            }
        });
    }
    /**
     * Requests page pageNo with the same teamId and token scheme as initData. Unlike initData, it
     * adds the results to the end of doctorList.
     */
    private void loadMoreData(){
        String url = "https://203.0.113.10:7070/stormcancer/api/getTeam";
        HashMap<String, String> params = new HashMap<>();
        params.put("teamId", teamId);
        params.put("pageNo", pageNo + "");
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
                pageNo--;
                mLvDoctors.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    // state is checked before "team" is read, so a failure reply with no team
                    // object still takes the toast path.
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        pageNo--;
                        mLvDoctors.onRefreshComplete();
                    } else {
                        // the doctor lists sit inside the "team" object, as in initData()
                        JSONObject team = jsonObject.getJSONObject("team");
                        List<Doctor> doctors = GsonUtils.parseJsonArrStr(team.getString("familyDoctor").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        // Guards against a null result from the parser, leaving the current rows
                        // untouched.
                        if (doctors != null) {
                            doctorList.addAll(doctors);
                        }
                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageNo--;
                    mLvDoctors.onRefreshComplete();
                }
            }
        });
    }


    /**
     * adapter
     */
    class DoctorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return doctorList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Row views are inflated with the host activity's context, so this only works
                // while the fragment is attached.
                convertView = View.inflate(getActivity(), R.layout.item_doctor_mydoctorfamilydoctor_fragment, null);
                viewHolder = new ViewHolder();
                viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_doctorImg_doctorFamilyDoctorFragment);
                viewHolder.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone_doctorFamilyDoctorFragment);
                viewHolder.ivChat = (ImageView) convertView.findViewById(R.id.iv_chat_doctorFamilyDoctorFragment);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_doctorName_doctorFamilyDoctorFragment);
                viewHolder.tvPost = (TextView) convertView.findViewById(R.id.tv_doctorPost_doctorFamilyDoctorFragment);
                viewHolder.tvIntroduce = (TextView) convertView.findViewById(R.id.tv_introduce_doctorFamilyDoctorFragment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Captured as final so the click listeners below can use it.
            final Doctor doctor = doctorList.get(position);
            UILUtils.loadImg("https://203.0.113.10:7070" + doctor.getImg(), viewHolder.ivPhoto, R.mipmap.temp_doctor);
            viewHolder.tvName.setText(doctor.getName());
            viewHolder.tvPost.setText(doctor.getPost());
            viewHolder.tvIntroduce.setText(doctor.getIntroduce());
            // The listeners are set again on every bind, so a recycled row always acts on the
            // doctor it currently shows.
            viewHolder.ivChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DoctorChatActivity.class);
                    // The chat screen receives the doctor's id and name as the "doctorId" and
                    // "doctorName" extras.
                    intent.putExtra("doctorId", doctor.getId());
                    intent.putExtra("doctorName", doctor.getName());
                    startActivity(intent);
                }
            });

            viewHolder.ivPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call straight away instead of opening the dialer,
                    // which needs the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + doctor.getMobile()));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the six row views set up when the row is first inflated.
         */
        class ViewHolder {
            ImageView ivPhoto, ivPhone, ivChat;
            TextView tvName, tvPost, tvIntroduce;
        }

    }

}
