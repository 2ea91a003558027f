/*
 * Shows a paged list of articles for one category, taken from the "categoryId" argument, in a
 * pull-to-refresh list. onCreateView inflates the layout and then runs initView, initData and
 * initListener in that order, so the list and adapter exist before the first request and the
 * listeners are set. initData loads page 1 and replaces articleList; a pull-up raises pageNo and
 * loadMoreData appends the next page, rolling pageNo back when the request fails. Both successful
 * responses post a message to the handler, which stops the refresh indicator and tells the adapter
 * to redraw from the shared articleList. A click opens the detail screen with the clicked
 * article's id.
 */
package fenlavo.stormcancerdoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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
import fenlavo.stormcancerdoctor.entity.Article;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.view.ArticleDetialActivity;

/**
 * 文章列表页
 */

public class ArticleListFragment extends Fragment {
    private View inflate;
    private PullToRefreshListView mLvArticles;

    /**
     * Shared by the network callbacks, the adapter and the click listener; initData replaces it
     * with a new list, and loadMoreData appends to it.
     */
    private List<Article> articleList=new ArrayList<>();
    /**
     * The adapter reads articleList on every call rather than keeping its own copy, so replacing
     * the list field is enough for it to show new data after notifyDataSetChanged.
     */
    private ArtileAdapter artileAdapter=new ArtileAdapter();
    /**
     * Number of the last page requested: 1 after a refresh, one higher for each pull-up, and one
     * lower again when that pull-up fails.
     */
    private int pageNo=1;
    private String categoryId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        inflate=inflater.inflate(R.layout.fragment_article_list,null);
        initView();
        initData();
        initListener();
        return inflate;
    }
    private void initView() {
        // Mode BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next
        // page.
        mLvArticles= (PullToRefreshListView) inflate.findViewById(R.id.lv_articles_articleListFragment);
        mLvArticles.setMode(PullToRefreshBase.Mode.BOTH);
        mLvArticles.setAdapter(artileAdapter);
    }

    /**
     * Requests page 1 of the category's articles and, on success, replaces articleList completely,
     * which drops any pages loaded earlier.
     */
    private void initData() {
        //获取参数对象
        categoryId =  getArguments().getString("categoryId");
        //设置请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        // The token is computed from categoryId and pageNo before the token itself is added, so
        // the signed parameters are exactly these two; adding other parameters before getToken
        // would change the token.
        params.put("categoryId", categoryId);
        pageNo = 1;
        params.put("pageNo", ""+pageNo);
        String token= MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getArticles", params, new OkHttpClientManager.ResultCallback<String>(){

            @Override
            public void onError(Request request, Exception e) {
                Log.e("ArticleListFragment","网络请求失败");
                mLvArticles.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("ArticleListFragment",response.toString());
                    JSONObject jsonObject=new JSONObject(response);
                    // A missing "state" or "articles" key throws JSONException, which is only
                    // printed, so the list is left as it was (the refresh indicator is stopped).
                    if(jsonObject.getString("state").equals("0")){
                        ToastUtils.showShort(getActivity(),"获取信息失败");
                        mLvArticles.onRefreshComplete();
                    }else{
                        //解析文章
                        articleList=GsonUtils.parseJsonArrStr(jsonObject.getString("articles").toString(),new TypeToken<List<Article>>(){}.getType());
                        Message message=Message.obtain();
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
                Intent intent = new Intent(getActivity(), ArticleDetialActivity.class);
                // Positions reported by the list view start one higher than articleList indexes,
                // because the pull-to-refresh view puts its header at position 0; for example the
                // first article arrives as position 1 and is read from index 0.
                intent.putExtra("articleId",articleList.get(position-1).getId());
                startActivity(intent);
            }
        });
        mLvArticles.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo goes back to 1 so that a later pull-up requests page 2.
                pageNo = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNo is raised before the request, and loadMoreData puts it back if the
                // request fails.
                pageNo++;
                loadMoreData();
            }

        });
    }
    /**
     * 加载下一页数据
     */
    private void loadMoreData() {
        //获取参数对象
        categoryId =  getArguments().getString("categoryId");
        //设置请求参数
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categoryId", categoryId);
        params.put("pageNo", ""+pageNo);
        String token= MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getArticles", params, new OkHttpClientManager.ResultCallback<String>(){

            @Override
            public void onError(Request request, Exception e) {
                Log.e("ArticleListFragment","网络请求失败");
                // Undoing the increment keeps pageNo on the last page that loaded, so the next
                // pull-up asks for the same page again: with pages 1 and 2 loaded, a pull-up asks
                // for 3, a failure sets it back to 2, and the next pull-up asks for 3 once more.
                pageNo--;
                mLvArticles.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("ArticleListFragment",response.toString());
                    JSONObject jsonObject=new JSONObject(response);
                    if(jsonObject.getString("state").equals("0")){
                        ToastUtils.showShort(getActivity(),"获取信息失败");
                        pageNo--;
                        mLvArticles.onRefreshComplete();
                    }else{
                        //解析文章
                        List<Article> moreArticleList=GsonUtils.parseJsonArrStr(jsonObject.getString("articles").toString(),new TypeToken<List<Article>>(){}.getType());
                        // Appending keeps earlier pages in the list; an empty result adds nothing
                        // but still advances pageNo.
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
    /**
     * The Handler is made with no Looper argument, so it uses the Looper of the thread that
     * constructs the fragment, and the adapter updates below run there instead of on the network
     * callback thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 1001 follows a first-page load and 1002 follows a next-page load; both stop the
                // refresh indicator and redraw the list.
                case 1001:
                    mLvArticles.onRefreshComplete();
                    artileAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    mLvArticles.onRefreshComplete();
                    artileAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Draws one row for each entry in articleList, reusing row views through ViewHolder.
     */
    class ArtileAdapter extends BaseAdapter{

        @Override
        public int getCount() {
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
            ViewHolder viewHolder;
            // A new row view is inflated only when none is recycled; a recycled view brings its
            // ViewHolder back through its tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(getActivity() , R.layout.item_articles_articlelistfragment, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle= (TextView) convertView.findViewById(R.id.tv_title_articlesItem_articlelistfragment);
                viewHolder.tvDescription= (TextView) convertView.findViewById(R.id.tv_description_articlesItem_articlelistfragment);
                viewHolder.ivPhoto= (ImageView) convertView.findViewById(R.id.iv_image_articlesItem_articlelistfragment);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //获取对应位置
            Article article=articleList.get(position);
            //设置文字
            viewHolder.tvTitle.setText(article.getTitle());
            viewHolder.tvDescription.setText(article.getDescription());
            // Every row shows the same local image resource, whatever article it displays.
            viewHolder.ivPhoto.setImageResource(R.mipmap.temp_p1);
            return convertView;
        }
        class ViewHolder{
            TextView tvTitle, tvDescription;
            ImageView ivPhoto;
        }
    }
}
