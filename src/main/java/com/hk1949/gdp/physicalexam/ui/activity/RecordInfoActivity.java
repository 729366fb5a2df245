/*
 * Shows one health-exam record handed over through the launching Intent: a header with name, sex
 * icon, age, exam date and hospital, a grid of report pictures and a list of other attached files.
 * onCreate reads the extras, then initView builds the views and adapters, initRQs prepares the
 * result request, initDatas splits the record's files into picArray and otherFileArray, and
 * setViews fills the header and refreshes both adapters. The order matters because setViews calls
 * notifyDataSetChanged on adapters that initView creates. When the passed FileInfo has type 0, two
 * tabs switch one ExpandableListView between fileLists and results fetched by posting visitIdNo.
 * Tapping a file downloads it once under the app root path and opens it; tapping a picture opens
 * its cached image in PictureViewer.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.ReportAdapter;
import com.hk1949.gdp.adapter.ReportResultAdapter;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.PictureViewer;
import com.hk1949.gdp.physicalexam.data.model.FileInfo;
import com.hk1949.gdp.physicalexam.data.model.FileItemInfoList;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.DownloadUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.OpenFileUtil;
import com.hk1949.gdp.utils.PictureHelper;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.MaterialLoadingProgressDialog;
import com.hk1949.request.JsonRequestProxy;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordInfoActivity extends BaseActivity {

    private TextView tvName;
    private TextView tvDate;
    private TextView tvAge;
    private TextView tvHospital;
    private ImageView ivSex;
    private GridView gv_pics;
    private ListView lv_files;
    private TextView tv_pic_num;
    private TextView tv_file_num;
    private TextView tvProject;
    private TextView tvResult;
    private View layoutHint;
    private View layoutReport;
    /**
     * Defaults to -1 when the extra is absent; setViews prints it unchanged with the 岁 suffix.
     */
    private int personAge;
    private String personName;
    private String personSex;

    /**
     * Required extra: onCreate dereferences it right away, and setViews, the download paths and
     * rqResult read its ids and dates.
     */
    private HealthReport record;
    /**
     * Required extra read only in initView, where fileType 0 decides whether the two-tab report
     * area is shown.
     */
    private FileInfo file;
    private ExpandableListView listView;
    private ReportAdapter mReportAdapter;
    private ReportResultAdapter mReportResultAdapter;
    /**
     * Built in initRQs after initView has run; the tab listeners only touch it when tapped, so it
     * is set by then.
     */
    private JsonRequestProxy rq_result;
    private UserManager mUserManager;
    /**
     * No time zone is set, so the exam date is formatted in the device's default zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the record's files of type 3 and backs PictureLayAdapter; initDatas refills it.
     */
    private ArrayList<FileInfo> picArray = new ArrayList<FileInfo>();
    /**
     * Holds files whose type is neither 0 nor 3 and backs OtherFileLayAdatper.
     */
    private ArrayList<FileInfo> otherFileArray = new ArrayList<FileInfo>();
    PictureLayAdapter mPictureLayAdapter;
    OtherFileLayAdatper mOtherFileLayAdatper;
    /**
     * Reassigned in onCreate from record.getFileInfos(); ReportAdapter shows this list, type-0
     * entries included, which initDatas leaves out of both arrays.
     */
    private List<FileInfo> fileLists = new ArrayList<>();
    /**
     * Shared with ReportResultAdapter; resultResponse clears and refills it, then notifies that
     * adapter.
     */
    private ArrayList<FileItemInfoList> itemLists = new ArrayList<>();
    /**
     * Shared by all download callbacks; null whenever no progress dialog is meant to be visible.
     */
    MaterialLoadingProgressDialog mMaterialLoadingProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        personAge = getIntent().getIntExtra("personAge", -1);
        personName = getIntent().getStringExtra("personName");
        personSex = getIntent().getStringExtra("personSex");
        record = (HealthReport) getIntent().getSerializableExtra("record");
        file = (FileInfo) getIntent().getSerializableExtra("fileInfo");
        // Runs before setContentView, so initView can hand fileLists straight to ReportAdapter.
        fileLists = record.getFileInfos();
        // Must precede initView, whose findViewById calls need this layout.
        setContentView(R.layout.activity_record_info);
        mUserManager = UserManager.getInstance(getActivity());
        // initView must run before setViews, which notifies the adapters it creates, and before
        // initDatas' results are displayed.
        initView();
        initRQs();
        initDatas();
        setViews();
    }

    /**
     * Fills the header from the extras and record, and refreshes both attachment sections with the
     * counts initDatas produced.
     */
    private void setViews() {
        setFileNum(otherFileArray.size());
        setPicNum(picArray.size());
        refreshPicLay();
        refreshOtherFileLay();
        long time = record.getPhysicalDateTime();
        tvDate.setText(sdf.format(new Date(time)));
        String hospitalName = record.getHospitalName();
        tvName.setText(personName);
        // Sex is matched by substring: a value such as "男性" shows the male icon, "女" the female
        // one, and null, empty or any other text hides the icon while keeping its space.
        if (StringUtil.isNull(personSex)) {
            ivSex.setVisibility(View.INVISIBLE);
        } else {
            if (personSex.contains("男")) {
                ivSex.setImageResource(R.drawable.icon_xingbie_nan);
            } else if (personSex.contains("女")) {
                ivSex.setImageResource(R.drawable.icon_xingbie_nv);
            } else {
                ivSex.setVisibility(View.INVISIBLE);
            }
        }
        tvHospital.setText(hospitalName);
        // With personAge 35 this shows "35岁".
        tvAge.setText(personAge + "岁");
    }

    /**
     * Partitions the record's files by type. Clearing first keeps a repeated call from duplicating
     * entries. For types [0, 3, 1, 5], picArray gets the 3, otherFileArray gets the 1 and the 5,
     * and the 0 goes to neither.
     */
    private void initDatas() {
        otherFileArray.clear();
        picArray.clear();
        for (FileInfo info : record.getFileInfos()) {
            Logger.e("initDatas", "type" + info.getFileType());
            if (info.getFileType() == 3) {
                picArray.add(info);
            } else if (info.getFileType() != 0) {
                otherFileArray.add(info);
            }
        }
    }

    /**
     * Hides the grid when there are no pictures so the section takes no space, then redraws it
     * from picArray.
     */
    private void refreshPicLay() {
        if (picArray.isEmpty()) {
            gv_pics.setVisibility(View.GONE);
        } else {
            gv_pics.setVisibility(View.VISIBLE);
        }
        mPictureLayAdapter.notifyDataSetChanged();
    }

    /**
     * Same rule for the file list: GONE when otherFileArray is empty.
     */
    private void refreshOtherFileLay() {
        if (otherFileArray.isEmpty()) {
            lv_files.setVisibility(View.GONE);
        } else {
            lv_files.setVisibility(View.VISIBLE);
        }

        mOtherFileLayAdatper.notifyDataSetChanged();
    }

    /**
     * Looks up views, installs the report, picture and file adapters, and attaches the tab and
     * item click handlers.
     */
    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("体检报告");
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvHospital = (TextView) findViewById(R.id.tv_hospital);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        tv_pic_num = findTextView(R.id.tv_pic_num);
        tv_file_num = findTextView(R.id.tv_file_num);
        layoutHint = findViewById(R.id.layout_hint);

        gv_pics = (GridView) findViewById(R.id.gv_pics);
        lv_files = findListView(R.id.lv_files);

        tvProject = (TextView) findViewById(R.id.tv_project);
        tvResult = (TextView) findViewById(R.id.tv_result);

        layoutReport = findViewById(R.id.layout_report);

        listView = (ExpandableListView) findViewById(R.id.listview);
        mReportAdapter = new ReportAdapter(getActivity(), fileLists);
        listView.setAdapter(mReportAdapter);
        // No expand/collapse arrow is drawn, so every group is expanded up front to show its
        // children.
        listView.setGroupIndicator(null);
        listView.setFocusable(false);
        for (int i = 0; i < mReportAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // Only a type-0 FileInfo gets the project/result tab area; any other type hides it
        // entirely.
        if (file.fileType == 0) {
            layoutReport.setVisibility(View.VISIBLE);
            tvProject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Project tab: hides the hint and cancels a pending result request before the
                    // list goes back to showing fileLists.
                    layoutHint.setVisibility(View.GONE);
                    rq_result.cancel();
                    tvProject.setTextColor(Color.WHITE);
                    tvProject.setBackgroundColor(Color.rgb(74, 189, 204));

                    tvResult.setTextColor(Color.rgb(128, 128, 128));
                    tvResult.setBackgroundColor(Color.rgb(238, 238, 238));

                    // A newly set adapter starts with its groups collapsed, so the expand-all loop
                    // is repeated after swapping it in.
                    mReportAdapter = new ReportAdapter(getActivity(), fileLists);
                    listView.setAdapter(mReportAdapter);
                    listView.setGroupIndicator(null);
                    listView.setFocusable(false);
                    for (int i = 0; i < mReportAdapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                }
            });

            tvResult.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Result tab: highlights this tab, greys the other, and shows the results
                    // list.
                    tvResult.setTextColor(Color.WHITE);
                    tvResult.setBackgroundColor(Color.rgb(74, 189, 204));
                    tvProject.setTextColor(Color.rgb(128, 128, 128));
                    tvProject.setBackgroundColor(Color.rgb(238, 238, 238));

                    // The adapter must exist before rqResult posts, because resultResponse calls
                    // notifyDataSetChanged on it when the reply arrives.
                    mReportResultAdapter = new ReportResultAdapter(getActivity(), itemLists);
                    listView.setAdapter(mReportResultAdapter);
                    rqResult();
                }
            });
        } else {
            layoutReport.setVisibility(View.GONE);
        }

        mPictureLayAdapter = new PictureLayAdapter();
        gv_pics.setAdapter(mPictureLayAdapter);

        mOtherFileLayAdatper = new OtherFileLayAdatper();
        lv_files.setAdapter(mOtherFileLayAdatper);

        // Tapping a file opens a local copy, downloading it first when no copy exists.
        lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                final FileInfo bean = mOtherFileLayAdatper.getItem(position);
                Logger.e("bean.getFileType() " + bean.getFileType());
                // Files are stored per person and per visit, under
                // <root>/report/files/<personIdNo>/<visitIdNo>/.
                File file = new File(AppConfig.getRootPath() + "/report/files/" + record.getPersonIdNo() + "/"
                        + record.getVisitIdNo() + "/");
                Logger.e("文件夹 " + file.getAbsolutePath());
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The download URL carries the file id and the session token.
                final String url = URL.downloadPhysicalFile(bean.getFileIdNo() + "", getToken());// 要下载的url
                String POST_FIX = "";
                // The suffix comes from the type code; for other codes it is taken from the
                // original name, lowercased, so "Scan.PNG" gives ".png" and a name without a dot
                // gives no suffix.
                switch (bean.getFileType()) {
                    case 1:
                        POST_FIX = ".pdf";
                        break;
                    case 2:
                        POST_FIX = ".doc";
                        break;
                    case 3:
                        POST_FIX = ".jpg";
                        break;
                    case 4:
                        POST_FIX = ".xls";
                        break;
                    default:
                        int dot = bean.getFileName().lastIndexOf(".");
                        if (dot >= 0) {
                            POST_FIX = bean.getFileName().substring(dot,
                                    bean.getFileName().length()).toLowerCase();
                        }
                        break;
                }
                Logger.e("POST_FIX " + POST_FIX);
                // For file id 123 of type 1 this gives <folder>/123.pdf; the same name is checked
                // next time, so a file is fetched only once.
                final String destFilePath = file.getAbsolutePath() + "/" + bean.getFileIdNo() + POST_FIX;
                Logger.e("url " + url);
                Logger.e("目标路径 " + destFilePath);

                File result = new File(destFilePath);
                // An existing local file is opened directly through OpenFileUtil without
                // contacting the server.
                if (result.exists()) {
                    Intent intent = OpenFileUtil.openFile(destFilePath);
                    startActivity(intent);
                } else {
                    DownloadUtil.download(url, destFilePath, true, new DownloadUtil.DownloadCallBack() {

                        @Override
                        public void onUpdateProgress(final int progress) {
                            // Each UI change in these callbacks goes through mHandler.post rather
                            // than running on the thread that invokes the callback.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Progress is shown only while the dialog is up; a value of 42
                                    // appears as "42 %".
                                    if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                        mMaterialLoadingProgressDialog.setProgressDialogJint(progress + " %");
                                    }
                                }
                            });

                        }

                        @Override
                        public void onStart() {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Any dialog left from an earlier download is dismissed first
                                    // so two never stack.
                                    if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                        mMaterialLoadingProgressDialog.dismiss();
                                        mMaterialLoadingProgressDialog = null;
                                    }
                                    mMaterialLoadingProgressDialog = DialogFactory.createDialog(getActivity(), "Material");
                                    // Not cancelable, so the dialog stays up until a finish or
                                    // error callback closes it.
                                    mMaterialLoadingProgressDialog.setCancelable(false);
                                    mMaterialLoadingProgressDialog.show();
                                }
                            });

                        }

                        @Override
                        public void onFinished() {
                            Logger.e(url + " 已下载到 " + destFilePath);
                            // Completion alone is not trusted; the target file must exist before
                            // it is opened.
                            File result = new File(destFilePath);
                            if (result.exists()) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (mMaterialLoadingProgressDialog != null
                                                && mMaterialLoadingProgressDialog.isShowing()) {
                                            mMaterialLoadingProgressDialog.dismiss();
                                        }
                                        // Nulled even when it was not showing, so the next onStart
                                        // always builds a fresh dialog.
                                        mMaterialLoadingProgressDialog = null;
                                        Intent intent = OpenFileUtil.openFile(destFilePath);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (mMaterialLoadingProgressDialog != null
                                                && mMaterialLoadingProgressDialog.isShowing()) {
                                            mMaterialLoadingProgressDialog.dismiss();
                                        }
                                        mMaterialLoadingProgressDialog = null;
                                        ToastFactory.showToast(getActivity(), "文件不存在");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(final Exception paramException) {
                            Logger.e("下载失败 ");
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {

                                    if (mMaterialLoadingProgressDialog != null
                                            && mMaterialLoadingProgressDialog.isShowing()) {
                                        mMaterialLoadingProgressDialog.dismiss();
                                    }
                                    mMaterialLoadingProgressDialog = null;
                                    // An unknown host is reported as a network problem; every
                                    // other exception gets the generic download-failed message.
                                    if (paramException instanceof UnknownHostException) {
                                        ToastFactory.showToast(getActivity(), "网络异常,请稍后重试");
                                    } else {
                                        ToastFactory.showToast(getActivity(), "下载失败,请稍后重试");
                                    }

                                }
                            });
                        }
                    });
                }
            }
        });
        // Tapping a picture opens the locally cached copy in PictureViewer.
        gv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {
                    String url = mPictureLayAdapter.getItem(position).getFileIdNo() + "";
                    // Builds the same URL getView loaded, so the path lookup matches the image
                    // that grid cell requested.
                    url = URL.downloadPhysicalFile(url, getToken());
                    String imagePath = ImageLoader.getImagePath(url);
                    Logger.e("点击的图片缓存路径 " + imagePath);
                    File file = new File(imagePath);
                    if (file.exists()) {
                        Intent intent = new Intent(getActivity(), PictureViewer.class);
                        intent.putExtra("url", "file://" + file.getAbsolutePath());
                        RecordInfoActivity.this.startActivity(intent);
                    } else {
                        ToastFactory.showToast(getActivity(), "图片已删除...");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastFactory.showToast(getActivity(), "图片正在加载中...");
                }

            }
        });
    }

    /**
     * Shows the picture count as a bare number, e.g. 4 becomes "4".
     */
    private void setPicNum(int count) {
        tv_pic_num.setText(count + "");
    }

    private void setFileNum(int count) {
        tv_file_num.setText(count + "");
    }

    /**
     * Grid adapter over picArray; each cell shows the renamed file name and a thumbnail loaded
     * from the download URL.
     */
    private class PictureLayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return picArray.size();
        }

        @Override
        public FileInfo getItem(int position) {
            return picArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard view recycling: the holder is created once per inflated cell and reused
            // through the view tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.report_imageview_item, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FileInfo item = this.getItem(position);
            holder.tvName.setText(item.getFileRename());
            String url = item.getFileIdNo() + "";
            url = URL.downloadPhysicalFile(url, getToken());
            // The placeholder is set first so a recycled cell never keeps the previous item's
            // bitmap while the new one loads.
            holder.imageview.setImageResource(R.drawable.default_baogao_tupian);
            final ImageView imageview = holder.imageview;
            final String tagUrl = url;
            // The URL is stored as the view tag so a late result can be matched against the item
            // the cell now shows.
            imageview.setTag(tagUrl);

            ImageLoader.loadImage(url, ImageLoader.getCommon(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap paramBitmap) {
                    // A bitmap is applied only if the cell still shows this URL, since a recycled
                    // cell may have moved to another picture; it is cropped to a 100 dp square
                    // first.
                    if (paramBitmap != null && tagUrl.equals(imageview.getTag())) {
                        Bitmap bitmap = PictureHelper.getCropImageByScale(paramBitmap,
                                (int) DensityUtil.fromDpToPx(100), (int) DensityUtil.fromDpToPx(100));
                        imageview.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }
            });

            return convertView;
        }

        class ViewHolder {

            public ImageView imageview;
            public TextView tvName;

            private void initView(View convertView) {
                imageview = (ImageView) convertView.findViewById(R.id.imageview);
                tvName = (TextView) convertView.findViewById(R.id.tv_img_name);
            }
        }

    }

    /**
     * List adapter over otherFileArray; each row shows the renamed file name and an icon chosen by
     * type.
     */
    private class OtherFileLayAdatper extends BaseAdapter {

        @Override
        public int getCount() {
            return otherFileArray.size();
        }

        @Override
        public FileInfo getItem(int position) {
            return otherFileArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.report_otherfile_item, null);
                holder = new ViewHolder();
                holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(getItem(position).getFileRename());
            // Types 1 to 4 share the report icon; 0 and any unknown type get the generic file
            // icon.
            switch (getItem(position).getFileType()) {
                case 0:
                    holder.imageview.setImageResource(R.drawable.icon_file);
                    break;
                case 1:
                    holder.imageview.setImageResource(R.drawable.icon_baogao_huoqude);
                    break;
                case 2:
                    holder.imageview.setImageResource(R.drawable.icon_baogao_huoqude);
                    break;
                case 3:
                    holder.imageview.setImageResource(R.drawable.icon_baogao_huoqude);
                    break;
                case 4:
                    holder.imageview.setImageResource(R.drawable.icon_baogao_huoqude);
                    break;

                default:
                    holder.imageview.setImageResource(R.drawable.icon_file);
                    break;
            }
            return convertView;
        }

        class ViewHolder {

            public ImageView imageview;
            public TextView tvName;
        }
    }

    /**
     * Builds the single reusable result request; only onResult does work, and the other callbacks
     * are empty.
     */
    private void initRQs() {
        rq_result = new JsonRequestProxy(URL.queryExceptionItems(mUserManager.getToken()));
        rq_result.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResponseError(String result) {
            }

            @Override
            public void onResponseLocal(String result) {

            }

            @Override
            public void onResult(String result) {
                resultResponse(result);
            }

            private void resultResponse(String result) {
                // A null from JsonUtil.getSuccess means the reply was not usable, which shows the
                // 获取失败 toast.
                JSONObject json = JsonUtil.getSuccess(getActivity(), result);
                if (json != null) {
                    try {

                        // Each element of "data" is re-serialized and parsed by Gson into a
                        // FileItemInfoList, replacing the previous contents of itemLists.
                        JSONArray data = json.getJSONArray("data");
                        Gson gson = new Gson();

                        itemLists.clear();

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            FileItemInfoList bean = gson.fromJson(obj.toString(), FileItemInfoList.class);
                            itemLists.add(bean);
                        }

                        Logger.e("initRQs", " initRQs itemLists size " + itemLists.size());
                        // The hint is shown only when at least one result item came back.
                        if (itemLists.size() > 0) {
                            layoutHint.setVisibility(View.VISIBLE);
                        } else {
                            layoutHint.setVisibility(View.GONE);
                        }
                        mReportResultAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "获取报告失败");
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "获取失败");
                }
            }
        });
    }

    /**
     * Cancels any request still in flight, then posts the record's visit id, e.g. visitIdNo 42 is
     * sent as {"visitIdNo": "42"}, so repeated tab taps do not stack requests.
     */
    private void rqResult() {
        rq_result.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("visitIdNo", "" + record.getVisitIdNo());

        rq_result.post(params);
    }

}
