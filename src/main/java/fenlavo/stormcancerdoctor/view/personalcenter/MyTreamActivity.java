/*
 * Lists the signed-in doctor's teams in a pull-to-refresh list. initData reads doctorId from the
 * login preferences, posts a signed request, and stores the parsed list in mTeamList. A 1001
 * handler message then stops the refresh animation and redraws the list. Pulling in either
 * direction reloads the whole list. Tapping a team saves its id to the login preferences and opens
 * MyDoctorActivity.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import fenlavo.stormcancerdoctor.entity.Team;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;

public class MyTreamActivity extends AppCompatActivity {
    private ImageView mImageGroubp;
    private PullToRefreshListView mLvTream;
    private MyTeamAdapter mMyTeamAdapter = new MyTeamAdapter();
    /**
     * Replaced with a new list on each successful load; MyTeamAdapter reads this field on every
     * call, so it sees the new list once notified.
     */
    List<Team> mTeamList = new ArrayList<>();
    private SharedPreferencesUtils loginPref;
    private String doctorId;
    /**
     * Created on the main thread with the activity; it only reacts to 1001, sent after a
     * successful load.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1001:
                    mLvTream.onRefreshComplete();
                    mMyTeamAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tream);
        initView();
        // Also sets loginPref, which the item click listener needs, so it must run before
        // initListener makes rows clickable.
        initData();
        initListener();
    }

    private void initView() {
        //初始化ListView
        mLvTream = (PullToRefreshListView) findViewById(R.id.lv_my_TreamActivity);
        mLvTream.setMode(PullToRefreshBase.Mode.BOTH);

        // The list is initialized where it is declared, so this check passes here and the adapter
        // is attached.
        if(mTeamList!=null){
            mLvTream.setAdapter(mMyTeamAdapter);
        }

    }
    private void initListener() {
        mLvTream.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //团队列表不分页：下拉、上拉都重新加载
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        mLvTream.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count the pull-to-refresh header row, so position 1 maps to
                // mTeamList index 0. The teamId is saved within the same click callback that
                // starts MyDoctorActivity.
                startActivity(new Intent(MyTreamActivity.this, MyDoctorActivity.class));
                String teamId = mTeamList.get(position - 1).getId();
                HashMap<Object, Object> saveMap = new HashMap<>();
                saveMap.put("teamId",teamId);
                // Written to the same loginPref preferences that hold doctorId, so other screens
                // can read the chosen team from there.
                loginPref.savePreferences(saveMap);
                Log.e("ppppppppppppppp",loginPref.getPreferencesStringByKey("teamId"));
            }
        });
    }

    private void initData() {
        //获得登录参数
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
        // 初始化map集合
        HashMap<String, String> params = new HashMap<String, String>();
        // 向map中插入参数
        params.put("doctorId", doctorId);
        // 得到token
        String token = MD5Utils.getToken(params);
        // 插入token
        params.put("token", token);
        //发送网络请求
        OkHttpClientManager.postAsyn("https://203.0.113.1:7070/stormcancer/api/findTeamList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyTreamActivity", "网络请求失败");
                mLvTream.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyTreamActivity", response.toString());
                    JSONObject jsonObject=new JSONObject(response);

                    // Any state other than "0" counts as success; a missing "state" or "teamList"
                    // key throws JSONException, which is caught below.
                    if(!jsonObject.getString("state").equals("0"))
                    {
                        mTeamList=GsonUtils.parseJsonArrStr(jsonObject.getString("teamList").toString(),new TypeToken<List<Team>>(){}.getType());
                        Message message=Message.obtain();
                        message.what=1001;
                        handler.sendMessage(message);
                    } else {
                        // On failure the refresh animation stops and the previous list stays on
                        // screen, with no message to the user.
                        mLvTream.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLvTream.onRefreshComplete();
                }
            }
        });

    }
    public void onBack(View v){
        finish();
    }
    class MyTeamAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Row count follows the list most recently stored by initData.
            return mTeamList.size();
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
            ViewHolder viewHolder = null;
            // Inflate and look up views only for a new row; recycled rows get their ViewHolder
            // back from the tag.
            if (convertView == null) {
                convertView = View.inflate(MyTreamActivity.this, R.layout.activity_my_tame_items, null);
                viewHolder = new ViewHolder();

                viewHolder.tvName = (TextView) convertView
                        .findViewById(R.id.my_team_name);
                viewHolder.tvMessage = (TextView) convertView
                        .findViewById(R.id.my_team_message);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 从集合中逐条获取团队信息
            Team team = mTeamList.get(position);
            // 设置团队名称
            viewHolder.tvName.setText("我的团队："+team.getName());
            // 设置团队简介
            viewHolder.tvMessage.setText("团队简介："+team.getSynopsis());

            return convertView;
        }
        class ViewHolder {
            public TextView tvName;
            public TextView tvMessage;

        }
    }
}
