/*
 * The static starter copies a PictureConfig's fields into intent extras, and onCreate reads them
 * back, builds the pager, counter and optional save button in code, clamps the start page into the
 * list's range, and keeps the counter in step with page changes.
 */
package com.SuperKotlin.pictureviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the pictureviewer library's ImagePagerActivity: pages through the pictures of a
 * PictureConfig from its start position (each loaded by Universal Image Loader when the app has set
 * it up, the placeholder meanwhile), shows "n/total" when asked, and with downloading on, a button
 * saves the shown picture (a local file or UIL's cached copy) into the download folder.
 */
public class ImagePagerActivity extends Activity {

    private static final String EXTRA_LIST = "pictureviewer.list";
    private static final String EXTRA_POSITION = "pictureviewer.position";
    private static final String EXTRA_DOWNLOAD_PATH = "pictureviewer.downloadPath";
    private static final String EXTRA_SHOW_NUMBER = "pictureviewer.showNumber";
    private static final String EXTRA_NEED_DOWNLOAD = "pictureviewer.needDownload";
    private static final String EXTRA_PLACEHOLDER = "pictureviewer.placeHolder";

    private ArrayList<String> mUrls;
    private ViewPager mPager;
    private TextView mNumber;

    public static void startActivity(Context context, PictureConfig config) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra(EXTRA_LIST, config.list);
        intent.putExtra(EXTRA_POSITION, config.position);
        intent.putExtra(EXTRA_DOWNLOAD_PATH, config.downloadPath);
        intent.putExtra(EXTRA_SHOW_NUMBER, config.showNumber);
        intent.putExtra(EXTRA_NEED_DOWNLOAD, config.needDownload);
        intent.putExtra(EXTRA_PLACEHOLDER, config.placeHolder);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUrls = intent.getStringArrayListExtra(EXTRA_LIST);
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }
        final int placeHolder = intent.getIntExtra(EXTRA_PLACEHOLDER, 0);
        final String downloadPath = intent.getStringExtra(EXTRA_DOWNLOAD_PATH);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mPager = new ViewPager(this);
        mPager.setId(View.generateViewId());
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (placeHolder != 0) {
                    image.setImageResource(placeHolder);
                }
                if (ImageLoader.getInstance().isInited()) {
                    ImageLoader.getInstance().displayImage(mUrls.get(position), image);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(mPager);

        mNumber = new TextView(this);
        mNumber.setTextColor(Color.WHITE);
        mNumber.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_NUMBER, true) ? View.VISIBLE : View.GONE);
        root.addView(mNumber, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNumber(position);
            }
        });

        if (intent.getBooleanExtra(EXTRA_NEED_DOWNLOAD, false)) {
            Button save = new Button(this);
            save.setText("保存");
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save(downloadPath);
                }
            });
            root.addView(save, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        setContentView(root);

        int position = Math.max(0, Math.min(mUrls.size() - 1, intent.getIntExtra(EXTRA_POSITION, 0)));
        mPager.setCurrentItem(position, false);
        showNumber(position);
    }

    private void showNumber(int position) {
        mNumber.setText(mUrls.isEmpty() ? "" : (position + 1) + "/" + mUrls.size());
    }

    private void save(String downloadPath) {
        if (mUrls.isEmpty()) {
            return;
        }
        String url = mUrls.get(mPager.getCurrentItem());
        File source = new File(url);
        if (!source.isFile() && ImageLoader.getInstance().isInited()) {
            source = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        }
        File folder = new File(Environment.getExternalStorageDirectory(), downloadPath == null ? "" : downloadPath);
        String name = url.substring(url.lastIndexOf('/') + 1);
        File target = new File(folder, name.length() == 0 ? System.currentTimeMillis() + ".jpg" : name);
        if (source == null || !source.isFile() || !(folder.isDirectory() || folder.mkdirs())) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            Toast.makeText(this, "已保存到 " + target.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
