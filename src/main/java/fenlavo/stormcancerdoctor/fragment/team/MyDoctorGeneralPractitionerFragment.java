/*
 * Shows the team's general practitioners in a list that can be pulled from either end.
 * onCreateView binds the list, requests page 1, then wires the pull listeners; the request
 * callbacks touch mLvDoctors, so initView must run before any request starts. Each request reads
 * teamId from the loginPref preferences, signs teamId and pageNo into a token and posts them to
 * the getTeam endpoint, and a successful reply's team.generalPractitioner array becomes row data.
 * Pull-down resets to page 1 and replaces doctorList, pull-up asks for the next page and appends
 * to it, and both finish by posting a message to handler, which stops the refresh indicator and
 * redraws the rows.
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
 * 康复管理医生 全科
 */
public class MyDoctorGeneralPractitionerFragment extends Fragment {

    /**
     * Receives the messages sent from the request callbacks; both codes end the refresh animation
     * and make the adapter re-read doctorList, 1001 after a first-page replace and 1002 after an
     * append.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1001:
                    mLvDoctors.onRefreshComplete();
                    // The adapter reads the doctorList field on every call, so notifying here is
                    // enough to pick up the new list object that initData assigned.
                    doctorAdapter.notifyDataSetChanged();
                    break;

                case 1002:
                    //加载更多  更新数据
                    mLvDoctors.onRefreshComplete();
                    doctorAdapter.notifyDataSetChanged();
                    break;

            }
        }
    };
    /**
     * Rows shown by doctorAdapter; replaced as a whole by initData and extended by loadMoreData.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    private PullToRefreshListView mLvDoctors;
    private DoctorAdapter doctorAdapter = new DoctorAdapter();
    /**
     * Page to request next; starts at 1, goes up by one per pull-up and steps back when that page
     * fails, so a retry asks for the same page again.
     */
    private int pageNo = 1;
    private String teamId;
    private SharedPreferencesUtils loginPref;
    private View inflate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        inflate = inflater.inflate(R.layout.fragment_my_doctor_general_practitioner, null);

        initView();
        initData();
        initListener();

        return inflate;
    }

    private void initView() {
        mLvDoctors = (PullToRefreshListView) inflate.findViewById(R.id.lv_doctors_MyDoctorGeneralPractitionerFragment);
        // BOTH enables pull-down and pull-up, which the OnRefreshListener2 set in initListener
        // routes to two separate callbacks.
        mLvDoctors.setMode(PullToRefreshBase.Mode.BOTH);
        mLvDoctors.setAdapter(doctorAdapter);
    }

    private void initData() {
        // 获取团队医生
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        // loadMoreData reuses the teamId stored here instead of reading the preferences itself.
        teamId = loginPref.getPreferencesStringByKey("teamId");

        // 添加请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("teamId", teamId);
        params.put("pageNo", "" + pageNo);

        // 用MD5对token加密
        String token = MD5Utils.getToken(params);

        params.put("token", token);
        // The post is asynchronous: initData returns at once and the rows stay as they were until
        // a callback fires.
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getTeam", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
                // Stopping the indicator on failure too keeps a failed pull-down from leaving the
                // spinner running.
                mLvDoctors.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject teamObject = jsonObject.getJSONObject("team");
                    // A state of "0" is treated as failure: a toast is shown and the current rows
                    // stay on screen.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        mLvDoctors.onRefreshComplete();
                    } else {

                        // 全科室医生
                        doctorList = GsonUtils.parseJsonArrStr(teamObject.getString("generalPractitioner").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLvDoctors.onRefreshComplete();
                }
            }
        });

    }

    private void initListener() {
        mLvDoctors.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新  加载最新数据
                pageNo = 1;
                // Resetting pageNo before initData makes the request ask for page 1 again, and
                // initData then replaces the whole list; e.g. after pages 1 to 3 were loaded, only
                // page 1 remains.
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多的数据
                pageNo++;
                // pageNo was raised first, so from a fresh list this requests page 2; loadMoreData
                // lowers it again if the request fails.
                loadMoreData();
            }
        });
    }

    /**
     * Fetches page pageNo with the same signed parameters as initData and appends its doctors to
     * doctorList instead of replacing it.
     */
    private void loadMoreData() {
        // 添加请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("teamId", teamId);
        params.put("pageNo", "" + pageNo);

        // 用MD5对token加密
        String token = MD5Utils.getToken(params);

        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getTeam", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
                // Undoes the increment from onPullUpToRefresh so the next pull-up retries this
                // page rather than skipping it; e.g. 2 goes back to 1 and the retry asks for 2
                // again.
                pageNo--;
                mLvDoctors.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        pageNo--;
                        mLvDoctors.onRefreshComplete();
                    } else {
                        List<Doctor> list = GsonUtils.parseJsonArrStr(jsonObject.getJSONObject("team").getString("generalPractitioner").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        // Appending keeps earlier pages; a page that returns an empty array adds
                        // nothing and the row count stays the same.
                        doctorList.addAll(list);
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
     * Binds each doctor in doctorList to a row, caching the row's child views in a ViewHolder tag
     * so recycled rows skip the lookups.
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
            // A null view means nothing can be recycled, so a new row is inflated and its child
            // views are looked up once.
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

            final Doctor doctor = doctorList.get(i);

            // The doctor's image path is appended to the server host, with temp_doctor shown as
            // placeholder.
            UILUtils.loadImg("https://203.0.113.10:7070" + doctor.getImg(), viewHolder.ivPhoto, R.mipmap.temp_doctor);
            viewHolder.tvName.setText(doctor.getName());
            viewHolder.tvPost.setText(doctor.getPost());
            viewHolder.tvIntroduce.setText(doctor.getIntroduce());

            // Listeners are set again on every bind because rows are recycled; each new listener
            // captures this position's doctor, so a reused row does not act on the doctor it
            // showed before.
            viewHolder.ivChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DoctorChatActivity.class);
                    // DoctorChatActivity receives the doctor's id and name as the doctorId and
                    // doctorName extras.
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
}
