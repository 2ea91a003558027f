/*
 * Lists visitors fetched from the server and lets the user assign a tapped visitor to the
 * follow-up plan whose id came in the launching intent. initData posts a token-only request and
 * replaces VisitorList with the parsed result. It then sends message 1000 to the handler, which
 * stops the refresh spinner and redraws the rows. Pulling down or up both run initData again.
 * Tapping a row opens a confirm dialog, and confirming stores that visitor's id and calls
 * assignTask. The adapter reads the outer VisitorList field on every call, so each replaced list
 * shows after the next redraw.
 */
package fenlavo.stormcancerdoctor.view.visitor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import fenlavo.stormcancerdoctor.util.BaseActivity;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.util.Visitor;

public class VisitorListAcivity extends BaseActivity {
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Each successful fetch assigns a new list to this field rather than refilling the old one.
	 */
	private List<Visitor> VisitorList = new ArrayList<Visitor>();
	/**
	 * Field initializers run in order, so VisitorList is already an empty list here, and the
	 * adapter's initial check-state fill adds no entries.
	 */
	private VisitorListAdapter mAdapter = new VisitorListAdapter(this);
	/**
	 * getView overwrites this with each row it binds, so it only holds the last visitor drawn.
	 */
	private Visitor mVisitor = new Visitor();
	private Button btnTasks;
	private String visitorId;
	private String followUpPlanId;
	
	/**
	 * Message 1000 is the only case handled; the fetch success path sends it.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				mPullToRefreshListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	

	/**
	 * initView must run first because the fetch callbacks and the listeners both use the list view
	 * it looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_list);
		
		initView();
		initData();
		initListener();
	}
	
	private void initListener() {
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				View view1 = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_followarrange_refuse, null);
				final TextView tvTitle = (TextView) view1.findViewById(R.id.visitor_title);
				final TextView tvContent = (TextView) view1.findViewById(R.id.tv_dialog_content);
				final EditText editText = (EditText) view1.findViewById(R.id.edt_refuseResson_followupPlanDetialActivity);
				Button btnFinish = (Button) view1.findViewById(R.id.btn_finish);
				Button btnSure= (Button)view1.findViewById(R.id.btn_refuse_followupPlanDetialActivity);
				tvTitle.setText("提示消息");
				tvContent.setText("对改随访员进行任务分配");
				// Hiding the text field turns the shared refusal layout into a plain yes/no
				// prompt.
				editText.setVisibility(View.GONE);
				AlertDialog.Builder dialog = new AlertDialog.Builder(VisitorListAcivity.this);
				dialog.setView(view1);
				// With cancelling turned off, only the two buttons close the dialog.
				dialog.setCancelable(false);
				final AlertDialog show = dialog.show();

				btnSure.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v){
						// the pull-to-refresh list counts its header row, so item positions start at 1
						visitorId = VisitorList.get(position - 1).getId();
						Log.e("vvvvvvvvid", visitorId);
						// assignTask reads the visitorId field, so it has to be set on the line
						// above first.
						assignTask();
					 	show.dismiss();
					}
				});
				btnFinish.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
					 	show.dismiss();
					}
				});
	

			}
		});
		
		
		//下拉、上拉都重新获取随访员列表（该列表不分页）
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
	}


	private void assignTask() {
		// The plan id is read from the launching intent each time. getToken is called on the map
		// before the token entry is added, so the token is not among its own inputs.
		followUpPlanId = getIntent().getStringExtra("followUpPlanId");
		Log.e("lllllllllll", followUpPlanId);
		HashMap<String, String> params = new HashMap<>();
		params.put("followUpPlanId", followUpPlanId);
		params.put("visitorId", visitorId);
		final String token = MD5Utils.getToken(params);
		params.put("token", token);
		OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/allotFollow", params, new OkHttpClientManager.ResultCallback<String>(){
			@Override
			public void onError(Request request, Exception e) {
				// Failure is only logged; the user sees no message.
				Log.e("VisitorListActivity", "网络请求失败");
			}

			@Override
			public void onResponse(String response) {
				Log.e("Vidddfffff", response.toString());
				try {
					JSONObject jsonObject = new JSONObject(response);
					// getString throws JSONException if "state" or "msg" is missing, and the catch
					// below only prints it. State "0" shows fixed failure text, and any other
					// value shows the server's msg.
					if (jsonObject.getString("state").equals("0")) {
						ToastUtils.showLong(VisitorListAcivity.this, "获取信息失败");
					} else {
						ToastUtils.showLong(VisitorListAcivity.this, jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
			
		

	private void initView() {
		mPullToRefreshListView= (PullToRefreshListView)findViewById(R.id.lv_visitor_list);
		btnTasks = (Button) findViewById(R.id.btn_visitor_assigned_tasks);
		// BOTH enables pull-down and pull-up, and the listener routes both to the same full
		// reload.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		if (VisitorList != null) {
			mPullToRefreshListView.setAdapter(mAdapter);
		}
	}

	private void initData() {
		HashMap<String, String> params = new HashMap<>();
		// The map is still empty here, so the token is derived from no parameters and is the
		// request's only field.
		String token = MD5Utils.getToken(params);
		params.put("token", token);
		OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/allVisitor", params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Log.e("MainPatientFragment", "网络请求失败");
				// Every failure path stops the spinner directly; the success path leaves that to
				// the handler.
				mPullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onResponse(String response) {
				try {
					Log.e("MainPatientFragment", response.toString());
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getString("state").equals("0")) {
						ToastUtils.showShort(VisitorListAcivity.this, "获取信息失败");	
						mPullToRefreshListView.onRefreshComplete();
					} else {
					 // The string form of the visitorList value is parsed by Gson into a brand-new
					 // list that replaces the field.
					 VisitorList = GsonUtils.parseJsonArrStr(jsonObject.getString("visitorList").toString(), new TypeToken<List<Visitor>>(){}.getType());
					for (int i = 0; i < VisitorList.size(); i++) {
							Log.e("kkkkkkkkkkk", VisitorList.get(i).getName());
							Log.e("kkkkkkkkkid", VisitorList.get(i).getId());
							Log.e("kkkkkkkkkkk", VisitorList.get(i).getTel());
						}
						// The UI update goes through the handler instead of touching the adapter
						// here.
						Message message = Message.obtain();
						message.what = 1000;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mPullToRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	public void onBack(View v) {
		// The broadcast with this action goes out before finishing, so any receiver registered for
		// it can reload.
		sendBroadcast(new Intent("FOLLOWUPFRAGMENT_VISITOR_REFRESH"));
		finish();
	}
	 
	/**
	 * Backed directly by the outer VisitorList. It keeps per-row checkbox state so the state
	 * survives view recycling.
	 */
	class VisitorListAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Maps a row position to whether its box is checked. Entries are added lazily in getView
		 * or by the checkbox listener.
		 */
		private Map<Integer, Boolean> isCheck = new HashMap<>();

