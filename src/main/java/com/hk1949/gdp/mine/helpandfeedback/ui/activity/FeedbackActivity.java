/*
 * Lets the user type feedback text, attach up to nine pictures from the camera or gallery, and
 * submit it. Each change to the picture list uploads the whole current list again through
 * AliUploader to the "hkfs" bucket. A successful upload replaces the Feedback model's pictures
 * with signed URLs for the paths the uploader reports. The commit button is enabled only while
 * text is present; pressing it fills in person id and text, validates them, and hands the Feedback
 * to FeedbackRequester with the user's token. picLists, the grid adapter and the feedback model
 * are shared state that these callbacks keep in step.
 */
package com.hk1949.gdp.mine.helpandfeedback.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.alioss.AliUploader;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.localstorage.FileStorageConfig;
import com.hk1949.gdp.mine.helpandfeedback.business.request.FeedbackRequester;
import com.hk1949.gdp.mine.helpandfeedback.business.response.OnSaveFeedbackQuestionListener;
import com.hk1949.gdp.mine.helpandfeedback.data.model.Feedback;
import com.hk1949.gdp.mine.helpandfeedback.ui.adapter.FeedbackPicAdapter;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.PhoneCallUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.OneColumnPickDialog;
import com.hk1949.gdp.widget.PublicUnOpenedDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class FeedbackActivity extends NewBaseActivity {
    /**
     * Shown in the service dialog and passed to the phone dialer when the user taps call.
     */
    public static final String SERVICE_TELEPHONE = "400-000-0000";
    private CommonTitle commonTitle;
    private Button btnCommit;
    private EditText etFeedbackContent;
    private Feedback feedback;
    private AliUploader aliUploader;
    private GridView gvFeedbackPic;
    private TextView tvUploadPic;
    /**
     * Local file paths of the attached pictures. The grid adapter holds this same list object, so
     * every change must be followed by notifyDataSetChanged.
     */
    private List<String> picLists = new ArrayList<>();
    private FeedbackPicAdapter mFeedbackPicAdapter;
    private PublicUnOpenedDialog dialog;
    private FeedbackRequester feedbackRequester;
    private OneColumnPickDialog<String> mPickImageTypeDialog;
    private List<String> mPickImageType;
    private ArrayList<String> mSelectPath;
    /**
     * Capture timestamp kept so that onActivityResult can rebuild the same file path that was
     * handed to the camera.
     */
    private long mTakePictureTime;
    /**
     * Request codes that onActivityResult uses to tell gallery results (2) from camera results
     * (3).
     */
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_TAKE_PICTURE = 3;
    /**
     * Upper bound on attached pictures, checked before the picker dialog opens and used to size
     * the gallery selection.
     */
    private static final int MAX_PIC_COUNT = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Views must be bound before initValue, which attaches the adapter to the grid and reads
        // the text field in refreshBtn.
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        commonTitle = findViewById(R.id.ct_title);
        tvUploadPic = findViewById(R.id.tv_upload_pic);
        btnCommit = findViewById(R.id.btn_commit);
        etFeedbackContent = findViewById(R.id.et_feedback_content);
        gvFeedbackPic = findViewById(R.id.gv_feedback_pic);
    }

    @Override
    protected void initValue() {
        feedback = new Feedback();
        mFeedbackPicAdapter = new FeedbackPicAdapter(picLists, getActivity());
        gvFeedbackPic.setAdapter(mFeedbackPicAdapter);
        //拍照/相册
        mPickImageTypeDialog = new OneColumnPickDialog<>(this);
        mPickImageType = new ArrayList<>();
        // Order matters: onPick maps position 0 to the camera and position 1 to the gallery.
        mPickImageType.add("拍照");
        mPickImageType.add("相册");
        mPickImageTypeDialog.setData(mPickImageType);
        //阿里云上传工具
        aliUploader = new AliUploader(getActivity());
        aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
            @Override
            public void onSuccess(Vector<String> failureList) {
                List<String> picSignUrlList = new ArrayList<>();
                for (String picPath : failureList) {
                    picSignUrlList.add(aliUploader.getPublicSignUrl("hkfs", picPath));
                }
                feedback.setFeedbackPics(picSignUrlList);
                hideProgressDialog();
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
                // The toast is posted with runOnUiThread so it is shown on the main thread
                // whichever thread delivers the failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastFactory.showToast(getActivity(), "上传图片失败，请重试!");
                    }
                });
            }
        });
        // Sets the button state to match the current text before any typing happens.
        refreshBtn();
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                serviceDialog();
            }
        });
        tvUploadPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 9 pictures attached the limit toast appears instead of the dialog;
                // with 8 the dialog opens.
                if (picLists.size() < MAX_PIC_COUNT) {
                    mPickImageTypeDialog.show();
                } else {
                    Toast.makeText(getActivity(), "最多可以上传9张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Person id and text are copied into the model only at submit time; the pictures
                // were already set by the last successful upload callback.
                feedback.setCreatePersonId(mUserManager.getPersonId() + "");
                feedback.setFeedbackText(etFeedbackContent.getText().toString());
                if (vertifyInfo()) {
                    saveFeedbackQuestion();
                }
            }
        });

        mPickImageTypeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int position) {
                if (position == 0) {
                    chooseFromTakePicture();
                } else if (position == 1) {
                    chooseFromAlbum();
                }
            }
        });

        mFeedbackPicAdapter.setPicSelectedListener(new FeedbackPicAdapter.PicSelectedListener() {
            @Override
            public void deletePic(int position) {
                // Removing a picture clears the uploaded URLs and, if pictures remain, uploads the
                // remaining list again so the model matches the grid. When the last picture is
                // removed, the model keeps null pictures.
                picLists.remove(position);
                mFeedbackPicAdapter.notifyDataSetChanged();
                feedback.setFeedbackPics(null);
                if (!picLists.isEmpty()) {
                    uploadPic(picLists);
                }
            }
        });

        etFeedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit so the button tracks whether any text is present.
                refreshBtn();
            }
        });
    }

    //反馈成功对话框
    private void commitFeedbackDialog() {
        // Both dialogs share the dialog field, so each click handler dismisses whichever dialog
        // was created last.
        dialog = new PublicUnOpenedDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewTitle("反馈成功");
        dialog.setTextViewContent("感谢您的反馈，客服将在1-2个工作日内与您联系！请耐心等待");
        dialog.setButtonText2("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the dialog and leaves the feedback screen.
                dialog.dismiss();
                finish();
            }
        });
        dialog.hideButton();
        dialog.show();
    }

    // Button刷新状态
    private void refreshBtn() {
        btnCommit.setEnabled(!StringUtil.isNull(etFeedbackContent.getText().toString()));
    }

    //拨打客服电话对话框
    private void serviceDialog() {
        dialog = new PublicUnOpenedDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewTitle("客服电话");
        dialog.setTextViewContent(SERVICE_TELEPHONE);
        dialog.setButtonText2("呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneCallUtil.dial(getActivity(), SERVICE_TELEPHONE);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void initRequest() {
        feedbackRequester = new FeedbackRequester();
    }

    //保存问题反馈
    private void saveFeedbackQuestion() {
        // The token is read from the user manager at submit time. On success a toast is followed
        // by the confirmation dialog; on failure the exception's message is shown, or a default
        // text when that message is empty.
        feedbackRequester.saveFeedbackQuestion(feedback, mUserManager.getToken(getActivity()), new OnSaveFeedbackQuestionListener() {
            @Override
            public void onSaveFeedbackQuestionSuccess() {
                Toast.makeText(getActivity(), "提交问题反馈成功", Toast.LENGTH_SHORT).show();
                commitFeedbackDialog();
            }

            @Override
            public void onSaveFeedbackQuestionFail(Exception e) {
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "提交问题反馈失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second check on the text, made against the model after the click handler has copied it in;
     * shows a prompt and returns false when it is empty.
     */
    private boolean vertifyInfo() {
        if (StringUtil.isNull(feedback.getFeedbackText())) {
            Toast.makeText(getActivity(), "请描述您遇到的问题", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    //相册选择
    private void chooseFromAlbum() {
        Intent intent = new Intent();
        // Only the remaining slots may be selected, e.g. 3 attached pictures leave 9 - 3 = 6.
        int maxCount = MAX_PIC_COUNT - picLists.size();
        intent.setClass(getActivity(), MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // max select image size
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount);
        // select mode
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        getActivity().startActivityForResult(intent, REQUEST_IMAGE);
    }

    //拍照选择
    private void chooseFromTakePicture() {
        // The timestamp is stored before the output path is built, because the result callback
        // recomputes the path from it.
        mTakePictureTime = System.currentTimeMillis();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to this file URI, so the result intent is not needed to find
        // the image.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + getTakePicturePath(mTakePictureTime)));
        Log.i("O_O", getTakePicturePath(mTakePictureTime));
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e("onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // Cancelled or failed picks are ignored and the list stays unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                if (mSelectPath != null && !mSelectPath.isEmpty()) {
                    // Gallery paths are appended to the existing ones, then the full list is
                    // uploaded again.
                    picLists.addAll(mSelectPath);
                    mFeedbackPicAdapter.notifyDataSetChanged();
                    //上传图片
                    uploadPic(picLists);
                }
            }
            if (requestCode == REQUEST_TAKE_PICTURE) {
                // The photo is taken to be at the path rebuilt from mTakePictureTime; the returned
                // intent is not read.
                picLists.add(getTakePicturePath(mTakePictureTime));
                mFeedbackPicAdapter.notifyDataSetChanged();
                //上传图片
                uploadPic(picLists);
            }
        }
    }

    //获取拍照后图片路径
    private String getTakePicturePath(long time) {
        // Names the file by capture time down to the second, so two captures started within the
        // same second map to the same path.
        return FileStorageConfig.PATH_TAKE_PICTURE + "/" + DateUtil.getFormatDate(time, "yyyy-MM-dd HH:mm:ss") + ".jpg";
    }

    //上传图片
    private void uploadPic(List<String> list) {
        // Copies the list so the uploader gets its own ArrayList rather than the one the adapter
        // shows.
        ArrayList<String> failurePicList = new ArrayList<>();
        failurePicList.addAll(list);
        // Objects go under a per-person folder in the "hkfs" bucket, the same bucket name used
        // when signing URLs in the success callback.
        String bucketFolder = "FILE/feedback/" + mUserManager.getPersonId() + "/";
        // The progress dialog stays up until onSuccess or onFailed hides it.
        showProgressDialog("请稍等");
        aliUploader.uploadFiles(failurePicList, bucketFolder, "hkfs");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where the requester was never created before outstanding requests are
        // cancelled.
        if (feedbackRequester != null) {
            feedbackRequester.cancelAllRequest();
        }
    }
}
