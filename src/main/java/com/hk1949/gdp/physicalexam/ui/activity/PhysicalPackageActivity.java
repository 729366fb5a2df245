/*
 * Shows a paged, searchable list of physical exam packages, narrowed by four popup pickers for
 * package type, sort order, filter conditions and hospital. onCreate builds the views, values,
 * listeners and requesters in that order, then requests the hospital list, the picker options and
 * the first page of packages. Search, pull-to-refresh, load-more and every picker callback all
 * change one shared queryParams object and then call requestPhysicalPackages. The needClear flag
 * decides whether a response replaces the list or is appended to it, and
 * totalPhysicalPackagesRecord from the last response tells the list whether more pages remain. All
 * pending requests are cancelled in onDestroy.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamByConditionRequester;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamHospitalRequester;
import com.hk1949.gdp.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetByFilterTypeListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetHospitalListener;
import com.hk1949.gdp.physicalexam.data.model.FilterType;
import com.hk1949.gdp.physicalexam.data.model.PackageType;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalPackageQueryParam;
import com.hk1949.gdp.physicalexam.data.model.SortType;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalPackageAdapter;
import com.hk1949.gdp.physicalexam.ui.dialog.ChooseFilterWindow;
import com.hk1949.gdp.physicalexam.ui.dialog.ChooseHospitalWindow;
import com.hk1949.gdp.physicalexam.ui.dialog.ChoosePhysicalTypeWindow;
import com.hk1949.gdp.physicalexam.ui.dialog.ChooseSortTypeWindow;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.LoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 体检套餐页面
 */
public class PhysicalPackageActivity extends NewBaseActivity {
	//圆角查询条件搜索
	public static final String TYPE_SEARCH = "search";
	/**
	 * Its current text is copied into the query's search field before every reload and load-more,
	 * so paging and filter changes keep the typed keyword even if the search key was never
	 * pressed.
	 */
	private ClearEditText etSearch;
	// 查询参数
	private PhysicalPackageQueryParam queryParams = new PhysicalPackageQueryParam();
	// 体检类型列表
	private List<PackageType> packageTypes = new ArrayList<PackageType>();
	// 查询到的医院列表
	private List<Hospital> hospitals = new ArrayList<Hospital>();
	// 排序条件列表
	private List<SortType> orderTypes = new ArrayList<SortType>();
	// 查询条件列表
	private List<FilterType> filterTypes = new ArrayList<FilterType>();

	// ---控件---
	private CommonTitle title;
	// 体检套餐列表
	private LoadMoreListView physicalPackageListView;
	// 下拉刷新
	private SwipeRefreshLayout physicalPackagesRefresh;
	// 类型选择控件
	private TextView choosePhysicalTypeView;
	// 排序方式选择控件
	private TextView chooseOrderTypeTextView;
	// 查询条件选择控件
	private TextView chooseFilterTextView;
	// 医院选择控件
	private TextView chooseHospitalTextView;
	// 布局搜索
	private RelativeLayout layoutSearch;
	// 布局搜索栏左上角布局
	private LinearLayout ivTopLeftLayout;
	// 体检类型选择窗口
	private ChoosePhysicalTypeWindow chooseTypeWindow;
	// 排序方式选择窗口
	private ChooseSortTypeWindow chooseOrderWindow;
	// 查询条件选择窗口
	private ChooseFilterWindow chooseFilterWindow;
	// 医院选择窗口
	private ChooseHospitalWindow chooseHospitalWindow;
    //列表为空的时候显示的view
    private View layEmpty;
	private View loadingView;
	// ---适配器---
	private PhysicalPackageAdapter physicalPackageAdapter;
	/**
	 * The adapter and the load controller both hold this same instance, so it must be changed in
	 * place with clear and addAll. Assigning a new list would leave the adapter showing stale
	 * rows.
	 */
	private List<PhysicalExamService> physicalPackages;

	// ---请求器---
	private PhysicalPackageRequester physicalPackageRequester;
	/**
	 * Fetches the type, sort and filter options that fill three of the popup windows.
	 */
	private PhysicalExamByConditionRequester physicalExamByConditionRequester;
	/**
	 * Fetches the hospitals offered in the hospital popup.
	 */
	private PhysicalExamHospitalRequester phyExamHospitalRequester;

