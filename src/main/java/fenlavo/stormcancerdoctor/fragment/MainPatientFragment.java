/*
 * Shows the logged-in doctor's patients in a pull-to-refresh list with paging, live search and
 * per-row actions. initData loads page 1 into patientList, loadMoreData appends the next page, and
 * searchPatient replaces the list with every match at once. Each network callback stores its
 * result and then posts a code to handler, which sets the list mode, ends the refresh animation
 * and tells PatientAdapter to redraw. PatientAdapter reads the patientList field directly, so a
 * new list shows up only after that notify. Requests are signed with a token built from their
 * other parameters, and doctorId comes from the loginPref preferences.
 */
package fenlavo.stormcancerdoctor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import fenlavo.stormcancerdoctor.entity.Doctor;
import fenlavo.stormcancerdoctor.entity.FollowUpPlan;
import fenlavo.stormcancerdoctor.entity.Patient;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.util.UILUtils;
import fenlavo.stormcancerdoctor.view.chat.ChatActivity;
import fenlavo.stormcancerdoctor.view.followup.FollowUpTableActivity;
import fenlavo.stormcancerdoctor.view.followup.MyPatientDetialActivity;
import fenlavo.stormcancerdoctor.view.followup.NewFollowUpPlanActivity;
import fenlavo.stormcancerdoctor.view.plan.PlanActivity;

/**
 * Hosts the patient list screen. Page 1 is reloaded when the view is created, when the screen is
 * pulled down, when the refresh broadcast arrives, when a non-canceled result for request code 101
 * comes back, and after a patient is added.
 */
public class MainPatientFragment extends Fragment {

