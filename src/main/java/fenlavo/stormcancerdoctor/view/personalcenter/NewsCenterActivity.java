/*
 * Lists the signed-in doctor's notifications in a pull-to-refresh list that pages from the server.
 * Pulling down, or any other reload, fetches page 1 and replaces newsList; pulling up increments
 * pageNo and appends the next page. Network callbacks post a message code to handler, which ends
 * the refresh animation and redraws the list. A successful delete posts 1003, which reloads page
 * 1. Tapping an item opens NewsDetialActivity, and the NEWS_ISREAD_CHANGE broadcast it sends on
 * return triggers another reload, so the read markers are fetched again.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import fenlavo.stormcancerdoctor.entity.OaNotify;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class NewsCenterActivity extends AppCompatActivity {
    /**
     * Shared by the adapter, the click listeners and both loaders; initData swaps in a new list,
     * while loadMoreData appends to the current one.
     */
    private List<OaNotify> newsList;
    private PullToRefreshListView mLvNews;
    private NewsAdapter newsAdapter;
    /**
     * Server page last requested; every full reload sets it back to 1.
     */
    private int pageNo = 1;
    private String doctorId;
    private SharedPreferencesUtils loginPref;

    /**
     * The list and adapter exist before onCreate, so initView can attach the adapter at once.
     */
    public NewsCenterActivity() {
        newsList = new ArrayList<>();
        newsAdapter = new NewsAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);
        initView();
        initData();
        initListener();
        initEvent();
    }

    /**
     * Listens for the broadcast that NewsDetialActivity sends on back, so the list is reloaded
     * after a message has been viewed.
     */
    private void initEvent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("NEWS_ISREAD_CHANGE");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initEvent so the receiver does not stay registered after
        // the activity is gone.
        unregisterReceiver(mReceiver);
    }

    private void initView() {
        mLvNews = (PullToRefreshListView) findViewById(R.id.lv_news_NewsCenterActivity);
        // BOTH enables pull-down for a reload and pull-up for the next page.
        mLvNews.setMode(PullToRefreshBase.Mode.BOTH);
        if (newsList!=null){
            mLvNews.setAdapter(newsAdapter);
        }

    }

    /**
     * Reloads page 1 from scratch; it runs on create, on pull-down, after a delete and on the
     * read-change broadcast.
     */
    private void initData() {
        Log.e("dfffffffffff","dddddddddddddddddd");
        loginPref =new SharedPreferencesUtils(getSharedPreferences("loginPref",MODE_PRIVATE));
        // Read from the login preferences on each reload; delete and loadMoreData reuse this
        // field.
        doctorId =loginPref.getPreferencesStringByKey("doctorId");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("doctorId",doctorId);
        pageNo = 1; // 重新加载总是从第一页开始（已读、删除后刷新）
        params.put("pageNo", pageNo + "");
        // The token is computed over doctorId and pageNo before it is added, so it is not part of
        // its own input.
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/messageList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("NewsCenterActivity", "网络请求失败");
                // Stops the pull-to-refresh indicator so the list can be pulled again after a
                // failure.
                mLvNews.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("NewsCenterActivity",response.toString());
                    JSONObject jsonObject=new JSONObject(response);
                    // A state of "0" means the server refused; any other value is handled as
                    // success.
                    if (jsonObject.getString("state").equals("0")){
                        ToastUtils.showShort(NewsCenterActivity.this,"获取信息失败");
                        mLvNews.onRefreshComplete();
                    }else{
                        // Replaces the whole list with the first page; the adapter reads the field
                        // on every call, so it sees the new list.
                        newsList=GsonUtils.parseJsonArrStr(jsonObject.getString("oaNotifieList")
                                .toString(),new TypeToken<List<OaNotify>>(){}.getType());
                        Message message=Message.obtain();
                        message.what=1001;
                        // Code 1001 tells handler to finish the refresh and redraw.
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLvNews.onRefreshComplete();
                }
            }
        });
    }

    private void initListener(){
        mLvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(NewsCenterActivity.this,NewsDetialActivity.class);
                // List positions are one higher than newsList indexes, so position 1 opens
                // newsList.get(0).
                intent.putExtra("newsId",newsList.get(position-1).getId());
                startActivity(intent);
            }
        });

        mLvNews.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder alertDialog=new AlertDialog.Builder(NewsCenterActivity.this);
                alertDialog.setMessage("删除消息");
                // The delete request is sent only when this button is pressed.
                alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same one-off index as the click listener, with the position
                        // captured when the long click happened.
                        String oaNotifyId=newsList.get(position-1).getId();
                        HashMap<String,String> params=new HashMap<>();
                        params.put("doctorId",doctorId);
                        params.put("oaNotifyId",oaNotifyId);
                        String token=MD5Utils.getToken(params);
                        params.put("token",token);
                        // The delete request is signed the same way as the list request, over
                        // doctorId and oaNotifyId.
                        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/deleteMessage",params,new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Log.e("NewsCenterActivity", "网络请求失败");
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.e("NewsCenterActivity",response.toString());
                                    JSONObject jsonObject=new JSONObject(response);
                                    if (jsonObject.getString("state").equals("0")){
                                        ToastUtils.showShort(NewsCenterActivity.this,"获取信息失败");
                                    }else{
                                        ToastUtils.showShort(NewsCenterActivity.this,"删除成功");
                                        Message message = Message.obtain();
                                        message.what = 1003;
                                        // Code 1003 makes handler reload page 1 so the deleted row
                                        // disappears.
                                        handler.sendMessage(message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                alertDialog.show();
                // Returning true consumes the long click, so the item click listener does not also
                // open the detail screen.
                return true;

            }


        });

        mLvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts paging; initData also resets pageNo itself.
                pageNo=1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo moves ahead before the request, and loadMoreData steps it back if the
                // page cannot be loaded.
                pageNo++;
                loadMoreData();
            }
        });
    }

    /**
     * Fetches the page held in pageNo and appends it. For example, after page 1 a pull-up sets
     * pageNo to 2; on an error, a state of "0" or bad JSON it returns to 1, so the next pull-up
     * asks for page 2 again.
     */
    private void loadMoreData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("doctorId",doctorId);
        params.put("pageNo", pageNo + "");
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/messageList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("NewsCenterActivity", "网络请求失败");
                pageNo--;
                mLvNews.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("NewsCenterActivity",response.toString());
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")){
                        ToastUtils.showShort(NewsCenterActivity.this,"获取信息失败");
                        pageNo--;
                        mLvNews.onRefreshComplete();
                    }else{

                        List<OaNotify> moreNewList=GsonUtils.parseJsonArrStr(jsonObject.getString("oaNotifieList")
                                .toString(),new TypeToken<List<OaNotify>>(){}.getType());
                        // Appends to the current list instead of replacing it, so earlier pages
                        // stay visible.
                        newsList.addAll(moreNewList);
                        Message message=Message.obtain();
                        message.what=1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageNo--;
                    mLvNews.onRefreshComplete();
                }
            }
        });
    }

    public void onBack(View v){
        // Notifies any receiver of this action before the screen closes.
        sendBroadcast(new Intent("MAININDXFRAGMENT_REFRESH_MAINACTIVITY"));
        finish();
    }
    /**
     * Receives the codes posted by the network callbacks and applies the result to the list: 1001
     * after a first-page load, 1002 after a page is appended, 1003 after a delete.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1001:
                    mLvNews.onRefreshComplete();
                    newsAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    mLvNews.onRefreshComplete();
                    newsAdapter.notifyDataSetChanged();
                    break;
                case 1003:
                    Log.e("dddddddddddd","是否执行到");
                    // initData works asynchronously: the redraw below shows the current list, and
                    // the reloaded page arrives later through code 1001.
                    initData();
                    mLvNews.onRefreshComplete();
                    newsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    class  NewsAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The row count follows whatever list newsList holds at that moment.
            return newsList.size();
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
            // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
            // when no old row is passed in.
            if (convertView == null) {
                convertView = View.inflate(NewsCenterActivity.this, R.layout.item_news_newscenter_activity, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTime= (TextView) convertView.findViewById(R.id.tv_time_newsItem_NewsCenterActivity);
                viewHolder.tvContent= (TextView) convertView.findViewById(R.id.tv_content_newsItem_NewsCenterActivity);
                viewHolder.imRead= (ImageView) convertView.findViewById(R.id.new_center_read);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OaNotify oaNotify=newsList.get(position);
            viewHolder.tvTime.setText(oaNotify.getCreateDate());
            viewHolder.tvContent.setText(oaNotify.getContent());
            // An isRead of "0" shows the unread marker and any other value hides it; both branches
            // set visibility because recycled rows keep their last setting.
            if (oaNotify.getIsRead().equals("0")){
                viewHolder.imRead.setVisibility(View.VISIBLE);
            }else{
                viewHolder.imRead.setVisibility(View.GONE);
            }
            return convertView;
        }
        class ViewHolder{
            TextView tvTime;
            TextView tvContent;
            ImageView imRead;
        }
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Sent by NewsDetialActivity.onBack; reloading page 1 fetches the read states
                // again.
                case "NEWS_ISREAD_CHANGE":
                    initData();
                    break;
            }
        }
    };

}
