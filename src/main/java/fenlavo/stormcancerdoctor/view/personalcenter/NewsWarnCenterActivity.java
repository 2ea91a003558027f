/*
 * Shows a signed-in doctor's warning messages in a pull-to-refresh list that is filled from a
 * server in pages. initData always reloads page 1 and replaces newsList. A pull-up increments
 * pageNo, and loadMoreData appends that page, stepping pageNo back on any failure. Server
 * callbacks post numbered messages to handler, which stops the refresh indicator and tells the
 * adapter to redraw. A delete confirmed by long-press, or a NEWS_WARN_ISREAD_CHANGE broadcast,
 * leads back to initData. onBack broadcasts a refresh request for the main screen before closing.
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

/**
 * 消息中心
 */
public class NewsWarnCenterActivity extends AppCompatActivity {
    //自定义控件的变量定义
    private PullToRefreshListView mLvNews;
    //数据的变量定义
    private List<OaNotify> newsList = new ArrayList<>();
    /**
     * The adapter reads the newsList field on every call, so it still sees the list after initData
     * assigns a new one.
     */
    private NewsAdapter newsAdapter = new NewsAdapter();
    private String doctorId;
    /**
     * 1-based page number sent to the server; it equals the last page successfully loaded, or the
     * one being requested during a pull-up.
     */
    private int pageNo = 1;
    /**
     * Rebuilt on every initData call; doctorId is read from it there and reused by loadMoreData.
     */
    private SharedPreferencesUtils loginPref;

