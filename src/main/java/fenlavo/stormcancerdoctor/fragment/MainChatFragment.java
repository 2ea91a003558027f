/*
 * Shows the doctor's chat conversation list in a child list fragment and keeps two lookup lists,
 * patients and team doctors, that are fetched from the server each time the fragment starts. The
 * chat UI uses these lists to get avatars and nicknames, and they also supply a display name when
 * a one-to-one chat is opened. Message and connection listeners are registered when the view is
 * created and removed when it is destroyed. An incoming message refreshes the list, then posts a
 * notification if the app is in the background or vibrates briefly if it is not. Both lists fill
 * asynchronously, so any lookup made before a response arrives falls back to defaults.
 */
package fenlavo.stormcancerdoctor.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.util.EMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.biz.MyConnectionListener;
import fenlavo.stormcancerdoctor.entity.Doctor;
import fenlavo.stormcancerdoctor.entity.Patient;
import fenlavo.stormcancerdoctor.fragment.chat.MyEaseConversationListFragment;
import fenlavo.stormcancerdoctor.fragment.team.ChatActivitys;
import fenlavo.stormcancerdoctor.runtimepermissions.PermissionsManager;
import fenlavo.stormcancerdoctor.runtimepermissions.PermissionsResultAction;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.util.Tools;
import fenlavo.stormcancerdoctor.view.MainActivity;
import fenlavo.stormcancerdoctor.view.chat.ChatActivity;

