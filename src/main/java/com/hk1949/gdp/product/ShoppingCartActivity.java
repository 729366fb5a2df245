/*
 * Shows the signed-in user's shopping cart as a pull-to-refresh expandable list, grouping cart
 * items by provider, with a bottom bar that switches between checkout (mode 1) and delete (mode
 * 2). In checkout mode every checkbox, choose-all and quantity change is sent through a
 * JsonRequestProxy. That proxy's listener then re-queries the cart, so the list is rebuilt from
 * the server's answer rather than patched locally. In delete mode checkbox taps only flip local
 * chosen flags, which deleteChosenGroup later reads to build the delete request. Quantity edits
 * from any row share one runnable on a main-looper handler, so only the last edit within a second
 * is sent. The proxies must be built by initRQs before any request is sent; in guide mode neither
 * happens and a dialog routes the user to login instead.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.ShoppingCartBean;
import com.hk1949.gdp.bean.ShoppingCartResBean;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.product.business.process.ProductProcessor;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.widget.IntegerAddSubTextView;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.gdp.widget.ProductNumInputDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivity implements OnClickListener {

	TextView tv_total_cost;
	ImageView iv_choose_all;
	Button btn_delete_all;
	Button btn_pay;

	PullToRefreshExpandableListView ptr_exlistview;
	CartListViewAdapter mCartListViewAdapter;

	/**
	 * Provider groups rebuilt from scratch on each cart response; the adapter indexes straight
	 * into this list, so any change to it needs notifyDataSetChanged.
	 */
	ArrayList<ShoppingCartGroupBean> mGroups = new ArrayList<ShoppingCartGroupBean>();
	/**
	 * Last parsed cart response; its flat product list is what choose-all, ordering and deleting
	 * iterate, and generateOrder replaces that list's contents in place.
	 */
	ShoppingCartResBean mShoppingCartResBean;

	/**
	 * Replaced with fresh instances on every initRQs call.
	 */
	JsonRequestProxy rqDeleteList;
	JsonRequestProxy rqUpdateList;
	JsonRequestProxy rqUpdate;
	JsonRequestProxy rqCart;

	/**
	 * False while a quantity change is waiting to be sent; onBackPressed ignores back presses
	 * until rqUpdateBuyNumber sets it true again.
	 */
	boolean doBack = true;
	/**
	 * One handler and one runnable serve every row, so an edit in any row cancels whatever update
	 * is pending, even one for a different row. For example, a tap on row A at 0 s followed by a
	 * tap on row B at 0.5 s leaves only B's request, sent at about 1.5 s.
	 */
	private Handler delayUpdateHandler = new Handler(Looper.getMainLooper());
	private DelayUpdateRunnable delayUpdateRunnable = new DelayUpdateRunnable();

	/**
	 * Holds the most recent cart id and quantity; the fields are overwritten before each re-post,
	 * and run sends whatever they hold when the delay expires.
	 */
	private class DelayUpdateRunnable implements Runnable {
		int cartIdNo;
		int value;

		public void setCartIdNoAndValue(int cartIdNo, int value) {
			this.cartIdNo = cartIdNo;
			this.value = value;
		}

		@Override
		public void run() {
			rqUpdateBuyNumber(cartIdNo, value);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard's visibility as it is when the progress dialog appears, so showing
		// the dialog during quantity edits does not toggle the keyboard.
		getProressDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		setContentView(R.layout.activity_shopping_cart);
		initViews();

		// In guide mode no proxies are built and no query is sent; the dialog hides its first
		// button, and its second button closes it and opens login for a result.
		if (AppConfig.isGuideMode()) {
			final NormalDialog dialog = DialogFactory.showNormalDialog(
					getActivity(), "登录后可使用完整功能！");
			dialog.getBtn_choice1().setVisibility(View.GONE);
			dialog.setChoiceTwoListener("我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							VerifyCodeLoginActivity.class);
					startActivityForResult(intent, REQ_CODE_LOGIN);
				}
			});

		} else {
			// Order matters: rqCart sends through the proxy that initRQs creates. onResume repeats
			// both calls.
			initRQs();
			rqCart();
		}

	}

	/**
	 * Each call builds new proxies whose URLs embed the token read at that moment, and attaches
	 * new listeners; every listener except the query's ends by re-querying the cart.
	 */
	private void initRQs() {
		rqDeleteList = new JsonRequestProxy(
				URL.deleteProductCartList(mUserManager.getToken()));
		rqDeleteList.setJsonResponseListener(new CommonJsonResponseListener2(
				getActivity()) {

			@Override
			public void onResponse(JSONObject jsonObject) {
				// After a delete, the activity returns to checkout mode and swaps in a new
				// adapter, whose mode defaults to 1, before reloading the cart.
				setRightButton(1);
				mCartListViewAdapter = new CartListViewAdapter();
				ptr_exlistview.getRefreshableView().setAdapter(
						mCartListViewAdapter);
				rqCart();
			}
		});

		rqUpdateList = new JsonRequestProxy(
				URL.updateProductCartList(mUserManager.getToken()));
		rqUpdateList.setJsonResponseListener(new CommonJsonResponseListener2(
				getActivity()) {

			@Override
			public void onResponse(JSONObject jsonObject) {
				rqCart();
			}
		});

		rqUpdate = new JsonRequestProxy(
				URL.updateProductCart(mUserManager.getToken()));
		rqUpdate.setJsonResponseListener(new CommonJsonResponseListener2(
				getActivity()) {

			@Override
			public void onResponse(JSONObject jsonObject) {
				rqCart();
			}
		});

		// The query URL carries the person id and token; the request body itself is empty (see
		// rqCart).
		rqCart = new JsonRequestProxy(URL.queryProductCart(mUserManager.getPersonId() + "", getToken()));
		rqCart.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				// Runs first so the pull-to-refresh spinner stops even when the response is not a
				// success or parsing fails.
				ptr_exlistview.onRefreshComplete();
				JSONObject jsonObject = getSussessJSON(result);
				if (jsonObject != null) {
					try {
						JSONObject data = jsonObject.getJSONObject("data");
						Gson gson = new Gson();
						// Clearing before parsing means groups from the previous load never mix
						// with the new ones.
						mGroups.clear();
						mShoppingCartResBean = gson.fromJson(data.toString(),
								ShoppingCartResBean.class);

						boolean allChose = true;
						// Items are grouped by provider id, with groups ordered by first
						// appearance. For example, provider ids "7", "", "7" give group "7" with
						// two items and group "-1" with one, because an empty or null id is
						// replaced with "-1".
						for (int i = 0; i < mShoppingCartResBean
								.getProductCartList().size(); i++) {
							ShoppingCartBean bean = mShoppingCartResBean
									.getProductCartList().get(i);
							// Items without productInfo get no group and do not affect allChose,
							// but they stay in the flat product list that choose-all, order and
							// delete walk.
							if (bean.getProductInfo() == null) {
								continue;
							}
							boolean isChild = false;
							Iterator<ShoppingCartGroupBean> iterator = mGroups
									.iterator();
							while (iterator.hasNext()) {
								ShoppingCartGroupBean sgBean = iterator.next();
								// This replacement runs only while existing groups are scanned;
								// the first item's own id stays empty, and only its group gets
								// "-1" at the new-group step below.
								if (TextUtils.isEmpty(bean.getProductInfo()
										.getProviderIdNo())) {
									bean.getProductInfo()
											.setProviderIdNo("-1");
								}
								if (sgBean.providerIdNo
										.equals(bean.getProductInfo()
												.getProviderIdNo())) {
									sgBean.items.add(bean);
									isChild = true;
									break;
								}
							}
							if (!isChild) {
								ShoppingCartGroupBean sgBean = new ShoppingCartGroupBean();
								sgBean.providerIdNo = bean.getProductInfo()
										.getProviderIdNo();
								sgBean.providerName = bean.getProductInfo()
										.getProviderName();
								if (TextUtils.isEmpty(sgBean.providerIdNo)) {
									sgBean.providerIdNo = "-1";
								}
								if (TextUtils.isEmpty(sgBean.providerName)) {
								}
								sgBean.items.add(bean);
								mGroups.add(sgBean);
							}
							if (!bean.isChosen()) {
								allChose = false;
							}
						}

						// allChose starts true, so an empty cart would leave it true; the check
						// below forces it false in that case.
						choseAll = allChose;
						if (mShoppingCartResBean == null
								|| mShoppingCartResBean.getProductCartList() == null
								|| mShoppingCartResBean.getProductCartList()
										.isEmpty()) {
							choseAll = false;
						}

						updateChoseAllImageView();

						// The total shown is the server's finalTotalPrice, not a sum computed
						// here.
						updateTotalPrice(mShoppingCartResBean
								.getFinalTotalPrice());

						mCartListViewAdapter.notifyDataSetChanged();
						// Groups added by a refresh start collapsed in an ExpandableListView, so
						// every group is expanded after each load.
						expandListView();

					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onResponseLocal(String result) {

			}
		});

	}

	protected void updateTotalPrice(double price) {
		String tmpPrice = NumberUtil.formatValue(price);
		tv_total_cost.setText(tmpPrice);
	}

	protected void expandListView() {
		for (int i = 0; i < mCartListViewAdapter.getGroupCount(); i++) {
			ptr_exlistview.getRefreshableView().expandGroup(i);
		}
	}

	/**
	 * Query parameters travel in the URL built by initRQs, so the body is an empty JSON object.
	 */
	private void rqCart() {
		JSONObject jsonObject = new JSONObject();
		sendRQ(rqCart, jsonObject);
	}

	private void initViews() {
		setTitle("购物车");

		// This runs before initPTREXListView creates the adapter, which is why setRightButton
		// checks for a null adapter.
		setRightButton(1);

		setLeftImageButtonListener(finishActivity);

		initPTREXListView();
		tv_total_cost = findTextView(R.id.tv_total_cost);
		iv_choose_all = findImageView(R.id.iv_choose_all);

		iv_choose_all.setOnClickListener(this);

		btn_delete_all = findButton(R.id.btn_delete_all);
		btn_pay = findButton(R.id.btn_pay);

		btn_delete_all.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * Mode 1 shows the pay bar with an "编辑" button leading to mode 2. Any other mode shows the
	 * delete bar with a "完成" button that returns to mode 1 and rebuilds the proxies. It then
	 * reloads the cart, so chosen flags changed locally in delete mode are replaced by the
	 * server's values.
	 */
	private void setRightButton(int mode) {
		if (mode == 1) {
			findViewById(R.id.lay_bottom_pay).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_bottom_delete).setVisibility(View.GONE);

			setRightText("编辑", new OnClickListener() {

				@Override
				public void onClick(View v) {
					setRightButton(2);
				}
			});
			if (mCartListViewAdapter != null) {
				mCartListViewAdapter.setMode(mode);
			}
		} else {
			findViewById(R.id.lay_bottom_pay).setVisibility(View.GONE);
			findViewById(R.id.lay_bottom_delete).setVisibility(View.VISIBLE);

			setRightText("完成", new OnClickListener() {

				@Override
				public void onClick(View v) {
					setRightButton(1);
					initRQs();
					rqCart();
				}
			});
			if (mCartListViewAdapter != null) {
				mCartListViewAdapter.setMode(mode);
			}
		}
		if (mCartListViewAdapter != null) {
			mCartListViewAdapter.notifyDataSetChanged();
		}

	}

	private void initPTREXListView() {
		ptr_exlistview = (PullToRefreshExpandableListView) findViewById(R.id.ptr_exlistview);
		mCartListViewAdapter = new CartListViewAdapter();
		ptr_exlistview.getRefreshableView().setAdapter(mCartListViewAdapter);
		// Passing null removes the default expand/collapse arrow; groups are kept open by
		// expandListView instead.
		ptr_exlistview.getRefreshableView().setGroupIndicator(null);
		ptr_exlistview
				.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						rqCart();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
					}
				});
	}

	/**
	 * One provider's items; isChose is recomputed from the items every time the group row is
	 * bound, and the group checkbox reads it on click.
	 */
	public class ShoppingCartGroupBean {
		public boolean isChose = false;
		public String providerIdNo;
		public String providerName;
		public ArrayList<ShoppingCartBean> items = new ArrayList<ShoppingCartBean>();

		public boolean isChose() {
			return isChose;
		}

		public void setChose(boolean isChose) {
			this.isChose = isChose;
		}
	}

	/**
	 * Reads mGroups directly for counts and items, and uses mode to decide whether checkbox taps
	 * go to the server or stay local.
	 */
	private class CartListViewAdapter extends BaseExpandableListAdapter {

		private int mode = 1;// 1结算，2删除

		public void setMode(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}

		@Override
		public ShoppingCartBean getChild(int groupPosition, int childPosition) {
			return mGroups.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are all 0 and hasStableIds is false, so the list cannot track rows by id across
			// refreshes.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			// Rows are recycled via the tag holder; listeners are attached once in the holder and
			// act on holder.bean, so that bean must be reassigned on every bind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shoppingcart_product_layout, null);
				holder = new ChildViewHolder();
				holder.initViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			final ShoppingCartBean cartBean = getChild(groupPosition,
					childPosition);
			holder.bean = cartBean;
			holder.tv_product_name.setText(cartBean.getProductInfo()
					.getProductName());

			holder.tv_des.setText(cartBean.getProductInfo().getProductSpec());

			// The displayed unit price comes from ProductProcessor.getDealPrice on the item's
			// productInfo, formatted into the product_price string resource.
			holder.tv_price.setText(String.format(
							getString(R.string.product_price),
							NumberUtil.formatValue(ProductProcessor
									.getDealPrice(cartBean.getProductInfo()))));

			ImageLoader.displayImage(cartBean.getProductInfo().getProductThumbPic(),
					holder.iv_product_pic, ImageLoader.getCommon((R.drawable.default_shangpin)));

			holder.productNum.setValue(cartBean
					.getBuyNumber());

			holder.iv_product_choose
					.setImageResource(cartBean.isChosen() ? R.drawable.gouxuan_on
							: R.drawable.gouxuan);

			// In checkout mode an item whose currentStatus is 0, the same status that shows the
			// offTheShelf image, cannot be checked. In delete mode every item can be checked so
			// such items can be removed.
			if (this.mode == 1) {
				holder.iv_product_choose.setEnabled(cartBean
						.getProductInfo().getCurrentStatus() != 0);
			} else {
				holder.iv_product_choose.setEnabled(true);
			}

			holder.offTheShelf
					.setVisibility(cartBean
							.getProductInfo().getCurrentStatus() != 0 ? View.GONE
							: View.VISIBLE);

			// A new listener is set on each bind because it captures this row's cartBean; it opens
			// the product detail with the productInfo as the "bean" extra.
			convertView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ProductDetailActivity.class);
					intent.putExtra("bean", cartBean.getProductInfo());
					startActivity(intent);
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			Logger.e("getChildrenCount " + groupPosition + " count "
					+ mGroups.get(groupPosition).items.size());
			return mGroups.get(groupPosition).items.size();
		}

		@Override
		public ShoppingCartGroupBean getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			Logger.e("getGroupCount " + mGroups.size());
			return mGroups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shoppingcart_company_layout, null);
				holder = new GroupViewHolder();
				holder.initViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.bean = getGroup(groupPosition);
			String companyName = getGroup(groupPosition).providerName;
			holder.tv_company_name.setText(companyName);

			// A group shows as checked only when all its items are chosen. The result is stored in
			// the group bean because the group checkbox's click handler reads isChose to decide
			// the next state.
			boolean tmpChoseAll = true;
			Iterator<ShoppingCartBean> iterator = getGroup(groupPosition).items
					.iterator();
			while (iterator.hasNext()) {
				ShoppingCartBean sBean = iterator.next();
				if (!sBean.isChosen()) {
					tmpChoseAll = false;
					break;
				}
			}

			if (tmpChoseAll) {
				getGroup(groupPosition).setChose(true);
				holder.iv_company_choose
						.setImageResource(R.drawable.gouxuan_on);
			} else {
				getGroup(groupPosition).setChose(false);
				holder.iv_company_choose.setImageResource(R.drawable.gouxuan);
			}

			// The spacer above a group row is hidden only for the first group.
			if (groupPosition == 0) {
				holder.topView.setVisibility(View.GONE);
			} else {
				holder.topView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class GroupViewHolder {
			public View lay_company;
			public TextView tv_company_name;
			public ImageView iv_company_choose;
			public View topView;

			ShoppingCartGroupBean bean;

			public void initViews(View convertView) {
				topView = convertView.findViewById(R.id.topView);
				lay_company = convertView.findViewById(R.id.lay_company);
				tv_company_name = (TextView) convertView
						.findViewById(R.id.tv_company_name);
				iv_company_choose = (ImageView) convertView
						.findViewById(R.id.iv_company_choose);
				
				initListener();
			}

			private void initListener() {
				iv_company_choose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							// In checkout mode the whole group is sent with the opposite of its
							// current state; the reload that follows redraws the checkboxes.
							if (getMode() == 1) {
								rqChoseGroup(bean.items, !bean.isChose);
							} else {
								if (bean.isChose()) {
									Iterator<ShoppingCartBean> iterator = bean.items
											.iterator();
									while (iterator.hasNext()) {
										ShoppingCartBean scBean = iterator
												.next();
										scBean.setChosen(false);
									}
									iv_company_choose
											.setImageResource(R.drawable.gouxuan);
								} else {
									Iterator<ShoppingCartBean> iterator = bean.items
											.iterator();
									while (iterator.hasNext()) {
										ShoppingCartBean scBean = iterator
												.next();
										scBean.setChosen(true);
									}
									iv_company_choose
											.setImageResource(R.drawable.gouxuan_on);
								}
								bean.setChose(!bean.isChose());

								// Counts grouped items. choseAll is recomputed only when that
								// count equals the flat list size, which fails when some item has
								// no productInfo. For example, 5 cart entries with one missing
								// productInfo gives 4 versus 5, so choseAll and its icon stay
								// unchanged.
								int total = 0;
								if (mGroups != null) {
									Iterator<ShoppingCartGroupBean> iterator = mGroups
											.iterator();
									while (iterator.hasNext()) {
										ShoppingCartGroupBean scgBean = iterator
												.next();
										total += scgBean.items.size();
									}
								}
								if (total > 0
										&& total == mShoppingCartResBean
												.getProductCartList().size()) {
									choseAll = true;
									for (ShoppingCartGroupBean g : mGroups) {
										for (ShoppingCartBean b : g.items) {
											if (!b.isChosen()) {
												choseAll = false;
											}
										}
									}
									updateChoseAllImageView();
								}

								if (mCartListViewAdapter != null) {
									mCartListViewAdapter
											.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			// Child rows are not selectable; clicks are handled by the listener that getChildView
			// puts on each row view.
			return false;
		}

		private class ChildViewHolder {
			public TextView tv_product_name;
			private IntegerAddSubTextView productNum;
			private ProductNumInputDialog productNumInputDialog;
			public TextView tv_des;
			public TextView tv_price;
			public View lay_product;
			public ImageView iv_product_pic;
			public ImageView iv_product_choose;
			private ImageView offTheShelf;
			private View rootView;

			public ShoppingCartBean bean;

			public void initViews(View convertView) {
				rootView = convertView;
				lay_product = convertView.findViewById(R.id.lay_product);
				tv_product_name = (TextView) convertView
						.findViewById(R.id.tv_product_name);
				tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				iv_product_choose = (ImageView) convertView
						.findViewById(R.id.iv_product_choose);
				iv_product_pic = (ImageView) convertView
						.findViewById(R.id.iv_product_pic);

				// 数量
				productNumInputDialog = new ProductNumInputDialog(
						ShoppingCartActivity.this);
				productNumInputDialog
						.setOnProductNumChangedListener(new ProductNumInputDialog.OnProductNumChangedListener() {
							@Override
							public void onProductNumChanged(int num) {
								showProgressDialog();
								productNum.setValue(num);

								// 1秒没有输入，则更新购物车数量
								delayUpdateHandler
										.removeCallbacks(delayUpdateRunnable);
								delayUpdateRunnable.setCartIdNoAndValue(
										bean.getCartIdNo(), num);
								delayUpdateHandler.postDelayed(
										delayUpdateRunnable, 1000);
							}
						});
				productNum = (IntegerAddSubTextView) convertView
						.findViewById(R.id.product_num);
				productNum.setMax(Integer.MAX_VALUE);
				// The counter is given a range of 1 to Integer.MAX_VALUE, so a quantity of 0 is
				// not offered here.
				productNum.setMin(1);
				productNum
						.setOnEventListener(new IntegerAddSubTextView.OnEventListener() {
							@Override
							public void onValueEditTextClick() {
								productNumInputDialog.show();
							}
						});

				offTheShelf = (ImageView) convertView
						.findViewById(R.id.off_the_shelf);
				initListener();
			}

			private void initListener() {
				productNum
						.setOnValueChangedListener(new IntegerAddSubTextView.OnValueChangedListener() {
							public void onValueChanged(int value) {
								// While an update is pending, the title back button listener is
								// cleared and doBack is set false, so neither the title button nor
								// the system back leaves the screen. For example, edits 2→3 at 0 s
								// and 3→4 at 0.6 s send a single request with 4 at about 1.6 s.
								showProgressDialog();
								setLeftImageButtonListener(null);
								doBack = false;
								// 1秒没有输入，则更新购物车数量
								delayUpdateHandler
										.removeCallbacks(delayUpdateRunnable);
								delayUpdateRunnable.setCartIdNoAndValue(
										bean.getCartIdNo(), value);
								delayUpdateHandler.postDelayed(
										delayUpdateRunnable, 1000);
							}
						});

				iv_product_choose.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The flag and icon are flipped locally first. In checkout mode the new
						// flag is also sent and the reload redraws the rows; in delete mode only
						// local state changes.
						if (bean.isChosen()) {
							bean.setChosen(false);
							iv_product_choose
									.setImageResource(R.drawable.gouxuan);
						} else {
							bean.setChosen(true);
							iv_product_choose
									.setImageResource(R.drawable.gouxuan_on);
						}
						if (getMode() == 1) {
							rqUpdateChosen(bean.getCartIdNo(), bean.isChosen());
						} else {
							// Recomputed over the flat list, including items without productInfo,
							// rather than over mGroups.
							choseAll = true;

							Iterator<ShoppingCartBean> iterator = mShoppingCartResBean
									.getProductCartList().iterator();
							while (iterator.hasNext()) {
								ShoppingCartBean scBean = iterator.next();
								if (!scBean.isChosen()) {
									choseAll = false;
								}
							}

							if (choseAll) {
								iv_choose_all
										.setImageResource(R.drawable.gouxuan_on);
							} else {
								iv_choose_all
										.setImageResource(R.drawable.gouxuan);
							}

							if (mCartListViewAdapter != null) {
								mCartListViewAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Sends {buyNumber, cartIdNo} through the shared update proxy, whose response reloads the
	 * cart, then restores the title back button and doBack.
	 */
	private void rqUpdateBuyNumber(int cartIdNo, int buyNumber) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("buyNumber", buyNumber);
			jsonObject.put("cartIdNo", cartIdNo);
			sendRQ(rqUpdate, jsonObject);
			setLeftImageButtonListener(finishActivity);
			doBack = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same proxy as quantity updates but sends isChosen instead of buyNumber; the
	 * response reloads the cart.
	 */
	private void rqUpdateChosen(int cartIdNo, boolean isChosen) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("isChosen", isChosen);
			jsonObject.put("cartIdNo", cartIdNo);
			sendRQ(rqUpdate, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether every item is chosen; set from each cart response and by local toggles, and its
	 * negation is what rqChoseAll sends.
	 */
	boolean choseAll = false;

	private void updateChoseAllImageView() {
		if (choseAll) {
			iv_choose_all.setImageResource(R.drawable.gouxuan_on);
		} else {
			iv_choose_all.setImageResource(R.drawable.gouxuan);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_choose_all:
			try {
				// In checkout mode the server is asked to flip every item, and the reload updates
				// the icon. In delete mode every local flag is set to the opposite of choseAll.
				if (mCartListViewAdapter.getMode() == 1) {
					rqChoseAll();
				} else {
					if (choseAll) {
						Iterator<ShoppingCartBean> iterator = mShoppingCartResBean
								.getProductCartList().iterator();
						while (iterator.hasNext()) {
							ShoppingCartBean scBean = iterator.next();
							scBean.setChosen(false);
						}
						iv_choose_all.setImageResource(R.drawable.gouxuan);
					} else {
						Iterator<ShoppingCartBean> iterator = mShoppingCartResBean
								.getProductCartList().iterator();
						while (iterator.hasNext()) {
							ShoppingCartBean scBean = iterator.next();
							scBean.setChosen(true);
						}
						iv_choose_all.setImageResource(R.drawable.gouxuan_on);
					}
					choseAll = !choseAll;
					if (mCartListViewAdapter != null) {
						mCartListViewAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_pay:
			generateOrder();
			break;
		case R.id.btn_delete_all:
			deleteChosenGroup();
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps only items that are chosen and have a non-zero buy number. For example, chosen items
	 * with quantities 2 and 0 pass only the first. The response bean's list is then overwritten
	 * with that selection before being passed to the order screen, and the next reload from
	 * onResume restores the full cart.
	 */
	private void generateOrder() {
		ArrayList<ShoppingCartBean> mList = new ArrayList<ShoppingCartBean>();

		if (mShoppingCartResBean == null
				|| mShoppingCartResBean.getProductCartList() == null) {
			Toast.makeText(getActivity(), "购物车还没有商品，请立即添加", Toast.LENGTH_LONG)
					.show();
			return;
		}
		for (ShoppingCartBean bean : mShoppingCartResBean
				.getProductCartList()) {
			if (bean.isChosen() && bean.getBuyNumber() != 0) {
				mList.add(bean);
			}
		}

		if (mList.isEmpty()) {
			ToastFactory.showToast(getActivity(), "您未选中任何商品");
			return;
		}
		mShoppingCartResBean.getProductCartList().clear();
		mShoppingCartResBean.getProductCartList().addAll(mList);

		Intent intent = new Intent(getActivity(),
				ProductOrderDetailActivity.class);
		intent.putExtra("datas", mShoppingCartResBean);
		startActivity(intent);
	}

	/**
	 * Gathers chosen items from the flat list; rqDeleteGroup shows the same prompt when nothing is
	 * chosen.
	 */
	private void deleteChosenGroup() {
		ArrayList<ShoppingCartBean> mList = new ArrayList<ShoppingCartBean>();
		if (mShoppingCartResBean == null
				|| mShoppingCartResBean.getProductCartList() == null) {
			ToastFactory.showToast(getActivity(), "请选择要删除的商品");
			return;
		}
		for (ShoppingCartBean bean : mShoppingCartResBean
				.getProductCartList()) {
			if (bean.isChosen()) {
				mList.add(bean);
			}
		}

		try {
			rqDeleteGroup(mList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every item in the flat list gets the negation of choseAll. For example, when all are chosen,
	 * each entry is sent with isChosen false.
	 */
	private void rqChoseAll() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		Iterator<ShoppingCartBean> iterator = mShoppingCartResBean
				.getProductCartList().iterator();
		while (iterator.hasNext()) {
			ShoppingCartBean scBean = iterator.next();
			JSONObject jObject = new JSONObject();
			jObject.put("cartIdNo", scBean.getCartIdNo());
			jObject.put("isChosen", !choseAll);
			jsonArray.put(jObject);
		}
		sendRQ(rqUpdateList, jsonArray);
	}

	/**
	 * Sends one {cartIdNo, isChosen} object per item in data, all with the same isChose value,
	 * through the bulk update proxy.
	 */
	private void rqChoseGroup(ArrayList<ShoppingCartBean> data, boolean isChose)
			throws JSONException {
		JSONArray jsonArray = new JSONArray();
		Iterator<ShoppingCartBean> iterator = data.iterator();
		while (iterator.hasNext()) {
			ShoppingCartBean scBean = iterator.next();
			JSONObject jObject = new JSONObject();
			jObject.put("cartIdNo", scBean.getCartIdNo());
			jObject.put("isChosen", isChose);
			jsonArray.put(jObject);
		}
		sendRQ(rqUpdateList, jsonArray);
	}

	/**
	 * The body is a bare JSON array of cart ids, such as [12, 15]. The response switches back to
	 * checkout mode and reloads the cart.
	 */
	private void rqDeleteGroup(ArrayList<ShoppingCartBean> data)
			throws JSONException {
		if (data == null || data.isEmpty()) {
			ToastFactory.showToast(getActivity(), "请选择要删除的商品");
			return;
		}

		JSONArray jsonArray = new JSONArray();
		Iterator<ShoppingCartBean> iterator = data.iterator();
		while (iterator.hasNext()) {
			ShoppingCartBean scBean = iterator.next();
			int jObject = scBean.getCartIdNo();
			jsonArray.put(jObject);
		}
		sendRQ(rqDeleteList, jsonArray);
	}

	/**
	 * Reloads on every resume outside guide mode, including the first one after onCreate and the
	 * return from the order screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!AppConfig.isGuideMode()) {
			initRQs();
			rqCart();
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are swallowed while a debounced quantity update has not yet been sent.
		if (!doBack) {
			return;
		}
		super.onBackPressed();
	}

}
