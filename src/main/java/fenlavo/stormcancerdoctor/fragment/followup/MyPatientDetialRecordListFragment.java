/*
 * Shows one patient's follow-up records in a pull-to-refresh list that is fetched from the server
 * page by page. onCreateView binds the adapter, requests page 1 and wires the listeners. Pulling
 * down requests page 1 again and replaces the list; pulling up advances pageNo and appends the
 * next page. Each request signs its parameters with a token, and on success it posts a message to
 * the handler, which ends the refresh animation and redraws the adapter. The shared
 * followUpRecordList backs both the adapter rows and the item-click lookup.
 */
package fenlavo.stormcancerdoctor.fragment.followup;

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
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.view.followup.FollowUpRecordDetialActivity;

public class MyPatientDetialRecordListFragment extends Fragment {
    private View inflate;
    private PullToRefreshListView mLvFollowupRecords;
    /**
     * Backing data for the adapter and for click lookups; initData replaces it wholesale,
     * loadMoreData appends to it, and the adapter reads this field on every call, so a replaced
     * list is picked up after notifyDataSetChanged.
     */
    private List<FollowUpRecord> followUpRecordList =new ArrayList<>();
    private FollowUpRecordAdapter followupRecordAdapter =new FollowUpRecordAdapter();
    /**
     * One-based number of the last page requested; pull-down resets it to 1, pull-up raises it
     * before loading, and a failed load-more lowers it back.
     */
    private int pageNo=1;
    /**
     * Filled by initData from the fragment arguments and reused by loadMoreData, so the first load
     * must run before any pull-up.
     */
    private String patientId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData because the request callbacks call onRefreshComplete
        // on the list view it looks up.
        inflate = inflater.inflate(R.layout.fragment_my_patient_detial_record_list, null);
        initView();
        initData();
        initListener();
        return inflate;
    }
    private void initView() {
        mLvFollowupRecords = (PullToRefreshListView) inflate.findViewById(R.id.lv_followupPlans_MyPatientDetialRecordListFragment);
        // BOTH enables the pull-down gesture (refresh) and the pull-up gesture (next page) handled
        // in initListener.
        mLvFollowupRecords.setMode(PullToRefreshBase.Mode.BOTH);
        mLvFollowupRecords.setAdapter(followupRecordAdapter);
    }

    private void initData() {
        // Requires the fragment to be created with an arguments bundle holding "patientId";
        // without a bundle this line throws.
        patientId = getArguments().getString("patientId");
        HashMap<String,String> params = new HashMap<>();
        params.put("patientId",patientId);
        params.put("pageNo",""+pageNo);
        // The token is computed before the "token" key is added, so it covers only patientId and
        // pageNo.
        String token = MD5Utils.getToken(params);
        params.put("token",token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/myFollowUpRecord",params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("MyPatientRecordListFrag", "网络请求失败");
                        mLvFollowupRecords.onRefreshComplete();
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("MyPatientRecordListFrag", response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            // A "state" of "0" is treated as failure and any other value as
                            // success; a missing key throws JSONException, which the catch below
                            // handles.
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(getActivity(), "获取信息失败");
                                mLvFollowupRecords.onRefreshComplete();
                            }else{
                                // Replaces rather than extends the list, so after a pull-down only
                                // page 1 is shown.
                                followUpRecordList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpRecordList").toString(),new TypeToken<List<FollowUpRecord>>() {}.getType());
                                // The adapter update goes through the handler so it runs on the
                                // looper the handler was created with, not directly in the
                                // callback.
                                Message message = Message.obtain();
                                message.what=1001;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Ending the refresh here keeps the list from staying stuck in its
                            // loading state after a malformed response.
                            mLvFollowupRecords.onRefreshComplete();
                        }
                    }
                });
    }
    private void initListener() {
        mLvFollowupRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FollowUpRecordDetialActivity.class);
                // The click position counts the pull-to-refresh header row, so subtracting one
                // maps it onto the list index; tapping the first record (position 1) opens record
                // 0.
                intent.putExtra("followUpRecordId",followUpRecordList.get(position-1).getId());
                startActivity(intent);
            }
        });
        mLvFollowupRecords.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 means the next pull-up after a refresh asks for page 2 again.
                pageNo=1;
                initData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The counter is raised before the request; for example, pageNo 2 becomes 3, and
                // if page 3 fails it drops back to 2 so the next pull-up retries page 3.
                pageNo++;
                loadMoreData();
            }
        });
    }

    private void loadMoreData() {
        HashMap<String,String> params = new HashMap<>();
        params.put("patientId",patientId);
        params.put("pageNo",""+pageNo);
        String token = MD5Utils.getToken(params);
        params.put("token",token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/myFollowUpRecord",params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("MyPatientRecordListFrag", "网络请求失败");
                        mLvFollowupRecords.onRefreshComplete();
                        // Rolls back the page raised in onPullUpToRefresh so the failed page is
                        // requested again next time.
                        pageNo--;
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("MyPatientRecordListFrag", response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(getActivity(), "获取信息失败");
                                mLvFollowupRecords.onRefreshComplete();
                                // Same rollback for a server-reported failure.
                                pageNo--;
                            }else{
                                List<FollowUpRecord> moreFollowUpRecordList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpRecordList").toString(),new TypeToken<List<FollowUpRecord>>() {}.getType());
                                // New records are appended after those already shown, keeping
                                // earlier pages in place.
                                followUpRecordList.addAll(moreFollowUpRecordList);

                                Message message = Message.obtain();
                                message.what=1002;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLvFollowupRecords.onRefreshComplete();
                            // Same rollback when the response cannot be parsed.
                            pageNo--;
                        }
                    }
                });
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; codes
     * 1001 (first page) and 1002 (next page) both just end the refresh and redraw the list.
     */
    Handler handler=new Handler(){
        @Override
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
            }
        }
    };
    /**
     * Reads followUpRecordList from the enclosing fragment, so row count and content follow
     * whatever the last request stored there.
     */
    class FollowUpRecordAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return followUpRecordList.size();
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
            // Rows are recycled: a new row is inflated and its text views cached in a ViewHolder
            // only when no reusable view is offered.
            if(convertView==null){
                convertView = View.inflate(getActivity(),R.layout.item_followuprecord_mypatientdetialrecordfragment,null);
                viewHolder=new ViewHolder();
                viewHolder.tvProjectBeginDate = (TextView) convertView.findViewById(R.id.tv_projectBeginDate_followupPlanItem_followupAppointFragment);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_followupPlanItem_followupAppointFragment);
                viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone_followupPlanItem_followupAppointFragment);
                viewHolder.tvAdress = (TextView) convertView.findViewById(R.id.tv_address_followupPlanItem_followupAppointFragment);
                viewHolder.tvReason = (TextView) convertView.findViewById(R.id.tv_reason_followupPlanItem_followupAppointFragment);
                convertView.setTag(viewHolder);
            }else{
                viewHolder= (ViewHolder) convertView.getTag();
            }

            FollowUpRecord followUpRecord =followUpRecordList.get(position);
            // Name, phone and address come from the patient nested in the record's plan, so each
            // record is expected to carry a plan with a patient.
            FollowUpPlan followUpPlan = followUpRecord.getFollowUpPlan();
            viewHolder.tvProjectBeginDate.setText(followUpRecord.getActualAchieveDate());
            viewHolder.tvName.setText("姓名：" + followUpPlan.getPatient().getName());
            viewHolder.tvPhone.setText("联系方式：" + followUpPlan.getPatient().getMobile());
            viewHolder.tvAdress.setText("详细地址：" + followUpPlan.getPatient().getAddress());
            // The reason row is hidden when the plan has no reason text; it is set back to VISIBLE
            // explicitly because a recycled row may still be hidden from an earlier record.
            if(TextUtils.isEmpty(followUpPlan.getResuose())){
                viewHolder.tvReason.setVisibility(View.GONE);
            }else{
                viewHolder.tvReason.setVisibility(View.VISIBLE);
                viewHolder.tvReason.setText("拒绝理由：" + followUpPlan.getResuose());
            }
            return convertView;
        }

        /**
         * Holds the row's text views so findViewById runs once per inflated row rather than on
         * every bind.
         */
        class ViewHolder{
            TextView tvProjectBeginDate;
            TextView tvName;
            TextView tvPhone;
            TextView tvAdress;
            TextView tvReason;
        }
    }
}
