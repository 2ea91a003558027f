/*
 * Shows the doctors linked to one patient in a pull-to-refresh list that allows pulling both down
 * and up. initData reads patientId from the arguments and posts it with pageNo and a token. It
 * merges the response's specialist, generalPractitioner and familyDoctor arrays into doctorList,
 * then messages the handler, which ends the refresh and notifies the adapter. Pull-down resets
 * pageNo to 1 and replaces the list; pull-up increments pageNo, and loadMoreData appends the
 * result, rolling pageNo back on any failure. DoctorAdapter reads doctorList directly, and each
 * row offers chat and phone buttons.
 */
package fenlavo.stormcancerdoctor.fragment.followup;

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

public class MyPatientAssociatedDoctor extends Fragment {
    private View inflate;
    private PullToRefreshListView mLvDoctors;
    /**
     * Read from the fragment arguments in initData and reused by loadMoreData for every page
     * request.
     */
    private String patientId;
    private SharedPreferencesUtils loginPref;
    /**
     * Backing list for the adapter; within each page it holds specialists first, then general
     * practitioners, then family doctors.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    /**
     * These three lists hold the categories from the latest initData response only; each success
     * replaces them rather than merging.
     */
    private List<Doctor> familyDoctorList = new ArrayList<>();
    private List<Doctor> generalPractitionerList = new ArrayList<>();
    private List<Doctor> specialistList = new ArrayList<>();
    /**
     * Created when the fragment is constructed, so initView can attach it before any data arrives.
     */
    private DoctorAdapter doctorAdapter = new DoctorAdapter();
    /**
     * 1-based page number sent to the server. It is reset to 1 on pull-down, incremented before a
     * load-more request, and decremented when that request fails.
     */
    private int pageNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_my_doctor_family_doctor, null);
        // The list outlives the view, so it is emptied here to keep a recreated view from showing
        // entries from an earlier view while the first request is pending.
        doctorList.clear();
        // initView must come first because the request callbacks and initListener use mLvDoctors.
        initView();
        initData();
        initListener();
        return inflate;
    }

    private void initView() {
        mLvDoctors = (PullToRefreshListView) inflate.findViewById(R.id.lv_doctors_MyDoctorFamilyDoctorFragment);
        // BOTH enables the pull-down and pull-up gestures, which reach the two methods of the
        // OnRefreshListener2 set in initListener.
        mLvDoctors.setMode(PullToRefreshBase.Mode.BOTH);
        mLvDoctors.setAdapter(doctorAdapter);
    }

    private void initData() {
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        // The fragment requires arguments containing "patientId"; initData runs again on every
        // pull-down and reads the value again each time.
        patientId = this.getArguments().getString("patientId");
        Log.e("dddddddddddddddd", patientId);
        HashMap<String, String> params = new HashMap();

        params.put("patientId", patientId);
        params.put("pageNo", pageNo + "");

        // The token is derived by MD5Utils from patientId and pageNo and added afterwards, so it
        // is not part of its own input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getMyDoctor", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
                // On a network error the spinner is stopped and the list is left as it was.
                mLvDoctors.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    // Only the state "0" is treated as failure; any other value is handled as
                    // success, and a missing key throws JSONException into the catch below.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        mLvDoctors.onRefreshComplete();
                    } else {

                        Log.e("name--------------", "sssssssssssssd");
                        // Each category is read as a string and parsed as a JSON array of Doctor;
                        // a missing key throws and lands in the catch, leaving doctorList
                        // untouched.
                        familyDoctorList = GsonUtils.parseJsonArrStr(jsonObject.getString("familyDoctor").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        generalPractitionerList = GsonUtils.parseJsonArrStr(jsonObject.getString("generalPractitioner").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        specialistList = GsonUtils.parseJsonArrStr(jsonObject.getString("specialist").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());

                        // Clearing before adding makes a refresh replace the list. For example, 2
                        // specialists, 1 general practitioner and 3 family doctors give six rows,
                        // with the specialists at positions 0 and 1.
                        doctorList.clear();
                        doctorList.addAll(specialistList);
                        doctorList.addAll(generalPractitionerList);
                        doctorList.addAll(familyDoctorList);
                        Log.e("name--------------",""+doctorList.size());
                        // The list is not redrawn here; message 1001 makes the handler end the
                        // refresh and call notifyDataSetChanged.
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
                // Resetting to page 1 before initData makes the reload replace the list from the
                // start.
                pageNo = 1;

                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request because loadMoreData reads the field.
                // For example, 1 becomes 2 and page 2 is requested; if that fails, it returns to
                // 1, so the next pull-up asks for page 2 again.
                pageNo++;
                loadMoreData();
            }
        });
    }

    /**
     * Sends the same request as initData with the current pageNo, but appends the result to
     * doctorList instead of replacing it.
     */
    private void loadMoreData() {


        HashMap<String, String> params = new HashMap();

        params.put("patientId", patientId);
        params.put("pageNo", pageNo + "");

        String token = MD5Utils.getToken(params);
        params.put("token", token);

        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getMyDoctor", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
                mLvDoctors.onRefreshComplete();
                // Undoes the increment from onPullUpToRefresh so a failed page is requested again
                // next time.
                pageNo--;
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");
                        mLvDoctors.onRefreshComplete();
                        pageNo--;
                    } else {
                        // The family doctors are parsed first but appended last, so each appended
                        // page keeps the specialist, general practitioner, family order used by
                        // initData.
                        List<Doctor> list = GsonUtils.parseJsonArrStr(jsonObject.getString("familyDoctor").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        doctorList.addAll(GsonUtils.<List<Doctor>>parseJsonArrStr(jsonObject.getString("specialist"), new TypeToken<List<Doctor>>() {
                        }.getType()));
                        doctorList.addAll(GsonUtils.<List<Doctor>>parseJsonArrStr(jsonObject.getString("generalPractitioner"), new TypeToken<List<Doctor>>() {
                        }.getType()));
                        doctorList.addAll(list);
                        Message message = Message.obtain();
                        // Code 1002 gets the same handling as 1001 in the handler.
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLvDoctors.onRefreshComplete();
                    pageNo--;
                }
            }
        });
    }

    /**
     * Created with the default constructor when the fragment is built, so it runs messages on the
     * Looper of the thread that constructed the fragment. Codes 1001 and 1002 are handled
     * identically, and any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                case 1002:
                    mLvDoctors.onRefreshComplete();
                    doctorAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds rows by position straight from doctorList and reuses recycled row views through a
     * ViewHolder stored as the view's tag.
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
            // Only a fresh row is inflated and has its child views looked up; a recycled row takes
            // its holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout
                        .item_doctor_mydoctorfamilydoctor_fragment, null);
                viewHolder = new ViewHolder();

                viewHolder.ivPhoto = (ImageView) convertView.findViewById
                        (R.id.iv_doctorImg_doctorFamilyDoctorFragment);
                viewHolder.ivPhone = (ImageView) convertView.findViewById
                        (R.id.iv_phone_doctorFamilyDoctorFragment);
                viewHolder.ivChat = (ImageView) convertView.findViewById
                        (R.id.iv_chat_doctorFamilyDoctorFragment);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id
                        .tv_doctorName_doctorFamilyDoctorFragment);
                viewHolder.tvPost = (TextView) convertView.findViewById
                        (R.id.tv_doctorPost_doctorFamilyDoctorFragment);
                viewHolder.tvIntroduce = (TextView) convertView.findViewById
                        (R.id.tv_introduce_doctorFamilyDoctorFragment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Doctor doctor = doctorList.get(position);
            // The doctor's image path is appended to the server base, and R.mipmap.temp_doctor is
            // passed as the third argument to the loader.
            UILUtils.loadImg("https://203.0.113.10:7070" + doctor.getImg(), viewHolder.ivPhoto, R
                    .mipmap.temp_doctor);
            viewHolder.tvName.setText(doctor.getName());
            // Type "1" is shown as health manager and "2" as general practitioner; any other
            // value, including an unexpected one, is shown as specialist.
            if (doctor.getType().equals("1")) {
                viewHolder.tvPost.setText("健康管理师");
            } else if (doctor.getType().equals("2")) {
                viewHolder.tvPost.setText("全科医生");
            } else {
                viewHolder.tvPost.setText("专科医生");
            }
            viewHolder.tvIntroduce.setText(doctor.getIntroduce());
            // The listeners are set on every bind, so a recycled row acts on the doctor now at
            // this position, captured in the final local.
            viewHolder.ivChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat screen receives the doctor's id and name as the extras "doctorId"
                    // and "doctorName".
                    Intent intent = new Intent(getActivity(), DoctorChatActivity.class);
                    intent.putExtra("doctorId", doctor.getId());
                    intent.putExtra("doctorName", doctor.getName());
                    startActivity(intent);
                }
            });
            viewHolder.ivPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call directly to a tel: URI built from the doctor's
                    // mobile field, rather than opening the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse
                            ("tel:" + doctor.getMobile()));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holds the row's six child views so that getView skips findViewById on recycled rows.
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
