/*
 * Shows and edits the logged-in doctor's profile. On creation it reads the doctor id from the
 * "loginPref" preferences, fetches the profile over HTTP, and fills in the avatar, sex, name and
 * type fields. The sex row opens a two-option picker. The avatar row offers album or camera, and
 * the chosen image is copied into a stormcancer folder on external storage. On submit, a newly
 * chosen image is uploaded first and a handler message then starts the profile update; with no new
 * image the update is sent directly. On success the new name and image path are saved back to
 * preferences and the screen closes.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.pickdatalibrary.pickdata.OptionsPickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.entity.Doctor;
import fenlavo.stormcancerdoctor.util.GsonUtils;
import fenlavo.stormcancerdoctor.util.MD5Utils;
import fenlavo.stormcancerdoctor.util.OkHttpClientManager;
import fenlavo.stormcancerdoctor.util.SharedPreferencesUtils;
import fenlavo.stormcancerdoctor.util.ToastUtils;
import fenlavo.stormcancerdoctor.util.UILUtils;
import fenlavo.stormcancerdoctor.widget.CommonPopupWindow;

public class UserInfoActivity extends AppCompatActivity {
    private RelativeLayout mRelaUserImg;
    private RelativeLayout mRelaUserSex;
    private EditText mEdtUserName;
    private EditText mEdtUserType;
    private ImageView mIvUserImg;
    private TextView mTvSex;
    private Button mBtnSubmit;

    private OptionsPickerView mPvSex;
    /**
     * Order matters: index 0 is 男 and index 1 is 女, and the picker's selected index is looked up
     * in this list.
     */
    private ArrayList sexList;

    private SharedPreferencesUtils loginPref;

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult to tell
     * an album pick from a camera capture.
     */
    private static final int RESULTCODE_ALBUM = 101;
    private static final int RESULTCODE_CAMERA = 102;
    /**
     * Set just before the camera is launched, because the camera writes into this file rather than
     * returning the image in its result Intent.
     */
    private File camaraImageFile;
    /**
     * Stays empty until an image is chosen and copied; the submit button uses its emptiness to
     * decide whether an upload must run before the profile update.
     */
    private String userImgPathNative = "";
    /**
     * Server-side image path: first filled from the fetched profile, then replaced by the upload
     * response, and sent as "img" in submitInfo.
     */
    private String userImgPathOnline = "";

    private Doctor doctor;
    private String doctorId;

    /**
     * Message 1003 is posted only by a successful upload, so the profile update runs after the
     * server has returned the new image path.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003:
                    submitInfo();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // initView must run before initListener, because the listeners attach to the views and to
        // mPvSex that initView creates.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mRelaUserImg = (RelativeLayout) findViewById(R.id.rela_userImg_userInfoActivity);
        mRelaUserSex = (RelativeLayout) findViewById(R.id.rela_userSex_userInfoActivity);
        mEdtUserName = (EditText) findViewById(R.id.edt_userName_userInfoActivity);
        mEdtUserType = (EditText) findViewById(R.id.edt_userIdCard_userInfoActivity);
        mIvUserImg = (ImageView) findViewById(R.id.iv_userImg_userInfoActivity);
        mTvSex = (TextView) findViewById(R.id.tv_userSex_userInfoActivity);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit_userInfoActivity);

        sexList = new ArrayList();
        sexList.add("男");
        sexList.add("女");

        // The picker only reports an index; the listener in initListener turns it back into text
        // via sexList.
        mPvSex = new OptionsPickerView(UserInfoActivity.this);
        mPvSex.setCancelVisible(true);
        mPvSex.setCancelable(true);
        mPvSex.setPicker(sexList);
        mPvSex.setCyclic(false);
    }

    private void initData() {
        loginPref = new SharedPreferencesUtils(getSharedPreferences("loginPref", Context.MODE_PRIVATE));
        doctorId = loginPref.getPreferencesStringByKey("doctorId");

        // The token is computed before it is put into the map, so it covers only doctorId.
        HashMap<String, String> params = new HashMap<>();
        params.put("doctorId", doctorId);
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/findDoctorById", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("UserInfoActivity", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("UserInfoActivity", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    // A "state" of "0" means failure and any other value is treated as success; a
                    // missing key throws JSONException, which is caught below.
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(UserInfoActivity.this, "获取信息失败");
                    } else {
                        doctor = GsonUtils.parseJsonObjStr(jsonObject.getString("doctor").toString(), Doctor.class);
                        userImgPathOnline = doctor.getImg();
                        // The server returns a relative image path, so the host is prefixed; the
                        // temp_doctor mipmap is the fallback image.
                        UILUtils.loadImg("https://203.0.113.10:7070" + userImgPathOnline, mIvUserImg, R.mipmap.temp_doctor);
                        // A sex value of "1" shows 男 and any other value shows 女, the reverse of
                        // the mapping submitInfo sends.
                        mTvSex.setText(doctor.getSex().equals("1") ? "男" : "女");
                        mEdtUserName.setText(doctor.getName());
                        mEdtUserType.setText(doctor.getType());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void initListener() {
        mRelaUserSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPvSex.show();
            }
        });
        mPvSex.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the chosen row, so 0 gives 男 and 1 gives 女.
                mTvSex.setText(sexList.get(options1).toString());
            }
        });

        mRelaUserImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPic();
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no locally chosen image the current online path is resubmitted unchanged;
                // otherwise submitPic uploads first and chains into submitInfo.
                if (TextUtils.isEmpty(userImgPathNative)) {
                    submitInfo();
                } else {
                    submitPic();
                }
            }
        });
    }

    /**
     * 选择图片来源
     */
    private void selectPic() {
        CommonPopupWindow commonPopupWindow = new CommonPopupWindow(UserInfoActivity.this, new String[]{"相册", "拍照", "取消"});
        commonPopupWindow.show();
        commonPopupWindow.setClicklistener(new CommonPopupWindow.ClickListenerInterface() {
            @Override
            public void doAction(int action) {
                // Action 1 opens the album and action 2 the camera; any other action, such as the
                // cancel entry, does nothing.
                switch (action) {
                    case 1://相册
                        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intentGallery, RESULTCODE_ALBUM);
                        break;
                    case 2://拍照
                        File pathFile = new File(Environment.getExternalStorageDirectory().toString() + "/stormcancer");//用户头像
                        if (!pathFile.exists()) {
                            pathFile.mkdirs();
                        }
                        // A millisecond timestamp prefix gives every capture a new name, so an
                        // earlier photo in the folder is not overwritten.
                        camaraImageFile = new File(pathFile, System.currentTimeMillis() + "stormcancer.jpg");
                        Uri mOutPutFileUri = Uri.fromFile(camaraImageFile);
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                        startActivityForResult(intentCamera, RESULTCODE_CAMERA);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // On cancel nothing changes, so userImgPathNative keeps any image chosen earlier.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case RESULTCODE_ALBUM:
                showPic(resultData.getData(), "fromgallery");
                break;
            case RESULTCODE_CAMERA:
                // Without the file set in selectPic there is no path to read the captured photo
                // from, so the user is asked to retry.
                if (camaraImageFile == null) {
                    Toast.makeText(this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                showPic(Uri.fromFile(camaraImageFile), "fromCamara");
                break;
        }
    }

    /**
     * Resolves the picked image to a file path, copies it under a new timestamped name, records
     * that copy's path for upload, and shows it as the avatar preview.
     */
    private void showPic(Uri uri, String from) {
        String oldPath = getRealPathFromURI(uri, from);
        if (TextUtils.isEmpty(oldPath)) {
            Toast.makeText(this, "文件路径不存在，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        File oldFile = new File(oldPath);
        File pathFile = new File(Environment.getExternalStorageDirectory().toString() + "/stormcancer");
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        File imageFile = new File(pathFile, "userImg_" + System.currentTimeMillis() + ".jpg");
        // Recorded before the copy, so the path is set even if the copy below throws.
        userImgPathNative = imageFile.getAbsolutePath();


        FileInputStream in;
        FileOutputStream out;
        try {
            in = new FileInputStream(oldFile);
            out = new FileOutputStream(imageFile);
            // Copies in 8192-byte chunks; read returns -1 at end of file, and only n bytes are
            // written because the last chunk is usually partial.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        UILUtils.loadImg("file://" + imageFile, mIvUserImg, R.mipmap.tamp_tx66);
    }

    /**
     * For "fromgallery" the MediaStore DATA column of the first row is returned, or null when
     * there is no row or no such column; any other source is treated as a file URI and converted
     * through java.net.URI, with null on a syntax error.
     */
    public String getRealPathFromURI(Uri contentUri, String from) {
        String res = null;
        if (from.equals("fromgallery")) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().
                    query(contentUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.
                        getColumnIndex(MediaStore.Images.Media.DATA);
                res = column_index < 0 ? null : cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                File file = new File(new URI(contentUri.toString()));
                res = file.getAbsolutePath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 上传用户头像图片
     */
    private void submitPic() {
        // As with the fetch, the token covers only doctorId, and both values are sent as form
        // fields next to the file.
        HashMap<String, String> params = new HashMap<>();
        params.put("doctorId", doctorId);
        String token = MD5Utils.getToken(params);
        OkHttpClientManager.Param param1 = new OkHttpClientManager.Param("doctorId", doctorId);
        OkHttpClientManager.Param param2 = new OkHttpClientManager.Param("token", token);

        // A timestamped name is sent with the file, separate from the name of the local copy.
        String filekey = "userImg_" + System.currentTimeMillis() + ".jpg";
        OkHttpClientManager.getUploadDelegate().postAsyn("https://203.0.113.10:7070/stormcancer/api/img ", filekey, new File(userImgPathNative),
                new OkHttpClientManager.Param[]{param1, param2}, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.e("UserInfoActivity", "网络请求失败");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("UserInfoActivity", response.toString());
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("state").equals("0")) {
                                ToastUtils.showShort(UserInfoActivity.this, "上传图片失败");
                            } else {
                                // The returned path becomes the "img" value that submitInfo sends,
                                // so the message must be posted only after this assignment.
                                userImgPathOnline = jsonObject.getString("userImg");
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
     * 提交用户信息修改
     */
    private void submitInfo() {
        Log.e("UserInfoActivity", "submitInfo");
        HashMap<String, String> params = new HashMap<>();
        params.put("doctorId", doctorId);
        // String concatenation turns a null path into the text "null" rather than throwing.
        params.put("img", userImgPathOnline + "");
        params.put("name", mEdtUserName.getText().toString().trim() + "");
        params.put("type", mEdtUserType.getText().toString().trim() + "");
        // 男 maps to "1" and any other text, including 女, maps to "2".
        params.put("sex", mTvSex.getText().toString().trim().equals("男") ? "1" : "2" + "");
        // Computed after all five fields are in the map, so the token covers every value sent
        // except itself.
        String token = MD5Utils.getToken(params);
        params.put("token", token);

        OkHttpClientManager.postAsyn("https://203.0.113.10:7070/stormcancer/api/doctorFolder", params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("UserInfoActivity", "网络请求失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("UserInfoActivity", response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("state").equals("0")) {
                        ToastUtils.showShort(UserInfoActivity.this, "提交失败");
                    } else {
                        ToastUtils.showShort(UserInfoActivity.this, "提交成功");
                        // The preferences are written before finish so that later screens reading
                        // them see the new name and image.
                        saveNewUserInfo();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存到本地
     */
    private void saveNewUserInfo() {
        // Only the name and the image path are stored; sex and type are not kept locally.
        HashMap<Object, Object> saveMap = new HashMap<>();
        saveMap.put("doctorName", mEdtUserName.getText().toString().trim());
        saveMap.put("userImg", userImgPathOnline);
        loginPref.savePreferences(saveMap);
    }

    /**
     * Takes a View so that it can serve as a click handler; it closes the screen without saving
     * edits.
     */
    public void onBack(View v) {
        finish();
    }
}
