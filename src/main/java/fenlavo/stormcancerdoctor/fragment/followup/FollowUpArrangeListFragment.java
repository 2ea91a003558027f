/*
 * Shows the logged-in doctor's follow-up plans in a pull-to-refresh list that pages through a
 * signed server endpoint. Creating the view, pulling down, or returning from a detail screen
 * reloads page 1 and replaces the list; pulling up requests the next page and appends it. Both
 * network callbacks hand off to one handler, which stops the refresh indicator and redraws the
 * inner adapter. The adapter always reads the current list field. Tapping a row opens one of three
 * detail screens, chosen by the plan's type.
 */
package fenlavo.stormcancerdoctor.fragment.followup;

import android.app.Activity;
import android.content.Context;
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
import fenlavo.stormcancerdoctor.view.followup.FollowUpPlanDetial4DoctorActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpPlanDetial4PatientActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpPlanDetial4SystemActivity;

public class FollowUpArrangeListFragment extends Fragment {
    /**
     * These are request codes matched in onActivityResult; only the detail code is passed to
     * startActivityForResult here.
     */
    private static final int RESULTCODE_ADDAPPOINTACIVITY = 101;
    private static final int RESULTCODE_FOLLOWUPPLANDETIALACTIVITY = 102;
    private SharedPreferencesUtils loginPref;
    private View inflate;
    private PullToRefreshListView mLvFollowupPlans;
    private List<FollowUpPlan> followUpPlanList;
    private FollowUpPlanAdapter followupPlanAdapter;
    /**
     * Read from the "loginPref" preferences by initData and reused by loadMoreData, so loading a
     * further page assumes initData has run first.
     */
    private String doctorId;
    /**
     * Page number last requested, starting at 1; pull-up raises it before the request, and a
     * failed load lowers it back.
     */
    private int pageNo =1;

    public FollowUpArrangeListFragment(){
        followUpPlanList = new ArrayList<>();
        // One adapter serves the fragment's whole life; it reads followUpPlanList on every call,
        // so replacing the list object is enough for it to see new data.
        followupPlanAdapter = new FollowUpPlanAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate=inflater.inflate(R.layout.fragment_follow_up_arrange_list,null);
        // initView must run first because the network callbacks and the listeners all use
        // mLvFollowupPlans.
        initView();
        initData();
        initListener();
        return inflate;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel, from either screen, reloads from page 1.
        if (resultCode != Activity.RESULT_CANCELED){
            switch (requestCode){
                case RESULTCODE_ADDAPPOINTACIVITY:
                    initData();
                    break;
                case RESULTCODE_FOLLOWUPPLANDETIALACTIVITY:
                    initData();
                    break;
            }
        }
    }

