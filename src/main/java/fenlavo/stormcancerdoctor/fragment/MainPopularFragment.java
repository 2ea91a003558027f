/*
 * Builds a tabbed pager of article categories. When the view is created, it posts a signed request
 * for the category list. Tabs and pages are created only after a successful response arrives. The
 * network callback parses the list into the shared field and posts message 1001 to a handler,
 * which builds the tabs and adapter on the thread that created that handler. Each page is an
 * ArticleListFragment given one category's id, and tab titles come from the same list by index.
 */
package fenlavo.stormcancerdoctor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.ArticleCategory;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class MainPopularFragment extends Fragment {
    private View inflate;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Starts empty, so the adapter's count is zero until the response replaces it with the parsed
     * categories.
     */
    private List<ArticleCategory> articleCategoryList;

    public MainPopularFragment(){
        articleCategoryList=new ArrayList<>();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned before any tabs exist; they are added only once the category
        // request succeeds.
        inflate=inflater.inflate(R.layout.fragment_main_popular,null);
        initData();
        return inflate;
    }
    private void initView(){
        //找到控件的id
        tabLayout=(TabLayout)inflate.findViewById(R.id.tabLayout_popularFragemt);
        viewPager = (ViewPager)inflate.findViewById(R.id.viewpager_popularFragemt);

        //添加标签
        for(int i=0; i<articleCategoryList.size(); i++){
            tabLayout.addTab(tabLayout.newTab());
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child fragment manager keeps the pages tied to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                ArticleListFragment articleListFragment = new ArticleListFragment();
                Bundle bundle = new Bundle();
                // Each page learns its category only through the "categoryId" argument; for
                // example, position 2 gets the id of the third category in the list.
                bundle.putString("categoryId",articleCategoryList.get(position).getId());
                articleListFragment.setArguments(bundle);
                return articleListFragment;
            }
            @Override
            public int getCount() {
                return articleCategoryList.size();
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        //添加标签名
        for(int i=0; i<articleCategoryList.size(); i++){
            // Titles are set after setupWithViewPager because it builds the tabs from the adapter,
            // which supplies no page titles, so names are applied here by index.
            tabLayout.getTabAt(i).setText(articleCategoryList.get(i).getName());
        }
    }
    private void initlistener(){

    }
    private void initData(){
        HashMap<String,String> map = new HashMap<>();
        map.put("pageNo","1");
        // The token is computed before it joins the map, so it covers only pageNo.
        String token = MD5Utils.getToken(map);
        map.put("token",token);
        OkHttpClientManager.postAsyn(
                "https://203.0.113.10:7070/stormcancer/api/getNewsGategory",map, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("MainPopularFragment","网络请求失败");
                    }
                    @Override
                    public void onResponse(String s) {
                        // The response can arrive after the fragment is detached; returning here
                        // avoids calling getActivity and building views for a fragment that is
                        // gone.
                        if (!isAdded()) return;
                        try {
                            Log.e("MainPopularFragment",s.toString());
                            JSONObject jsonObject = new JSONObject(s);
                            String state = jsonObject.getString("state");
                            if(state.equals("0")){
                                ToastUtils.showShort(getActivity(),"获取信息失败");
                            } else {
                                // Replaces the list object wholesale; the handler then builds tabs
                                // and pages from this new list.
                                articleCategoryList = GsonUtils.parseJsonArrStr(jsonObject.getString("newsGategory").toString(), new TypeToken<List<ArticleCategory>>(){}.getType());
                                Message message = Message.obtain();
                                message.what = 1001;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged, so no message is posted and no tabs
                            // are built.
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Checked again because the message is handled later than the response that posted it.
            if (!isAdded()) return;
            switch (msg.what){
                case 1001:
                    initView();
                    initlistener();
                    break;
            }

        }
    };
}
