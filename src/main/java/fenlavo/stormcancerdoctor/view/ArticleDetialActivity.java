/*
 * Shows one article in a WebView and lets the logged-in doctor toggle its collect state. onCreate
 * wires the views, then initData reads doctorId from the "loginPref" preferences and articleId
 * from the launching intent, signs both with a token and posts them to the getArticle endpoint.
 * The reply supplies the page path to load and the starting collectstate. Clicking the icon posts
 * the opposite state to the collect endpoint, and on a reply whose state is not "0" it flips
 * collectstate and swaps the icon. Both back paths finish with RESULT_OK.
 */
package fenlavo.stormcancerdoctor.view;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.util.BaseActivity;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class ArticleDetialActivity extends BaseActivity{
	private ImageView mIvCollect;
	private WebView mWebView;
	private SharedPreferencesUtils loginPref;
	private String doctorId;
	private String articleId;
	/**
	 * Only "1" shows the highlighted icon and makes the next click send "2"; any other value
	 * counts as not collected. It starts at "2", so a click before getArticle answers sends "1".
	 */
	private String collectstate="2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detial);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mIvCollect=(ImageView) findViewById(R.id.iv_collect_articleDetailActivity);
		mWebView=(WebView) findViewById(R.id.wb_content_articleDetailActivity);
		// JavaScript and DOM storage are enabled for the article page, and wide viewport plus
		// overview mode fit the page to the screen width.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to an external browser.
		mWebView.setWebViewClient(new WebViewClient());
	}

	private void initData() {
		loginPref=new SharedPreferencesUtils(getSharedPreferences("loginPref", MODE_PRIVATE));
		doctorId=loginPref.getPreferencesStringByKey("doctorId");
		articleId=getIntent().getStringExtra("articleId");
		Map<String, String> params=new HashMap<>();
		params.put("doctorId", doctorId);
		params.put("articleId", articleId);
		// The token is computed over doctorId and articleId only, before the token itself is added
		// to the same map and posted along with them.
		String token=MD5Utils.getToken(params);
		params.put("token", token);
		//先进行网络请求，获取文稿信息
		OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getArticle", params, new OkHttpClientManager.ResultCallback<String>() {
			
			@Override
			public void onError(Request request, Exception e) {
				Log.e("ArticleDetialActivity", "网络请求失败");
			}
			
			@Override
			public void onResponse(String response) {
				try {
					Log.e("ArticleDetialActivity", response.toString());
					JSONObject jsonObject=new JSONObject(response);
					// A "state" of "0" counts as failure. Any other value is read as success, and
					// the reply must then carry "url" and "collectstate"; otherwise getString
					// throws JSONException, which is only printed.
					if (jsonObject.getString("state").equals("0")) {
						ToastUtils.showShort(ArticleDetialActivity.this, "获取信息失败");
					}else {
						String webUrl=jsonObject.getString("url");
						// The returned url is a path appended to the server base, and the result
						// goes through localUrl before loading.
						mWebView.loadUrl(OkHttpClientManager.localUrl("https://203.0.113.10:7070/stormcancer"+webUrl));
						collectstate=jsonObject.getString("collectstate");
						if ("1".equals(collectstate)) {
							mIvCollect.setImageResource(R.mipmap.nav_btn_shoucang_pre);
						}else {
							mIvCollect.setImageResource(R.mipmap.nav_btn_shoucang);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	private void initListener() {
		mIvCollect.setOnClickListener(new View.OnClickListener() {
			//收藏的点击事件
			@Override
			public void onClick(View v) {
				Map<String, String> params=new HashMap<>();
				params.put("doctorId", doctorId);
				params.put("articleId", articleId);
				// Sends the opposite of the current state: "1" becomes "2", and anything else
				// becomes "1".
				params.put("state", "1".equals(collectstate)?"2":"1");
				String token=MD5Utils.getToken(params);
				params.put("token", token);
				OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/collect", params, new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Log.e("ArticleDetialActivity", "网络请求失败");
					}

					@Override
					public void onResponse(String response) {
						try {
							Log.e("ArticleDetialActivity", response.toString());
							JSONObject jsonObject=new JSONObject(response);
							if (jsonObject.getString("state").equals("0")) {
								ToastUtils.showShort(ArticleDetialActivity.this, "网络请求失败");
							}else {
								//收藏状态
								ToastUtils.showShort(ArticleDetialActivity.this, jsonObject.getString("msg"));
								// The local state flips only after the server accepts the change,
								// so a failed or unparsable reply leaves collectstate and the icon
								// untouched. Example: collectstate "1", the click sends "2", the
								// reply state is "1", collectstate becomes "2" and the plain icon
								// is shown.
								collectstate="1".equals(collectstate)?"2":"1";
								if ("1".equals(collectstate)) {
									mIvCollect.setImageResource(R.mipmap.nav_btn_shoucang_pre);
								}else {
									mIvCollect.setImageResource(R.mipmap.nav_btn_shoucang);
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
			}
		});
		
	}
	
	//返回键的点击事件
	public void onBack(View v){
		// Gives the same result and exit as the hardware back key handled in onKeyDown.
		setResult(RESULT_OK);
		finish();
	}
	
	//手机上的返回键的点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed after finishing with RESULT_OK; every other key goes to the
		// default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			finish();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