    private void initView(){
        mLvFollowupPlans = (PullToRefreshListView)inflate.findViewById(R.id.lv_followupPlans_FollowUpAppointFragment);
        // BOTH enables pull-down refresh and pull-up loading, which are routed to the two
        // callbacks in initListener.
        mLvFollowupPlans.setMode(PullToRefreshBase.Mode.BOTH);
        if(followUpPlanList!=null){
            mLvFollowupPlans.setAdapter(followupPlanAdapter);
        }
    }
    private void initData(){
        // Always restarts at the first page, including when called from onActivityResult.
        pageNo=1;
        // Preferences are reopened on each reload, so a changed doctorId is picked up.
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
        HashMap<String,String> map = new HashMap<>();
        map.put("doctorId",doctorId);
        map.put("pageNo",pageNo+"");
        // The token covers doctorId and pageNo only, since it is computed before being added.
        String token = MD5Utils.getToken(map);
        map.put("token",token);
        OkHttpClientManager.postAsyn(
                "https://203.0.113.10:7070/stormcancer/api/getMyFollow", map, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("FollowUpArrangeListFrag","网络请求失败");
                        // Ends the refresh animation so the list does not stay in its loading
                        // state after a failure.
                        mLvFollowupPlans.onRefreshComplete();
                    }
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("FollowUpArrangeListFrag",s.toString());
                            JSONObject jsonObject = new JSONObject(s);
                            String state = jsonObject.getString("state");
                            // A state of "0" shows a toast and leaves the list as it was.
                            if(state.equals("0")){
                                ToastUtils.showShort(getActivity(),"获取信息失败");
                                mLvFollowupPlans.onRefreshComplete();
                            } else {
                                // Replaces rather than appends, so pages loaded earlier are
                                // dropped on reload.
                                followUpPlanList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpPlanList").toString(), new TypeToken<List<FollowUpPlan>>(){}.getType());
                                Message message = Message.obtain();
                                message.what = 1001;
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLvFollowupPlans.onRefreshComplete();
                        }
                    }
                }
        );
    }
    private void initListener(){
        mLvFollowupPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The clicked position is one more than the data index, hence position-1.
                // Switching on a String needs a non-null type. Type "1" opens the system detail,
                // "2" the doctor detail, "3" the patient detail, and any other value also opens
                // the doctor detail.
                switch (followUpPlanList.get(position-1).getType()){
                    case "1":
                        intent.setClass(getActivity(),FollowUpPlanDetial4SystemActivity.class);
                        break;
                    case "2":
                        intent.setClass(getActivity(),FollowUpPlanDetial4DoctorActivity.class);
                        break;
                    case "3":
                        intent.setClass(getActivity(),FollowUpPlanDetial4PatientActivity.class);
                        break;
                    default:
                        intent.setClass(getActivity(),FollowUpPlanDetial4DoctorActivity.class);
                        break;
                }
                intent.putExtra("followUpPlanId",followUpPlanList.get(position-1).getId());
                // Using the detail request code makes a non-cancelled return reload the list in
                // onActivityResult.
                startActivityForResult(intent,RESULTCODE_FOLLOWUPPLANDETIALACTIVITY);
            }
        });

        mLvFollowupPlans.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo=1;
                initData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request. From page 1 this asks for page 2, and a failed load
                // lowers it back to 1, so the next pull asks for page 2 again.
                pageNo++;
                loadMoreData();
            }
        });
    }

    /**
     * Sends the same request as initData with the current pageNo, but appends the results instead
     * of replacing the list.
     */
    private void loadMoreData(){
        HashMap<String,String> map = new HashMap<>();
        map.put("doctorId",doctorId);
        map.put("pageNo",pageNo+"");
        String token = MD5Utils.getToken(map);
        map.put("token",token);
        OkHttpClientManager.postAsyn(
                "https://203.0.113.10:7070/stormcancer/api/getMyFollow", map, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("FollowUpArrangeListFrag","网络请求失败");
                        // Undoes the pull-up increment so the same page is requested next time.
                        pageNo--;
                        mLvFollowupPlans.onRefreshComplete();
                    }
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("FollowUpArrangeListFrag",s.toString());
                            JSONObject jsonObject = new JSONObject(s);
                            String state = jsonObject.getString("state");
                            if(state.equals("0")){
                                ToastUtils.showShort(getActivity(),"获取信息失败");
                                pageNo--;
                                mLvFollowupPlans.onRefreshComplete();
                            } else {
                                List<FollowUpPlan> moreFollowUpPlanList = GsonUtils.parseJsonArrStr(jsonObject.getString("followUpPlanList").toString(), new TypeToken<List<FollowUpPlan>>(){}.getType());
                                // An empty page adds nothing but still reaches the handler, which
                                // completes the refresh.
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
                }
        );
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A no-argument Handler is bound to the looper of the thread that constructed the
            // fragment, so the list is redrawn there rather than in the network callback; both
            // codes do the same work.
            switch (msg.what){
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

    class FollowUpPlanAdapter extends BaseAdapter{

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
            // Rows are recycled: a new row is inflated and its views looked up once, then the
            // holder is kept in the view's tag for later reuse.
            if(convertView==null){
                convertView = View.inflate(getActivity(), R.layout.item_followupplans_followupappointfragment,null);
                viewHolder= new ViewHolder();
                viewHolder.tvProjectBeginDate = (TextView) convertView.findViewById(R.id.tv_projectBeginDate_followupPlanItem_followupAppointFragment);
                viewHolder.tvState=(TextView) convertView.findViewById(R.id.tv_state_followupPlanItem_followupAppointFragment);
                viewHolder.tvName=(TextView) convertView.findViewById(R.id.tv_name_followupPlanItem_followupAppointFragment);
                viewHolder.tvPhone=(TextView)convertView.findViewById(R.id.tv_phone_followupPlanItem_followupAppointFragment);
                viewHolder.tvAdress=(TextView)convertView.findViewById(R.id.tv_address_followupPlanItem_followupAppointFragment);
                viewHolder.tvReason=(TextView)convertView.findViewById(R.id.tv_reason_followupPlanItem_followupAppointFragment);
                viewHolder.btnGove = (Button)convertView.findViewById(R.id.btn_visitor_followUpPlan);
                viewHolder.tvExceptationDoctor = (TextView)convertView.findViewById(R.id.tv_expectationDoctor_followupPlanItem_followupAppointFragment);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder) convertView.getTag();
            }

            // Every text is set on each bind, including empty strings, so a recycled row never
            // shows the previous plan's values.
            FollowUpPlan followUpPlan = followUpPlanList.get(position);
            if(followUpPlan!=null){
                viewHolder.tvProjectBeginDate.setText(followUpPlan.getProjectBeginDate());
                // getPatient() is dereferenced without a check, so each plan is expected to carry
                // a patient.
                if(!TextUtils.isEmpty(followUpPlan.getPatient().getName())){
                    viewHolder.tvName.setText("姓名："+followUpPlan.getPatient().getName());
                }else {
                    viewHolder.tvName.setText("姓名：");
                }
                if(!TextUtils.isEmpty(followUpPlan.getPatient().getMobile())){
                    viewHolder.tvPhone.setText("联系方式："+followUpPlan.getPatient().getMobile());
                }else {
                    viewHolder.tvPhone.setText("联系方式：");
                }
                // The visit button is hidden on every row.
                viewHolder.btnGove.setVisibility(View.GONE);
                // Uses the plan's address first and the patient's address as fallback; the type
                // switch below may override this.
                if(!TextUtils.isEmpty(followUpPlan.getAddress())){
                    viewHolder.tvAdress.setText("详细地址："+followUpPlan.getAddress());
                }else {
                    viewHolder.tvAdress.setText("详细地址："+followUpPlan.getPatient().getAddress());
                }
                if(!TextUtils.isEmpty(followUpPlan.getDoctorNames())){
                    viewHolder.tvExceptationDoctor.setText("期望医生："+followUpPlan.getDoctorNames());
                }else {
                    viewHolder.tvExceptationDoctor.setText("");
                }
                if(!TextUtils.isEmpty(followUpPlan.getRemarks())){
                    viewHolder.tvReason.setText("预约原因："+followUpPlan.getRemarks());
                }else {
                    viewHolder.tvReason.setText("");
                }
                // Type sets the badge text and background. Type "1" always shows the patient's
                // address and "3" the plan's own, replacing the fallback above; for example, a
                // type "3" plan with an empty-string address shows the label with nothing after
                // it.
                switch (followUpPlan.getType()){
                    case "1":
                        viewHolder.tvState.setText(" 系统生成 ");
                        viewHolder.tvAdress.setText("详细地址："+followUpPlan.getPatient().getAddress());
                        viewHolder.tvState.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.tv_createbysys_followupplan_item_followuparrangelist_fragment));
                        break;
                    case "2":
                        // Type "2" and unknown types share a blank badge on the same background.
                        viewHolder.tvState.setText("  ");
                        viewHolder.tvState.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.tv_withoutcomfirm_followupplan_item_followuparrangelist_fragment));
                        break;
                    case "3":
                        viewHolder.tvState.setText(" 患者预约 ");
                        viewHolder.tvAdress.setText("详细地址："+followUpPlan.getAddress());
                        viewHolder.tvState.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.tv_appointbypatient_followupplan_item_followuparrangelist_fragment));
                        break;
                    default:
                        viewHolder.tvState.setText("  ");
                        viewHolder.tvState.setBackgroundDrawable(
                                getResources().getDrawable(R.drawable.tv_withoutcomfirm_followupplan_item_followuparrangelist_fragment));
                        break;
                }
            }
            return convertView;
        }

        /**
         * Caches the row's views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder{
            TextView tvProjectBeginDate;
            TextView tvState;
            TextView tvName;
            TextView tvPhone;
            TextView tvAdress;
            TextView tvReason;
            Button btnGove;
            TextView tvExceptationDoctor;
        }
    }
}
