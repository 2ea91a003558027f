/*
 * Shows a pull-to-refresh list of follow-up plans for one visitor, fetched from the server one
 * page at a time. The visitor id comes from the "visitorId" extra of the host activity's intent.
 * initData loads a page and replaces followUpPlanList, while loadMoreData fetches the next page
 * and appends to it. Both sign their parameters with MD5Utils.getToken and then post to the
 * handler, which stops the refresh indicator and redraws the adapter. pageNo is the shared cursor:
 * pull-down sets it to 1, pull-up increments it and loadMoreData steps it back on failure; tapping
 * a row opens FollowUpTableActivity for that plan.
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
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.view.followup.FollowUpTableActivity;
import fenlavo.stormcancerdoctor.view.visitor.VisitorListAcivity;

//获取某访视人员的所有访视计划

public class FollowUpPlanVisitorListFragment extends Fragment{
    /**
     * Root view from onCreateView; initView looks up the list inside it, so it must be assigned
     * before initView runs.
     */
    private View inflate;
    private PullToRefreshListView mLvFollowupPlans;
    /**
     * Current rows; initData assigns a new list object while loadMoreData appends to whichever
     * list is current, and the adapter and click listener read this field on each call so both see
     * the swap.
     */
    private List<FollowUpPlan> followUpPlanList = new ArrayList<>();
    private FollowUpPlanAdapter followupPlanAdapter = new FollowUpPlanAdapter();
    private SharedPreferencesUtils loginPref;
    /**
     * Page number sent as "pageNo" with every request, starting at 1.
     */
    private int pageNo = 1;
    /**
     * Request code that onActivityResult answers by reloading the list.
     */
    private static final int RESULTCODE_ADDAPPOINTACIVITY = 101;
    /**
     * Read from the intent in initData and reused by loadMoreData, so a pull-up relies on initData
     * having run first, which onCreateView ensures.
     */
    private String visitorId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_follow_up_plan_list, null);
        initView();
        initData();
        initListener();
        return inflate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_CANCELED counts as success; only request code 101 reloads,
        // and other codes fall through the switch with no effect.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case RESULTCODE_ADDAPPOINTACIVITY:
                    initData();
                    break;
            }
        }
    }

    private void initView() {
        mLvFollowupPlans = (PullToRefreshListView) inflate.findViewById(R.id.lv_followupPlans_FollowUpPlanListFragment);
        // BOTH enables pull-down and pull-up, which initListener maps to a reload and a next-page
        // load.
        mLvFollowupPlans.setMode(PullToRefreshBase.Mode.BOTH);
        mLvFollowupPlans.setAdapter(followupPlanAdapter);
    }
    //根据访视人员编号获取第一页访视计划
    private void initData() {
              // The fragment depends on its host activity having been started with a "visitorId"
              // extra.
              visitorId = getActivity().getIntent().getStringExtra("visitorId");
            HashMap<String,String> params = new HashMap<>();
            params.put("visitorId",visitorId);
            Log.e("visitor-----",visitorId);
            params.put("type","1");
            params.put("pageNo",""+pageNo);
            // The token is computed over visitorId, type and pageNo before it is put into the map,
            // so it is never part of its own input.
            String token = MD5Utils.getToken(params);
            params.put("token",token);
            OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/findByVisitor", params, new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    Log.e("FollowUpPlanListFrag","网络请求失败");
                    // Stops the refresh indicator; the list keeps its previous rows.
                    mLvFollowupPlans.onRefreshComplete();
                }
                @Override
                public void onResponse(String response) {
                    try {
                        Log.e("FollowUpPlanListFrag",response.toString());
                        JSONObject jsonObject = new JSONObject(response);
                        // A "state" of "0" means failure; any other value is read as success and
                        // the "followUpPlanList" array is parsed.
                        if (jsonObject.getString("state").equals("0")) {
                            ToastUtils.showShort(getActivity(),"获取信息失败");
                            mLvFollowupPlans.onRefreshComplete();
                        } else {
                            // Replaces the whole list, so a reload drops rows that earlier
                            // pull-ups appended.
                            followUpPlanList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpPlanList").toString(),new TypeToken<List<FollowUpPlan>>() {
                            }.getType());
                            // The new rows reach the screen only when the handler processes
                            // message 1001, which also stops the refresh indicator.
                            Message message = Message.obtain();
                            message.what = 1001;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLvFollowupPlans.onRefreshComplete();
                    }
                }
            });
    }

    private void initListener() {
        mLvFollowupPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent( getActivity(), FollowUpTableActivity.class);
                // position counts one leading row before the data, so position 1 maps to
                // followUpPlanList index 0.
                intent.putExtra("followUpPlanId",followUpPlanList.get(position - 1).getId());
                intent.putExtra("patientName",followUpPlanList.get(position-1).getPatient().getName());
                startActivity(intent);
            }
        });
        mLvFollowupPlans.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first page; initData then replaces the list.
                pageNo = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request; for example 2 becomes 3, and if that load
                // fails loadMoreData returns it to 2 so the next pull-up asks for page 3 again.
                pageNo++;
                loadMoreData();
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs these updates on the looper of the thread
     * that created the fragment. Codes 1001 (first page) and 1002 (appended page) both stop the
     * indicator and redraw.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what ) {
                case 1001:
                    mLvFollowupPlans.onRefreshComplete();
                    followupPlanAdapter.notifyDataSetChanged();
                    break;
                case 1002:
                    mLvFollowupPlans.onRefreshComplete();
                    followupPlanAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * Sends the same parameters as initData with the incremented pageNo and appends the result
     * instead of replacing the list; visitorId is reused from initData rather than re-read from
     * the intent.
     */
    private void loadMoreData() {
        HashMap<String,String> params = new HashMap<>();
        params.put("visitorId",visitorId);
        params.put("type","1");
        params.put("pageNo",""+pageNo);
        String token = MD5Utils.getToken(params);
        params.put("token",token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/findByVisitor", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("FollowUpArrangeListFrag","网络请求失败");
                // Undoes the increment from onPullUpToRefresh so the failed page is requested
                // again on the next pull-up.
                pageNo--;
                mLvFollowupPlans.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("FollowUpArrangeListFrag",response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(getActivity(),"获取信息失败");
                        pageNo--;
                        mLvFollowupPlans.onRefreshComplete();
                    } else {
                        List<FollowUpPlan> moreFollowUpPlanList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpPlanList").toString(),new TypeToken<List<FollowUpPlan>>() {
                        }.getType());
                        // Appends to the current list, so rows stay in the order their pages
                        // arrived.
                        followUpPlanList.addAll(moreFollowUpPlanList);
                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageNo--;
                    mLvFollowupPlans.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Draws each FollowUpPlan straight from followUpPlanList by position; getItem and getItemId
     * return fixed values, and the click listener indexes the list itself.
     */
    class FollowUpPlanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated and its child views are cached in a ViewHolder
            // only when no view is passed in; otherwise the cached holder is taken from the tag.
            if (convertView ==  null) {
                convertView = View.inflate(getActivity(),R.layout.item_followupplans_followupappointfragment,null);
                viewHolder = new ViewHolder();
                viewHolder.tvProjectBeginDate = (TextView) convertView.findViewById(R.id.tv_projectBeginDate_followupPlanItem_followupAppointFragment);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_followupPlanItem_followupAppointFragment);
                viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone_followupPlanItem_followupAppointFragment);
                viewHolder.tvAdress = (TextView) convertView.findViewById(R.id.tv_address_followupPlanItem_followupAppointFragment);
                viewHolder.tvReason = (TextView) convertView.findViewById(R.id.tv_reason_followupPlanItem_followupAppointFragment);
                viewHolder.btnVisitor = (Button) convertView.findViewById(R.id.btn_visitor_followUpPlan);
                viewHolder.tvExceptationDoctor = (TextView) convertView.findViewById(R.id.tv_expectationDoctor_followupPlanItem_followupAppointFragment);//期望逢诊的日期
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Final so the button listener below keeps this bind's plan, even after the row view
            // is reused for another position.
            final FollowUpPlan followUpPlan = followUpPlanList.get(position);
            viewHolder.tvProjectBeginDate.setText(followUpPlan.getProjectBeginDate());
            viewHolder.tvName.setText("姓名："+followUpPlan.getPatient().getName());
            // Visibility is set on every bind because a recycled row may carry state from an
            // earlier bind.
            viewHolder.tvExceptationDoctor.setVisibility( View.GONE );
            // Phone prefers the patient's mobile and falls back to the plan's tel when the mobile
            // is null or empty.
            if (TextUtils.isEmpty(followUpPlan.getPatient().getMobile())) {
                viewHolder.tvPhone.setText("联系方式："+followUpPlan.getTel());
            } else {
                viewHolder.tvPhone.setText("联系方式：" + followUpPlan.getPatient().getMobile());
            }
            // Address works the other way round: the plan's own address wins, and the patient's
            // address is used only when the plan's is empty.
            if (TextUtils.isEmpty(followUpPlan.getAddress())) {
                viewHolder.tvAdress.setText("详细地址："+followUpPlan.getPatient().getAddress());
            } else {
                viewHolder.tvAdress.setText("详细地址：" + followUpPlan.getAddress());
            }
            viewHolder.tvReason.setVisibility(View.GONE);
            viewHolder.btnVisitor.setVisibility(View.GONE);
            // A new listener is attached on every bind so a recycled button opens
            // VisitorListAcivity for the plan now shown, passing its id as "followUpPlanId".
            viewHolder.btnVisitor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String followUpPlanId = followUpPlan.getId();
                    Log.e("dssdsdsdsd",followUpPlanId);
                    Intent intent = new Intent(getContext(), VisitorListAcivity.class);
                    intent.putExtra("followUpPlanId",followUpPlanId);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated row rather than on
         * every bind.
         */
        class ViewHolder {
            TextView tvProjectBeginDate;
            TextView tvName;
            TextView tvPhone;
            TextView tvAdress;
            TextView tvReason;
            Button btnVisitor;
            TextView tvExceptationDoctor;
        }
    }
}
