/*
 * Builds a product home screen: an auto-playing ad banner, a list of top-level product categories
 * with up to six sub-category images each, search and category-chooser entries, and a
 * shopping-cart badge. onActivityCreated starts two loads: ProductClassDictionary fills the shared
 * catalogs list and refreshes the list adapter, and rqAds fills advertisements and the banner
 * images in the same order. The list adapter, the pager adapter and the popup chooser adapters all
 * read catalogs. The cart badge is driven by UpdateHomeShoppingCart events, and onResume asks for
 * a fresh count unless the app is in guide mode. In guide mode a cart tap starts login instead,
 * and a broadcast receiver opens the cart once login succeeds.
 */
package com.hk1949.gdp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.AdvertisementBean;
import com.hk1949.gdp.bean.ProductClassBean;
import com.hk1949.gdp.event.UpdateHomeShoppingCart;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.home.business.process.AdvertisementProcessor;
import com.hk1949.gdp.home.business.request.AdvertisementRequester;
import com.hk1949.gdp.home.business.response.OnGetAdvertisementListener;
import com.hk1949.gdp.product.ProductClassDictionary;
import com.hk1949.gdp.product.ProductCount;
import com.hk1949.gdp.product.ProductDetailActivity;
import com.hk1949.gdp.product.ProductPageFragment;
import com.hk1949.gdp.product.ProductSubCatogeryActivity;
import com.hk1949.gdp.product.ProductTypeChooserActivity;
import com.hk1949.gdp.product.SearchProductActivity;
import com.hk1949.gdp.product.ShoppingCartActivity;
import com.hk1949.gdp.pub.CommonViewHolder;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.utils.ViewUtil;
import com.hk1949.gdp.widget.Banner;
import com.hk1949.gdp.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreselectFragment extends BaseFragment implements View.OnClickListener {
	ProductClassDictionary dic;
	View layTop;
	ListView listView;
	TextView et_search;
	ImageButton ib_search;
	ImageButton ib_type;
	View lay_shoppingcart;
	TextView tv_count;
	private Banner banner;
    ProductCount mProductCount;
	// 获取广告的接口
	private List<AdvertisementBean> advertisements = new ArrayList<>();
	private AdvertisementRequester advertisementRequester = new AdvertisementRequester();
	/**
	 * Shared by the list adapter, ProductViewAdapter and FirstTypeAdapter. updateTabs refills it
	 * in place rather than replacing it, so adapters that keep this reference see new data after
	 * notifyDataSetChanged.
	 */
	ArrayList<ProductClassBean> catalogs = new ArrayList<>();
	/**
	 * Read by setMarker to restyle each tab; its indices are the positions passed to setMarker.
	 */
	ArrayList<TabViewHolder> holders = new ArrayList<>();

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_preselect);
		banner = (Banner) rootView.findViewById(R.id.banner);
		ViewUtil.setViewSize(
				banner,
				ScreenUtil.getScreenWidth(getActivity()), 1, 1f / 3f);
		banner.autoPlay(5000L);
		layTop = findViewById(R.id.layTop);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(listViewAdapter);

		et_search = (TextView) rootView.findViewById(R.id.et_search);
		et_search.setOnClickListener(this);
		ib_search = (ImageButton) rootView.findViewById(R.id.ib_search);
		ib_type = (ImageButton) rootView.findViewById(R.id.ib_type);
		lay_shoppingcart = rootView.findViewById(R.id.lay_shoppingcart);
		lay_shoppingcart.setOnClickListener(this);
		tv_count = (TextView) rootView.findViewById(R.id.tv_count);
		GradientDrawable drawable = DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, Color.parseColor("#E0E0E0"));
		tv_count.setBackgroundDrawable(drawable);
		tv_count.setAlpha(0.7f);
		ib_search.setOnClickListener(this);
		ib_type.setOnClickListener(this);

		// A banner item whose item id is empty is ignored. Any other item is handed to
		// AdvertisementProcessor to decide where to go.
		banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
			@Override
			public void onBannerClick(int position) {
				if (StringUtil.isEmpty(advertisements.get(position).getItemId())) {
					return;
				}
				AdvertisementProcessor.jumpFromAdvertisement(getActivity(), advertisements.get(position));
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The search field and the search button lead to the same search screen.
		if (view.getId() == R.id.et_search || view.getId() == R.id.ib_search) {
			startActivity(new Intent(getActivity(), SearchProductActivity.class));
		} else if (view.getId() == R.id.ib_type) {
            Intent intent = new Intent(getActivity(), ProductTypeChooserActivity.class);
            getBaseActivity().startActivity(intent);
            getBaseActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (view.getId() == R.id.lay_shoppingcart) {
            // In guide mode the cart is not opened directly. The dialog's single remaining button
            // starts login, and the cart opens later through LoginReceiver.
            if (AppConfig.isGuideMode()) {
                final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
                dialog.getBtn_choice1().setVisibility(View.GONE);
                dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // 避免重复注册导致接收器泄漏
                        if (loginSuccessReceiver != null) {
                            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
                        }
                        // Registered on the application context, so it can outlive this dialog.
                        // onDestroy unregisters it, and the check above drops any earlier instance
                        // first, so at most one receiver is registered at a time.
                        loginSuccessReceiver = new LoginReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                        // The cart is not opened from the activity result. It opens when the
                        // "action_login_success" broadcast reaches LoginReceiver.
                        startActivityForResult(intent, 10001);
                    }
                });
            } else {
                jumpWithLoginSuccess();
            }
		}
	}

	private BroadcastReceiver loginSuccessReceiver;
	private IntentFilter loginReceiverFilter;

	/**
	 * Reacts only to the "action_login_success" action that its filter was registered with, and
	 * then opens the shopping cart.
	 */
	private class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_login_success".equals(action)) {
                jumpWithLoginSuccess();
			}
		}
	}

    private void jumpWithLoginSuccess() {
        Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
        startActivity(intent);
    }

	/**
	 * Shows the two-level category chooser as a full-screen popup below the anchor. The backdrop
	 * is black at alpha 80 of 255, which dims the screen without hiding it. Because
	 * initTypeChooserView reads catalogs.get(0), catalogs must be loaded and non-empty before this
	 * is called.
	 */
	private void showTypeChooserPopupWindow(View anchor) {
		View view_popwin = getActivity().getLayoutInflater().inflate(R.layout.fragment_product_type_choose, null);
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		PopupWindow window = new PopupWindow(view_popwin, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		initTypeChooserView(view_popwin, window);
		window.setContentView(view_popwin);
		window.setAnimationStyle(R.style.popwin_anim_style);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#000000"));
		dw.setAlpha(80);
		window.setBackgroundDrawable(dw);
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		// update() applies the outside-touchable and focusable flags that were set after the
		// window was built.
		window.update();
		window.setAnimationStyle(android.R.anim.fade_in);
		window.showAsDropDown(anchor);
	}

	private void initTypeChooserView(View view_popwin, final PopupWindow window) {
		final FirstTypeAdapter mFirstTypeAdapter = new FirstTypeAdapter(catalogs);
		// The second list starts on the first category's children, which matches
		// FirstTypeAdapter's default selection of 0.
		final SecondTypeAdapter mSecondTypeAdapter = new SecondTypeAdapter(catalogs.get(0));
		ListView listview1 = (ListView) view_popwin.findViewById(R.id.listview1);
		ListView listview2 = (ListView) view_popwin.findViewById(R.id.listview2);
		View layRoot = view_popwin.findViewById(R.id.layRoot);
		// A touch that reaches the root dismisses the popup. Returning false lets the root's
		// normal touch handling carry on.
		layRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (window != null) {
					window.dismiss();
				}
                return false;
			}
		});
		listview1.setAdapter(mFirstTypeAdapter);
		listview2.setAdapter(mSecondTypeAdapter);
		// Picking a first-level row moves the highlight to it and replaces the second list with
		// that category's children.
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				mFirstTypeAdapter.setSelected(i);
				mFirstTypeAdapter.notifyDataSetChanged();
				mSecondTypeAdapter.update(catalogs.get(i));
				mSecondTypeAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void initRQs() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Paired with unregister in onDestroy. Without that call the bus would keep delivering
		// badge events to a destroyed fragment.
		EventBus.getDefault().register(this);
		dic = new ProductClassDictionary(getBaseActivity());
		dic.setOnGetClassListener(new ProductClassDictionary.OnGetClass() {
			@Override
			public void get(ArrayList<ProductClassBean> catalogs) {
				// Hides the progress dialog that is shown at the end of this method once the
				// category data arrives.
				hideProgressDialog();
				updateTabs(catalogs);
				listViewAdapter.notifyDataSetChanged();
			}
		});
		dic.rqAll();

		rqAds();

		getBaseActivity().showProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancels any ad request still running, so its callbacks do not touch the banner after the
		// fragment is gone.
		if (advertisementRequester != null) {
			advertisementRequester.cancelAllRequest();
		}
		// Unregisters the login receiver if a guide-mode cart tap registered one, and clears the
		// field so it is not unregistered twice.
		if (loginSuccessReceiver != null) {
			getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
			loginSuccessReceiver = null;
		}
	}

	/**
	 * Runs on the main thread because it changes views. A count above zero shows the number, for
	 * example 3 shows "3". Zero or a negative count hides the badge and clears its text.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateHomeShoppingCart(UpdateHomeShoppingCart event) {
		int count = event.getCount();
		if (count > 0) {
			tv_count.setVisibility(View.VISIBLE);
			tv_count.setText("" + event.getCount());
		} else {
			tv_count.setVisibility(View.GONE);
			tv_count.setText("");
		}
	}

	/**
	 * Clears and refills catalogs in place so that the adapters holding it stay valid.
	 */
	private void updateTabs(ArrayList<ProductClassBean> beans) {
		catalogs.clear();
		catalogs.addAll(beans);
	}

	/**
	 * Inflates a tab with the category's image and name, with its marker hidden at first. The
	 * holder is stored as the view's tag, so the click handler can recover the position and call
	 * setMarker with it.
	 */
	private TabViewHolder getTabViewHolder(int pos, ProductClassBean bean) {
		View tab = getActivity().getLayoutInflater().inflate(R.layout.product_class_item, null);
		ImageView imageview = (ImageView) tab.findViewById(R.id.imageview);
		TextView textview = (TextView) tab.findViewById(R.id.textview);
		View v_marker = tab.findViewById(R.id.v_marker);
		ImageLoader.displayImage(bean.getPicPath(), imageview, ImageLoader.getCommon());
		textview.setText(bean.getClassName());
		v_marker.setVisibility(View.INVISIBLE);

		TabViewHolder holder = new TabViewHolder();
		holder.imageview = imageview;
		holder.textview = textview;
		holder.v_marker = v_marker;
		holder.tab = tab;
		holder.pos = pos;
		holder.bean = bean;
		tab.setTag(holder);

		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TabViewHolder holder = (TabViewHolder) view.getTag();
				Logger.e("点击了 " + holder.bean.getClassName());
				setMarker(holder.pos);
			}
		});

		return holder;
	}

	class TabViewHolder {
		ImageView imageview;
		TextView textview;
		View v_marker;
		View tab;
		int pos = -1;
		ProductClassBean bean;
	}

	/**
	 * Highlights the tab whose index equals pos in blue and shows its marker, and greys all the
	 * others. For example, pos 2 with four holders styles tab 2 and resets tabs 0, 1 and 3. A pos
	 * of -1 leaves every tab unselected. The width log reads holders.get(0), so holders must not
	 * be empty.
	 */
	private void setMarker(int pos) {
		for (int i = 0; i < holders.size(); i++) {
			TabViewHolder h = holders.get(i);
			if (pos == i) {
				h.textview.setTextColor(getResources().getColor(R.color.blue_1));
				h.v_marker.setVisibility(View.VISIBLE);
			} else {
				h.textview.setTextColor(getResources().getColor(R.color.gray_4));
				h.v_marker.setVisibility(View.INVISIBLE);
			}
		}
		Logger.e("tab width " + holders.get(0).tab.getWidth());
	}

    @Override
    public void onResume() {
        super.onResume();
        // Created lazily once and reused on later resumes.
        if (mProductCount == null) {
            mProductCount = new ProductCount(getBaseActivity());
        }
        // Only a logged-in user, outside guide mode, asks for the cart count.
        if(!AppConfig.isGuideMode()) {
            mProductCount.sendDefaultRQ();
        }
    }

    /**
     * On success it replaces the ad list and builds the image URL list in the same order, which
     * keeps banner positions and ad indices aligned. On failure it shows the exception message in
     * a toast.
     */
    private void rqAds() {
		advertisementRequester.queryPreSelectAdvertisement(new OnGetAdvertisementListener() {
			@Override
			public void onGetAdvertisementSuccess(List<AdvertisementBean> data) {
				advertisements.clear();
				advertisements.addAll(data);
				List<String> imgUrls = new ArrayList<>();
				for (int i = 0; i < data.size(); i++) {
					imgUrls.add(data.get(i).getAdPathPic());
				}
				banner.setImageUrls(imgUrls);
			}

			@Override
			public void onGetAdvertisementFail(Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

/**
 * One row per top-level category in catalogs. Every item id is 0, so ids carry no meaning here.
 */
private BaseAdapter listViewAdapter = new BaseAdapter() {
	@Override
	public int getCount() {
		return catalogs.size();
	}

	@Override
	public ProductClassBean getItem(int position) {
		return catalogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse their holder from the tag. imageViews is filled only when a row is
		// inflated, so index 0 to 5 always maps to imageView1 to imageView6.
		if (convertView == null) {
			convertView = getActivity().getLayoutInflater().inflate(R.layout.item_preselect_listview, null, false);
			holder = new ViewHolder();
			holder.tvClassName = (TextView) convertView.findViewById(R.id.tvClassName);
			holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
			holder.tvMore2 = (TextView) convertView.findViewById(R.id.tvMore2);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
			holder.imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
			holder.imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);
			holder.imageView5 = (ImageView) convertView.findViewById(R.id.imageView5);
			holder.imageView6 = (ImageView) convertView.findViewById(R.id.imageView6);
			holder.imageViews.add(holder.imageView1);
			holder.imageViews.add(holder.imageView2);
			holder.imageViews.add(holder.imageView3);
			holder.imageViews.add(holder.imageView4);
			holder.imageViews.add(holder.imageView5);
			holder.imageViews.add(holder.imageView6);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ProductClassBean bean = getItem(position);
		holder.tvClassName.setText(bean.getClassName());

		//添加两个"更多"文本框的点击事件
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProductSubCatogeryActivity.class);
				intent.putExtra("parentBean", bean);
				startActivity(intent);
			}
		};
		holder.tvMore.setOnClickListener(onClickListener);
		holder.tvMore2.setOnClickListener(onClickListener);

		// Fills six fixed image slots from the category's children. Each slot is first reset to
		// the default image with no listener, because a recycled row still holds the last row's
		// images and clicks. If there are fewer than six children, get(i) throws
		// IndexOutOfBoundsException, which is caught. For example, with four children, slots 5 and
		// 6 keep the default image and do nothing when tapped.
		for (int i = 0; i < 6; i++) {

			try {
				//初始数值
				holder.imageViews.get(i).setOnClickListener(null);
				holder.imageViews.get(i).setImageResource(R.drawable.default_baogao_tupian);

				final ProductClassBean subBean = bean.getChildList().get(i);
				ImageLoader.displayImage(subBean.getAppHomepagePic(), holder.imageViews.get(i), R.drawable.default_baogao_tupian);
				holder.imageViews.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A child that carries product info opens that product's detail page.
						// Otherwise it opens the sub-category screen with both the child and its
						// parent, using a fade transition.
						if (subBean.getProductInfo() != null){
							//如果该子项有商品，则点击进入详情页面
							Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
							intent.putExtra("bean", subBean.getProductInfo());
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), ProductSubCatogeryActivity.class);
							intent.putExtra("subBean", subBean);
							intent.putExtra("parentBean", bean);
							getBaseActivity().startActivity(intent);
							getBaseActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
				});
			} catch (IndexOutOfBoundsException e) {
			}
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvClassName;
		public TextView tvMore;
		public TextView tvMore2;
		public ImageView imageView1;
		public ImageView imageView2;
		public ImageView imageView3;
		public ImageView imageView4;
		public ImageView imageView5;
		public ImageView imageView6;
		public ArrayList<ImageView> imageViews = new ArrayList<>();
	}
};

	/**
	 * Builds one ProductPageFragment per category, passing the category as the serializable "bean"
	 * argument. The page count follows catalogs.
	 */
	class ProductViewAdapter extends FragmentPagerAdapter {
		public ProductViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			ProductPageFragment fragment = new ProductPageFragment();
			Bundle args = new Bundle();
			args.putSerializable("bean", catalogs.get(i));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return catalogs.size();
		}
	}

	/**
	 * Left list of the chooser popup. selected starts at 0, so the first category is highlighted
	 * by default. getView inflates a new row each time and does not reuse view. The selected row
	 * is red text on white, and the others are grey text on a grey background.
	 */
	private class FirstTypeAdapter extends BaseAdapter {
		ArrayList<ProductClassBean> mbeans;

		public FirstTypeAdapter(ArrayList<ProductClassBean> beans) {
			mbeans = beans;
		}

		private int selected = 0;

		public int getSelected() {
			return selected;
		}

		public void setSelected(int position) {
			selected = position;
		}

		@Override
		public int getCount() {
			return mbeans.size();
		}

		@Override
		public ProductClassBean getItem(int i) {
			return mbeans.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View itemView = inflate(R.layout.item_product_class_selected);
			TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			tv_name.setText(getItem(i).getClassName());
			if (i == this.getSelected()) {
				tv_name.setTextColor(getResources().getColor(R.color.red_1));
				itemView.setBackgroundColor(Color.WHITE);
			} else {
				tv_name.setTextColor(getResources().getColor(R.color.gray_4));
				itemView.setBackgroundColor(getResources().getColor(R.color.gray_1));
			}
			return itemView;
		}
	}

	/**
	 * Right list of the chooser popup. Each row is one child of parentBean, and update copies that
	 * child list, so switching parents keeps the same adapter.
	 */
	private class SecondTypeAdapter extends BaseAdapter {
		ProductClassBean parentBean;
		ArrayList<ProductClassBean> mBeans = new ArrayList<>();

		SecondTypeAdapter(ProductClassBean bean) {
			update(bean);
		}

		public void update(ProductClassBean bean) {
			parentBean = bean;
			mBeans.clear();
			mBeans.addAll(bean.getChildList());
		}

		@Override
		public int getCount() {
			return mBeans.size();
		}

		@Override
		public ProductClassBean getItem(int i) {
			return mBeans.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final ProductClassBean item = getItem(i);

			CommonViewHolder holder;
			if (view == null) {
				view = inflate(R.layout.item_product_class_second);
				holder = new CommonViewHolder();
				holder.addView("tv_name", view.findViewById(R.id.tv_name));
				holder.addView("gridview", view.findViewById(R.id.gridview));
				view.setTag(holder);
			} else {
				holder = (CommonViewHolder) view.getTag();
			}

			// A recycled row keeps its grid and the grid's adapter, so the adapter is created only
			// once per row view. It is then re-pointed at the current parent, child and cells.
			GridView gridView = (GridView) holder.getView("gridview");
			GridViewAdapter adapter;
			if (gridView.getAdapter() == null) {
				adapter = new GridViewAdapter(new ArrayList<ProductClassBean>(), item, parentBean);
				gridView.setAdapter(adapter);
			} else {
				adapter = (GridViewAdapter) gridView.getAdapter();
			}
			adapter.setParentBean(parentBean);
			adapter.setSubBean(item);

			// A child with no children of its own gets no title and a single grid cell showing the
			// child itself. For example, a child with 0 children yields a one-cell grid, while a
			// child with 5 children shows its name and five cells.
			if (item.getChildList() == null || item.getChildList().isEmpty()) {
				holder.getTextView("tv_name").setText("");
				holder.getTextView("tv_name").setVisibility(View.GONE);
				Logger.test(" " + item.getClassName() + " 没有子项");
				ArrayList<ProductClassBean> list = new ArrayList<ProductClassBean>();
				list.add(item);
				adapter.update(list);
			} else {
				holder.getTextView("tv_name").setText(item.getClassName());
				holder.getTextView("tv_name").setVisibility(View.VISIBLE);
				adapter.update(item.getChildList());
			}
			adapter.notifyDataSetChanged();
			return view;
		}
	}

	/**
	 * Grid of third-level cells inside a second-level row. setParentBean and setSubBean are called
	 * on every bind, so a click reads whichever row the adapter is bound to at that moment.
	 */
	class GridViewAdapter extends BaseAdapter {
		ProductClassBean subBean;
		ProductClassBean parentBean;
		ArrayList<ProductClassBean> mBeans = new ArrayList<>();

		GridViewAdapter(ArrayList<ProductClassBean> beans, ProductClassBean subBean, ProductClassBean parentBean) {
			this.parentBean = parentBean;
			this.subBean = subBean;
			update(beans);
		}

		public void update(ArrayList<ProductClassBean> beans) {
			mBeans.clear();
			mBeans.addAll(beans);
		}

		@Override
		public int getCount() {
			return mBeans.size();
		}

		@Override
		public ProductClassBean getItem(int i) {
			return mBeans.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			CommonViewHolder holder;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.item_product_class_second_gridview_item, null);
				holder = new CommonViewHolder();
				holder.addView("imageview", view.findViewById(R.id.imageview));
				holder.addView("textview", view.findViewById(R.id.textview));
				view.setTag(holder);
			} else {
				holder = (CommonViewHolder) view.getTag();
			}

			ProductClassBean item = getItem(i);
			ImageLoader.displayImage(item.getPicPath(), holder.getImageView("imageview"), ImageLoader.getCommon());
			holder.getTextView("textview").setText(item.getClassName());

			// Every cell in this grid opens the same sub-category screen for subBean and
			// parentBean. The tapped cell's own item is not passed.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ProductSubCatogeryActivity.class);
					intent.putExtra("subBean", subBean);
					intent.putExtra("parentBean", parentBean);
					startActivity(intent);
				}
			});
			return view;
		}

		public void setParentBean(ProductClassBean bean) {
			parentBean = bean;
		}

		public void setSubBean(ProductClassBean bean) {
			subBean = bean;
		}
	}
}
