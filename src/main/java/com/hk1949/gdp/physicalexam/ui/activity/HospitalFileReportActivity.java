/*
 * Shows one health report: the user's photo, name and sex, the hospital, the exam date, a grid of
 * report images and a list of other files. onCreate reads the HealthReport from the launch intent,
 * then initViews builds the header and adapters, then dividePicsAndFile sorts the report's
 * FileInfos into the pics and files lists those adapters read. Tapping an image opens
 * PictureViewer; tapping a file downloads it into a per-person, per-visit folder or opens it if
 * already there. When launched with the isFromMessage flag, a send button returns the report's
 * visitIdNo to the caller.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.PictureViewer;
import com.hk1949.gdp.physicalexam.data.model.FileInfo;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DownloadUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.OpenFileUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.MaterialLoadingProgressDialog;
import com.hk1949.gdp.widget.NoScrollGridView;
import com.hk1949.gdp.widget.NoScrollListView;

import java.io.File;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HospitalFileReportActivity extends BaseActivity {

    /**
     * Intent extra that must hold a serializable HealthReport; without it onCreate leaves every
     * view unfilled.
     */
    public static final String KEY_HEALTH_REPORT = "key_health_report";
    @BindView(R.id.ivHead)
    ImageView ivHead;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvPicCount)
    TextView tvPicCount;
    @BindView(R.id.tvHospitalName)
    TextView tvHospitalName;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.ivGender)
    ImageView ivGender;
    @BindView(R.id.gridView)
    NoScrollGridView gridView;
    @BindView(R.id.layPic)
    LinearLayout layPic;
    @BindView(R.id.tvFileCount)
    TextView tvFileCount;
    @BindView(R.id.layFile)
    LinearLayout layFile;
    @BindView(R.id.lvFiles)
    NoScrollListView lvFiles;

    /**
     * Set once from the intent; initViews, dividePicsAndFile and downloadFile all read it.
     */
    HealthReport report;
    /**
     * Image entries (type 3) shown by picAdapter in the grid.
     */
    ArrayList<FileInfo> pics = new ArrayList<>();
    /**
     * Entries of types 1, 2 and 4 shown by fileAdapter in the list.
     */
    ArrayList<FileInfo> files = new ArrayList<>();
    PicAdapter picAdapter;
    OtherFileLayAdatper fileAdapter;
    /**
     * Shared by all download callbacks; it is recreated on each download start and nulled when the
     * download ends.
     */
    MaterialLoadingProgressDialog mMaterialLoadingProgressDialog;

    /**
     * Read from the "isFromMessage" extra, false if absent; when true initViews adds the send
     * button.
     */
    private boolean isFromMessage; // 从消息进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_file_report);
        ButterKnife.bind(this);
        // initViews must run before dividePicsAndFile, because the latter calls picAdapter, which
        // initViews creates.
        if (getAndVerifyLaunchParams()) {
            initViews();
            dividePicsAndFile();
        }
    }

    /**
     * 获取并验证启动参数
     */
    private boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        // A missing or non-HealthReport extra yields null, so the method returns false.
        report = (HealthReport) intent.getSerializableExtra(KEY_HEALTH_REPORT);
        isFromMessage = intent.getBooleanExtra("isFromMessage", false);
        if (report != null) {
            return true;
        }
        return false;
    }

    /**
     * 区分出图片和其它文件
     */
    private void dividePicsAndFile() {
        // Clearing first keeps a repeated call from adding every entry twice.
        pics.clear();
        files.clear();
        for (FileInfo bean : report.getFileInfos()) {
            // Types other than 1 to 4 fall into neither list, so they are not shown.
            if (bean.getFileType() == 3) {
                pics.add(bean);
            } else if (bean.getFileType() == 4 || bean.getFileType() == 1 || bean.getFileType() == 2) {
                files.add(bean);
            }
        }
        // With no images the whole image section is hidden; otherwise the count is shown, e.g. 3
        // images give "3张".
        if (pics.size() == 0) {
            gridView.setVisibility(View.GONE);
            layPic.setVisibility(View.GONE);
        } else {
            layPic.setVisibility(View.VISIBLE);
            tvPicCount.setText(pics.size() + "张");
        }
        // With no other files their section is hidden; e.g. 2 files give "2份".
        if (files.size() == 0) {
            layFile.setVisibility(View.GONE);
            lvFiles.setVisibility(View.GONE);
        } else {
            tvFileCount.setText(files.size() + "份");
        }
        // Only the grid is refreshed here.
        picAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Falls back to a fixed title when the report has no physical package name.
        setTitle(StringUtil.isNull(report.getPhysicalPackage()) ? "体检报告" : report.getPhysicalPackage());
        setLeftImageButtonListener(finishActivity);
        // ---------------------- 基本信息 Begin ----------------------
        // 头像
        ImageLoader.displayImage(mUserManager.getPicPath(), ivHead, ImageLoader.getCircle(R.drawable.default_touxiang));
        // 姓名和性别
        tvName.setText((StringUtil.isNull(mUserManager.getPersonName()) ? "" : mUserManager.getPersonName())
                + (TextUtils.isEmpty(mUserManager.getSex()) ? "" : "  " + mUserManager.getSex()));
        // 医院名字
        tvHospitalName.setText(report.getHospitalName());
        // 检查日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日"); // 例如 2016年12月17日
        // physicalDateTime is treated as epoch milliseconds and formatted by the pattern above;
        // any exception is swallowed and tvDate keeps its layout text.
        long checkTimeStamp = report.physicalDateTime;
        try {
            tvDate.setText("日期:" + sdf.format(new Date(checkTimeStamp)));
        } catch (Exception e) {
        }
        // ---------------------- 基本信息 End ----------------------

        picAdapter = new PicAdapter(getActivity());
        // The grid starts empty; dividePicsAndFile fills pics and notifies this adapter.
        gridView.setAdapter(picAdapter);

        fileAdapter = new OtherFileLayAdatper();
        lvFiles.setAdapter(fileAdapter);
        // The clicked row's FileInfo goes to downloadFile, which opens a cached copy or downloads
        // it.
        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo bean = fileAdapter.getItem(position);
                downloadFile(bean);
            }
        });

        // 添加分享通道
        if (isFromMessage) {
            // Returns RESULT_OK with the report's visitIdNo and closes, so the calling screen can
            // send that report.
            setRightText("发送", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("visitIdNo", report.getVisitIdNo());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * List adapter over files; each row shows the file's renamed title and an icon picked by its
     * type.
     */
    private class OtherFileLayAdatper extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public FileInfo getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers cannot tell rows apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder listViewHolder = null;
            View currentView = convertView;
            // Inflates and tags a holder only for a fresh row; recycled rows reuse the holder
            // stored in their tag.
            if (currentView == null) {
                currentView = getActivity().getLayoutInflater().inflate(R.layout.report_otherfile_item, null);
                listViewHolder = new ViewHolder();
                listViewHolder.imageview = (ImageView) currentView.findViewById(R.id.imageview);
                listViewHolder.tvName = (TextView) currentView.findViewById(R.id.tv_name);
                currentView.setTag(listViewHolder);
            } else {
                listViewHolder = (ViewHolder) currentView.getTag();
            }
            listViewHolder.tvName.setText(getItem(position).getFileRename());
            // Icons follow the same type codes as downloadFile: 1 pdf, 2 doc, 3 jpg, 4 xls, any
            // other a generic file icon.
            switch (getItem(position).getFileType()) {
                case 1:
                    listViewHolder.imageview.setImageResource(R.drawable.icon_pdf);
                    break;
                case 2:
                    listViewHolder.imageview.setImageResource(R.drawable.icon_doc);
                    break;
                case 3:
                    listViewHolder.imageview.setImageResource(R.drawable.icon_jpg);
                    break;
                case 4:
                    listViewHolder.imageview.setImageResource(R.drawable.icon_xls);
                    break;
                default:
                    listViewHolder.imageview.setImageResource(R.drawable.icon_file);
                    break;
            }
            return currentView;
        }

        class ViewHolder {
            public ImageView imageview;
            public TextView tvName;
        }
    }

    /**
     * Grid adapter over pics; each cell loads the image from its URL and opens it full screen when
     * tapped.
     */
    public class PicAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Context context;

        public PicAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public FileInfo getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileInfo file = getItem(position);
            ViewHolder holder;
            // A recycled view is reused only if it carries a holder; otherwise a new cell is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.upload_file_item, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            }
            final String urlPath = file.getFileURL();
            ImageLoader.displayImage(urlPath, holder.ivPic, ImageLoader.getCommon(R.drawable.default_baogao_tupian));
            // The listener is set again on every call, so a recycled cell opens the URL of its
            // current item, not its old one.
            holder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PictureViewer.class);
                    intent.putExtra("url", urlPath);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public ImageView ivPic, ivDelete;

            public void initView(View convertView) {
                ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
                ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            }

        }
    }

    /**
     * Picks a local path under the app root, report/files/<personId>/<visitIdNo>/, then opens the
     * file if it is already there or downloads it and opens it when done.
     */
    private void downloadFile(final FileInfo bean) {
        Logger.e("bean.getFileType() " + bean.getFileType());
        File dir = new File(AppConfig.getRootPath() + "/report/files/" + mUserManager.getPersonId() + "/" + report.getVisitIdNo() + "/");
        Logger.e("文件夹 " + dir.getAbsolutePath());
        if (!dir.exists()) {
            // Creates the whole folder chain on first use.
            dir.mkdirs();
        }
        // Default download URL, built from the file id and the session token.
        String url = URL.downloadPhysicalFile(bean.getFileIdNo() + "", getToken());
        String postFix;
        // postFix is taken from the type code, or for other types from the file name's last
        // extension, lowercased, e.g. "Scan.PNG" gives ".png"; it is used only to pick the URL for
        // PDFs.
        switch (bean.getFileType()) {
            case 3:
                postFix = ".jpg";
                break;
            case 1:
                postFix = ".pdf";
                break;
            case 2:
                postFix = ".doc";
                break;
            case 4:
                postFix = ".xls";
                break;
            default:
                postFix = bean.getFileName().substring(bean.getFileName().lastIndexOf("."),
                        bean.getFileName().length()).toLowerCase();
        }
        Logger.e("POST_FIX " + postFix);
        // The local name comes from the FileInfo's filePath, not from postFix.
        final String destPath = dir.getAbsolutePath() + "/" + bean.getFilePath();
        Logger.e("目标路径 " + destPath);
        // A path ending in ".pdf" opens in ReportPDFReadActivity; anything else goes to the intent
        // OpenFileUtil builds for the path.
        if (new File(destPath).exists()) { // 已下载则直接打开
            if (destPath.endsWith(".pdf")) {
                Intent intent = new Intent();
                intent.setClass(this, ReportPDFReadActivity.class);
                intent.putExtra("pdfPath", destPath);
                startActivity(intent);
            } else {
                Intent intent = OpenFileUtil.openFile(destPath);
                startActivity(intent);
            }
        } else {
            // PDFs are fetched from the FileInfo's own URL instead of the token URL.
            if (".pdf".equals(postFix)) {
                url = bean.getFileURL();
            }
            // Every callback posts its UI work to mHandler, so dialog and activity calls run on
            // that handler's thread.
            DownloadUtil.download(url, destPath, true, new DownloadUtil.DownloadCallBack() {
                @Override
                public void onUpdateProgress(final int progress) {
                    // Progress is shown as e.g. "42 %" and only while the dialog is showing.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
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
                            // Any dialog still shown from an earlier download is dismissed before
                            // a new one replaces it.
                            if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                mMaterialLoadingProgressDialog.dismiss();
                                mMaterialLoadingProgressDialog = null;
                            }
                            mMaterialLoadingProgressDialog = DialogFactory.createDialog(getActivity(), "Material");
                            // The dialog cannot be dismissed by the user; only finish or error
                            // callbacks close it.
                            mMaterialLoadingProgressDialog.setCancelable(false);
                            mMaterialLoadingProgressDialog.show();
                        }
                    });
                }

                @Override
                public void onFinished() {
                    Logger.e("已下载到 " + destPath);
                    // Success is judged by the file existing at destPath; if it is missing a toast
                    // reports it instead of opening it.
                    if (new File(destPath).exists()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 隐藏进度界面
                                if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                    mMaterialLoadingProgressDialog.dismiss();
                                }
                                // Nulled even if it was not showing, so the next onStart starts
                                // clean.
                                mMaterialLoadingProgressDialog = null;
                                // 将下载到的pdf传给pdf阅读器
                                if (destPath.endsWith(".pdf")) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), ReportPDFReadActivity.class);
                                    intent.putExtra("pdfPath", destPath);
                                    startActivity(intent);
                                } else {
                                    Intent intent = OpenFileUtil.openFile(destPath);
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 隐藏进度界面
                                if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                    mMaterialLoadingProgressDialog.dismiss();
                                }
                                mMaterialLoadingProgressDialog = null;
                                ToastFactory.showToast(getActivity(), "文件不存在");
                            }
                        });
                    }
                }

                @Override
                public void onError(final Exception e) {
                    Logger.e("下载失败 ");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏进度界面
                            if (mMaterialLoadingProgressDialog != null && mMaterialLoadingProgressDialog.isShowing()) {
                                mMaterialLoadingProgressDialog.dismiss();
                            }
                            mMaterialLoadingProgressDialog = null;
                            // An UnknownHostException gets a network-error toast; any other
                            // exception gets a generic download-failed toast.
                            if (e instanceof UnknownHostException) {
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

}