	// 套餐数量
	private long totalPhysicalPackagesRecord;
	// 是否需要清空列表
	private boolean needClear;
	/**
	 * Holds the keyword last submitted with the search key; it becomes an empty string when the
	 * box was empty.
	 */
	private String searchName;//搜索内容

	/**
	 * The order matters: initValue and initEvent use views found in initView, and the three
	 * request calls need the requesters created in initRequest. clearAndReload comes last so the
	 * first page is sent with the page size and page number already set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_physical_package);

		// 初始化View
		initView();
		// 初始化数据
		initValue();
		// 初始化事件
		initEvent();
		// 初始化请求器
		initRequest();
		//查询所有体检医院
		requestHospital();
		// 获取查询条件
		requestPackageByConditon();
		// 清除列表并且查询第一页
		clearAndReload();
	}

	/**
	 * 初始化View
	 */
	@Override
	protected void initView() {
		// 自定义标题栏
		title = (CommonTitle) findViewById(R.id.ct_title);
		layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
		ivTopLeftLayout = (LinearLayout)findViewById(R.id.iv_top_left_layout);
		// 体检套餐列表
		physicalPackageListView = (LoadMoreListView) findViewById(R.id.physical_packages);
		// More pages exist while fewer rows are loaded than the server's total. With a total of 45
		// and 20 rows per page, the check gives 20<45 and 40<45, so loading continues, then 45<45
		// is false and it stops. Before the first response the total is still 0, so the check is
		// false.
		physicalPackageListView.setLoadController(new LoadMoreListView.LoadController() {

			@Override
			public boolean haveMoreData() {
				return physicalPackages.size() < totalPhysicalPackagesRecord;
			}
		});

		// 下拉刷新控件
		physicalPackagesRefresh = (SwipeRefreshLayout) findViewById(R.id.physical_packages_refresh);
		physicalPackagesRefresh.setColorSchemeResources(R.color.blue_3);

		// 体检类型选择控件
		choosePhysicalTypeView = (TextView) findViewById(R.id.physical_type);
		// 排序方式选择控件
		chooseOrderTypeTextView = (TextView) findViewById(R.id.physical_sort);
		// 查询条件选择控件
		chooseFilterTextView = (TextView) findViewById(R.id.physical_filter);
		// 医院选择控件
		chooseHospitalTextView = (TextView) findViewById(R.id.physical_hospital);

        layEmpty = findViewById(R.id.layEmpty);
        // These views belong to the empty layout, which the list shows by itself whenever the
        // adapter has no rows.
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(
                R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_exam);
        tvShowInfo.setText("暂无预约套餐");
        tvShowInfo2.setText("暂时没有可供预约的体检套餐");
        physicalPackageListView.setEmptyView(layEmpty);

		// 体检类型选择框
		chooseTypeWindow = new ChoosePhysicalTypeWindow(PhysicalPackageActivity.this);
		chooseTypeWindow.setAnimationStyle(R.style.anim_popupwindow);
		// 排序方式选择框
		chooseOrderWindow = new ChooseSortTypeWindow(PhysicalPackageActivity.this);
		chooseOrderWindow.setAnimationStyle(R.style.anim_popupwindow);
		// 查询条件选择框
		chooseFilterWindow = new ChooseFilterWindow(PhysicalPackageActivity.this);
		chooseFilterWindow.setAnimationStyle(R.style.anim_popupwindow);
		// 医院选择框
		chooseHospitalWindow = new ChooseHospitalWindow(PhysicalPackageActivity.this);
		chooseHospitalWindow.setAnimationStyle(R.style.anim_popupwindow);
		etSearch = (ClearEditText) findViewById(R.id.et_search);
		//圆角查询条件搜索
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// This accepts either the keyboard's search action or a hardware search key. The
				// null check is there because keyEvent can be null when the action comes from the
				// soft keyboard.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					searchName = etSearch.getText().toString();
					needClear = true;
					// A new search starts again from page 1, and needClear makes the response
					// replace the current rows. Both branches send the same request; an empty box
					// sends an empty search string.
					queryParams.setPageNo(1);
					if (!TextUtils.isEmpty(searchName)) {
						queryParams.setSearch(searchName);
						requestPhysicalPackages();
					} else {
						searchName = "";
						queryParams.setSearch(searchName);
						requestPhysicalPackages();
					}
					// The keyboard is hidden, and returning true marks the action as handled, so
					// the default editor action does not run.
					KeyBoardUtil.hideKeyBoard(getActivity(), etSearch);
					return true;
				}
				return false;
			}
		});
		// Focus starts in the search box, because the search bar replaces the title bar in
		// initValue.
		etSearch.requestFocus();

	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initValue() {
		// The search bar is shown and the title bar hidden. The title still gets setTitle calls
		// from the type picker, but they do not show while it stays gone.
		layoutSearch.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
		physicalPackageListView.setLoadingView(getLoadingView());

		// 初始化查询参数
		queryParams.setPageCount(20);
		queryParams.setPageNo(1);

		// 初始化体检套餐适配器
		physicalPackages = new ArrayList<>();
		physicalPackageAdapter = new PhysicalPackageAdapter(PhysicalPackageActivity.this, physicalPackages);
		physicalPackageListView.setAdapter(physicalPackageAdapter);
		// 重置筛选按钮样式
		changeFilterButtonStyle(null);
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvent() {
		// 自定义标题栏监听
		title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {

			@Override
			public void onLeftClick() {
				// 关闭页面
				finish();
			}

			@Override
			public void onRightClick() {
				// 跳转体检医院列表
				Intent intent = new Intent(PhysicalPackageActivity.this, PhysicalHospitalActivity.class);
				startActivity(intent);
				finish();
			}

		});
		ivTopLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 体检列表点击
		physicalPackageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The smaller of the click position and the row id is used as the index into
				// physicalPackages.
				int itemPosition = (int) id;
				itemPosition = Math.min(position, itemPosition);
				// 跳转套餐详情界面
				Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
				intent.putExtra("phyHosInfo", (Serializable) physicalPackages.get(itemPosition));
				// Postage is added only when the package has hospital info, so the detail screen
				// may receive no "postAge" extra.
				if (physicalPackages.get(itemPosition).getHospitalBasicInfo() != null) {
					intent.putExtra("postAge", physicalPackages.get(itemPosition).getHospitalBasicInfo().getPostage());
				}
				startActivity(intent);
			}
		});

		// 下拉刷新
		physicalPackagesRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				clearAndReload();
			}
		});

		// 加载更多
		physicalPackageListView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {

			@Override
			public void onLoadMore(ListView listView) {
				// Load-more appends rows, so needClear is false. The page is incremented before
				// the request is sent, and the failure callback takes it back.
				needClear = false;
				queryParams.setPageNo(queryParams.getPageNo() + 1);
				queryParams.setSearch(etSearch.getText().toString());
                requestPhysicalPackages();
			}
		});

		// 体检类型选择点击
		choosePhysicalTypeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button goes through showOrHideFilterWindows, which toggles its own popup
				// and closes the others.
				showOrHideFilterWindows(chooseTypeWindow, choosePhysicalTypeView);
			}
		});

		// 排序方式选择点击
		chooseOrderTypeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrHideFilterWindows(chooseOrderWindow, chooseOrderTypeTextView);
			}
		});

		// 查询条件选择点击
		chooseFilterTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showOrHideFilterWindows(chooseFilterWindow, chooseFilterTextView);
			}
		});

		// 医院选择点击
		chooseHospitalTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showOrHideFilterWindows(chooseHospitalWindow, chooseHospitalTextView);
			}
		});

		// 套餐类型点击
		chooseTypeWindow.setOnPhysicalTypeListener(new ChoosePhysicalTypeWindow.OnPhysicalTypeListener() {

			@Override
			public void onChoosePhysicalType(PackageType packageType, int selectIndex) {
				// Index 0 is the "全部类型" entry that requestPackageByConditon puts first. Sending
				// null removes the type condition, so that entry's placeholder value "00" is never
				// sent.
				if (selectIndex == 0) {
					queryParams.setPhysicalTypeDictValue(null);

				} else {
					queryParams.setPhysicalTypeDictValue(packageType.getValue());
				}
				title.setTitle(packageType.getLabel());
                    // 清除列表并且查询第一页
					clearAndReload();
				// 修改按钮样式
				changeFilterButtonStyle(null);
			}
		});

		// 排序方式点击
		chooseOrderWindow.setOnOrderTypeListener(new ChooseSortTypeWindow.OnOrderTypeListener() {

			@Override
			public void onChooseOrderType(SortType orderType) {
				// The sort choice has no "all" entry, so its value is always written into the
				// query.
				queryParams.setOrderbyTypeDictValue(orderType.getValue());
				// 清除列表并且查询第一页
				clearAndReload();

				// 修改按钮样式
				changeFilterButtonStyle(null);
			}
		});

		// 筛选条件点击
		chooseFilterWindow.setOnFilterListener(new ChooseFilterWindow.OnFilterListener() {

			@Override
			public void onChooseFilterType(FilterType.Child sexType, FilterType.Child priceType,
										   FilterType.Child hospitalTypeType, FilterType.Child hospitalLevelType) {
				// Each non-null choice creates the filter holder if needed and sets only its own
				// field. A null choice leaves that field as it was, so earlier selections stay in
				// the query.
				if (sexType != null) {
					if (queryParams.getFilterTypeDictValue() == null) {
						queryParams.setFilterTypeDictValue(
								new PhysicalPackageQueryParam.FilterTypeDictValue());
					}
					queryParams.getFilterTypeDictValue().setPhysical_filter_type_sex(sexType.getValue());
				}

				if (priceType != null) {
					if (queryParams.getFilterTypeDictValue() == null) {
						queryParams.setFilterTypeDictValue(
								new PhysicalPackageQueryParam.FilterTypeDictValue());
					}
					queryParams.getFilterTypeDictValue().setPhysical_filter_type_price(priceType.getValue());
				}

				if (hospitalTypeType != null) {
					if (queryParams.getFilterTypeDictValue() == null) {
						queryParams.setFilterTypeDictValue(
								new PhysicalPackageQueryParam.FilterTypeDictValue());
					}
					queryParams.getFilterTypeDictValue()
							.setPhysical_filter_type_hospital_type(hospitalTypeType.getValue());
				}

				if (hospitalLevelType != null) {
					if (queryParams.getFilterTypeDictValue() == null) {
						queryParams.setFilterTypeDictValue(
								new PhysicalPackageQueryParam.FilterTypeDictValue());
					}
					queryParams.getFilterTypeDictValue().setPhysical_filter_type_hospital_level(
							hospitalLevelType.getValue());
				}
				// 清除列表并且查询第一页
				clearAndReload();

				// 修改按钮样式
				changeFilterButtonStyle(null);
			}
		});

		// 医院选择点击
		chooseHospitalWindow.setOnHospitalListener(new ChooseHospitalWindow.OnHospitalListener() {

			@Override
			public void onChooseHospital(Hospital hospital, int selectIndex) {
				// Index 0 is the "全部医院" placeholder added in requestHospital, which has no
				// hospital id, so null removes the hospital condition.
				if (selectIndex == 0) {
					queryParams.setHospitalIdNo(null);
				} else {
					queryParams.setHospitalIdNo(hospital.getHospitalIdNo());
				}
				// 清除列表并且查询第一页
				clearAndReload();
				// 修改按钮样式
				changeFilterButtonStyle(null);
			}
		});
	}

	/**
	 * 初始化请求器
	 */
	@Override
	protected void initRequest() {
		physicalPackageRequester = new PhysicalPackageRequester();
		physicalExamByConditionRequester = new PhysicalExamByConditionRequester();
		phyExamHospitalRequester = new PhysicalExamHospitalRequester();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each requester is null-checked before it is cancelled.
		if (physicalPackageRequester != null) {
			physicalPackageRequester.cancelAllRequest();
		}

		if (physicalExamByConditionRequester != null) {
			physicalExamByConditionRequester.cancelAllRequest();
		}

		if (phyExamHospitalRequester != null) {
			phyExamHospitalRequester.cancelAllRequest();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 * 重写点击返回键方法
	 */
	@Override
	public void onBackPressed() {
		// Back first closes any open filter popup. The screen is left only when no popup is
		// showing.
		if (haveFilterWindowShowing()) {
			closeAllFilterWindow();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 查询体检套餐数据
	 */
	private void requestPhysicalPackages() {
		// Copying needClear here binds this response to the mode of its own request. A later
		// load-more that changes the field cannot make a reload response append its rows.
		final boolean clear = needClear;
		physicalPackageRequester.querySelectTypePackage(
				mUserManager.getToken(), queryParams,
				new OnGetAllPackageListener() {

					@Override
					public void onGetAllPackageSuccess(long recordCount,
							List<PhysicalExamService> physicalPackageList) {
						// Both callbacks end the load-more footer and the refresh spinner, so
						// neither is left spinning after a request finishes.
						physicalPackageListView.loadComplete();
						physicalPackagesRefresh.setRefreshing(false);

						totalPhysicalPackagesRecord = recordCount;
						// The flag is read when the request was sent, not when the response
						// arrives. A reload or search sets it to true so the list is replaced;
						// load-more sets it to false so the page is appended.
						if (clear) {
							physicalPackages.clear();
						}
						physicalPackages.addAll(physicalPackageList);

						physicalPackageAdapter.notifyDataSetChanged();
					}

					@Override
					public void onGetAllPackageFail(Exception e) {
						// A failed load-more takes back the page increment, so the next scroll
						// asks for the same page again. A failed reload leaves the page at 1.
						if (!clear && queryParams.getPageNo() > 1) {
							queryParams.setPageNo(queryParams.getPageNo() - 1);
						}
						physicalPackageListView.loadComplete();
						physicalPackagesRefresh.setRefreshing(false);
						ToastFactory.showToast(getActivity(), e.getMessage());
					}
				});
	}

	/**
	 * 查询条件数据
	 */
	private void requestPackageByConditon() {
		physicalExamByConditionRequester.queryPackageByFilter(
				mUserManager.getToken(),
				new OnGetByFilterTypeListener() {

					@Override
					public void onGetByFilterTypeSuccess(
							List<PackageType> packageTypes,
							List<FilterType> filterTypes,
							List<SortType> sortTypes,
							Map<String, String> priceRange) {
						// 往列表添加全部类型
						PhysicalPackageActivity.this.packageTypes.clear();
						PackageType packageType = new PackageType();
						packageType.setLabel("全部类型");
						packageType.setValue("00");
						// The placeholder is inserted into the server list itself, and that same
						// list goes to the popup. The popup's index 0 is therefore the "all types"
						// entry that onChoosePhysicalType checks for.
						packageTypes.add(0, packageType);
						PhysicalPackageActivity.this.packageTypes.addAll(packageTypes);
						chooseTypeWindow.setPackageTypes(packageTypes);

						// 排序方式
						orderTypes.clear();
						orderTypes.addAll(sortTypes);
						chooseOrderWindow.setOrderByTypes(sortTypes);

						// 查询条件筛选
						PhysicalPackageActivity.this.filterTypes.clear();
						PhysicalPackageActivity.this.filterTypes.addAll(filterTypes);
						chooseFilterWindow.setFilterTypes(filterTypes);
					}

					@Override
					public void onGetByFilterTypeFail(Exception e) {
						// Hides any progress dialog the base activity shows, then reports the
						// error message.
						hideProgressDialog();
						ToastFactory.showToast(getActivity(), e.getMessage());
					}
				});
	}

	/**
	 * 查询所有体检医院
	 */
	private void requestHospital() {
		phyExamHospitalRequester
				.queryOpenedServiceHospital(mUserManager.getToken(), null,
                new OnGetHospitalListener() {

                    @Override
                    public void onGetHospitalSuccess(List<Hospital> hospitalList) {
                        // 往列表添加全部医院

                        hospitals.clear();
                        Hospital newHospital = new Hospital();
                        newHospital.setHospitalName("全部医院");
                        // The "all hospitals" placeholder carries only a name. onChooseHospital
                        // treats index 0 specially so that its id is never read.
                        hospitalList.add(0, newHospital);
                        hospitals.addAll(hospitalList);
                        chooseHospitalWindow.setHospitals(hospitalList);
                    }

                    @Override
                    public void onGetHospitalFail(Exception e) {
                        ToastFactory.showToast(getActivity(), e.getMessage());
                    }
                });
	}

	/**
	 * 关掉所有的筛选窗口，并更新筛选栏样式
	 */
	private void closeAllFilterWindow() {
		// Each popup is dismissed only when it is showing. The button arrows are then reset, so
		// closing through this path always leaves all four arrows pointing down.
		if (chooseOrderWindow.isShowing()) {
			chooseOrderWindow.dismiss();
		}

		if (chooseTypeWindow.isShowing()) {
			chooseTypeWindow.dismiss();
		}

		if (chooseFilterWindow.isShowing()) {
			chooseFilterWindow.dismiss();
		}

		if (chooseHospitalWindow.isShowing()) {
			chooseHospitalWindow.dismiss();
		}

		changeFilterButtonStyle(null);
	}

	/**
	 * 判断筛选窗口是否开启
	 * 
	 * @return
	 */
	private boolean haveFilterWindowShowing() {
		// True when any one of the four popups is open; onBackPressed uses this to decide whether
		// Back closes popups or leaves the screen.
		if (chooseOrderWindow.isShowing() || chooseTypeWindow.isShowing()
				|| chooseFilterWindow.isShowing()
				|| chooseHospitalWindow.isShowing()) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 刷新列表并且请求第一页
	 */
	private void clearAndReload() {
		// This is shared by first load, pull-to-refresh and every picker choice. The spinner is
		// set here so it also shows for reloads not started by a swipe. Both request callbacks
		// turn it off again.
		needClear = true;
		queryParams.setPageNo(1);
		physicalPackagesRefresh.setRefreshing(true);
		queryParams.setSearch(etSearch.getText().toString());
		requestPhysicalPackages();
	}
	

	/**
	 * 打开关闭筛选窗口
	 * @param popupWindow
	 * @param anchor
	 */
	private void showOrHideFilterWindows(PopupWindow popupWindow,TextView anchor){
		// Tapping the button of the open popup just closes everything. Tapping another button
		// closes any open popup before showing this one, so through this method only one popup is
		// open at a time.
		if (popupWindow.isShowing()) {
			closeAllFilterWindow();
		} else {
			closeAllFilterWindow();
			popupWindow.showAsDropDown(anchor);
			changeFilterButtonStyle(anchor);
		}
	}
	

	/**
	 * 改变筛选按钮样式
	 * @param anchor
	 */
	private void changeFilterButtonStyle(TextView anchor){
		// The arrow drawables are loaded on every call, and each one is shared by the buttons that
		// show it.
		Drawable down = getResources().getDrawable(R.drawable.down_1);
		Drawable up = getResources().getDrawable(R.drawable.up_1);

		// setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
		// first or the arrows will not appear.
		down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
		up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());

		choosePhysicalTypeView.setCompoundDrawables(null, null, down, null);
		chooseHospitalTextView.setCompoundDrawables(null, null, down, null);
		chooseOrderTypeTextView.setCompoundDrawables(null, null, down, null);
		chooseFilterTextView.setCompoundDrawables(null, null, down, null);
		
		if (anchor != null) {
			// Only the button whose popup is open gets the up arrow.
			anchor.setCompoundDrawables(null, null, up, null);
		}
	}


	/**
	 * Builds the centred "加载中..." footer the list shows while a page loads, with a 15 dp padding
	 * converted to pixels.
	 */
	public View getLoadingView(){
		TextView loadingTextView = new TextView(PhysicalPackageActivity.this);
		loadingTextView.setText("加载中...");
		loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		loadingTextView.setTextColor(getResources().getColor(R.color.blue_3));
		int padding = (int)DensityUtil.fromDpToPx(15);
		loadingTextView.setPadding(padding, padding, padding, padding);
		loadingTextView.setGravity(Gravity.CENTER);
		return loadingTextView;
	}
}