    /**
     * Root view from onCreateView; initView looks up its child views from it, so it must be set
     * first.
     */
    private View inflate;
    private PullToRefreshListView mLvPatients;
    private EditText mEdtSearch;
    /**
     * Backing data for patientAdapter. initData and searchPatient replace the whole reference,
     * while loadMoreData appends to whichever list is current at that moment.
     */
    private List<Patient> patientList = new ArrayList<>();
    /**
     * Filled by MyDoctor from the "generalPractitioner" array of its response and replaced on each
     * success.
     */
    private List<Doctor> generalPractitionerList=new ArrayList<>();
    private List<Doctor> specialistList=new ArrayList<>();
    /**
     * Only ever appended to, so each successful MyDoctor response adds both doctor lists on top of
     * whatever earlier calls left here.
     */
    private List<Doctor> doctorListAll=new ArrayList<>();
    private PatientAdapter patientAdapter = new PatientAdapter();
    /**
     * Page last requested from getMyPatient. initData resets it to 1, a pull-up raises it before
     * loadMoreData runs, and every failed load lowers it again.
     */
    private int pageNo = 1;
    /**
     * Rebuilt by initData, searchPatient and MyDoctor. getView reads doctorType through it, which
     * works because initData runs in onCreateView before any row can be drawn.
     */
    private SharedPreferencesUtils loginPref;
    private String doctorId;
    /**
     * onActivityResult compares incoming request codes against this value to decide whether to
     * reload.
     */
    private static final int RESULTCODE_ADDAPPOINTACIVITY = 101;
    /**
     * Re-read from preferences for every row in getView, and it decides whether the add button is
     * shown.
     */
    private  String doctorType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the fragment's root is not attached to the container
        // here; the fragment manager attaches the returned view itself.
        inflate = inflater.inflate(R.layout.fragment_main_patient, null);
        initView();
        initData();
        initListener();
        // Lets other screens ask for a page-1 reload by broadcasting this action; the receiver is
        // registered on the hosting activity and removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MAINPATIENTFRAGMENT_REFRESH_MAINACTIVITY");
        getActivity().registerReceiver(mReceiver, filter);
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreateView, and it relies on getActivity() still
        // returning the host at this point.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result never reloads. Any other result code under request code 101 reloads
        // page 1, whatever data it carries.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case RESULTCODE_ADDAPPOINTACIVITY:
                initData();
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to the refresh action only, by reloading page 1 through initData.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "MAINPATIENTFRAGMENT_REFRESH_MAINACTIVITY":
                    initData();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Network callbacks post a code here instead of touching the views themselves, so list updates
     * run on the thread that created this handler, the one building the fragment. 1001 means page
     * 1 loaded, 1002 means more loaded, 1003 means search results and 1004 means a patient was
     * added.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Page 1 loaded. Pull-up is switched back on because a search (1003) may have
                // limited the list to pull-down only.
                case 1001:
                    mLvPatients.setMode(PullToRefreshBase.Mode.BOTH);
                    mLvPatients.onRefreshComplete();
                    patientAdapter.notifyDataSetChanged();
                    break;
                // Appended page loaded. The mode is left as it is, so pull-up stays available for
                // the next page.
                case 1002:
                    mLvPatients.onRefreshComplete();
                    patientAdapter.notifyDataSetChanged();
                    break;
                case 1003:
                    //搜索结果一次返回全部，不分页，不再上拉加载
                    mLvPatients.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    patientAdapter.notifyDataSetChanged();
                    break;
                // After addPatient succeeds. initData starts a new page-1 request, and the notify
                // below only redraws the current list; the refreshed rows with updated status
                // arrive later through 1001.
                case 1004:
                    initData();
                    mLvPatients.onRefreshComplete();
                    patientAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        };
    };
    private void initView() {
        mLvPatients = (PullToRefreshListView) inflate.findViewById(R.id.lv_followupPlans_MainPatientFragment);
        //将Pulltorefresh设成双向
        mLvPatients.setMode(PullToRefreshBase.Mode.BOTH);
        if (patientList != null) {
            mLvPatients.setAdapter(patientAdapter);
        }
        mEdtSearch = (EditText) inflate.findViewById(R.id.edt_search_MainPatientFragment);

    }

    /**
     * Fetches page 1 of the doctor's patients. On success it replaces patientList and posts 1001;
     * on every failure path it only ends the refresh animation, so the old list stays on screen.
     */
    private void initData() {
        //获取登录session
        loginPref = new SharedPreferencesUtils(getActivity()
                .getSharedPreferences("loginPref", getActivity().MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
        Log.e("pppdfdfsfsfsfs",doctorId);
        HashMap<String, String> params = new HashMap<>();
        // Resetting the page here means the next pull-up asks for page 2, even if earlier paging
        // had gone further.
        pageNo = 1;
        params.put("pageNo", pageNo + "");
        params.put("newDoctorId", doctorId);
        // The token is computed before it is put in the map, so it covers only pageNo and
        // newDoctorId. For example, with the map {pageNo:"1", newDoctorId:id}, the token is
        // derived from those two entries and then added as the third.
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getMyPatient", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MainPatientFragment", "网络请求失败");
                // Ends the pull animation on network failure; without it, the header would keep
                // spinning after a failed pull.
                mLvPatients.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MainPatientFragment", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(),"获取信息失败");
                        mLvPatients.onRefreshComplete();
                    } else {
                        // Assigns a new list object; the adapter picks it up because it reads the
                        // field on every call.
                        patientList = GsonUtils.parseJsonArrStr(jsonObject.getString("patientList")
                                .toString(), new TypeToken<List<Patient>>() {


                        }.getType());
                        // The adapter is notified through the handler rather than from inside this
                        // callback.
                        Message message = Message.obtain();
                        message.what = 1001;
                        handler.sendMessage(message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLvPatients.onRefreshComplete();
                }
            }
        });
    }
    /**
     * Wires row taps, the two pull directions and the search box.
     */
    private void initListener() {
        mLvPatients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyPatientDetialActivity.class);
                // The pull-to-refresh list puts its own header row before the adapter's rows, so
                // list position 1 is patientList index 0.
                intent.putExtra("patientId", patientList.get(position - 1).getId());
                intent.putExtra("patientName", patientList.get(position -1).getName());
                startActivity(intent);
            }
        });
        mLvPatients.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always starts over from page 1.
                pageNo = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is raised before the request; loadMoreData lowers it again if
                // the request fails, so the same page is retried on the next pull. For example, 2
                // becomes 3, the request fails, it goes back to 2, and the next pull asks for 3
                // again.
                pageNo++;
                loadMoreData();
            }
        });
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends a request, including clearing the box, which sends an empty
                // search string. Responses replace patientList in whatever order they arrive.
                searchPatient(s);
            }
        });
    }

    /**
     * Server-side search over the doctor's patients. There is no page number, so all matches come
     * back at once and replace patientList, and handler code 1003 then turns off pull-up. Failure
     * paths leave the refresh view alone because a search is not started by a pull.
     */
    private void searchPatient(CharSequence s) {
        loginPref = new SharedPreferencesUtils(getActivity()
                .getSharedPreferences("loginPref", getActivity().MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");
        HashMap<String, String> params = new HashMap<>();
        params.put("newDoctorId", doctorId);
        // Concatenating with "" turns the Editable into its plain string contents.
        params.put("searchPatientStr",s+"");
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getPatientList", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MainPatientFragment", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MainPatientFragment", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(),"获取信息失败");
                    } else {
                        patientList = GsonUtils.parseJsonArrStr(jsonObject.getString("patientList").toString(), new TypeToken<List<Patient>>() {

                        }.getType());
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

    /**
     * Requests the page in pageNo using the doctorId field as last read by initData or
     * searchPatient, then appends the results.
     */
    private void loadMoreData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", pageNo + "");
        params.put("newDoctorId", doctorId);
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getMyPatient", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MainPatientFragment", "网络请求失败");
                // Undoes the increment from onPullUpToRefresh so the failed page is requested
                // again next time.
                pageNo--;
                mLvPatients.onRefreshComplete();
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MainPatientFragment", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(),"获取信息失败");
                        // A server-reported failure rolls the page back the same way a network
                        // error does.
                        pageNo--;
                        mLvPatients.onRefreshComplete();
                    } else {
                        List<Patient> morePatientList = GsonUtils.parseJsonArrStr(jsonObject.getString("patientList").toString(), new TypeToken<List<Patient>>() {

                        }.getType());
                        // Appends to whatever list is current. That is normally the paged list,
                        // because search mode has pull-up switched off until a page-1 load
                        // switches it back on.
                        patientList.addAll(morePatientList);
                        Message message = Message.obtain();
                        message.what = 1002;
                        handler.sendMessage(message);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response also rolls back the page and ends the pull animation.
                    pageNo--;
                    mLvPatients.onRefreshComplete();
                }
            }
        });
    }
    /**
     * Fetches one patient's general practitioners and specialists for the current pageNo. The
     * results only go into the three doctor lists; no handler message is posted and nothing on
     * screen changes.
     */
    private void MyDoctor(String patientId) {
        loginPref = new SharedPreferencesUtils(getActivity()
                .getSharedPreferences("loginPref", getActivity().MODE_PRIVATE));
        Log.e("ddddddddddddddddssddff",patientId);
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId);
        params.put("pageNo", pageNo+"");
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getMyDoctor", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(),"获取信息失败");
                    } else {
                        Log.e("name--------------",
                                "sssssssssssssd");
                        // Both doctor arrays are parsed before anything is added, so a
                        // JSONException on either key leaves doctorListAll unchanged.
                        generalPractitionerList = GsonUtils.parseJsonArrStr(jsonObject.getString("generalPractitioner")
                                .toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        specialistList = GsonUtils.parseJsonArrStr(jsonObject.getString("specialist")
                                .toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        doctorListAll.addAll(generalPractitionerList);
                        doctorListAll.addAll(specialistList);

                        Log.e("dot---size----",
                               "" +generalPractitionerList.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Creates a follow-up record for this patient and the current doctor, then opens
     * FollowUpTableActivity with the new plan's id and the patient's name taken from the response.
     */
    private void newFollowUpRecord(String patientId) {
          HashMap<String, String> params = new HashMap<>();
        // Appending "" makes a null id travel as the text "null" instead of leaving the value
        // null.
        params.put("patientId", patientId+"");
        params.put("doctorId", doctorId+"");
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/newFollowUp", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MainPatientFragment", "网络请求失败");
            }
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has left its activity; a fragment's
                // startActivity throws when it is not attached, so the callback stops here.
                if (!isAdded()) {
                    return;
                }
                try {
                    Log.e("MainPatientFragment", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(),"获取信息失败");
                    } else {
                        // The plan is parsed from the "followUpPlan" object, and its nested
                        // patient supplies the name shown on the next screen.
                        FollowUpPlan followUpPlan = GsonUtils.parseJsonObjStr(jsonObject.getString("followUpPlan"),FollowUpPlan.class);
                        Intent intent = new Intent(getActivity(), FollowUpTableActivity.class);
                        intent.putExtra("followUpPlanId",followUpPlan.getId());
                        intent.putExtra("patientName",followUpPlan.getPatient().getName());
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Links a patient to the current doctor. On success, handler code 1004 reloads page 1 so the
     * row's add button reflects the new status.
     */
    private void addPatient(String patientId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("patientId", patientId+"");
        params.put("doctorId", doctorId+"");
        String token = MD5Utils.getToken(params);
        params.put("token", token);
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/addMyPatient", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MainPatientFragment", "网络请求失败");
            }
            @Override
            public void onResponse(String response) {
                // Skips toasts and reloads when the response arrives after the fragment has
                // detached.
                if (!isAdded()) {
                    return;
                }
                try {
                    Log.e("MainPatientFragment", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(),"获取信息失败");
                        // A server-reported failure returns before the reload, while a
                        // JSONException falls through and still posts 1004.
                        return;
                    } else {
                        ToastUtils.showShort(getActivity(), "添加成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what=1004;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Draws patientList rows. Because it reads the field on every call, the count and rows always
     * follow the latest replacement or append once notified.
     */
    class PatientAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return patientList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_patient_mainpatient_fragment, null);
                viewHolder = new ViewHolder();
                viewHolder.tvAdress = (TextView) convertView.findViewById(R.id.tv_patientAdress_MainPatientFragment);
                viewHolder.tvPatientName = (TextView) convertView.findViewById(R.id.tv_patientName_MainPatientFragment);
                viewHolder.tvPatientSerialNumber = (TextView) convertView.findViewById(R.id.tv_serialNumber_MainPatientFragment);
                viewHolder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_patientImg_MainPatientFragment);
                viewHolder.tvChat = (TextView) convertView.findViewById(R.id.tv_chat_MainPatientFragment);
                viewHolder.tvFollowUp = (TextView) convertView.findViewById(R.id.tv_followup_MainPatientFragment);
                viewHolder.tvPlan = (TextView) convertView.findViewById(R.id.tv_appoint_MainPatientFragment);
                viewHolder.tvProject = (TextView) convertView.findViewById(R.id.tv_project_MainPatientFragment);
                viewHolder.lineLevel = (ImageView) convertView.findViewById(R.id.line_level_MainPatientFragment);
                viewHolder.btnAddPatient = (Button) convertView.findViewById(R.id.btn_addMyPatient_MainPatient);
                viewHolder.lyVisible = (LinearLayout) convertView.findViewById(R.id.ly_Patient_list_item);
                convertView.setTag(viewHolder);
            } else {
                // A recycled row reuses the view references cached in its tag instead of looking
                // them up again.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Adapter positions have no header offset, so they index patientList directly.
            final Patient patient = patientList.get(position);
            viewHolder.tvAdress.setText(patient.getAddress());
            viewHolder.tvPatientName.setText(patient.getName());
            // This section is hidden on every row.
            viewHolder.lyVisible.setVisibility(View.GONE);
            viewHolder.tvPatientSerialNumber.setText("（"+patient.getSerialNumber()+"）");
            // patient is final and captured, so each listener set here acts on the patient bound
            // in this call, even after the row is recycled.
            viewHolder.tvProject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PlanActivity.class);
                    intent.putExtra("patientId", patient.getId());
                    startActivity(intent);
                }
            });
            viewHolder.tvChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("patientId", patient.getId());
                    intent.putExtra("patientName", patient.getName());
                    startActivity(intent);
                }
            });
            // The whole Patient object is put in the Intent, which requires Patient to be
            // Parcelable or Serializable.
            viewHolder.tvPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewFollowUpPlanActivity.class);
                    intent.putExtra("patient", patient);
                    startActivity(intent);
                }
            });
            viewHolder.tvFollowUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No screen opens directly; newFollowUpRecord opens the table only after the
                    // server creates the record.
                    newFollowUpRecord(patient.getId());

                }
            });
            // Read for each row from the preferences that initData loaded.
            doctorType = loginPref.getPreferencesStringByKey("doctorType");
            Log.e("pppdfdfsfsfsfs",doctorType);
            Log.e("pppdfdfsfsfsfs",doctorId);
            // the add button is hidden for doctorType "1"
            if (doctorType.equals("1")) {
                viewHolder.btnAddPatient.setVisibility(View.GONE);
            } else {
                viewHolder.btnAddPatient.setVisibility(View.VISIBLE);
                // A non-empty status means the patient is already linked. The label changes, and a
                // tap shows a toast instead of calling addPatient.
                if (!TextUtils.isEmpty(patient.getStatus())) {
                    viewHolder.btnAddPatient.setText("已添加");
                    viewHolder.btnAddPatient.clearFocus();
                } else {
                    viewHolder.btnAddPatient.setText("添加");
                }
                // Set only in this branch. When doctorType is "1" the button is hidden, so a
                // listener left from an earlier bind cannot be tapped.
                viewHolder.btnAddPatient.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(patient.getStatus())) {
                            addPatient(patient.getId());
                        } else {
                            ToastUtils.showShort(getContext(), "该患者已经添加过");
                        }
                    }
                });
            }

            // Standard "1", "2" and "3" map to green, yellow and red markers; any other non-empty
            // value falls back to green.
            if (!TextUtils.isEmpty(patient.getStandard())) {
                switch (patient.getStandard()) {
                    case "1":
                        viewHolder.lineLevel.setBackgroundResource(R.mipmap.mark_green);
                        break;
                    case "2":
                        viewHolder.lineLevel.setBackgroundResource(R.mipmap.mark_yellow);
                        break;
                    case "3":
                        viewHolder.lineLevel.setBackgroundResource(R.mipmap.mark_red);
                        break;

                    default:
                        viewHolder.lineLevel.setBackgroundResource(R.mipmap.mark_green);
                        break;
                }
            } else {
                //无分级时恢复布局默认的标记，不沿用复用行上一位患者的颜色
                viewHolder.lineLevel.setBackgroundResource(R.color.btn_green_noraml);
            }
            // The image path from the patient is appended to the server's base URL, and
            // R.mipmap.temp_p1 is passed along to the image loader with the target view.
            UILUtils.loadImg("https://203.0.113.10:7070" + patient.getImg(), viewHolder.ivPhoto, R.mipmap.temp_p1);
            return convertView;
        }

        /**
         * Caches a row's child views, stored as the row's tag so lookups happen once per inflated
         * row.
         */
        class ViewHolder {
            TextView tvPatientName;
            TextView tvAdress;
            ImageView ivPhoto;
            ImageView lineLevel;
            TextView tvPlan;
            TextView tvChat;
            TextView tvFollowUp;
            TextView tvProject;
            TextView tvPatientSerialNumber;
            Button btnAddPatient;
            LinearLayout lyVisible;
        }
    }

}