		public VisitorListAdapter(Context context) {
			mContext = context;
			initCheck(false);
		}

		private void initCheck(boolean b) {
			for (int i = 0; i < VisitorList.size(); i++) {
				isCheck.put(i, b);
			}
		}

		@Override
		public int getCount() {
			return VisitorList.size();
		}

		@Override
		public Object getItem(int position) {
			return VisitorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself, so it changes if the list order changes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are inflated and looked up only when no recycled view is passed in; otherwise
			// the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = View.inflate(VisitorListAcivity.this, R.layout.activity_victor_list_items, null);
				viewHolder = new ViewHolder();
				viewHolder.tvVisitorName = (TextView) convertView.findViewById(R.id.tv_name_visitor_items);
				viewHolder.tvVisitorPhone = (TextView) convertView.findViewById(R.id.tv_phone_visitor_items);
				viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_visitor_list_items);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			mVisitor = VisitorList.get(position);
			viewHolder.tvVisitorName.setText("姓名："+mVisitor.getName().toString());
			viewHolder.tvVisitorPhone.setText("联系电话："+mVisitor.getTel().toString());
			// The listener is replaced before setChecked, so a recycled checkbox cannot fire the
			// old row's listener. The new listener only writes back this row's current value.
			viewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheck.put(position,isChecked);
				}
			});
			// For example, the first time row 3 is drawn it has no entry, so it gets false and its
			// box shows unchecked.
			if(isCheck.get(position) == null) {
				isCheck.put(position, false);
			}
			viewHolder.mCheckBox.setChecked(isCheck.get(position));
	 		return convertView;
		}

		/**
		 * Returns the adapter's own map, so changes made through it affect what getView shows.
		 */
		public Map<Integer, Boolean> getMap() {
			return isCheck;
		}

		class ViewHolder {
			CheckBox mCheckBox;
			TextView tvVisitorName;
			TextView tvVisitorPhone;
		}
	}

}
