/*
 * Shows a paged feed of topics in a pull-to-refresh list and lets the user watch videos, browse
 * pictures, like, comment on and download topics. Pages are fetched through one shared request
 * whose response handler refills or extends topicLists, which the adapter reads directly. Comments
 * rely on an order of calls: review() stores the target row and opens the input view,
 * onCommentCreate builds the pending reply, and the comment response then appends that reply to
 * the stored row. Each like gets its own request bound to its row. A layout listener infers
 * keyboard visibility from view heights, and EventBus carries refresh and bottom-navigation
 * messages.
 */
package com.hk1949.gdp.topic.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.topic.CommentInputView;
import com.hk1949.gdp.topic.data.model.PagerTopic;
import com.hk1949.gdp.topic.data.model.TopicBean;
import com.hk1949.gdp.topic.data.net.TopicUrl;
import com.hk1949.gdp.topic.event.RefreshBottomNavigation;
import com.hk1949.gdp.topic.event.RefreshTopicEvent;
import com.hk1949.gdp.topic.ui.adapter.TopicAdapter;
import com.hk1949.gdp.utils.DownloadUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.MaterialLoadingProgressDialog;
import com.hk1949.request.JsonRequestProxy;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友动态Fragment
 */
public class TopicFragment extends NewBaseFragment implements CommentInputView.Delegate{
    /**
     * Activity content root, measured against layParent to infer keyboard visibility; the listener
     * is added in initValue and removed in onDestroyView.
     */
    private View rootView;
    private LinearLayout layoutEmpty;
    private ImageView ivEmptyPic;
    private TextView tvEmptyTitle;
    private TextView tvEmptyContent;
    private TextView tvEmptyAdd;
    private PullToRefreshListView lvTopic;
    /**
     * Backing list shared with the adapter by reference, so edits here appear after
     * notifyDataSetChanged.
     */
    private List<TopicBean> topicLists=new ArrayList<>();
    private TopicAdapter mAdapter;
    private JsonRequestProxy rq_topic;
    private JsonRequestProxy rq_review;
    /**
     * 1-based page number sent with each list request; reset to 1 for a full refresh and
     * decremented when a later page fails.
     */
    private int pageNo=1;
    /**
     * Page size sent to the server as pageCount.
     */
    private int pageCount=10;
    private CommentInputView inputView;
    private RelativeLayout layParent;
    /**
     * True while the keyboard is judged open; the listener uses the change from true to false to
     * collapse the input view.
     */
    private boolean isKeyboardShow=false;
    /**
     * Row of the topic being commented on, set in review() and read when the comment response
     * succeeds.
     */
    private int reviewPosition;
    /**
     * Reply built locally in onCommentCreate and appended to the list only after the server
     * confirms the comment.
     */
    private TopicBean.Reply reply;
    /**
     * Download progress dialog; it is created in onStart and set to null after each finish or
     * error, so it can be null between downloads.
     */
    MaterialLoadingProgressDialog mMaterialLoadingProgressDialog;
    /**
     * Built when the fragment is constructed; download callbacks post their UI work through it.
     */
    Handler mHandler=new Handler();
    @Override
    public String getTitle() {
        return null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so refresh events reach this fragment for its
        // whole lifetime rather than just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The order matters: views must be found before initValue and initCommentInputView use
        // them, and the requests must exist before rqAllTopic posts the first page.
        View view= inflater.inflate(R.layout.fragment_topic, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        initValue();
        initEvent();
        initRequest();
        initCommentInputView();
        rqAllTopic();
        return view;
    }

    /**
     * Requests the page named by pageNo; whether the list is replaced or extended is decided in
     * rq_topic's onResult by the value of pageNo.
     */
    private void rqAllTopic(){
        JSONObject object=new JSONObject();
        try {
            object.put("pageNo",pageNo);
            object.put("pageCount", pageCount);
            // The server identifies the user by the prefix "person_" followed by the person id, so
            // personId 42 becomes "person_42"; the comment and like bodies use the same format.
            object.put("userIdNo","person_"+mUserManager.getPersonId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_topic.post(object);
    }

    @Override
    protected void initView(View view) {
        lvTopic= (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list_topic);
        layParent= (RelativeLayout) view.findViewById(R.id.lay_parent);
        layoutEmpty= (LinearLayout) view.findViewById(R.id.layout_empty);
        ivEmptyPic= (ImageView) view.findViewById(R.id.iv_empty_pic);
        tvEmptyTitle= (TextView) view.findViewById(R.id.tv_empty_title);
        tvEmptyContent= (TextView) view.findViewById(R.id.tv_empty_content);
        tvEmptyAdd= (TextView) view.findViewById(R.id.tv_empty_add);
        //初始化内容
        ivEmptyPic.setImageResource(R.drawable.pic_no_topic);
        tvEmptyTitle.setText("暂无发表话题");
        tvEmptyContent.setText("您还没有发表过话题，请先去添加");
        // Only the picture and title stay visible in the empty state.
        tvEmptyContent.setVisibility(View.GONE);
        tvEmptyAdd.setVisibility(View.GONE);
    }

    @Override
    protected void initValue() {
        // Needs the fragment to be attached, since getActivity() supplies the content view.
        rootView = getRootView(getActivity());
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The adapter receives the same list instance that the response handlers modify.
        mAdapter=new TopicAdapter(getActivity(),topicLists);
        mAdapter.setOnClickListener(new TopicAdapter.OnClickListener() {
            @Override
            public void playVideo(int position) {
                List<String> urls=topicLists.get(position).getUrls();
                // Only the first URL is played, with the topic's home page picture passed
                // alongside it; topics without URLs are ignored.
                if(urls!=null&&urls.size()>0){
                    JCVideoPlayer.toFullscreenActivity(getActivity(), urls.get(0), topicLists.get(position).getHomePagePic(), "");
                }
            }

            @Override
            public void seePic(int clickId,int position,String url,List<String> urls) {
                // The list handed in by the adapter is passed straight to the viewer, starting at
                // the tapped image.
                PictureConfig config = new PictureConfig.Builder()
                        .setListData((ArrayList<String>) urls)//图片数据List<String> list
                        .setPosition(position)//图片下标（从第position张图片开始浏览）
                        .setDownloadPath("pictureviewer")//图片下载文件夹地址
                        .setIsShowNumber(true)//开启显示页码
                        .needDownload(true)//开启下载图片功能
                        .setPlacrHolder(R.drawable.default_error)//占位符图片
                        .build();
                ImagePagerActivity.startActivity(getActivity(), config);
            }

            @Override
            public void review(long friendsIdNo,int position) {
                // Stored now because the comment response arrives later and must know which row
                // receives the reply.
                reviewPosition=position;
                inputView.setFriendsIdNo(friendsIdNo);
                // Posts true when the input view opens; the layout listener posts false whenever
                // the input view is gone again.
                EventBus.getDefault().post(new RefreshBottomNavigation(true));
                inputView.show();
            }

            @Override
            public void like(long friendsIdNo,int position) {
                // Passed with the request because its response handler needs to know which topic to
                // toggle.
                rqLike(friendsIdNo,position);
            }

            @Override
            public void downloadVideo(final TopicBean topic) {
                // A single-item menu, so item index 0 is the only choice that starts the download.
                new AlertDialog.Builder(getActivity()).setItems(new String[]{"下载视频"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(i==0){
                            downloadVideoToLocal(topic);
                        }
                    }
                }).create().show();
            }
        });
        lvTopic.setAdapter(mAdapter);
    }

    //视频路径
    private static final String VIDEO_PATH="/video/files/";
    //后缀名
    private static final String POST_FIX=".mp4";
    //下载文件到本地
    private void downloadVideoToLocal(final TopicBean bean){
        // Downloads are kept per user, for example under the root path plus /video/files/42/ for
        // person 42.
        File fileDiretory=new File(AppConfig.getRootPath()+VIDEO_PATH+mUserManager.getPersonId()+"/");
        Logger.e("文件夹 "+fileDiretory.getAbsolutePath());
        // mkdirs also creates any missing parent folders.
        if(!fileDiretory.exists()){
            fileDiretory.mkdirs();
        }
        // Only the topic's first URL is downloaded.
        final String url=bean.getUrls().get(0);
        Logger.e("POST_FIX "+POST_FIX);
        // Named by topic id, so a topic with id 7 is saved as 7.mp4, and a second request for that
        // topic finds the existing file.
        final String destFilePath=fileDiretory.getAbsolutePath()+"/"+bean.getFriendsIdNo()+POST_FIX;
        Logger.e("url "+url);
        Logger.e("目标路径 "+destFilePath);//目标路径
        // An existing file skips the network and only reports where it is.
        if(new File(destFilePath).exists()) {
            // The message shows the path with the emulated storage prefix replaced by a readable
            // label.
            ToastFactory.showToast(getActivity(), "已下载：" + destFilePath.replace("/storage/emulated/0", "所有文件"), -1, 3000L);
        }else {
            DownloadUtil.download(url, destFilePath, true, new DownloadUtil.DownloadCallBack() {
                @Override
                public void onUpdateProgress(final  int progress) {
                    // Progress is shown as text such as "35 %" and only while the dialog is
                    // showing.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mMaterialLoadingProgressDialog!=null&&mMaterialLoadingProgressDialog.isShowing()) {
                                mMaterialLoadingProgressDialog.setProgressDialogJint(progress + " %");
                            }
                        }
                    });
                }
                @Override
                public void onStart() {
                    // Any dialog still showing from an earlier download is dismissed before a new
                    // non-cancelable one is shown, so only one progress dialog is on screen at a
                    // time.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mMaterialLoadingProgressDialog!=null&&mMaterialLoadingProgressDialog.isShowing()){
                                mMaterialLoadingProgressDialog.dismiss();
                                mMaterialLoadingProgressDialog=null;
                            }
                            mMaterialLoadingProgressDialog= DialogFactory.createDialog(getActivity(),"Material");
                            mMaterialLoadingProgressDialog.setCancelable(false);
                            mMaterialLoadingProgressDialog.show();
                        }
                    });
                }

                @Override
                public void onFinished() {
                    Logger.e(url+" 已下载到 "+destFilePath);
                    // Success is judged by whether the file exists on disk, not only by the
                    // callback having fired.
                    if(new File(destFilePath).exists()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the field in every finishing path lets the next onStart
                                // create a fresh dialog.
                                if(mMaterialLoadingProgressDialog!=null&&mMaterialLoadingProgressDialog.isShowing()) {
                                    mMaterialLoadingProgressDialog.dismiss();
                                }
                                mMaterialLoadingProgressDialog=null;
                                ToastFactory.showToast(getActivity(), "已下载：" + destFilePath.replace("/storage/emulated/0", "所有文件"), -1, 3000L);
                            }
                        });
                    }else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mMaterialLoadingProgressDialog!=null&&mMaterialLoadingProgressDialog.isShowing()) {
                                    mMaterialLoadingProgressDialog.dismiss();
                                }
                                mMaterialLoadingProgressDialog=null;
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
                            if(mMaterialLoadingProgressDialog!=null&&mMaterialLoadingProgressDialog.isShowing()) {
                                mMaterialLoadingProgressDialog.dismiss();
                            }
                            mMaterialLoadingProgressDialog=null;
                            // An unknown host is reported as a network problem; every other
                            // exception gets the generic download failure message.
                            if (e instanceof UnknownHostException) {
                                ToastFactory.showToast(getActivity(), "网络异常,请稍后重试");
                            }else {
                                ToastFactory.showToast(getActivity(), "下载失败,请稍后重试");
                            }
                        }
                    });
                }
            });
        }
    }


    @Override
    protected void initEvent() {
        lvTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from page 1, and onResult then clears the list before
                // adding rows.
                pageNo=1;
                rqAllTopic();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; if it fails, onResponseError restores the
                // previous number.
                pageNo++;
                rqAllTopic();
            }
        });
        tvEmptyAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void initRequest() {
        //获取话题列表
        rq_topic=new JsonRequestProxy(TopicUrl.queryTopic(mUserManager.getToken(getActivity())));
        // Handles the shared list request for first loads, pull-down, pull-up and
        // RefreshTopicEvent.
        rq_topic.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String result) {
                // Stops the refresh spinner, then undoes the page increment so the next pull-up
                // asks again for the same page, for example a failed page 3 leaves pageNo at 2.
                lvTopic.onRefreshComplete();
                if(pageNo>1){
                    pageNo--;
                }
            }

            @Override
            public void onResult(String result) {
                // The spinner is stopped before parsing so it ends even when the result is not
                // "success".
                lvTopic.onRefreshComplete();
                String info=mDataParser.getValue(result,"result",String.class);
                if("success".equals(info)){
                    String data=mDataParser.getValue(result,"data",String.class);
                    PagerTopic pagerTopic=mDataParser.parseObject(data,PagerTopic.class);
                    // Pull-up is turned off once the loaded pages reach the total: with 25
                    // records, page 3 gives 30, which is at least 25, so only pull-down stays;
                    // page 2 gives 20, so both directions stay on.
                    if(pagerTopic.getTotalRecord()<=pageNo*10){//已经全部加载完
                        lvTopic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        lvTopic.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    List<TopicBean> temp=pagerTopic.getObjectList();
                    // Page 1 replaces the list, while later pages are appended to it.
                    if(pageNo==1){
                        topicLists.clear();
                    }
                    topicLists.addAll(temp);
                    // An empty list after the update swaps the list view for the empty-state
                    // layout.
                    if(topicLists!=null&&topicLists.size()>0){
                        mAdapter.notifyDataSetChanged();
                        lvTopic.setVisibility(View.VISIBLE);
                        layoutEmpty.setVisibility(View.GONE);
                    }else{
                        lvTopic.setVisibility(View.GONE);
                        layoutEmpty.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onResponseLocal(String data) {

            }
        });
        //评论
        rq_review=new JsonRequestProxy(TopicUrl.saveComments(mUserManager.getToken(getActivity())));
        // On success the locally built reply is shown without reloading the page.
        rq_review.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String result) {
            }

            @Override
            public void onResult(String result) {
                String info=mDataParser.getValue(result,"result",String.class);
                if("success".equals(info)){
                    // Appends reply to the row stored by review(); both fields must have been set
                    // before this response arrives.
                    topicLists.get(reviewPosition).getReplies().add(reply);
                    // The reply count is raised by hand because the list is not refetched.
                    topicLists.get(reviewPosition).setReplyCount(topicLists.get(reviewPosition).getReplyCount()+1);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseLocal(String data) {

            }
        });
    }

    //点赞：每次点赞一个请求，响应翻转该请求自己的话题
    private JsonRequestProxy rqLikeFor(final int likePosition) {
        // A new request object per like, so its listener keeps its own row even if several likes
        // are waiting for responses.
        JsonRequestProxy rq_like=new JsonRequestProxy(TopicUrl.saveLikeOrDel(mUserManager.getToken(getActivity())));
        rq_like.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String result) {
                // The progress dialog is hidden whether the response succeeds or fails.
                hideProgressDialog();
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                String info=mDataParser.getValue(result,"result",String.class);
                if("success".equals(info)){
                    // The flag read before the flip decides the count change: a liked topic with 5
                    // likes becomes unliked with 4, and an unliked one with 5 becomes liked with
                    // 6.
                    boolean isLike=topicLists.get(likePosition).getIsLike();
                    topicLists.get(likePosition).setIsLike(!isLike);
                    int like=topicLists.get(likePosition).getLike();
                    if(isLike){
                        like--;
                    }else{
                        like++;
                    }
                    topicLists.get(likePosition).setLike(like);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseLocal(String data) {

            }
        });
        return rq_like;
    }

    /**
     * 初始化输入框
     */
    private void initCommentInputView() {
        //输入框
        inputView = new CommentInputView(getActivity());
        // Starts hidden and fills the parent layout, appearing only when review() calls show().
        inputView.setVisibility(View.GONE);
        // Registers this fragment to receive onCommentCreate when the user submits a comment.
        inputView.setDelegate(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layParent.addView(inputView, params);
    }

    /**
     * 监听软键盘弹出与收回
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // A gap of more than 300 pixels between the content root and layParent is read as an
            // open keyboard, for example 1920 minus 1100 gives 820.
            if (rootView.getHeight() - layParent.getHeight() > 300) {
                isKeyboardShow = true;
            } else {
                // The input view is hidden only when the keyboard goes from shown to hidden, not
                // on every layout pass without a keyboard.
                if (isKeyboardShow) {
                    //键盘隐藏的时候，收起输入框
                    inputView.hide();
                }
                isKeyboardShow = false;
            }
            // While the input view is gone, each layout pass posts false, so the bottom navigation
            // comes back after the input closes.
            if(inputView.getVisibility()== View.GONE){
                EventBus.getDefault().post(new RefreshBottomNavigation(false));
            }
        }
    };

    private static View getRootView(Activity context) {
        // Child 0 of the android.R.id.content frame is the root of the activity's own layout.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public void onCommentCreate(long friendsIdNo, String comment) {
        // Kept in a field so the comment response handler can add it to the list once the server
        // accepts it.
        reply=new TopicBean.Reply();
        reply.setName(mUserManager.getPersonName());
        reply.setContent(comment);
        reply.setFriendsIdNo(friendsIdNo);
        reply.setUserIdNo("person_"+mUserManager.getPersonId());
        // The local reply carries the same text and topic id that are sent to the server.
        rqReview(friendsIdNo,comment);
    }

    private void rqReview(long friendsIdNo,String content){
        JSONObject object=new JSONObject();
        try {
            object.put("friendsIdNo",friendsIdNo);
            object.put("content",content);
            object.put("userIdNo","person_"+mUserManager.getPersonId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the shared comment request, whose handler reads reviewPosition and reply.
        rq_review.post(object);
    }


    private void rqLike(final long friendsIdNo,int position){
        JSONObject object=new JSONObject();
        try {
            object.put("friendsIdNo",friendsIdNo);
            object.put("userIdNo","person_"+mUserManager.getPersonId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The row index goes to the per-request listener, while the server only receives the topic
        // and user ids.
        rqLikeFor(position).post(object);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshTopicEvent event) {
        // An external refresh behaves like a pull-down: the list is replaced with page 1.
        pageNo=1;
        rqAllTopic();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in initValue so it does not keep calling into a destroyed
        // view.
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check avoids unregistering a subscriber that is not registered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
