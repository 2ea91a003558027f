/*
 * Shows a visitor's follow-up records in a pull-to-refresh list that pages through a remote
 * endpoint. onCreateView inflates the layout, wires the list to the adapter, fetches data and
 * installs listeners. initData replaces both lists with one page, while loadMoreData appends the
 * next page. Each response's followUpPlanList array is parsed twice, once as records and once as
 * plans, and the adapter and click handler rely on both lists sharing indexes. Successful
 * callbacks post a message to the handler, which ends the refresh animation and redraws the list.
 */
package fenlavo.stormcancerdoctor.fragment.followup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import fenlavo.stormcancerdoctor.entity.FollowUpPlan;
import fenlavo.stormcancerdoctor.entity.FollowUpRecord;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.view.followup.FollowUpVisitorRecordDetialActivity;

public class FollowUpRecordListVisitorFragment extends Fragment {

	private PullToRefreshListView mLvFollowupRecords;
	private View inflate;
	/**
	 * Plans and records are parsed from the same JSON array, so index i in each list comes from
	 * the same element; this list's size sets the row count.
	 */
	private List<FollowUpPlan> followUpPlanList = new ArrayList<FollowUpPlan>();
	private List<FollowUpRecord> followUpRecordList = new ArrayList<FollowUpRecord>();
	private FollowUpRecordAdapter followupRecordAdapter = new FollowUpRecordAdapter();
	private SharedPreferencesUtils loginPref;

	/**
	 * Page to request next; starts at 1, resets to 1 on pull-down and grows by one on each
	 * pull-up.
	 */
	private int pageNo =1;
	private String visitorId;
	/**
	 * Request code under which a finished activity triggers a reload in onActivityResult.
	 */
	private static final int RESULTCODE_ADDAPPOINTACIVITY = 101;

	/**
	 * Created as a field while the fragment is built, so it handles messages on that thread's
	 * looper. Codes 1001 (first page) and 1002 (more data) get the same treatment: stop the
	 * refresh indicator, then redraw rows.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				mLvFollowupRecords.onRefreshComplete();
				followupRecordAdapter.notifyDataSetChanged();
				break;
			case 1002:
				mLvFollowupRecords.onRefreshComplete();
				followupRecordAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must be inflated before initView looks up the list, and the list must exist
		// before initData's callbacks and initListener touch it.
		inflate = inflater.inflate(R.layout.fragment_follow_up_record_list,
				null);
		initView();
		initData();
		initListener();
		return inflate;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; any other result code reloads only for request code 101.
		if (resultCode == Activity.RESULT_CANCELED) {

		} else {
			switch (requestCode) {
			case RESULTCODE_ADDAPPOINTACIVITY:
				initData();
				break;

			default:
				break;
			}
		}
	}

	private void initView() {

		mLvFollowupRecords = (PullToRefreshListView) inflate
				.findViewById(R.id.lv_followupPlans_FollowUpRecordListFragment);
		// BOTH enables pull-down (refresh from page 1) and pull-up (load the next page).
		mLvFollowupRecords.setMode(PullToRefreshBase.Mode.BOTH);
		mLvFollowupRecords.setAdapter(followupRecordAdapter);
	}

	/**
	 * Fetches the page at the current pageNo and replaces both lists with it, so earlier appended
	 * pages are dropped.
	 */
	private void initData() {
		Intent intent = getActivity().getIntent();
		// The visitor id comes from the hosting activity's intent and is kept for loadMoreData.
		visitorId = intent.getStringExtra("visitorId");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("visitorId",visitorId );
		params.put("type", "2");
		params.put("pageNo", pageNo+"");
		// The token is computed from visitorId, type and pageNo before it is added, so it is not
		// part of its own input.
		final String token = MD5Utils.getToken(params);
		params.put("token", token);

		OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/findByVisitor", params,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Log.e("FollowUpPlanListFrag", "网络请求失败");
						mLvFollowupRecords.onRefreshComplete();
					}

