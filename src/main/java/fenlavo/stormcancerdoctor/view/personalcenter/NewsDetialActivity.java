/*
 * Shows one notification opened from the news list. It reads the id from the newsId extra, posts
 * it with a token to the message endpoint, and fills the time and content views from the returned
 * oaNotify object. Leaving through onBack broadcasts NEWS_ISREAD_CHANGE, which makes
 * NewsCenterActivity reload its list.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.OaNotify;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class NewsDetialActivity extends AppCompatActivity {
    private String oaNotifyId;
    private TextView mTvTime;
    private TextView mTvContent;
    private OaNotify oaNotify;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detial);
        initView();
        initData();
    }


    private void initView() {
        mTvTime= (TextView) findViewById(R.id.tv_time_newsItem_NewsDetialActivity);
        mTvContent= (TextView) findViewById(R.id.tv_content_newsItem_NewsDetialActivity);
    }

    private void initData() {
        // The key matches the extra that NewsCenterActivity puts when an item is tapped.
        oaNotifyId=getIntent().getStringExtra("newsId");
        HashMap<String,String> params=new HashMap<>();
        params.put("oaNotifyId",oaNotifyId);
        // The token covers only oaNotifyId and is added after it is computed.
        String token=MD5Utils.getToken(params);
        params.put("token",token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/message",params,new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("NewsDetialActivity","网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("NewsDetialActivity",response.toString());
                    JSONObject jsonObject=new JSONObject(response);
                    // A state of "0" means failure; the views then keep their layout text.
                    if (jsonObject.getString("state").equals("0")){
                        ToastUtils.showShort(NewsDetialActivity.this,"获取信息失败");
                    }else{

                        oaNotify=GsonUtils.parseJsonObjStr(jsonObject.getString("oaNotify")
                                .toString(),OaNotify.class);
                        // The detail shows updateDate, whereas the list row shows createDate.
                        mTvTime.setText(oaNotify.getUpdateDate());
                        mTvContent.setText(oaNotify.getContent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public void onBack(View v){
        // Sent before finish so the list screen reloads its first page.
        sendBroadcast(new Intent("NEWS_ISREAD_CHANGE"));
        finish();
    }
}