    //创建广播接收器对象
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // NewsWarnDetialActivity sends this action when its back button is pressed, so returning
        // from a detail reloads the list from page 1.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the one action registered in initEvent reaches this switch; any other action
            // falls through and does nothing.
            switch (intent.getAction()) {
                case "NEWS_WARN_ISREAD_CHANGE":
                    initData();
                    break;
            }
        }
    };

    /**
     * Message codes: 1001 follows a full reload, 1002 follows an appended page, and 1003 follows a
     * successful delete. Each one ends the refresh animation and redraws the list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
                    // This only starts a new request, so the redraw below still shows the old
                    // list; the reloaded list appears when its 1001 message arrives.
                    initData();
                    mLvNews.onRefreshComplete();
                    newsAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);
        // initView must run before initData, because the request callbacks call
        // mLvNews.onRefreshComplete().
        initView();
        initData();
        initListener();
        // The receiver is registered last and stays registered until onDestroy.
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册广播接收器
        unregisterReceiver(mReceiver);
    }

    private void initEvent() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("NEWS_WARN_ISREAD_CHANGE");
        registerReceiver(mReceiver, filter);
    }

    private void initView() {
        mLvNews = (PullToRefreshListView) findViewById(R.id.lv_news_NewsCenterActivity);
        //实现刷新模式的设置
        mLvNews.setMode(PullToRefreshBase.Mode.BOTH);
        if (newsList != null) {
            mLvNews.setAdapter(newsAdapter);
        }
    }

    private void initData() {
        //从SharedPreferences获取医生id
        loginPref = new SharedPreferencesUtils(
                getSharedPreferences("loginPref", MODE_PRIVATE));
        // doctorId is sent with every list request, here and in loadMoreData.
        doctorId = loginPref.getPreferencesStringByKey("doctorId");

        //请求消息列表数据
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("doctorId", doctorId);
        pageNo = 1; // 重新加载总是从第一页开始（已读、删除后刷新）
        params.put("pageNo", "" + pageNo);
        // The token is computed from doctorId and pageNo only, because the "token" entry is added
        // to the map afterwards.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/service/api/warnList", params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("NewsCenterActivity", "网络请求失败");
                        mLvNews.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            Log.e("NewsCenterActivity", response.toString());
                            jsonObject = new JSONObject(response);
                            // A state of "0" means the request failed. Any other value is treated
                            // as success, and "warnList" is then read.
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(
                                        NewsWarnCenterActivity.this, "获取信息失败");
                                mLvNews.onRefreshComplete();
                            } else {
                                // This replaces the whole list, so pages appended earlier are
                                // dropped, which matches pageNo being reset to 1.
                                newsList = GsonUtils.parseJsonArrStr(
                                        jsonObject.getString("warnList")
                                                .toString(),
                                        new TypeToken<List<OaNotify>>() {
                                        }.getType());
                                Message message = Message.obtain();
                                message.what = 1001;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On malformed JSON the list stays as it was; only the refresh
                            // indicator is stopped.
                            mLvNews.onRefreshComplete();
                        }
                    }
                });
    }

    private void initListener() {
        //item的监听事件
        mLvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                //position ：从1开始，第一个是头布局
                //信息详细页面
                Intent intent = new Intent(NewsWarnCenterActivity.this, NewsWarnDetialActivity.class);
                // For example, tapping the third message gives position 3, so the id is taken from
                // newsList index 2. The detail screen reads it as the "warnId" extra.
                intent.putExtra("warnId", newsList.get(position - 1).getId());
                Log.e("posfsodfosdfosdfi",newsList.get(position - 1).getId().toString());
                startActivity(intent);
            }
        });

        //设置点击长点消息弹出对话框
        mLvNews.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewsWarnCenterActivity.this);
                builder.setMessage("删除消息");
                // The negative button carries the confirm label and performs the delete;
                // dismissing the dialog sends nothing.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String  oaNotifyId = newsList.get(position - 1).getId();
                        HashMap<String, String> params = new HashMap<String, String>();
                        Log.e("message---",doctorId);
                        Log.e("message---",oaNotifyId);
                        // Only warnId and the token are sent; doctorId is logged but not included
                        // in the request.
                        params.put("warnId", oaNotifyId); //删除消息的id
                        String token = MD5Utils.getToken(params);
                        params.put("token", token);
                        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/service/api/deleteMessage", params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Log.e("NewsCenterActivity", "网络请求失败");
                            }

                            @Override
                            public void onResponse(String response) {
                                JSONObject jsonObject = null;
                                try {
                                    Log.e("NewsCenterActivity", response.toString());
                                    jsonObject = new JSONObject(response);
                                    if (jsonObject.getString("state").equals("0")) {
                                        ToastUtils.showShort(NewsWarnCenterActivity.this, "获取信息失败");
                                    } else {
                                        ToastUtils.showShort(NewsWarnCenterActivity.this, "删除成功");
                                        Message message = Message.obtain();
                                        message.what = 1003;
                                        // 1003 makes the handler call initData, so the deleted
                                        // item disappears once page 1 is reloaded.
                                        handler.sendMessage(message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                builder.show();
                return true;
            }
        });

        //刷新监听事件
        mLvNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // initData also sets pageNo to 1, so a pull-down always reloads from the first
                // page.
                pageNo = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo is raised before the request. For example, with page 1 loaded it becomes
                // 2; if the request fails, loadMoreData sets it back to 1, so the next pull asks
                // for page 2 again.
                pageNo++;
                loadMoreData();
            }
        });
    }

    //加载更多的数据请求
    private void loadMoreData() {
        //请求消息列表数据
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("doctorId", doctorId);

        // Unlike initData, this does not reset pageNo; it sends the value already incremented by
        // onPullUpToRefresh.
        params.put("pageNo", "" + pageNo);
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/service/api/warnList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("NewsCenterActivity", "网络请求失败");
                // Each failure path here (network error, state "0", bad JSON) decrements pageNo to
                // undo the increment.
                pageNo--;
                mLvNews.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    Log.e("NewsCenterActivity", response.toString());
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(NewsWarnCenterActivity.this, "获取信息失败");
                        pageNo--;
                        mLvNews.onRefreshComplete();
                    } else {
                        List<OaNotify> moreNewList = GsonUtils.parseJsonArrStr(
                                jsonObject.getString("warnList").toString(),
                                new TypeToken<List<OaNotify>>() {
                                }.getType());
                        // Appends to the current list. For example, 10 items from page 1 plus 10
                        // from page 2 leaves 20 rows.
                        newsList.addAll(moreNewList);
                        Message message = Message.obtain();
                        message.what = 1002;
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

    //返回建监听事件
    public void onBack(View v) {
        // Asks the main screen to refresh, then closes this screen.
        sendBroadcast(new Intent(
                "MAININDXFRAGMENT_REFRESH_MAINACTIVITY"));
        finish();
    }

    //创建对应的adapter进行数据的匹配
    class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows newsList directly, so each change to the list needs
            // notifyDataSetChanged, which the handler calls.
            return newsList.size();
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
            // A new row view is inflated only when none is recycled. Its ViewHolder is stored in
            // the view's tag so reused rows skip the findViewById lookups.
            if (view == null) {
                view = View.inflate(NewsWarnCenterActivity.this,
                        R.layout.item_news_newscenter_activity, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTime = (TextView) view
                        .findViewById(R.id.tv_time_newsItem_NewsCenterActivity);
                viewHolder.tvContent = (TextView) view
                        .findViewById(R.id.tv_content_newsItem_NewsCenterActivity);
                viewHolder.imIsReadnews = (ImageView) view
                        .findViewById(R.id.new_center_read);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            //取出对应的实体类
            OaNotify oaNotify = newsList.get(i);
            viewHolder.tvTime.setText(oaNotify.getUpdateDate());
            viewHolder.tvContent.setText(oaNotify.getContent());
            // isRead "0" shows the unread marker. Any other value hides it. Both branches set
            // visibility because a recycled row may still show the previous item's state.
            if (oaNotify.getIsRead().equals("0")) {
                viewHolder.imIsReadnews.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imIsReadnews.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Holds one row's child views, created once per inflated row.
         */
        class ViewHolder {
            ImageView imIsReadnews;
            TextView tvTime;
            TextView tvContent;
        }
    }


}