					@Override
					public void onResponse(String response) {
						try {
							Log.e("FollowUpPlanList66666", response.toString());
							JSONObject jsonObject = new JSONObject(response);
							// A state of "0" means the server refused; the toast is shown and the
							// spinner stopped, but existing rows stay.
							if (jsonObject.getString("state").equals("0")) {
								ToastUtils.showShort(getActivity(), "获取信息失败");
								mLvFollowupRecords.onRefreshComplete();
							} else {
								// Both lists are rebuilt from the same array, keeping them the
								// same length for getView.
								followUpRecordList= GsonUtils.parseJsonArrStr(jsonObject.getString("followUpPlanList").toString(),
												new TypeToken<List<FollowUpRecord>>(){}.getType());
								followUpPlanList = GsonUtils.parseJsonArrStr(
										jsonObject.getString("followUpPlanList")
												.toString(),
										new TypeToken<List<FollowUpPlan>>() {
										}.getType());
								// The UI refresh goes through the handler rather than touching the
								// adapter here.
								Message message = Message.obtain();
								message.what = 1001;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mLvFollowupRecords.onRefreshComplete();
						}
					}
				});
	}

	private void initListener() {
		mLvFollowupRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						FollowUpVisitorRecordDetialActivity.class);
				// List positions are one ahead of adapter indexes here (the refresh header counts
				// as a row), so tapping position 1 opens plan 0.
				Log.e("fufufufuufu",followUpPlanList.get(position - 1).getId());
				intent.putExtra("followUpPlanId", followUpPlanList.get(position - 1).getId());
				startActivity(intent);
			}
		});

		mLvFollowupRecords
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down always restarts at page 1 and replaces the lists.
						pageNo =1;
						initData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page number is advanced before the request; loadMoreData rolls it
						// back if the request fails.
						pageNo++;
						loadMoreData();
					}

				});
	}

	/**
	 * Requests the page in pageNo with the same parameters and token scheme as initData, appending
	 * the results instead of replacing them.
	 */
	private void loadMoreData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("visitorId", visitorId);
		params.put("type", "2");
		params.put("pageNo", pageNo+"");
		final String token = MD5Utils.getToken(params);
		params.put("token", token);

		OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/findByVisitor", params,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Log.e("FollowUpArrangeListFrag", "网络请求失败");
						// Undoing the increment lets the next pull-up retry the same page: if
						// pageNo was 2, a pull-up makes it 3, and a failure here returns it to 2.
						pageNo--;
						mLvFollowupRecords.onRefreshComplete();
					}

					@Override
					public void onResponse(String response) {
						try {
							Log.e("FollowUpArrangeListFrag", response
									.toString());
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("state").equals("0")) {
								ToastUtils.showShort(getActivity(), "获取信息失败");
								// A refused page is rolled back the same way so it will be
								// requested again.
								pageNo--;
								mLvFollowupRecords.onRefreshComplete();
							} else {
								// Keep the record list in step with the plan list so getView can index both
								List<FollowUpRecord> moreRecordList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpPlanList").toString(),
												new TypeToken<List<FollowUpRecord>>(){}.getType());
								// Appending to the existing list keeps earlier pages visible after
								// the new page arrives.
								followUpRecordList.addAll(moreRecordList);
								List<FollowUpPlan> moreFollowUpPlanList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpPlanList").toString(),
												new TypeToken<List<FollowUpPlan>>(){}.getType());
								followUpPlanList.addAll(moreFollowUpPlanList);
								Message message = Message.obtain();
								message.what = 1002;
								handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON also rolls back the page number and stops the
							// spinner.
							pageNo--;
							mLvFollowupRecords.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Binds each row from the record and plan at the same index; getItem and getItemId return
	 * placeholders, so clicks read the plan list directly.
	 */
	class FollowUpRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count follows the plan list, and getView assumes the record list is at least as
			// long.
			return followUpPlanList.size();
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
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a ViewHolder tag so reused rows skip the lookups.
			if (convertView == null) {
				convertView = View
						.inflate(
								getActivity(),
								R.layout.item_followupplans_followupappointfragment,
								null);
				viewHolder = new ViewHolder();
				/* 取得内部控件 */
				viewHolder.tvProjectBeginDate = (TextView) convertView
						.findViewById(R.id.tv_projectBeginDate_followupPlanItem_followupAppointFragment);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name_followupPlanItem_followupAppointFragment);
				viewHolder.tvPhone = (TextView) convertView
						.findViewById(R.id.tv_phone_followupPlanItem_followupAppointFragment);
				viewHolder.tvAdress = (TextView) convertView
						.findViewById(R.id.tv_address_followupPlanItem_followupAppointFragment);
				viewHolder.tvReason = (TextView) convertView
						.findViewById(R.id.tv_reason_followupPlanItem_followupAppointFragment);
				viewHolder.btnGove = (Button) convertView.findViewById(R.id.btn_visitor_followUpPlan);
				viewHolder.tvExceptationDoctor = (TextView) convertView
						.findViewById(R.id.tv_expectationDoctor_followupPlanItem_followupAppointFragment);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The shared item layout carries a button, expected doctor and reason that this screen
			// never shows, so they are hidden on every bind, including recycled rows.
			viewHolder.btnGove.setVisibility(View.GONE);
			FollowUpRecord followUpRecord = followUpRecordList.get(position);
			FollowUpPlan followUpPlan = followUpPlanList.get(position);

			// 为内部控件重新赋值
			viewHolder.tvProjectBeginDate
					.setText(followUpRecord.getActualAchieveDate());
			viewHolder.tvName.setText("姓名："
					+ followUpRecord.getPatient().getName());
			// When the plan has no phone, the patient's mobile is shown instead.
			if (!TextUtils.isEmpty(followUpPlan.getTel())) {
				viewHolder.tvPhone.setText("联系方式：" + followUpPlan.getTel());
			} else {
				viewHolder.tvPhone.setText("联系方式："
						+ followUpPlan.getPatient().getMobile());
			}
			// When the plan has no address, the patient's address is shown instead.
			if (!TextUtils.isEmpty(followUpPlan.getAddress())) {
				viewHolder.tvAdress.setText("详细地址："
						+ followUpPlan.getAddress());
			} else {
				viewHolder.tvAdress.setText("详细地址："
						+ followUpPlan.getPatient().getAddress());
			}
			viewHolder.tvExceptationDoctor.setVisibility(View.GONE);
			viewHolder.tvReason.setVisibility(View.GONE);
			return convertView;
		}

		/**
		 * Holds the row's child views so getView finds them once per inflated row.
		 */
		class ViewHolder {
			TextView tvProjectBeginDate;
			TextView tvName;
			TextView tvPhone;
			TextView tvAdress;
			TextView tvExceptationDoctor;
			TextView tvReason;
			Button btnGove;
		}
	}

}