public class MainChatFragment extends Fragment {
    //环信会话列表
    private EaseConversationListFragment conversationListFragment;
    private View inflate;
    private String userId;
    /**
     * Logged-in doctor's id, read from the "loginPref" preferences in initData; initPatientList
     * sends it to the server, so it must be read first.
     */
    private String doctorId = "";
    /**
     * Replaced by a new list on each successful patient response; lookups before that see an empty
     * list.
     */
    private List<Patient> patientList = new ArrayList<>();
    private String teamId;
    /**
     * All team members: the family, general and specialist lists appended in that order by
     * initDoctorList.
     */
    private List<Doctor> mList = new ArrayList<>();
    private List<Doctor> familyDoctorList = new ArrayList<>();
    private List<Doctor> generalPractitionerList = new ArrayList<>();
    private List<Doctor> specialistList = new ArrayList<>();
    /**
     * Page number sent by initDoctorList; the shown code never changes it from 1.
     */
    private int pageNo = 1;
    private SharedPreferencesUtils loginPref;
    private String userName;
    private String userPic;
    private EMMessageListener emMessageListener;
    private MyConnectionListener connectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_main_chat, null);
        // initView runs first because the message listener built in initlistener calls
        // conversationListFragment.refresh(), which needs the list fragment to exist.
        initView();
        initlistener();

        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so both server requests run again;
        // initData also sets loginPref, which getUserInfo reads.
        initData();
        initDoctorList(); //获取团队成员列表
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //重要！解除侦听器。
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        // These calls pair with the registrations in initlistener, which runs from onCreateView,
        // so each listener is registered once per view lifetime.
        EMClient.getInstance().removeConnectionListener(connectionListener);
    }


    private void initView() {
        conversationListFragment = new MyEaseConversationListFragment();
        //去掉标题栏
        conversationListFragment.hideTitleBar();
        conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                // Stores the clicked conversation id; only the group branch reads it, as the
                // "userId" extra.
                userId = conversation.conversationId();
                //传入参数，开启聊天的页面
                if (conversation.isGroup()) {//群聊
                    Intent intent = new Intent(getActivity(), ChatActivitys.class);
                    // Chat rooms pass chatType 3 and other group conversations pass
                    // EaseConstant.CHATTYPE_GROUP; both open ChatActivitys.
                    if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                        // current chat is chatroom
                        intent.putExtra("chatType", 3);
                    } else {
                        // current chat is group chat
                        intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
                    }
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                } else {//只是单聊
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("patientId", conversation.conversationId());
                    // Patients are searched first, then team doctors, and a later match overwrites
                    // the extra, so an id present in both lists gets the doctor's name. With no
                    // match, no "patientName" extra is sent. The key stays "patientName" even for
                    // doctors.
                    for (Patient patient : patientList) {
                        if (conversation.conversationId().equals(patient.getId())) {
                            intent.putExtra("patientName", patient.getName());
                        }
                    }

                    for (Doctor doctor : mList) {
                        if (conversation.conversationId().equals(doctor.getId())) {
                            intent.putExtra("patientName", doctor.getName());
                        }
                    }
                    startActivity(intent);
                }
            }
        });


        // Places the list fragment in the fl_chat container through the child fragment manager, so
        // its lifecycle follows this fragment.
        getChildFragmentManager().beginTransaction().add(R.id.fl_chat, conversationListFragment).commit();
    }


    private void initData() {
        // Opens the same "loginPref" store as initDoctorList. getUserInfo depends on this field
        // being set here.
        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");

        initPatientList();
        //申请清单中声明的所有权限
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(getActivity(), new PermissionsResultAction() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(String permission) {
            }
        });

        // Sets the profile provider on the shared EaseUI instance, so the chat UI resolves avatars
        // and nicknames through getUserInfo and these lists.
        setEaseUIProviders(EaseUI.getInstance());

    }

    /**
     * 设置ease的用户信息，包括头像和昵称
     */
    private void setEaseUIProviders(EaseUI easeUI) {
        easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                //组织一个EaseUser的类，实现username对应的用户头像和昵称的返回
                return getUserInfo(username);
            }
        });
    }

    private EaseUser getUserInfo(String username) {
        EaseUser easeUser;
        // The current account uses the stored "userImg" path appended to the server base and the
        // stored "doctorName". Any other user starts from a fixed default avatar and the nick
        // "patient".
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            easeUser = new EaseUser(username);
            easeUser.setAvatar("https://203.0.113.10:7070" + loginPref.getPreferencesStringByKey("userImg"));
            easeUser.setNick(loginPref.getPreferencesStringByKey("doctorName"));
        } else {
            easeUser = new EaseUser(username);
            easeUser.setAvatar("http://img5.niutuku.com/phone/1301/3711/3711-niutuku.com-436257.jpg");
            easeUser.setNick("patient");
            // Patients are checked first, then doctors, and the last match wins. For example, a
            // username equal to a patient id whose img is "/a.png" gets the server base followed
            // by "/a.png" and that patient's name, unless a doctor in mList has the same id.
            for (Patient patient : patientList) {
                if (username.equals(patient.getId())) {
                    Log.e("MainChatFragment", username+":"+patient.getId());
                    easeUser.setAvatar("https://203.0.113.10:7070" + patient.getImg());
                    easeUser.setNick(patient.getName());
                }
            }

            for (Doctor doctor : mList) {
                if (username.equals(doctor.getId())) {
                    easeUser.setAvatar("https://203.0.113.10:7070" + doctor.getImg());
                    easeUser.setNick(doctor.getName());
                }
            }
        }
        return easeUser;

    }


    private void initlistener() {
        //注册一个监听连接状态的listener
        connectionListener = new MyConnectionListener(getActivity());
        // The connection listener is built with the host activity and is removed again in
        // onDestroyView.
        EMClient.getInstance().addConnectionListener(connectionListener);
        emMessageListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                //收到消息
                conversationListFragment.refresh();
                EMClient.getInstance().chatManager().importMessages(messages);
                //锁屏后的通知栏提示
                Log.e("MainChatFragment", "sendNotification");
                // A notification is sent only when Tools.isBackground reports the app as
                // backgrounded; otherwise the device vibrates for 100 ms.
                if (Tools.isBackground(getActivity())) {
                    sendNotification();
                } else {
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100L);
                }
                for (EMMessage message : messages) {
                    EMLog.d("MainChatFragment", "onMessageReceived id : " + message.getMsgId());

                    // The sender's "chatNick" and "headImgUrl" attributes default to an empty
                    // string when absent.
                    String userName = message.getStringAttribute("chatNick", "");
                    String userPic = message.getStringAttribute("headImgUrl", "");
                    Log.e("userName-----", userName);
                    Log.e("userPic------", userPic);
                    System.out.println("helper接收到的用户名：" + userName + "helper头像：" + userPic);
                }

            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                //收到透传消息

            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
                //收到已读回执

            }

            @Override
            public void onMessageDelivered(List<EMMessage> message) {
                //收到已送达回执

            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                //消息状态变动

            }
        };
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);

    }


    /**
     * 获取该医生的病人列表
     */

    private void initPatientList() {
        HashMap<String, String> paramsMap = new HashMap<>();
        //将参数放入map中，用于拼凑token串
        paramsMap.put("doctorId", doctorId);
        paramsMap.put("pageNo", "1");
        String token = MD5Utils.getToken(paramsMap);
        paramsMap.put("token", token);


        //获取病人列表
        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getAllPatient", paramsMap, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                //错误发生
                Log.e("MainChatFragment", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MainChatFragment", response.toString());
                    JSONObject jsonObject = new JSONObject(response);

                    String state = jsonObject.getString("state");
                    // A "state" of "0" means failure and only shows a toast. Any other value
                    // parses "patientList" into a new list that replaces the old one.
                    if (state.equals("0")) {
                        ToastUtils.showShort(getActivity(), "获取信息失败");


                    } else {
                        //解析病人列表
                        patientList = GsonUtils.parseJsonArrStr(jsonObject.getString("patientList").toString(), new TypeToken<List<Patient>>() {
                        }.getType());
                        Log.e("MainChatFragment", patientList.toString());


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    //获取团队的所有成员
    private void initDoctorList() {

        loginPref = new SharedPreferencesUtils(getActivity().getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        // teamId comes from the same login preferences and is hashed together with pageNo, in the
        // same way as initPatientList.
        this.teamId = loginPref.getPreferencesStringByKey("teamId");
        Log.e("dskjfks", teamId);


        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("teamId", teamId);
        paramsMap.put("pageNo", pageNo + "");

        String token = MD5Utils.getToken(paramsMap);
        paramsMap.put("token", token);

        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/getTeam", paramsMap, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("MyDoctorFamilyDoctor", "网络请求失败");
            }


            @Override
            public void onResponse(String response) {
                try {
                    Log.e("MyDoctorFamilyDoctor", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    // "team" is read before "state" is checked, so a response without a "team"
                    // object throws JSONException and is caught, leaving mList unchanged.
                    JSONObject teamObject = jsonObject.getJSONObject("team");
                    Log.e("name--------------", jsonObject.getString("team").toString());
                    String state = jsonObject.getString("state");
                    if (!state.equals("0")) {
                        Log.e("name--------------", "sssssssssssssd");
                        familyDoctorList = GsonUtils.parseJsonArrStr(teamObject.getString("familyDoctor").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        generalPractitionerList = GsonUtils.parseJsonArrStr(teamObject.getString("generalPractitioner").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());
                        specialistList = GsonUtils.parseJsonArrStr(teamObject.getString("specialist").toString(), new TypeToken<List<Doctor>>() {
                        }.getType());

                        // The three role lists are appended to mList rather than replacing it.
                        // Their order decides which entry getUserInfo uses last when an id
                        // repeats.
                        mList.addAll(familyDoctorList);
                        mList.addAll(generalPractitionerList);
                        mList.addAll(specialistList);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    private void sendNotification() {
        Intent intent = new Intent(getActivity(), MainActivity.class);

        // This broadcast action is sent to the app before the notification is built, whether or
        // not the notification is later shown.
        Intent intent1 = new Intent("MAININDXFRAGMENT_CHATS_MAINACTIVITY");
        getActivity().sendBroadcast(intent1);

        // Request code 0 and flags 0 are used; tapping the notification opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(getActivity(),
                0, intent, 0);

        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(
                Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                getActivity());

        mBuilder.setContentTitle("鹭岛医师-医师端")//设置通知栏标题
                .setContentText("你有一条消息") //设置通知栏显示内容
                .setContentIntent(contentIntent) //设置通知栏点击意图
                .setTicker("鹭岛医师的消息通知来啦") //通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                .setPriority(Notification.PRIORITY_DEFAULT) //设置该通知优先级
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_VIBRATE) //使用用户默认的振动效果，需要VIBRATE权限
                .setSmallIcon(R.mipmap.doctor_logo);//设置通知小ICON

        mBuilder.setAutoCancel(true);
        // Notification id 0 is fixed, so each new message replaces the previous notification
        // instead of stacking. setAutoCancel removes it when tapped.
        mNotificationManager.notify(0, mBuilder.build());

    }


}
