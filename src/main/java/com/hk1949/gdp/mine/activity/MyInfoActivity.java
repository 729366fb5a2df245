/*
 * Shows and edits the current person's basic profile: name, sex, birth date, height, phone, avatar
 * and a QR code that encodes the person id prefixed with "p_". onCreate reads UserManager to fill
 * the views, builds the photo chooser and uploader, creates the update and module requests, and
 * only then wires click listeners. Sex, birth-date and height edits share one JsonRequestProxy,
 * rq_update. Each edit cancels it, swaps in its own response listener, posts, and on a success
 * reply refreshes the label. An avatar change runs the camera or the album picker, uploads through
 * AliUploader, then saves the new path through UpdateIconRequester. The module reply makes rows
 * visible by the detail types it lists.
 */
package com.hk1949.gdp.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.hk1949.config.file.FileConfig;
import com.hk1949.gdp.R;
import com.hk1949.gdp.alioss.AliUploader;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.address.activity.MyAddressActivity;
import com.hk1949.gdp.mine.bean.ModuleMineBean;
import com.hk1949.gdp.mine.bean.ModuleRqBean;
import com.hk1949.gdp.mine.business.request.UpdateIconRequester;
import com.hk1949.gdp.mine.business.response.OnUpdatePersonIconListener;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.PictureHelper;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.gdp.widget.HeightNumberPickerPopWindow;
import com.hk1949.gdp.widget.OneColumnPickDialog;
import com.hk1949.gdp.widget.SexPickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Acts as the single click listener for its profile rows and routes each tap by view id in
 * onClick.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    // 二维码中间 logo 的半宽
    private static final int IMAGE_HALFWIDTH = (int) DensityUtil.fromDpToPx(30.0F);

    /**
     * Labels filled from UserManager in initView and refreshed after each successful update.
     */
    private TextView tvName, tvDate, tvSex, tvHeight, tvPhone;
    private ImageView twoDimensionalCode;
    private ImageView ivMyIcon;
    private RelativeLayout layoutDate;
    /**
     * Row containers that take clicks; initLayout also sets them visible from the module reply.
     */
    private RelativeLayout layoutSex, layoutPhone, layoutName, layoutPersonIcon, layoutHeight,layoutMyaddress;
    private View rootView;
    //基本信息二维码
    private String sRemarkId;
    /**
     * Pattern yielding eight digits: year at 0-3, month at 4-5, day at 6-7. Both initDatas and the
     * date logging rely on it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * Holds the picker's chosen date; chooseDate replaces it on confirm before converting it to
     * milliseconds.
     */
    private DatePickerPopWindow2.DatePickBean dateBean;
    private UserManager mUserManager;
    /**
     * Sex sent by rqSex, kept here so sexResponse can apply the same value once the server
     * confirms.
     */
    private String userSex;
    /**
     * rq_update carries sex, birth and height edits one at a time; rq_module fetches which rows to
     * show.
     */
    private JsonRequestProxy rq_update, rq_module;
    private LinearLayout layoutMy2Code;

    /**
     * Last height picked in chooseHeight, read by heightResponse when the reply arrives; starts at
     * 0.
     */
    private int height = 0;

    // 选择图片
    private static final int REQUEST_IMAGE = 2;
    /**
     * Uploads the chosen image; its listener, set in initValue, continues into updatePersonIcon.
     */
    private AliUploader aliUploader;

    /**
     * Chooser entries whose order matters: index 0 starts the camera, index 1 the album (see
     * initEvent).
     */
    private List<String> mPickImageType;
    private OneColumnPickDialog<String> mPickImageTypeDialog;

    // 使用照相机拍照获取图片
    private long mTakePictureTime; // 拍照时间，用于生成照片路径
    /**
     * Request codes 1 (name editor), REQUEST_IMAGE and REQUEST_TAKE_PICTURE differ so
     * onActivityResult can route results. mTakePictureTime must not change between starting the
     * camera and the result, because the photo path is rebuilt from it.
     */
    private static final int REQUEST_TAKE_PICTURE = 3;

    //初始化个人头图片
    private ImageView ivPersonIcon;
    // 上传选择的图片
    private ArrayList<String> mSelectPath;
    /**
     * Built when an upload succeeds; holds the new avatar path read by the icon-update callbacks.
     */
    private Person person;
    /**
     * Created in initRequest and cancelled in onDestroy.
     */
    private UpdateIconRequester updateIconRequester;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);

        // Must be set before initView, which reads every profile value and the person id from it.
        mUserManager = UserManager.getInstance(getActivity());

        initView();
        // initValue creates mPickImageTypeDialog, which initEvent needs next to attach its pick
        // listener.
        initValue();
        initEvent();
        // initRequest creates rq_module and its listener; rqModule below posts on it, so this
        // order is required.
        initRequest();
        initRQs();
        rqModule();

        // Writes the stored sex back unchanged and shows an empty label when it is null or empty.
        updateSex(mUserManager.getSex());
        // Replaces the raw millisecond string that initView put in tvDate with a yyyy-MM-dd text.
        updateDate();

        // Listeners are attached last, after every view, dialog and request they use exists.
        setListeners();

    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);

        tvName = (TextView) findViewById(R.id.tv_name);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        layoutSex = (RelativeLayout) findViewById(R.id.layout_sex);
        layoutDate = (RelativeLayout) findViewById(R.id.layout_date);
        layoutPhone = (RelativeLayout) findViewById(R.id.layout_phone);
        layoutName = (RelativeLayout) findViewById(R.id.layout_name);
        layoutMyaddress = (RelativeLayout) findViewById(R.id.layout_myaddress);
        layoutMy2Code = (LinearLayout) findViewById(R.id.layout_my_2code);
        rootView = findViewById(R.id.layout_root);
        ivPersonIcon = (ImageView) this.findViewById(R.id.iv_person_icon);
        layoutPersonIcon = (RelativeLayout) this.findViewById(R.id.layout_person_icon);
        twoDimensionalCode = (ImageView) this.findViewById(R.id.two_dimensional_code);
        ivMyIcon = (ImageView) this.findViewById(R.id.iv_my_icon);
        tvHeight = (TextView) this.findViewById(R.id.tv_height);
        layoutHeight = (RelativeLayout) this.findViewById(R.id.layout_height);

        // QR payload, for example person id 42 gives "p_42"; it must be set before
        // generateTwoDimensionCode runs below.
        sRemarkId ="p_"+mUserManager.getPersonId();

        if (StringUtil.isEmpty(mUserManager.getPersonName())){
            tvName.setText("");
        }else {
            tvName.setText(mUserManager.getPersonName());
        }

        if (!isNull(mUserManager.getSex()))
            tvSex.setText(mUserManager.getSex());
        else
            tvSex.setText("");

        Logger.e("initView","initView date=="+mUserManager.getDateOfBirth());

        // The stored birth date is a millisecond string; this raw text is only shown until
        // onCreate calls updateDate.
        if (!isNull(mUserManager.getDateOfBirth()))
            tvDate.setText(mUserManager.getDateOfBirth());
        else
            tvDate.setText("");

        // Zero or negative heights show an empty label; 172 shows "172cm".
        if(mUserManager.getHeight() > 0)
            tvHeight.setText(mUserManager.getHeight()+"cm");
        else
            tvHeight.setText("");
        Logger.e("rose", "--height--" + mUserManager.getHeight());
        tvPhone.setText(!StringUtil.isNull(mUserManager.getMobilePhone())?mUserManager.getMobilePhone():"");

        setTitle("基本信息");

        // If encoding throws WriterException, the stack trace is printed and the ImageView keeps
        // no code bitmap.
        try {
            twoDimensionalCode.setImageBitmap(generateTwoDimensionCode());
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void initValue() {
        // 头像赋值
        ImageLoader.displayImage(mUserManager.getPicPath(), ivPersonIcon, ImageLoader.getCommon(R.drawable.p_default_mine_pic));
        // Both avatar views load the same path, with the same default drawable as placeholder.
        ImageLoader.displayImage(mUserManager.getPicPath(), ivMyIcon, ImageLoader.getCommon(R.drawable.p_default_mine_pic));

        mPickImageTypeDialog = new OneColumnPickDialog<>(this);

        mPickImageType = new ArrayList<>();
        mPickImageType.add("拍照");
        mPickImageType.add("相册");
        // The dialog reports the picked row index to the listener set in initEvent.
        mPickImageTypeDialog.setData(mPickImageType);

        aliUploader = new AliUploader(getActivity());
        aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
            @Override
            public void onSuccess(Vector<String> publicYardUrls) {
                // Only one file is uploaded per change, so the first returned entry is used. It is
                // turned into a signed URL with the same "hkfs" value that uploadPic passes.
                person = new Person();
                person.setPersonIdNo(mUserManager.getPersonId());
                person.setPicPath(aliUploader.getPublicSignUrl("hkfs", publicYardUrls.get(0)));
                // 修改个人头像
                updatePersonIcon();
            }

            @Override
            public void onFailed() {
                // Closes the progress dialog, then posts the toast through runOnUiThread so it
                // runs on the main thread whatever thread reports the failure.
                hideProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastFactory.showToast(getActivity(), "上传图片失败，请重试!");
                    }
                });
            }
        });
    }

    private void initEvent() {

        mPickImageTypeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int positionByData) {
                // Indexes match the order at which "拍照" and "相册" were added; any other index is
                // ignored.
                if (positionByData == 0) {
                    chooseFromTakePicture();
                } else if (positionByData == 1) {
                    chooseFromAlbum();
                }
            }
        });
    }
    /**
     * 生成二维码
     * @throws WriterException
     */
    private Bitmap generateTwoDimensionCode() throws WriterException {
        // The default avatar drawable serves as the logo; the cast requires it to be a bitmap
        // resource.
        Bitmap logo = ((BitmapDrawable) getResources()
                .getDrawable(R.drawable
                        .p_default_mine_pic)).getBitmap();// logo

        // Scales the logo to exactly 2 × IMAGE_HALFWIDTH on each side, so every pixel read from it
        // in the center window is in bounds.
        logo = PictureHelper.zoomImage(logo, IMAGE_HALFWIDTH * 2, IMAGE_HALFWIDTH * 2);
        Logger.test("logo 宽 " + logo.getWidth() + " 高 " + logo.getWidth());
        return createTwoDimenCodeBitmap(sRemarkId, logo);
    }

    /**
     * Encodes str as a square QR code of 300 dp per side, then paints btmp over a centered square
     * window of half-width IMAGE_HALFWIDTH. btmp must be at least 2 × IMAGE_HALFWIDTH square.
     */
    public Bitmap createTwoDimenCodeBitmap(String str, Bitmap btmp)
            throws WriterException {
        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        // Highest ZXing error-correction level, so the code can still be read with its middle
        // modules hidden under the logo.
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A one-module quiet zone around the symbol keeps the image tight.
        hst.put(EncodeHintType.MARGIN, 1);
        int length = (int) DensityUtil
                .fromDpToPx(300);
        Logger.e("gjj orderCheck", " str " + str + " QR_CODE " + BarcodeFormat.QR_CODE + " length " + length + " hints " + hst);
        // WriterException propagates to the caller when the text cannot be encoded.
        BitMatrix bm = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, length, length, hst);

        int w = bm.getWidth();
        int h = bm.getHeight();
        // 中心点坐标
        int middleW = w / 2;
        int middleH = h / 2;
        // ARGB pixels in row-major order: index y * w + x.
        int[] pix = new int[w * h];

        // 绘制二维码图案
        for (int y = 0; y < h; y++) {
            // Each pixel is either a logo pixel or a black or white module.
            for (int x = 0; x < w; x++) {
                // 正中间位置绘制logo
                if ((x > middleW - IMAGE_HALFWIDTH)
                        && (x < middleW + IMAGE_HALFWIDTH)
                        && (y > middleH - IMAGE_HALFWIDTH)
                        && (y < middleH + IMAGE_HALFWIDTH)) {
                    // Bounds are strict, so the window spans middle−HALF+1 to middle+HALF−1. With
                    // w = 900 and HALF = 90, x runs from 361 to 539, and logo x runs from 1 to
                    // 179, inside a 180-pixel logo.
                    pix[y * w + x] = btmp.getPixel(
                            x - middleW + IMAGE_HALFWIDTH,
                            y - middleH + IMAGE_HALFWIDTH);
                } else {
                    if (bm.get(x, y)) {
                        // Set modules become opaque black and clear modules opaque white.
                        pix[y * w + x] = 0xff000000;
                    } else {
                        pix[y * w + x] = 0xffffffff;
                    }
                }
            }
        }

        // ARGB_8888 matches the packed int colors; a stride of w copies the rows unchanged.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

        // 返回图片
        return bitmap;
    }

    /**
     * Picks the endpoint once: the main user updates person info, any other current user updates a
     * family member. The token is appended to the URL.
     */
    private void initRQs(){

        String url;
        if (mUserManager.isCurrentUserMain())
            url = URL.updatePersonInfo() + mUserManager.getToken();
        else
            url = URL.updateFamilyMemberInfo() + mUserManager.getToken();

        rq_update = new JsonRequestProxy(url);
    }

    /**
     * Builds a date bean set to today by slicing the yyyyMMdd string: digits 0-4 give the year,
     * 4-6 the month (1-12) and 6-8 the day. It then refreshes the date label.
     */
    private void initDatas() {

        dateBean = new DatePickerPopWindow2.DatePickBean();

        Logger.e("rose","initDatas birthDate "+mUserManager.getDateOfBirth());
        String sDate = sdf.format(new Date());
        int[] defaultDate = new int[]{Integer.valueOf(sDate.substring(0, 4)),
                Integer.valueOf(sDate.substring(4, 6)),
                Integer.valueOf(sDate.substring(6, 8))};


        dateBean.year = defaultDate[0];
        dateBean.month = defaultDate[1];
        dateBean.day = defaultDate[2];

        updateDate();
    }

    /**
     * Sex edit. Shows progress, cancels the shared proxy, sets sexUpdate as listener and posts;
     * the birth and height edits follow the same order because the proxy holds one listener at a
     * time.
     */
    private void rqSex(String userSex) {
        showProgressDialog();

        rq_update.cancel();
        // Saved for sexResponse, which applies it only after a success reply.
        this.userSex = userSex;
        rq_update.setJsonResponseListener(sexUpdate);

        HashMap<String,String> params = new HashMap<>();

        // The id key matches the endpoint chosen in initRQs: personIdNo for the main user,
        // familyIdNo otherwise.
        if (mUserManager.isCurrentUserMain()){
            params.put("personIdNo", ""+mUserManager.getPersonId());
        }else {
            params.put("familyIdNo", ""+mUserManager.getCurrentUser().getFamilyIdNo());
        }

        params.put("sex", this.userSex);

        rq_update.post(params);
    }

    /**
     * birth is milliseconds since the epoch as a decimal string, as produced by chooseDate.
     */
    private void rqBirth(String birth) {
        showProgressDialog();
        rq_update.cancel();
        rq_update.setJsonResponseListener(birthUpdate);

        HashMap<String,String> params = new HashMap<>();

        if (mUserManager.isCurrentUserMain())
            params.put("personIdNo",""+mUserManager.getPersonId());
        else
            params.put("familyIdNo",""+mUserManager.getCurrentUser().getFamilyIdNo());

        params.put("dateOfBirth",birth);


        rq_update.post(params);
    }
    /**
     * 修改成功后
     * @param height
     */
    private void updateHeight(int height) {
        // The final label comes from the last line; a negative height shows empty text.
        tvHeight.setText(height+"cm");
        // Stored so the next chooseHeight opens the picker at this value.
        mUserManager.setMainHeight(height);

        tvHeight.setText(height < 0 ? "" : height + "cm");
    }

    /**
     * layoutPhone and layoutMy2Code get no listener here, so those rows only display data.
     */
    private void setListeners() {
        layoutPersonIcon.setOnClickListener(this);
        layoutSex.setOnClickListener(this);
        layoutDate.setOnClickListener(this);
        layoutName.setOnClickListener(this);
        layoutHeight.setOnClickListener(this);
        layoutMyaddress.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Used only by the name case.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_date:

                chooseDate();

                break;
            case R.id.layout_height:

                chooseHeight();

               break;
            case R.id.layout_myaddress:

                jumpToMyAddress();
                break;
            case R.id.layout_name:

                intent.setClass(getActivity(), UpdatePerInfoActivity.class);
                // Request code 1 is matched in onActivityResult, which expects a "name" extra
                // back.
                startActivityForResult(intent, 1);

               break;
          case R.id.layout_person_icon:
                // The chosen row leads to the camera or the album through the listener set in
                // initEvent.
                mPickImageTypeDialog.show();
               break;
            case R.id.layout_sex:
                chooseSex();
                break;

        }

    }

    /**
     * Plain launch; no result comes back to this activity.
     */
    private void jumpToMyAddress() {
        Intent it = new Intent();
        it.setClass(getActivity(), MyAddressActivity.class);
        startActivity(it);
    }

    private void chooseHeight() {
        Logger.e("rose", "--chooseHeight()- pop before-" + height + "/////"+" -mUserManager-height-- "+mUserManager.getHeight());
        // A negative stored height opens at 160 cm; otherwise the stored value is used, within a
        // picker range of 50 to 250 cm.
        int heightNow = mUserManager.getHeight()<0 ? 160 : mUserManager.getHeight();//默认160cm
        final HeightNumberPickerPopWindow mPopWindow = new HeightNumberPickerPopWindow(getActivity(), heightNow, 50, 250);

        // Dims the window to half opacity while the popup shows; the dismiss listener and both
        // callbacks set it back to 1.0.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        mPopWindow.setCallBack(new HeightNumberPickerPopWindow.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                mPopWindow.dismiss();
                // Saved in the field so heightResponse can show and store it after the server
                // replies.
                HeightNumberPickerPopWindow.NumberPickBean heightBeanCallBack = mPopWindow.getNumber();
                height = heightBeanCallBack.number;
                Logger.e("rose", "--chooseHeight yes-height-" + height);
                rqHeight(height);
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                mPopWindow.dismiss();
            }
        });

    }

    private void chooseDate() {

        // The birth date is stored as a millisecond string; an empty value makes the picker open
        // at today.
        String birth = mUserManager.getDateOfBirth();
        Logger.e("rose", "chooseDate== " + mUserManager.getDateOfBirth());

        Calendar cal = Calendar.getInstance();
        if(!isNull(mUserManager.getDateOfBirth())){
            // Long.parseLong throws NumberFormatException if the stored value is not plain digits.
            long time = Long.parseLong(birth);
            cal.setTime(new Date(time));
            Logger.e("not null");
        }else {
            long time = cal.getTimeInMillis();
            cal.setTime(new Date(time));
            Logger.e("is null");
        }

        int year = cal.get(Calendar.YEAR);
        // Calendar months are 0-based, hence +1.
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DATE);

        // Zero-pads to two digits: month 3 and day 7 become "03" and "07", giving the year
        // followed by 0307.
        String monthS = month<10 ? "0"+month : ""+month;
        String dayS = day<10 ? "0"+day : ""+day;

        String birthDate = year+monthS+dayS;


        Logger.e("rose", "birth== " + birth + "  sDate " + sdf.format(new Date()) +
                " birthDate== " + birthDate);

        // The picker is seeded with the eight-digit yyyyMMdd string built above.
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), birthDate);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                mPopWindow.dismiss();

                // The chosen date becomes epoch milliseconds; it is written to UserManager before
                // posting, so updateDate after a success reply reads the new value.
                dateBean = mPopWindow.getCurrentTime();
                long time = dateBean.getTime().getTime();
                Logger.e("rose", " 获取time "+time);
                mUserManager.setMainDateOfBirth(""+time);
                rqBirth(""+time);
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Height edit, same cancel, listener and post order as rqSex; the height goes as a decimal
     * string.
     */
    private void rqHeight(int height) {
        showProgressDialog();
        rq_update.cancel();
        rq_update.setJsonResponseListener(heightUpdate);

        HashMap<String,String> params = new HashMap<>();

        if (mUserManager.isCurrentUserMain())
            params.put("personIdNo",""+mUserManager.getPersonId());
        else
            params.put("familyIdNo",""+mUserManager.getCurrentUser().getFamilyIdNo());

        params.put("height",""+height);


        rq_update.post(params);
    }

    /**
     * An empty or "0" birth value clears the label. Otherwise the milliseconds are read in the
     * default time zone and shown as yyyy-MM-dd with zero padding, for example month 3, day 7
     * gives "-03-07".
     */
    protected void updateDate() {
        String birth = mUserManager.getDateOfBirth();
        Logger.e("rose", "dateOfBirth== " + birth);
        if(isNull(birth) || 0 == Long.parseLong(birth)){
            tvDate.setText("");

            return;
        }
        Calendar cal = Calendar.getInstance();
        long time = Long.parseLong(birth);
        cal.setTime(new Date(time));

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DATE);
        String monthS = month<10 ? "0"+month : ""+month;
        String dayS = day<10 ? "0"+day : ""+day;

        tvDate.setText(year+"-"+monthS+"-"+dayS);

    }

    /**
     * Stores the sex in UserManager, then shows it; null or empty shows an empty label.
     */
    private void updateSex(String sex) {
        tvSex.setText(sex);

        mUserManager.setMainSex(sex);

        tvSex.setText(isNull(sex) ? "" :  sex);
    }

    /**
     * Dims the window while the sex popup shows; only the dismiss listener restores full opacity.
     */
    private void chooseSex() {
        final SexPickerPopWindow mPopWindow = new SexPickerPopWindow(getActivity());

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        mPopWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int which) {
                // Picker value 1 sends "男"; every other value sends "女".
                if(which == 1){
                    rqSex("男");
                }else {
                    rqSex("女");

                }

            }

        });

    }

    /**
     * Acts only in onResult and onResponseError; the error path closes progress and toasts the
     * code.
     */
    JsonRequestProxy.JsonResponseListener sexUpdate = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseLocal(String result) {

        }

        @Override
        public void onResponseError(String code) {
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), code);
        }

        @Override
        public void onResult(String result) {
            sexResponse(result);
        }

        @Override
        public void onResponseSuccess(String result) {

        }


    };

    /**
     * JsonUtil.getSuccess yields null on failure; Objects.toString keeps that null and turns
     * anything else into a string. Success applies the userSex saved by rqSex.
     */
    private void sexResponse(String result) {
        hideProgressDialog();
        result = java.util.Objects.toString(JsonUtil.getSuccess(getActivity(), result), null);

        if (result != null) {
            ToastFactory.showToast(getActivity(), "更新成功");

            updateSex(userSex);

        } else {
            ToastFactory.showToast(getActivity(), "更新失败");
        }
    }

    /**
     * Unlike sexUpdate, this listener acts in onResponseSuccess and leaves onResult empty.
     */
    JsonRequestProxy.JsonResponseListener heightUpdate = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseLocal(String result) {

        }

        @Override
        public void onResponseError(String code) {
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), code);
        }

        @Override
        public void onResult(String result) {

        }

        @Override
        public void onResponseSuccess(String result) {
            heightResponse(result);
        }


    };

    /**
     * On success shows and stores the height field saved in chooseHeight's confirm callback.
     */
    private void heightResponse(String result) {
        hideProgressDialog();
        result = java.util.Objects.toString(JsonUtil.getSuccess(getActivity(), result), null);

        if (result != null) {
            ToastFactory.showToast(getActivity(), "更新成功");

            updateHeight(height);

        } else {
            ToastFactory.showToast(getActivity(), "更新失败");
        }
    }

    /**
     * Acts in onResult, passing the reply to sexResponse2.
     */
    JsonRequestProxy.JsonResponseListener birthUpdate = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseLocal(String result) {

        }

        @Override
        public void onResponseError(String code) {
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), code);
        }

        @Override
        public void onResult(String result) {
            sexResponse2(result);
        }

        @Override
        public void onResponseSuccess(String result) {

        }


    };

    /**
     * Handles the birth-date reply; updateDate rereads the value chooseDate already stored in
     * UserManager.
     */
    private void sexResponse2(String result) {
        hideProgressDialog();
        result = java.util.Objects.toString(JsonUtil.getSuccess(getActivity(), result), null);

        if (result != null) {
            ToastFactory.showToast(getActivity(), "更新成功");

            updateDate();

        } else {
            ToastFactory.showToast(getActivity(), "更新失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera, album or name edit changes nothing.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    // The name is shown, then saved into the cached main user so other screens
                    // read the new name.
                    String name = data.getStringExtra("name");
                    tvName.setText(name);


                    Person temp = mUserManager.getMainUserCached();
                    temp.setPersonName(name);
                    mUserManager.saveMainUser(temp);

                }

            }
            // 获取图片返回结果
            if (requestCode == REQUEST_IMAGE) {
                // Only the first path is used, because chooseFromAlbum allows one selection.
                mSelectPath = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();

                // An empty or missing selection returns without uploading.
                if (mSelectPath == null || mSelectPath.isEmpty()) {
                    return; // 没有选择图片
                }
                String filePath = mSelectPath.get(0);

                // 上传图片至阿里云
                uploadPic(filePath);
            }
            // 如果是调用相机拍照时
            if (requestCode == REQUEST_TAKE_PICTURE) {
                // 上传图片至阿里云
                uploadPic(getTakePicturePath(mTakePictureTime));

            }
        }
    }
    /**
     * 使用相机拍照时调用
     */
    private void chooseFromTakePicture() {
        // The timestamp fixes the photo path: FileConfig.PATH_TAKE_PICTURE + "/" + time formatted
        // "yyyy-MM-dd HH:mm:ss" + ".jpg". The camera writes there through EXTRA_OUTPUT, and
        // onActivityResult rebuilds the same path from mTakePictureTime to upload it.
        mTakePictureTime = System.currentTimeMillis();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + getTakePicturePath(mTakePictureTime)));
        Log.i("O_O", getTakePicturePath(mTakePictureTime));
        startActivityForResult(cameraIntent, REQUEST_TAKE_PICTURE);
    }
    /**
     * 从相册选择
     */
    private void chooseFromAlbum() {
        // Opens the selector in single-pick mode, with a camera option and at most one image.
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示照相机
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置模式 (0 为单选)
        intent.putExtra("select_count_mode", 0);
        // Reselects the previously chosen image when there is one.
        if (mSelectPath != null && mSelectPath.size() > 0) {
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }
    /**
     * 获取使用照相机拍照的路径
     */
    private String getTakePicturePath(long takePictureTime) {
        // 拍照图片的绝对路径: 路径 + "/" + 当前时间 + ".jpg"
        return FileConfig.PATH_TAKE_PICTURE + "/" + DateUtil.getFormatDate(takePictureTime, "yyyy-MM-dd HH:mm:ss") + ".jpg";
    }

    /**
     * 是否展示模块
     */
    private void rqModule() {
        setLayoutGone();
        ModuleRqBean bean = new ModuleRqBean();
        bean.setGroupType("3");
        Gson gson = new Gson();
        gson.toJson(bean);
        // Posts the bean, with group type "3", as a Gson JSON body; the reply goes to the listener
        // set in initRequest, which must already exist.
        rq_module.post(gson.toJson(bean));
    }

    /**
     * 初始化网络请求
     */
    private void initRequest() {
        updateIconRequester = new UpdateIconRequester();
        // The proxy keeps one listener for every module reply.
        rq_module = new JsonRequestProxy(getActivity(),URL.getModuleDisplay());
        rq_module.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String result) {

            }

            @Override
            public void onResult(String result) {
                // mDataParser is inherited; only a "success" result is parsed further, and errors
                // or other results leave the rows as they are.
                String rs = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(rs)) {
                    String data = mDataParser.getValue(result, "data", String.class);

                    // Each detail of each object list is passed to initLayout; null lists are
                    // skipped.
                    ModuleMineBean bean = mDataParser.parseObject(data, ModuleMineBean.class);
                    List<ModuleMineBean.ObjectListBean> objectList = bean.getObjectList();
                    if (objectList != null) {
                        for (ModuleMineBean.ObjectListBean objectListBean : objectList) {


                            List<ModuleMineBean.ObjectListBean.DetailsBean> details = objectListBean.getDetails();
                            if (details != null) {
                                for (ModuleMineBean.ObjectListBean.DetailsBean detailsBean : details) {
                                    initLayout(detailsBean);
                                }
                            }


                        }
                    }

                }

            }

            @Override
            public void onResponseSuccess(String result) {

            }



            @Override
            public void onResponseError(String code) {

            }
        });


    }

    private void setLayoutGone() {
    }

    /**
     * 初始化模块样式
     *
     * @param detailsBean
     */
    private void initLayout(ModuleMineBean.ObjectListBean.DetailsBean detailsBean) {
        // Only ever makes rows visible; unknown types are ignored. A null type string throws
        // NullPointerException in the string switch.
        switch (detailsBean.getDetailTypeDesc()) {
            case "pic_path":
                layoutPersonIcon.setVisibility(View.VISIBLE);
                break;
            case "name":
                layoutName.setVisibility(View.VISIBLE);
                break;

            case "sex":
                layoutSex.setVisibility(View.VISIBLE);
                break;

            case  "birthday":
                layoutDate.setVisibility(View.VISIBLE);
                break;

            case "mobilephone":
                layoutPhone.setVisibility(View.VISIBLE);
                break;
            case  "height":
                layoutHeight.setVisibility(View.VISIBLE);
                break;
            case "address":
                layoutMyaddress.setVisibility(View.VISIBLE);
                break;
            case "bar_code":
                layoutMy2Code.setVisibility(View.VISIBLE);
                break;
            default:
                break;


        }
    }

    /**
     * 修改个人头像
     */
    private void updatePersonIcon() {

        // Sends the person id, the uploaded avatar URL and the token. On success both avatar views
        // reload and UserManager keeps the new path.
        updateIconRequester.updatePersonIcon("" + mUserManager.getPersonId(),
                person.getPicPath(),
                mUserManager.getToken(getActivity()),
                new OnUpdatePersonIconListener() {
                    @Override
                    public void onUpdatePersonIconSuccess() {
                        Toast.makeText(getActivity(),
                                "图片更新成功", Toast.LENGTH_SHORT).show();
                        ImageLoader.displayImage(person.getPicPath(), ivPersonIcon, ImageLoader.getCommon(R.drawable.p_default_mine_pic));
                        ImageLoader.displayImage(person.getPicPath(), ivMyIcon, ImageLoader.getCommon(R.drawable.p_default_mine_pic));
                        mUserManager.setMainPicPath(person.getPicPath());
                    }

                    @Override
                    public void onUpdatePersonIconFail(Exception e) {
                        // Shows the exception message, or a fixed text when it is empty.
                        Toast.makeText(getActivity(),
                                StringUtil.isNull(e.getMessage()) ? "图片更新失败" : e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Wraps the single path in a list and uploads it under the "Avatar/" prefix; the result
     * arrives in the listener set in initValue.
     */
    private void uploadPic(String filePath) {
        List<String> filePathList = new ArrayList<>();
        filePathList.add(filePath);
        aliUploader.uploadFiles(filePathList, "Avatar/", "hkfs");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any avatar update still pending on updateIconRequester once the activity is
        // destroyed.
        if (updateIconRequester != null) {
            updateIconRequester.cancelAllRequest();
        }
    }
}
