/*
 * Shows a swipeable gallery of hospital pictures. It is launched with a serialized picture list
 * and the index of the tapped picture, and a page that carries a video URL can play it in an
 * overlaid VideoView. onCreate checks the intent extras first, then runs the view, value, event
 * and request setup in that order; if the check fails it shows a toast and finishes. The
 * page-change listener and the first-page branch in initValue keep the single play button matched
 * to the current page. Each page's image comes from an adapter that builds one ImageView per
 * picture URL up front.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HospitalPicDisplayActivity extends NewBaseActivity {
    /**
     * Intent extra keys: one for a serializable List of Hospital.HospitalPic, one for the int
     * index of the picture to open first.
     */
    public static final String KEY_HOSPITAL_PIC = "key_hospital_pic";
    public static final String KEY_PIC_POS = "key_pic_pos";
    private List<Hospital.HospitalPic> hospitalPics;
    private int clickPicPos;
    private PicPagerAdapter picPagerAdapter;

    private ViewPager viewPager;
    private ImageButton ibPalyVedio;
    private VideoView vvPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_pic_display);

        // initValue loops over and indexes hospitalPics, so setup must not run when the list extra
        // is absent.
        if(getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this, "传递参数不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        hospitalPics = (List<Hospital.HospitalPic>) getIntent().getSerializableExtra(KEY_HOSPITAL_PIC);
        clickPicPos = getIntent().getIntExtra(KEY_PIC_POS, -1);

        // The launch is valid only when the list extra is present and a position was passed; a
        // missing position falls back to -1.
        return hospitalPics != null && clickPicPos != -1;
    }

    @Override
    protected void initView() {

        viewPager = (ViewPager) findViewById(R.id.vp_pager);
        ibPalyVedio = (ImageButton) findViewById(R.id.ib_paly_vedio2);
        vvPlay = (VideoView) findViewById(R.id.vv_play);
        vvPlay.setMediaController(new MediaController(this));
        vvPlay.requestFocus();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                Log.e("WR onPageSelected","position:"+position);
                // Changing page always stops and hides the video, so a clip never keeps running
                // behind a different picture.
                vvPlay.stopPlayback();
                vvPlay.setVisibility(View.GONE);
                if(hospitalPics.get(position).getVideoUrl() != null) {
                    ibPalyVedio.setVisibility(View.VISIBLE);
                    // The listener is replaced on every selection and captures this page's
                    // position, so a tap plays the video of the page now shown.
                    ibPalyVedio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            vvPlay.setVisibility(View.VISIBLE);
                            Log.e("WR vedio","position:"+hospitalPics.get(position).getVideoUrl());
                            vvPlay.setVideoURI(Uri.parse(hospitalPics.get(position).getVideoUrl()));
                            vvPlay.start();
                        }
                    });
                } else{
                    ibPalyVedio.setVisibility(View.GONE);
                    ibPalyVedio.setOnClickListener(null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initValue() {

        // URLs keep the order of hospitalPics, so pager position 2 shows
        // hospitalPics.get(2).getPicUrl() and the video lookups by position stay aligned.
        List<String> urls = new ArrayList<>();

        for (Hospital.HospitalPic hospitalPic : hospitalPics) {
            urls.add(hospitalPic.getPicUrl());
        }

        picPagerAdapter = new PicPagerAdapter(urls);
        viewPager.setAdapter(picPagerAdapter);
        viewPager.setCurrentItem(clickPicPos);

        // ViewPager reports a selection only when the position changes, and a new pager already
        // sits at 0. Opening on the first picture therefore fires no onPageSelected, so the play
        // button is set up here instead.
        if(clickPicPos == 0) {
            if(hospitalPics.get(0).getVideoUrl() != null) {
                ibPalyVedio.setVisibility(View.VISIBLE);
                ibPalyVedio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vvPlay.setVisibility(View.VISIBLE);
                        vvPlay.setVideoURI(Uri.parse(hospitalPics.get(0).getVideoUrl()));
                        vvPlay.start();
                    }
                });
            } else{
                ibPalyVedio.setVisibility(View.GONE);
                ibPalyVedio.setOnClickListener(null);
            }
        }
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }

    /**
     * Holds one pre-inflated ImageView per URL, reused for its position each time the pager
     * instantiates that page.
     */
    private class PicPagerAdapter extends PagerAdapter {

        private List<ImageView> imageViews;
        private List<String> hosPics;

        public PicPagerAdapter(List<String> hosPics) {
            this.hosPics = hosPics;
            imageViews = new ArrayList<>();

            for (int i = 0; i < this.hosPics.size(); i ++) {
                ImageView iv = (ImageView) getLayoutInflater().inflate(R.layout.imageview, null);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageViews.add(iv);
            }
        }

        @Override
        public int getCount() {
            return hosPics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            ImageLoader.displayImage(hosPics.get(position), imageViews.get(position), ImageLoader.getCommon(R.drawable.default_baogao_tupian));
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in imageViews and is re-added when the page is
            // instantiated again.
            container.removeView(imageViews.get(position));
        }


    }
}
