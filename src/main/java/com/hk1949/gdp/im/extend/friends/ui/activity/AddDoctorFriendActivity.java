/*
 * Screen for finding and adding contacts. Its rows open a search page, the user's QR code, the
 * may-know and phone-contact lists, a share board for invitations, and a camera scanner. A scan
 * result comes back in onActivityResult. A patient code stores the scanned id and posts an invite
 * through the request made in initRequest. A doctor code is handed to ScanDoctorInfo, and text
 * containing "http" opens as a web page. The invite share draws a QR code for "p_" plus the user's
 * person id, with a logo painted over its centre.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.home.healthactivity.ui.activity.HealthActivityDetailActivity;
import com.hk1949.gdp.scan.ScanDoctorInfo;
import com.hk1949.gdp.scancode.business.parser.NormalBusinessTypeParser;
import com.hk1949.gdp.scancode.business.valuegetter.DoctorInfoValueGetter;
import com.hk1949.gdp.scancode.business.valuegetter.PatientInfoValueGetter;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.PictureHelper;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;
import com.hk1949.zxing.activity.CaptureActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDoctorFriendActivity extends BaseActivity {
    /**
     * Not private, because the generated binder assigns these fields directly.
     */
    CommonTitle ctTitle;
    LinearLayout searchView;
    LinearLayout layMyEq;
    LinearLayout layMyInfo;
    LinearLayout layMayKnow;
    LinearLayout layPhone;
    LinearLayout laySearch;

    /**
     * 扫描二维码请求码
     **/
    private static final int REQ_CODE_SCAN_QRCODE = 10;

    //生成的二维码中间图片的尺寸的一半
    private static final int IMAGE_HALFWIDTH = (int) DensityUtil.fromDpToPx(30);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_doctor_friend);
        // Binding needs the inflated layout, so it must follow setContentView. It must also come
        // before initEvent, which uses ctTitle.
        ButterKnife.bind(this);
        initEvent();
        initRequest();
    }

    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * Builds the invite request once and keeps it for rqScanPerson. The listener treats any
     * non-null reply that has a "message" key as success: it shows a toast and sets RESULT_OK for
     * the caller of this screen. A reply without that key throws JSONException, which is only
     * printed.
     */
    protected void initRequest() {
        //扫一扫
        rq_scan_person = new JsonRequestProxy(URL.scanningDimensionalCode());
        rq_scan_person.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        String message =response.getString("message");
                        Intent intent = new Intent();
                        ToastFactory.showToast(getActivity(), "邀请成功");
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "解析错误");
                }
            }

        });
    }

    /**
     * Shared by all six bound rows. The view id picks the action, and each click builds a fresh
     * Intent.
     */
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            //直接查找
            case R.id.searchView:
                intent.setClass(getActivity(), SearchSomebodyActivity.class);
                startActivity(intent);
                break;
            //我的二维码
            case R.id.lay_my_eq:
                intent.setClass(getActivity(), MyQRCodeActivity.class);
                startActivity(intent);
                break;
            //邀请好友
            case R.id.lay_my_info:
                inviteFriend();
                break;
            //可能认识的人
            case R.id.lay_may_know:
                intent.setClass(getActivity(), MayKnowAndPhoneContactsActivity.class);
                // Both list rows open the same screen. The TYPE_FROM extra is the only difference
                // between the two launches.
                intent.putExtra(MayKnowAndPhoneContactsActivity.TYPE_FROM, MayKnowAndPhoneContactsActivity.MYA_KNOW);
                startActivity(intent);
                break;
            //手机通讯录
            case R.id.lay_phone:
                intent.setClass(getActivity(), MayKnowAndPhoneContactsActivity.class);
                intent.putExtra(MayKnowAndPhoneContactsActivity.TYPE_FROM, MayKnowAndPhoneContactsActivity.PHONE_CONTACT);
                startActivity(intent);
                break;
            //扫一扫
            case R.id.lay_search:
                if (haveCameraPermission()) {
                    Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                    // If a CaptureActivity is already in the task, CLEAR_TOP removes the
                    // activities above it instead of stacking another scanner.
                    openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(openCameraIntent, REQ_CODE_SCAN_QRCODE);
                } else {
                    // This toast also appears on the very first tap, right after the permission
                    // request is made. That is because haveCameraPermission returns false before
                    // the user answers. Once access is granted, a later tap opens the camera.
                    ToastFactory.showToast(getActivity(), "调用摄像头权限已被禁止，请在权限管理重新授权！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Before Android 6.0, permissions are granted at install, so the method returns true. On later
     * versions, a missing CAMERA grant is requested with request code 5 and the method returns
     * false at once. The list only ever holds that one permission.
     */
    private boolean haveCameraPermission() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断是否6.0以上的系统
            result = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            List<String> list = new ArrayList<String>();
            if (result != PackageManager.PERMISSION_GRANTED) {     //0为已授权,不为0未授权
                list.add(Manifest.permission.CAMERA);
            }
            if (!list.isEmpty()) {
                requestPermissions(list.toArray(new String[list.size()]), 5);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 集成的分享
     */
    private void inviteFriend() {
        // open() only shows the share board, so the dialog hidden just after it covers showing the
        // board, not the share itself.
        showProgressDialog("请稍等");
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                try {
                    // The QR bitmap is rebuilt on each platform pick. If encoding throws a
                    // WriterException, that share is skipped.
                    Bitmap bitmap = generateTwoDimensionCode();
                    UMImage umImage = new UMImage(getActivity(), bitmap);
                    umImage.compressStyle = UMImage.CompressStyle.QUALITY;

                    new ShareAction(getActivity()).withMedia(umImage)
                            .setPlatform(share_media)
                            .share();
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }).open();
        hideProgressDialog();
    }

    /**
     * 生成二维码
     */
    private Bitmap generateTwoDimensionCode() throws WriterException {
        // The cast requires this drawable resource to be a bitmap image.
        Bitmap logo = ((BitmapDrawable) (getResources().getDrawable(R.drawable.p_default_mine_pic))).getBitmap();
        logo = PictureHelper.zoomImage(logo, IMAGE_HALFWIDTH * 2, IMAGE_HALFWIDTH * 2);
        // Example: person id 42 gives the content "p_42".
        return createTwoDimenCodeBitmap("p_" + mUserManager.getPersonId(), logo);
    }

    /**
     * 创建二维码Bitmap图片
     *
     * @param logo 中间logo图片
     * @param str  内容信息
     */
    public Bitmap createTwoDimenCodeBitmap(String str, Bitmap logo) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        //指定纠错等级
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        //指定编码方式
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Sets a one-module quiet zone instead of zxing's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        int length = (int) DensityUtil.fromDpToPx(300);
        Logger.e("gjj orderCheck", " str " + str + " QR_CODE " + BarcodeFormat.QR_CODE+" length "+length+" hints "+hints);
        // zxing may return a matrix larger than requested when the content needs more modules, so
        // the real width and height are read back from it below.
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE,length,length, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int halfW = width / 2;
        int halfH = height / 2;
        // A null logo gives half-sizes of 0. The centre region is then empty and no logo pixel is
        // read.
        int logoHalfW = logo != null ? logo.getWidth() / 2 : 0;
        int logoHalfH = logo != null ? logo.getHeight() / 2 : 0;

        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Example: a 900-pixel matrix and a 180-pixel logo give halfW 450 and logoHalfW
                // 90. Columns 360 to 539 then take logo columns 0 to 179; every other pixel is
                // black where the module is set and white otherwise.
                if (x >= halfW - logoHalfW && x < halfW + logoHalfW
                        && y >= halfH - logoHalfH && y < halfH + logoHalfH) {
                    //中间logo图片区域
                    pixels[y * width + x] = logo.getPixel(x - halfW + logoHalfW, y - halfH + logoHalfH);
                } else if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;

                } else {
                    pixels[y * width + x] = 0xffffffff;

                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // The row stride equals the width, so the flat array is copied row by row into the
        // ARGB_8888 bitmap.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled scan leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_SCAN_QRCODE) {
                String value = data.getStringExtra("Code");
                Logger.e("gjj P_P1", " scanResult value: " + value);
                // The checks run in this order, so a code that matches a business type is never
                // opened as a link, even if it contains http.
                if (NormalBusinessTypeParser.isPatientInfoBusiness(value)) {
                    Log.i("O_O", "patient");
                    // Kept in a field because rqScanPerson reads the id from there rather than
                    // taking it as a parameter.
                    scanPersonId = PatientInfoValueGetter.getPatientId(value);
                    rqScanPerson();
                } else if (NormalBusinessTypeParser.isDoctorInfoBusiness(value)) {
                    Log.i("O_O", "doctor");
                    String strDoctorId = DoctorInfoValueGetter.getDoctorId(value);
                    ScanDoctorInfo scanDoctorInfo = new ScanDoctorInfo(getActivity(), strDoctorId);
                    scanDoctorInfo.sendDefaultRQ();
                } else if (value.toUpperCase().indexOf("HTTP") != -1) {
                    Intent intent = new Intent(getActivity(), HealthActivityDetailActivity.class);
                    intent.putExtra("key_url", value);
                    startActivity(intent);
                } else {
                    ToastFactory.showToast(getActivity(), "无效的二维码");
                }
            }

        }
    }

    /*****************
     * 请求部分
     *****************/
    //邀请朋友
    private String scanPersonId;

    private JsonRequestProxy rq_scan_person;

    /**
     * Cancels any invite still in flight before reusing the same proxy, so a quick second scan
     * replaces the first. If the proxy was never built, initRequest builds it first.
     */
    private void rqScanPerson() {
        if (rq_scan_person != null) {
            rq_scan_person.cancel();
        } else {
            initRequest();
        }
        JSONObject param = new JSONObject();
        try {
            // The invite sends the scanned patient id together with this user's mobile number. The
            // reply goes to the listener set in initRequest.
            param.put("inviteIdNo", scanPersonId);
            param.put("invitedphone", mUserManager.getMobilePhone());
            rq_scan_person.post(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
