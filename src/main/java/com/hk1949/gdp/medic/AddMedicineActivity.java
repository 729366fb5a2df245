/*
 * Lets the user enter a medicine name, a dose with at most one decimal place and a unit picked
 * from a popup list, then returns them to the caller as a MedicAddBean result. It also holds an
 * image-selection path: a picked picture goes to batchCompressBitmap, which sorts the paths,
 * recompresses large JPEGs on a three-thread pool and adds each resulting FileInfo to picLists on
 * the UI thread. PicAdapter displays picLists and records renames and deletions in the same lists.
 * The pool is shut down in onDestroy, so compression has to be started while the activity is
 * alive.
 */
package com.hk1949.gdp.medic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.ListViewAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.MedicAddBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.data.model.FileInfo;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.CacheUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.PictureHelper;
import com.hk1949.gdp.widget.EmojiEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class AddMedicineActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_IMAGE = 1;
    private EditText etMedicName;//药品名称
    private EditText etMedicNum;//药品用量
    private View layoutChoose;//选择服药用量单位
    private TextView tvUnite;//用量单位
    private ArrayList<MedicAddBean> medicLists = new ArrayList<MedicAddBean>();
    private ArrayList<String> unites;
	private ImageView ivAddPic;
	private ArrayList<String> mSelectPath;
	private ArrayList<FileInfo> deletedFiles = new ArrayList<FileInfo>();
	private ArrayList<FileInfo> picLists = new ArrayList<FileInfo>();
	private ExecutorService mPool = Executors.newFixedThreadPool(3);
	private static final int DECIMAL_DIGITS = 1;
	/**
	 * Works from the text already in the field, not the cursor position. With DECIMAL_DIGITS 1 and
	 * dest "3.5", the split gives ["3","5"] and diff = 1 + 1 - 1 = 1, so one typed character is
	 * cut to nothing and rejected. With dest "3.", split drops the trailing empty part, so a digit
	 * can still be added to make "3.5".
	 */
	InputFilter lengthfilter = new InputFilter() { 
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
            //删除等特殊字符，直接返回 
        	if("".equals(source.toString())){ 
                return null; 
            } 
            String dV = dest.toString(); 
            String[] splitArray = dV.split("\\."); 
            if(splitArray.length > 1){ 
                String dotValue = splitArray[1]; 
                int diff=dotValue.length() + 1 - DECIMAL_DIGITS; 
                if(diff > 0){ 
                    return source.subSequence(start, end - diff); 
                } 
            } 
            return null; 
        } 
    };	

	private AtomicInteger leftTask = new AtomicInteger(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_medicine);
		initView();
		initDatas();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown stops new tasks but lets submitted compression tasks finish; any later execute
		// on this pool would be rejected.
		mPool.shutdown();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("添加药品");
		etMedicName = (EditText) findViewById(R.id.et_medicName);
		etMedicNum = (EditText) findViewById(R.id.et_medicCount);
		// The one-decimal filter is attached when the views are set up.
		etMedicNum.setFilters(new InputFilter[]{lengthfilter});//输入小数位数为一位
		layoutChoose = findViewById(R.id.layout_choose);
		tvUnite = (TextView) findViewById(R.id.tv_unite);
		ivAddPic = (ImageView) findViewById(R.id.iv_addPic);
		
		setRightText("完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only name and amount are checked; the unit is whatever tvUnite currently shows.
				if(doJudge()){
					KeyBoardUtil.hideKeyBoard(etMedicName);
					KeyBoardUtil.hideKeyBoard(etMedicNum);
					String name = etMedicName.getText().toString();// 药品名称
					String number = etMedicNum.getText().toString();// 药品用量
					String uniteValue = tvUnite.getText().toString();// 药品单位

					MedicAddBean vo = new MedicAddBean();
					vo.setMedicName(name);
					vo.setMedicNum(number);
					vo.setDrugUseUnit(uniteValue);
					medicLists.add(vo);
					Intent intent = new Intent(getActivity(), AddMedicRemindActivity.class);
					// The bean goes back through the result intent to whichever activity started
					// this one for a result; the class set on the intent does not pick the
					// receiver.
					intent.putExtra("medic", vo);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});

		setListeners();
	}

	private void initDatas() {
		// Order matters: the popup list shows these units in this order, and the chosen string is
		// copied into tvUnite verbatim.
		unites = new ArrayList<String>();
		unites.add("片");
		unites.add("粒");
		unites.add("丸");
		unites.add("mg");
		unites.add("ml");
		unites.add("IU");
	}

	//信息判断正确性
	private boolean doJudge() {
		if (TextUtils.isEmpty(etMedicName.getText().toString())) {
			ToastFactory.showToast(getActivity(), "请输入药品名称");
			return false;
		}
		if (TextUtils.isEmpty(etMedicNum.getText().toString())) {
			ToastFactory.showToast(getActivity(), "请输入药品数量");
			return false;
		}
		return true;
	}

	//用量单位显示
	private void chooseUnite(View as) {
		// 初始化PopupWindow的布局
		View popView = getActivity().getLayoutInflater().inflate(R.layout.fragment_medic_list, null);
		// 获得屏幕信息类
		DisplayMetrics dm = new DisplayMetrics();
		// 将屏幕信息存储到dm类中
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 创建PopupWindows对象
		@SuppressWarnings("deprecation")
		final PopupWindow mPopupWindow = new PopupWindow(popView, dm.widthPixels / 3,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setContentView(popView);
		initUnite(mPopupWindow, popView);

		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 动画
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// A background drawable is set alongside outside-touchable and focusable so that a touch
		// outside the popup or the back key closes it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 设置允许在外点击消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();
		mPopupWindow.showAsDropDown(as);

	}

	private void initUnite(final PopupWindow mPopupWindow, View view) {
		ListViewAdapter adapter;
		ListView lv_listview;
		lv_listview = (ListView) view.findViewById(R.id.lv_listview);
		adapter = new ListViewAdapter(unites, getActivity());
		lv_listview.setAdapter(adapter);
		// 设置列表的高度
		ViewGroup.LayoutParams params = lv_listview.getLayoutParams();
		params.height = (int) DensityUtil.fromDpToPx(200);
		lv_listview.setLayoutParams(params);

		adapter.setCallBack(new ListViewAdapter.CallBack() {
			@Override
			public void select(int position, String object) {
				// Selecting a row writes the unit text and closes the popup, so each pick needs a
				// new popup from chooseUnite.
				tvUnite.setText(object);
				mPopupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_choose://用量单位
			KeyBoardUtil.hideKeyBoard(etMedicName);
			KeyBoardUtil.hideKeyBoard(etMedicNum);
			// The keyboard is hidden first so the drop-down anchored under layoutChoose is not
			// covered or pushed by the input method.
			chooseUnite(layoutChoose); 
			break;
			
		case R.id.iv_addPic:
			// 调用MultiImageSelector
			Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
			// 是否显示调用相机拍照
			intent.putExtra("show_camera", true);
			// 最大可选择图片数量
			intent.putExtra("max_select_count", 1);
			// 设置为单选模式 
			intent.putExtra("select_count_mode", 0);
			
			// 默认选择
			if (mSelectPath != null && mSelectPath.size() > 0) {
				// Re-passing the earlier selection makes the selector open with those paths
				// already ticked.
				intent.putExtra("default_list", mSelectPath);
			}
			startActivityForResult(intent, REQUEST_IMAGE);
			break;
		}
		
	}
	
	private void setListeners() {
		layoutChoose.setOnClickListener(this);
		ivAddPic.setOnClickListener(this);
	}
	
	public class PicAdapter extends BaseAdapter{

		public Context context;
		public LayoutInflater inflater;

		public PicAdapter(Context context){
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return picLists.size();
		}

		@Override
		public FileInfo getItem(int i) {
			return picLists.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
		    final ViewHolder holder;
		    if(view==null){
		    	view = this.inflater.inflate(R.layout.upload_file_item, null);
		        holder = new ViewHolder();
		        holder.initView(view);	
		        view.setTag(holder);
		    }else{
		    	holder = (ViewHolder) view.getTag();
		    }

			final FileInfo bean = getItem(position);

			// Local files load from their prefixed path; server files are fetched by id with the
			// session token.
			String url = bean.isLocal() ? bean.getFilePathWithPrefix() 
					: URL.downloadPhysicalFile(bean.getFileIdNo() +"" , getToken());
			ImageLoader.displayImage(url,
					holder.ivPic, ImageLoader.getCommon(R.drawable.default_baogao_tupian));

			//文件重命名TextWatcher
			if (holder.etFileName.getTag() != null) {
				TextWatcher textWatcher = (TextWatcher) holder.etFileName.getTag();
				holder.etFileName.removeTextChangedListener(textWatcher);
			}
			if(!TextUtils.isEmpty(getItem(position).fileRename)){
				holder.etFileName.setText(getItem(position).fileRename);
			}else{
				holder.etFileName.setText("");
			}
			// Rejects emoji: beforeTextChanged saves the cursor and old text, and onTextChanged
			// checks only the inserted span from that cursor. On a match it restores the old text
			// and moves the cursor to the end. The resetText flag makes the callbacks caused by
			// that restore skip both the snapshot and the check, and then clears itself.
			TextWatcher textWatcher  = new TextWatcher() {
				
				private int cursorPos;
				private String inputAfterText;
				private boolean resetText;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						if (!resetText) {
							if (count > 0) {
								CharSequence inputStr = s.subSequence(cursorPos, cursorPos + count);
								if (EmojiEditText.containsEmoji(getActivity(), inputStr.toString())) {
									resetText = true;
									Toast.makeText(getActivity(), "不支持输入表情符号", Toast.LENGTH_SHORT).show();
									holder.etFileName.setText(inputAfterText);
									CharSequence text = holder.etFileName.getText();
									if (text instanceof Spannable) {
										Spannable spanText = (Spannable) text;
										Selection.setSelection(spanText, text.length());
									}
								}
							}
						} else {
							resetText = false;
						}
						// Every accepted change, including a restore, is copied into the item so
						// the rename survives recycling.
						getItem(position).fileRename = holder.etFileName.getText().toString();
						Logger.e("dev", "getItem(position).fileRename " + getItem(position).fileRename);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					if (!resetText) {
						cursorPos = holder.etFileName.getSelectionEnd();
						inputAfterText = s.toString();
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			};
			holder.etFileName.addTextChangedListener(textWatcher);
			holder.etFileName.setTag(textWatcher);
			//文件重命名TextWatcher end

			holder.ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removal uses the position captured when the row was bound. Only server-side
					// files are queued in deletedFiles, since local files have nothing to delete
					// remotely.
					picLists.remove(position);
					if(!bean.isLocal()){
						deletedFiles.add(bean);
					}
				}
			});


	    return view;
		}
		
		public class ViewHolder {
			public ImageView ivPic;
			public ImageView ivDelete;
			public EditText etFileName;//文件重命名EditText
			
			public void initView(View view){
				ivPic = (ImageView) view.findViewById(R.id.iv_pic);
				ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
			}
		}
	}	
	

	/**
	 * Sorts the chosen paths in three ways. A path without ".jpg" (case-sensitive, so ".JPG" and
	 * ".jpeg" fail) is dropped with a toast. A missing file is dropped silently. A JPEG under
	 * 1,000,000 bytes is added to picLists unchanged. Example: a.png, b.jpg of 500 KB and c.jpg of
	 * 3 MB leave only c.jpg for compression.
	 */
	public void batchCompressBitmap(ArrayList<String> list) {
		ArrayList<String> indexOfs = new ArrayList<String>();
		for(int i = 0; i < list.size(); i++){
			String url = list.get(i);
			if (!url.contains(".jpg")) {
				indexOfs.add(url);
				Logger.e("已移除非JPG图片 " + url);
				ToastFactory.showToast(getActivity(), "不支持非jpg格式的图片");
			} else {
				File file = new File(url);
				if (!file.exists()) {
					indexOfs.add(url);
					Logger.e("已移除不存在文件 " + url);
					continue;
				}
				if (file.length() < 1000000) {
					indexOfs.add(url);
					Logger.e("已移除不需压缩的图片 " + url);
					
					FileInfo loacal = new FileInfo();
					loacal.filePath = url;
					loacal.setLocal(true);//本地文件
					picLists.add(loacal);
				} 
			}
		}
	
		// Edits the caller's list in place; from onActivityResult that list is mSelectPath, so it
		// keeps only the paths sent for compression.
		list.removeAll(indexOfs);

		final ArrayList<String> paths = list;
		// The latch counts one per remaining path. If none remain it starts at zero, await returns
		// at once and the dialog is hidden 500 ms later.
		final CountDownLatch mLatch = new CountDownLatch(list.size());
		
		showProgressDialog("正在压缩图片...");
		leftTask.set(list.size());
		Logger.e("任务数量 " + leftTask.get());
		// A separate thread submits the tasks and blocks on the latch so the UI thread never waits
		// for compression.
		Thread thread = new Thread() {
			@Override
			public void run() {
				for (String path : paths) {
				
					final File file = new File(path);
					Logger.e("压缩前大小 " + file.length() / 1024 + " KB");
		
					// The parent directory and the name are split here and joined again with "/"
					// inside the task.
					final String picPath = file.getParentFile().getAbsolutePath();
					final String picName = file.getName();
	
					Logger.e("要压缩的图片 " + picPath + " " + picName);
					
					Runnable runnable = new Runnable() {
						
						@Override
						public void run() {
							try {
								Bitmap b = PictureHelper.getBitmapFromPath(getActivity(), picPath + "/" + picName, 1920, 1080);
								String newPath = getActivity().getCacheDir() + "/temp/";
								// The file name is the current time in nanoseconds followed by
								// "img.jpg", stored in the cache's temp folder, so pictures the
								// pool finishes in the same millisecond keep their own files.
								String prifix = System.nanoTime() + "img.jpg";
								Logger.e("压缩后的图片地址 " + newPath + " " + prifix);
								
								CacheUtil.saveBitmap(b, newPath, prifix);
								
								File newFile = new File(newPath + prifix);
								Logger.e("压缩后大小 " + newFile.length() / 1024 + " KB");
								
								final FileInfo compressed = new FileInfo();
								compressed.filePath =  newFile.getAbsolutePath();
								compressed.setLocal(true);//本地文件
								// Added on the UI thread, which alone touches picLists.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										picLists.add(compressed);
									}
								});
		
								// Counted down on success and in the catch, so one failed picture
								// cannot leave the waiting thread blocked.
								mLatch.countDown();
						
							} catch (Exception e) {
								leftTask.decrementAndGet();
								mLatch.countDown();
								e.printStackTrace();
							}
						}
					};
					mPool.execute(runnable);
				}
				
				try {
					mLatch.await();
					Logger.e("已完成所有任务");
					// The progress dialog is closed on the UI thread through mHandler, after a 500
					// ms delay once every task has counted down.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							hideProgressDialog();
						}
					}, 500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							hideProgressDialog();
						}
					});
				}
			}
		};
			
		thread.start(); 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 图片选中
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			// A null or empty result is ignored, so cancelling the selector changes nothing.
			mSelectPath = data.getStringArrayListExtra("select_result");
			Logger.e("dev", "onActivityResult==" + mSelectPath);
			if (mSelectPath != null && !mSelectPath.isEmpty()) {
				batchCompressBitmap(mSelectPath);
			}
		}
	}

	private void uploadPic(ArrayList<FileInfo> list) {
		// Sums the sizes of files that exist; missing paths add nothing. Against 10 * 1000 * 1000
		// bytes, four 3 MB files give 12,000,000 and trigger the warning.
		int totalSize = 0;
		for (int j = 0; j < list.size(); j++) {
			FileInfo bean = list.get(j);
			File file = new File(bean.getFilePath());
			if (file.exists()) {
				totalSize += file.length();
			}
			Logger.e("bean.picName " + bean.fileRename);
		}
		Logger.e("总计文件大小 " + totalSize / (1000.0f * 1000) + " MB");
		
		if (totalSize > 10 * 1000 * 1000) {
			hideProgressDialog();
			ToastFactory.showToast(getActivity(), "您上传的图片大小已超过最大限制10M，请适当减少图片数量!");
		}
	}
}
