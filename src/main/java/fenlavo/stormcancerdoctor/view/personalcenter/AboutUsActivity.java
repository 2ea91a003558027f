/*
 * Shows the installed app's version name. When the version row is tapped, it compares the
 * installed version code mCode with mVersionCode and either reports that the app is current or
 * offers an update. Accepting the update installs a matching APK if one already sits in the
 * external Download folder. Otherwise it downloads the APK through AppUpdateService while a
 * horizontal progress dialog tracks the download.
 */
package fenlavo.stormcancerdoctor.view.personalcenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import fenlavo.stormcancerdoctor.R;
import fenlavo.stormcancerdoctor.util.AppUpdateService;
import fenlavo.stormcancerdoctor.util.ToastUtils;

public class AboutUsActivity extends AppCompatActivity {


    private String versionInfo;
    private int mVersionCode;
    private String appInfo;
    private RelativeLayout reVersionUpdate;
    private String downloadUrl;
    private ProgressDialog mProgressDialog;
    private TextView mTvAppVersion;
    private int mCode;
    /**
     * Built when the user confirms the update from SD and versionInfo; for example versionInfo
     * "1.2" gives SD + "/scd_v1.2.apk".
     */
    private String savePath = "";
    /**
     * Evaluated once, when the activity object is created, from the external storage root.
     */
    private String SD = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Download"; //获得SD卡下载目录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        reVersionUpdate = (RelativeLayout) findViewById(R.id.rela_VersionUpdate_AboutUsActivity);
        mTvAppVersion = (TextView) findViewById(R.id.tv_appVerson_AboutUsActivity);
        // getAppInfo also sets mCode as a side effect, so it has to run before the click listener
        // can compare version codes.
        appInfo = getAppInfo();
        if(!TextUtils.isEmpty(appInfo)) {
            mTvAppVersion.setText("鹭岛医生-医生版" + appInfo);
        } else {
            mTvAppVersion.setText("未获得版本信息，请稍后再试");
        }

        reVersionUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An installed code equal to or above mVersionCode counts as current, so no dialog
                // appears.
                if(mCode >= mVersionCode) {
                    ToastUtils.showLong(AboutUsActivity.this,"当前版本为最新版本");
                } else {
                    upDateApp(downloadUrl);
                }

            }
        });
    }

    private void upDateApp(final String downloadUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本请跟更新");
        builder.setMessage("点击确定更新应用版本");
        builder.setCancelable(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                savePath = SD + "/scd_v" + versionInfo + ".apk";
                //先判断新版本文件是否存在
                File file = new File(savePath);
                // An APK with the expected name from an earlier download is handed to the package
                // installer without downloading again.
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    startActivity(installIntent);
                } else {
                    // The dialog is created before the download starts so onProgress has a target,
                    // and the user cannot cancel it.
                    showLoading("下载新版本中....");
                    AppUpdateService.startUpdate(AboutUsActivity.this, downloadUrl, savePath, new AppUpdateService.OnProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                            // Progress goes straight into the horizontal dialog, whose default
                            // maximum is 100.
                            if (mProgressDialog != null) {
                                mProgressDialog.setProgress(progress);
                            }
                        }
                        @Override
                        public void onSuccess(boolean isSuccess) {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                // On success the dialog is only closed; the failure toast sits
                                // inside the non-null check, so it appears only when a dialog
                                // exists.
                                if (!isSuccess) {
                                    ToastUtils.showLong(AboutUsActivity.this, "更新失败");
                                }
                            }
                        }
                    });
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void showLoading(String text) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(text);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Reads versionName and versionCode of this package. If the lookup fails it returns null and
     * mCode keeps 0, and onCreate then shows the no-version message.
     */
    private String getAppInfo() {
        String VersionName = null;
        String pkNmae = this.getPackageName();
        try {
            VersionName = this.getPackageManager().getPackageInfo(pkNmae, 0).versionName;
            //判断是否需要版本升级
            mCode = this.getPackageManager().getPackageInfo(pkNmae, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return VersionName;
    }

    public void onBack(View v) {
        finish();
    }

}
