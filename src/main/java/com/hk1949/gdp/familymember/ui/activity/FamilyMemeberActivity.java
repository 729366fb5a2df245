/*
 * Shows the signed-in user's family members in a list and lets the user add, edit or delete them
 * and change a member's avatar. The list loads through FamilyMemberRequester when the screen is
 * created and again whenever a RefreshMember event arrives on EventBus, including one this screen
 * posts itself after a delete. The adapter shares the members list and reports row positions back,
 * which index into that same list. An avatar change runs in steps: pick an image, crop it, then
 * compress and upload it on a worker thread. Results of that background work return to the UI
 * thread through mHandler.
 */
package com.hk1949.gdp.familymember.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.event.RefreshMember;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.business.request.FamilyMemberRequester;
import com.hk1949.gdp.familymember.business.response.OnDeleteFamilyMemeberListener;
import com.hk1949.gdp.familymember.business.response.OnGetFamilyMemebersListener;
import com.hk1949.gdp.familymember.ui.adapter.FamilyMemberItemAdapter;
import com.hk1949.gdp.mine.setting.activity.TypeRuleDetailActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.BitmapCompressUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.utils.UploadFile;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NormalDialog;
import com.third.clipimage.ClipImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Description: 家庭成员管理
 */
public class FamilyMemeberActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private ListView lvFamilyMemeber;
    private TextView tvMemberInfo;

    /**
     * The same instance is handed to the adapter, so it is only ever changed in place
     * (clear/addAll) and never reassigned, or the adapter would keep showing the old list.
     */
    private List<Person> members;
    private FamilyMemberItemAdapter memberItemAdapter;
    private FamilyMemberRequester familyMemberRequester;
    private View layEmpty;

    /**
     * Created on the main thread in onCreate, so the upload thread uses it to post toasts and the
     * refresh back to the UI thread.
     */
    private Handler mHandler;

    private ArrayList<String> mSelectPath; // 图片选择

    /** 图片选择 */
    private static final int REQUEST_IMAGE = 2;
    /**
     * The two request codes tell onActivityResult which step of the avatar flow has returned:
     * image picking or cropping.
     */
    private static final int REQUEST_CLIP_IMAGE = 3;

    /**
     * Set in alterIcon before the picker opens and read in uploadPic once cropping returns,
     * because the row position is not carried through the two activity results.
     */
    private int selectPicPos = 0;    // 记录家庭成员列表中头像记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member);

        members = new ArrayList<>();
        mHandler = new Handler();

        // Registration here is paired with unregister in onDestroy, so the subscriber only
        // receives refresh events while the screen exists.
        EventBus.getDefault().register(this);

        // The order matters: initValue needs the ListView found in initView, initEvent attaches a
        // listener to the adapter built in initValue, and the query needs the requester made in
        // initRequest.
        initView();
        initValue();
        initEvent();
        initRequest();

        queryFamilyMemebers();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvFamilyMemeber = (ListView) findViewById(R.id.lv_family_member);
        tvMemberInfo = (TextView) findViewById(R.id.tv_member_info);
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        Button btnMeasure1 = (Button) layEmpty.findViewById(R.id.btnMeasure1);

        ivShowImg.setImageResource(R.drawable.p_mine_family_member);
        tvShowInfo.setText("暂无成员");
        tvShowInfo2.setText("添加家庭成员，用心呵护Ta的健康");
        btnMeasure1.setText("去添加");
        btnMeasure1.setVisibility(View.VISIBLE);
        btnMeasure1.setBackground(null);
        btnMeasure1.setTextColor(getResources().getColor(R.color.blue_1));
        btnMeasure1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddFamilyMemeberActivity.class);
                startActivity(intent);
            }
        });
        // The ListView shows layEmpty whenever the adapter has no rows, both before the first
        // query returns and when the user has zero members.
        lvFamilyMemeber.setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {
        memberItemAdapter = new FamilyMemberItemAdapter(getActivity(), members);
        lvFamilyMemeber.setAdapter(memberItemAdapter);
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
                Intent intent = new Intent(getActivity(), AddFamilyMemeberActivity.class);
                startActivity(intent);
            }
        });

        /**查看流程*/
        tvMemberInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TypeRuleDetailActivity.class);
                intent.putExtra("key_type", 3);
                startActivity(intent);
            }
        });

        /**家庭成员相关操作*/
        memberItemAdapter.setItemListener(new FamilyMemberItemAdapter.ItemListener() {
            @Override
            public void deleteMemeber(int position) {
                // 删除成员
                deleteMemberDialog(members.get(position).getFamilyIdNo());
            }

            @Override
            public void editMember(int position) {
                // 修改成员信息
                Intent intent = new Intent(getActivity(), AddFamilyMemeberActivity.class);
                intent.putExtra(AddFamilyMemeberActivity.KEY_FAMILY_MEMBER, members.get(position));
                startActivity(intent);
            }

            @Override
            public void alterIcon(int position) {
                selectPicPos = position;
                Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                // Only one image may be picked, matching onActivityResult, which reads just the
                // first returned path.
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });

        lvFamilyMemeber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), AddFamilyMemeberActivity.class);
                intent.putExtra(AddFamilyMemeberActivity.KEY_FAMILY_MEMBER, members.get(i));
                startActivity(intent);
            }
        });
        lvFamilyMemeber.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press, so the item click that opens the editor
                // does not also fire.
                deleteMemberDialog(members.get(i).getFamilyIdNo());
                return true;
            }
        });
    }

    @Override
    protected void initRequest() {
        familyMemberRequester = new FamilyMemberRequester();
    }

    /**
     * 查询当前用户的家庭成员
     */
    private void queryFamilyMemebers() {
        // Each of the two callbacks hides this progress dialog.
        showProgressDialog("加载中...");
        int personId = mUserManager.getPersonId();
        familyMemberRequester.queryFamilyMembers(mUserManager.getToken(), personId, new OnGetFamilyMemebersListener() {
            @Override
            public void onGetFamilyMemebersSuccess(List<Person> persons) {
                hideProgressDialog();
                // Replacing the contents in place keeps the adapter's reference valid; duplicate
                // rows from repeated refreshes cannot build up.
                members.clear();
                members.addAll(persons);
                memberItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetFamilyMemebersFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "查询家庭成员信息失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 删除选中成员
     */
    private void deleteFamilyMember(int familyId) {
        // On success, the local list is not edited. The posted RefreshMember reaches this
        // activity's own onRefreshMember, which re-queries the server, and it also reaches any
        // other registered subscribers.
        familyMemberRequester.deleteFamilyMember(mUserManager.getToken(), familyId, new OnDeleteFamilyMemeberListener() {
            @Override
            public void onDeleteFamilyMemeberSuccess() {
                Toast.makeText(getActivity(), "删除家庭成员成功", Toast.LENGTH_SHORT).show();
                memberItemAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new RefreshMember());
            }

            @Override
            public void onDeleteFamilyMemeberFail(Exception e) {
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "删除家庭成员失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void deleteMemberDialog(int familyId) {
        // Only the confirm choice gets a listener here; it dismisses the dialog before starting
        // the delete request.
        NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "是否删除?");
        dialog.setChoiceTwoListener("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteFamilyMember(familyId);
            }
        });
        dialog.show();
    }

    /**
     * 刷新成员
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMember(RefreshMember refreshMember) {
        queryFamilyMemebers();
    }

    /*************************** 更改头像 *******************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These are two separate checks and not else-if; each call matches at most one, so a
        // picker result starts cropping and a crop result starts the upload.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            // A cancelled or empty selection ends the flow quietly, without opening the crop
            // screen.
            if (mSelectPath == null || mSelectPath.isEmpty()) {
                return;
            }
            String path = mSelectPath.get(0);

            Intent intent = new Intent(getActivity(), ClipImageActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, REQUEST_CLIP_IMAGE);
        }
        if (requestCode == REQUEST_CLIP_IMAGE && resultCode == RESULT_OK) {
            String path = data.getStringExtra("crop_image");
            uploadPic(path);
        }
    }

    private void uploadPic(final String path) {
        Log.e("O_O", "uploadPic , path : " + path);
        // The cropped file is checked on the main thread first, so a missing file fails with a
        // toast before any thread is started.
        File file = new File(path);
        if (!file.exists()) {
            ToastFactory.showToast(getActivity(), "图片不存在！");
            return;
        }

        // The family id is read before the thread starts, so the upload targets the member chosen
        // now even if a refresh replaces the list mid-upload. For example, selectPicPos 2 gives
        // the third member's id.
        final int familyId = members.get(selectPicPos).getFamilyIdNo();
        new Thread() {
            @Override
            public void run() {
                // Compression and the network upload both block, so they run off the main thread;
                // every UI effect goes through mHandler.post.
                final String compressedBitmapPath = BitmapCompressUtil.getCompressedBitmapPath(getActivity(), path);
                final File file = new File(compressedBitmapPath);
                if (!file.exists()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastFactory.showToast(getActivity(), "头像上传失败");
                        }
                    });
                    return;
                }

                List<File> files = new ArrayList<>();
                files.add(file);

                // The URL is built as the upload base, then the family id, then the token as a
                // query parameter. With family id 15 it reads base + "15?token=" + token.
                final String json = UploadFile.uploadFile(
                        URL.uploadHeadPic() + familyId + "?token=" + mUserManager.getToken(), files);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty response counts as a failure. A non-null result from
                        // JsonUtil.getSuccess shows success and reloads the list so the new avatar
                        // appears. When getSuccess returns null, nothing more is shown here.
                        if (TextUtils.isEmpty(json)) {
                            ToastFactory.showToast(getActivity(), "上传失败请重试！");
                        } else if (JsonUtil.getSuccess(getActivity(), json) != null) {
                            ToastFactory.showToast(getActivity(), "已更新头像");
                            queryFamilyMemebers();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // When the screen goes away, it cancels requests the requester still has pending, after
        // unregistering from EventBus above.
        if (familyMemberRequester != null) {
            familyMemberRequester.cancelAllRequest();
        }
    }
}
