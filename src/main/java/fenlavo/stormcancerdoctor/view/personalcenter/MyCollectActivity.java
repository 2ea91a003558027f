/*
 * Shows the signed-in doctor's collected articles in a pull-to-refresh list that loads one page at
 * a time from the server. initData fetches page 1 and replaces articleList. A pull-up calls
 * loadMoreData, which asks for the next page and appends it. Network callbacks post codes to the
 * handler, and the handler is what stops the refresh animation and redraws the list. Tapping a row
 * opens the article for a result, and a non-cancelled return reloads the list. A long press can
 * remove an article from the collection, and the list then reloads.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.Article;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.util.UILUtils;
import fenlavo.stormcancerdoctor.view.ArticleDetialActivity;

//我的收藏
public class MyCollectActivity extends AppCompatActivity {
    /**
     * Request code for the article detail screen; onActivityResult compares it with the code the
     * result comes back with before reloading.
     */
    private static final int RESULTCODE_ARTICLEDETIALACTIVITY = 101;
    private PullToRefreshListView mLvArticles;
    /**
     * Backing data for ArtileAdapter. initData swaps in a new list and loadMoreData appends to the
     * current one, so the adapter must always read this field rather than keep its own reference.
     */
    private List<Article> articleList = new ArrayList<>();
    private ArtileAdapter artileAdapter = new ArtileAdapter();
    /**
     * Page last requested from the server. It starts at 1, is increased before a pull-up request
     * and is decreased again when that request fails.
     */
    private int pageNo = 1;
    private String doctorId;
    private SharedPreferencesUtils loginPref;
    /**
     * Sent as the "state" parameter of the collect request when a long-press removal is confirmed.
     */
    private String collectstate="2";
    /**
     * Built with the activity on the main thread. Network callbacks send it 1001 (first page
     * loaded), 1002 (page appended) or 1003 (collection changed), so list updates run through its
     * message queue.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1001:
                    mLvArticles.onRefreshComplete();
                    artileAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    mLvArticles.onRefreshComplete();
                    artileAdapter.notifyDataSetChanged();
                    break;
                // Starts a fresh page-1 request, then redraws the current list right away; the new
                // data arrives later as a 1001 message.
                case 1003:
                    initData();
                    mLvArticles.onRefreshComplete();
                    artileAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        initView();
        // Must come after initView, because the request callbacks call onRefreshComplete on
        // mLvArticles.
        initData();
        initListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pressing back on the detail screen normally yields RESULT_CANCELED, so only an explicit
        // result from that screen triggers a reload.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case RESULTCODE_ARTICLEDETIALACTIVITY:
                    //重新加载数据
                    initData();
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        //初始化ListView，将adapter绑定
        mLvArticles = (PullToRefreshListView) findViewById(R.id.lv_articles_MyCollectActivity);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page,
        // as wired in initListener.
        mLvArticles.setMode(PullToRefreshBase.Mode.BOTH);
        mLvArticles.setAdapter(artileAdapter);
    }

    private void initData() {
        // 获取登入信息
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
        //插入参数
        HashMap<String, String> params=new HashMap<>();
        params.put("doctorId",doctorId);
        // Resetting here means the next pull-up asks for page 2, whichever path triggered the
        // reload.
        pageNo = 1;
        params.put("pageNo",""+pageNo);
        //生成并插入token
        String token = MD5Utils.getToken( params);
        params.put("token",token);
        //发送网络请求
        OkHttpClientManager.postAsyn("https://203.0.113.1:7070/stormcancer/api/myCollect", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyCollectActivity", "网络请求失败");
                mLvArticles.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyCollectActivity", response.toString());
                    JSONObject jsonObject=new JSONObject(response);
                    // A "state" of "0" means failure and the list is left as it was; any other
                    // value is treated as success, and a missing key throws JSONException, which
                    // is caught below.
                    if(jsonObject.getString("state").equals("0"))
                    {
                        ToastUtils.showShort(MyCollectActivity.this,"获取信息失败");
                        mLvArticles.onRefreshComplete();
                    }else {
                        // The field now points to a new list. The adapter only shows it once the
                        // 1001 message calls notifyDataSetChanged.
                        articleList=GsonUtils.parseJsonArrStr(jsonObject.getString("articleList").toString(),new TypeToken<List<Article>>(){}.getType());
                        Message message= Message.obtain();
                        message.what=1001;
                        handler.sendMessage(message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLvArticles.onRefreshComplete();
                }
            }
        });
    }
    private void initListener() {
        mLvArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCollectActivity.this, ArticleDetialActivity.class);
                // Click positions count the pull-to-refresh header row, so position 1 maps to
                // articleList index 0.
                intent.putExtra("articleId", articleList.get(position - 1).getId());
                startActivityForResult(intent, RESULTCODE_ARTICLEDETIALACTIVITY);
            }
        });
        mLvArticles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyCollectActivity.this);
                alertDialog.setMessage("取消收藏");
                alertDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //初始化Map，设置请求参数
                        Map<String,String> params=new HashMap<String,String>();
                        params.put("doctorId",doctorId);
                        // Same one-row header offset as the click handler; position is final so
                        // this later dialog callback can still use it.
                        params.put("articleId",articleList.get(position-1).getId());
                        params.put("state",collectstate);
                        //获取token
                        String token=MD5Utils.getToken(params);
                        params.put("token",token);
                        //网络请求
                        OkHttpClientManager.postAsyn("https://203.0.113.1:7070/stormcancer/api/collect", params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Log.e("ArticleDetialActivity","网络请求失败");
                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.e("ArticleDetialActivity", response.toString());
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getString("state").equals("0")) {
                                        ToastUtils.showShort(MyCollectActivity.this, "网络请求失败");
                                    } else {
                                        ToastUtils.showShort(MyCollectActivity.this, jsonObject.getString("msg"));
                                        // 通知重新加载收藏列表
                                        Message message = Message.obtain();
                                        message.what = 1003;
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
                // Returning true consumes the long press, so the item click listener does not also
                // open the article.
                return true;
            }
        });
        mLvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after page 1 is shown, a pull-up sets pageNo to 2 and requests page 2;
                // if that fails it drops back to 1 and the next pull-up asks for page 2 again.
                pageNo++;
                loadMoreData();
            }
        });
    }
    private void loadMoreData() {
        //初始化Map，设置请求参数
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("doctorId",doctorId);
        params.put("pageNo",""+pageNo);
        //获取token
        String token=MD5Utils.getToken(params);
        params.put("token",token);
        //发送网络请求
        OkHttpClientManager.postAsyn("https://203.0.113.1:7070/stormcancer/api/myCollect", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyCollectActivity", "网络请求失败");
                // Undo the increment from the pull-up so a retry requests the same page.
                pageNo--;
                mLvArticles.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyCollectActivity", response.toString());
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getString("state").equals("0"))
                    {
                        ToastUtils.showShort(MyCollectActivity.this,"获取信息失败");
                        pageNo--;
                        mLvArticles.onRefreshComplete();
                    }else {
                        List<Article> moreArticleList=GsonUtils.parseJsonArrStr(jsonObject.getString("articleList").toString(),new TypeToken<List<Article>>(){}.getType());
                        // Appending keeps the earlier pages on screen; an empty page leaves the
                        // list unchanged, but pageNo still moves forward.
                        articleList.addAll(moreArticleList);
                        Message message=Message.obtain();
                        message.what=1002;
                        handler.sendMessage(message);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageNo--;
                    mLvArticles.onRefreshComplete();
                }
            }
        });
    }
    public void onBack(View v){
        finish();
    }


    class ArtileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows whichever list articleList currently points to.
            return articleList.size();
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
            // Inflate and look up views only for a new row; recycled rows reuse the ViewHolder
            // stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(MyCollectActivity.this, R.layout.item_articles_articlelistfragment, null);
                viewHolder = new ViewHolder();

                viewHolder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tv_title_articlesItem_articlelistfragment);
                viewHolder.tvDescription = (TextView) convertView
                        .findViewById(R.id.tv_description_articlesItem_articlelistfragment);
                viewHolder.ivPhoto = (ImageView) convertView
                        .findViewById(R.id.iv_image_articlesItem_articlelistfragment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 从集合中逐条获取文章信息
            Article article = articleList.get(position);
            // 设置文章title
            viewHolder.tvTitle.setText(article.getTitle());
            // 设置文章description
            viewHolder.tvDescription.setText(article.getDescription());
            // 设置文章图片imageView
            UILUtils.loadImg("https://203.0.113.1:7070"+article.getImage(), viewHolder.ivPhoto, R.mipmap.temp_p1);

            return convertView;
        }

        class ViewHolder {
            public TextView tvTitle;
            public TextView tvDescription;
            public ImageView ivPhoto;
        }
    }
}
