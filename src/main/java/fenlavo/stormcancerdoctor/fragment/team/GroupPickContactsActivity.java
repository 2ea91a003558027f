/*
 * Lets the user tick doctors from their team and returns the ticked doctor ids to the caller.
 * initData reads teamId from the "loginPref" preferences and posts an asynchronous request signed
 * with an MD5-based token. It merges the family doctor, general practitioner and specialist arrays
 * from the "team" object into mList, then signals the main-thread handler to attach a fresh
 * adapter. Row taps toggle a flag on each Doctor, and save turns the flagged entries into the
 * "newmembers" String array result. When a "groupId" extra is passed, the chat group's members,
 * owner and admins are gathered into existMembers.
 */
package fenlavo.stormcancerdoctor.fragment.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.Doctor;
import fenlavo.stormcancerdoctor.util.BaseActivity;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.UILUtils;

public class GroupPickContactsActivity extends BaseActivity {

    private ListView listView;
    private boolean isCreatingNewGroup;
    private List<String> existMembers;
    private DoctorAdapter mDoctorAdapter;
    private List<Doctor> mList = new ArrayList<>();
    private SharedPreferencesUtils loginPref;
    private String teamId;
    private List<Doctor> familyDoctorList = new ArrayList<>();
    private List<Doctor> generalPractitionerList = new ArrayList<>();
    private List<Doctor> specialistList = new ArrayList<>();
    private int pageNo=1;
    /**
     * Created on the main thread, so handleMessage runs there. Message 1001 means mList has been
     * filled, and a new adapter is built and attached each time it arrives.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // Safe to touch listView here: it is assigned later in onCreate, and this
                    // message can only be handled after onCreate returns on the same thread.
                    mDoctorAdapter = new DoctorAdapter();
                    listView.setAdapter(mDoctorAdapter);
                    mDoctorAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.em_activity_group_pick_contacts);
        initData();

        String groupId = getIntent().getStringExtra("groupId");
        // A missing "groupId" extra means a new group is being created, so there are no existing
        // members to collect.
        if (groupId == null) {// 创建群聊
            isCreatingNewGroup = true;
        } else {
            // The member list comes back from the chat SDK's group manager; the owner and the
            // admin list are then appended to it.
            EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
            existMembers = group.getMembers();
            existMembers.add(group.getOwner());
            existMembers.addAll(group.getAdminList());
        }
        // Guarantees a non-null existMembers on both paths.
        if (existMembers == null)
            existMembers = new ArrayList<String>();



        listView = (ListView) findViewById(R.id.list1);

        initListener();
    }

    private void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tag is the ViewHodler stored in getView. Toggling the Doctor's flag as well
                // as the checkbox matters because getView resets each checkbox from
                // doctor.isChecked() whenever a row is recycled.
                DoctorAdapter.ViewHodler viewHodler = (DoctorAdapter.ViewHodler) view.getTag();
                if (viewHodler.mCheckBox.isChecked()) {
                    viewHodler.mCheckBox.setChecked(false);
                    // position indexes mList directly, since the list has no header rows.
                    mList.get(position).setIsChecked(false);
                }else {
                    viewHodler.mCheckBox.setChecked(true);
                    mList.get(position).setIsChecked(true);
                }
            }
        });
    }


    public void save(View view) {
        List<String> newmembers = getToBeAddMembers();
        // The sized array makes toArray return a String[]; with nothing ticked the caller receives
        // an empty array.
        setResult(RESULT_OK, new Intent().putExtra("newmembers", newmembers.toArray(new String[newmembers.size()])));
        finish();
    }

    /**
     * Walks mList in display order (family doctors, then general practitioners, then specialists)
     * and keeps getId() of each ticked Doctor.
     */
    private List<String> getToBeAddMembers() {
        List<String> members = new ArrayList<String>();
        int length = mList.size();
        for (int i = 0; i < length; i++) {
            if (mList.get(i).isChecked()) {
                String username = mList.get(i).getId();
                members.add(username);
            }
        }
        for (int i = 0; i < members.size(); i++) {
            Log.e("sdfdfsfs", members.get(i));
        }
        return members;
    }


    private void initData() {
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", MODE_PRIVATE));
        teamId = loginPref.getPreferencesStringByKey("teamId");
        Log.e("dskjfks", teamId);
        String url = "https://203.0.113.10:7070/stormcancer/api/getTeam";
        HashMap<String, String> params = new HashMap<>();
        params.put("teamId", teamId);
        params.put("pageNo", pageNo + "");
        // The token is computed from teamId and pageNo before it is added, so it is not part of
        // its own input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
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
                    Log.e("name--------------", jsonObject.getString("team").toString());
                    String state = jsonObject.getString("state");
                    // Any state other than "0" is treated as success.
                    if (!state.equals("0")) {
                        Log.e("name--------------", "sssssssssssssd");
                        familyDoctorList = GsonUtils.parseJsonArrStr(teamObject.getString("familyDoctor").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        generalPractitionerList = GsonUtils.parseJsonArrStr(teamObject.getString("generalPractitioner").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        specialistList = GsonUtils.parseJsonArrStr(teamObject.getString("specialist").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        // mList is appended to, never cleared. The order of these three calls
                        // fixes the row order and the order of the returned ids.
                        mList.addAll(familyDoctorList);
                        mList.addAll(generalPractitionerList);
                        mList.addAll(specialistList);
                        // Message.obtain reuses a pooled Message instead of allocating a new one.
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void back(View view){
        finish();
    }



    /**
     * adapter
     */
    class DoctorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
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

            ViewHodler viewHodler;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.em_row_contact_with_checkbox, null);
                viewHodler = new ViewHodler();
                viewHodler.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox1);
                viewHodler.mImageView = (ImageView) convertView.findViewById(R.id.avatar1);
                viewHodler.tvName = (TextView) convertView.findViewById(R.id.name1);
                convertView.setTag(viewHodler);

            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }

            final Doctor doctor = mList.get(position);
            // The doctor's image path is appended to the server base, and the placeholder is shown
            // while the image loads.
            UILUtils.loadImg("https://203.0.113.10:7070" + doctor.getImg(), viewHodler.mImageView, R.mipmap.temp_doctor);
            viewHodler.tvName.setText(doctor.getName());
            viewHodler.mCheckBox.setChecked(doctor.isChecked());

            return convertView;
        }

        /**
         * Caches the row's views so recycled rows skip findViewById.
         */
        class ViewHodler {
            CheckBox mCheckBox;
            ImageView mImageView;
            TextView tvName;
        }
    }

}
