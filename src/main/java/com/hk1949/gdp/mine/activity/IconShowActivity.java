/*
 * Shows the current user's avatar and replaces it with a single picked or photographed image.
 * onCreate loads the avatar from a URL built from the person id and token. Tapping the avatar row
 * opens MultiImageSelectorActivity in single-select mode with a camera option. onActivityResult
 * passes the first returned path to uploadPic, which uploads on a background thread and posts the
 * outcome through mHandler to update the dialog, toast and image.
 */
package com.hk1949.gdp.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.UploadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class IconShowActivity extends BaseActivity implements View.OnClickListener {

    // 请求选择图片
    private static final int REQUEST_IMAGE = 2;

    private ImageView ivTouxiang;
    private RelativeLayout layoutTouxiang;
    private UserManager mUserManager;
    // 已选择的图片路径
    private ArrayList<String> mSelectPath;
    private String headURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icon_show);

        mUserManager = UserManager.getInstance(getActivity());
        // Built once per screen from the avatar base URL, the person id and a token query
        // parameter. The upload address in uploadPic follows the same pattern.
        headURL = URL.getHeadPic() + mUserManager.getPersonId() + "?token=" + mUserManager.getToken();
        initViews();
        setListeners();
        // Passes the same default drawable for all three getCommon arguments.
        ImageLoader.displayImage(headURL, ivTouxiang, ImageLoader.getCommon(R.drawable.default_faxian_pingjia,
                R.drawable.default_faxian_pingjia,
                R.drawable.default_faxian_pingjia));


    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        ivTouxiang = (ImageView) findViewById(R.id.iv_touxiang);
        layoutTouxiang = (RelativeLayout) findViewById(R.id.layout_touxiang);
    }

    private void setListeners() {
        layoutTouxiang.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_touxiang:
                // 启动图片选择
                Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                // 显示拍照入口
                intent.putExtra("show_camera", true);
                // 最大可选择图片数量
                intent.putExtra("max_select_count", 1);
                // 选择模式
                intent.putExtra("select_count_mode", 0);
                // 默认选择
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    intent.putExtra("default_list", mSelectPath);
                }
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) { // 获取选中图片
                mSelectPath = data.getStringArrayListExtra("select_result");
                // A null or empty selection does nothing, and the previous avatar stays on screen.
                if (mSelectPath != null && !mSelectPath.isEmpty()) { //启动上传头像
                    uploadPic(mSelectPath.get(0));
                }
            }
        }
    }

    private void uploadPic(String pathname) {
        final File file = new File(pathname);
        // Checks the file before showing the progress dialog, so a missing file only shows a
        // toast.
        if (!file.exists()) {
            ToastFactory.showToast(getActivity(), "图片不存在！");
            return;
        }
        showProgressDialog("头像上传中...");
        new Thread() {
            @Override
            public void run() {
                List<File> fileList = new ArrayList<File>();
                fileList.add(file);
                final String address = URL.uploadHeadPic() + mUserManager.getPersonId() + "?token=" + mUserManager.getToken();
                // The blocking upload runs on this new thread. Its JSON result is then handed to
                // mHandler, where the dialog and views are touched.
                final String json = UploadFile.uploadFile(address, fileList);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        // A null or empty response is treated as a failed upload.
                        if (TextUtils.isEmpty(json)) {
                            ToastFactory.showToast(getActivity(), "上传失败请重试！");
                        } else {
                            String result = java.util.Objects.toString(JsonUtil.getSuccess(getActivity(), json), null);
                            if (result != null) {
                                Logger.e("获取的json信息：", json);
                                ToastFactory.showToast(getActivity(), "已更新头像");
                                ImageLoader.displayImage("file://" + file.getAbsolutePath(), ivTouxiang, ImageLoader.getCommon(R.drawable.default_faxian_pingjia,
                                        R.drawable.default_faxian_pingjia,
                                        R.drawable.default_faxian_pingjia));


                            }
                        }
                    }
                });
            }


        }.start();
    }
}
