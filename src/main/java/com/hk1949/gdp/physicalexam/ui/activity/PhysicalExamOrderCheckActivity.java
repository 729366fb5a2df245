/*
 * Shows a checkup order for scanning. onCreate reads a NewPhysicalExamOrder from the intent extra
 * "bean". It fills the text fields and draws a CODE_128 barcode and a QR code, both encoding
 * "physical_" plus the order id; the QR code has a logo pasted over its centre. It then loads the
 * package detail page into a WebView behind a progress dialog and splits the package's item groups
 * into a present list and a recommended list. setContentView must run before initViews looks up
 * views, and initViews runs before initDatas fills the lists.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.PictureHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class PhysicalExamOrderCheckActivity extends BaseActivity{

	NewPhysicalExamOrder bean;
	TextView tv_name;
	TextView tv_time;
	TextView tv_location;
	TextView tv_hospital_name;
	TextView tv_user;
	TextView tv_serviceId;
	TextView tvRecName;
	TextView tvPreName;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private WebView webView;
	ImageView one_dimensional_code;
	ImageView two_dimensional_code;
	ListView recListView;
	ListView preListView;
	ArrayList<PhysicalItem> presents = new ArrayList<>();
	ArrayList<PhysicalItem> recommends = new ArrayList<>();
	ListAdapter mListAdapter;
	/**
	 * Half the side of the square logo area, in pixels. The logo is scaled to twice this, and the
	 * cut-out in createTwoDimenCodeBitmap uses the same value, so every logo pixel read stays
	 * inside the scaled bitmap.
	 */
	private static final int IMAGE_HALFWIDTH = (int)DensityUtil.fromDpToPx(30);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity needs this extra: initViews and initDatas dereference bean and its physical
		// info without a null check.
		bean = (NewPhysicalExamOrder) getIntent().getSerializableExtra("bean");
		setContentView(R.layout.activity_examorder_check);
		setTitle("体检扫码");
		setLeftImageButtonListener(finishActivity);
		initViews();
		initDatas();
	}

	private void initViews(){
		tv_serviceId = (TextView) findViewById(R.id.tv_serviceId);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tvPreName = (TextView) findViewById(R.id.tvPreName);
		tvRecName = (TextView) findViewById(R.id.tvRecName);
		webView = (WebView)findViewById(R.id.webview);
		recListView = (ListView) findViewById(R.id.recListView);
		preListView = (ListView) findViewById(R.id.preListView);
		one_dimensional_code = (ImageView) findViewById(R.id.one_dimensional_code);
		two_dimensional_code = (ImageView) findViewById(R.id.two_dimensional_code);
		tv_name.setText(bean.getPackageName());
		tv_time.setText(DateUtil.getFormatDate(bean.getAppointPhysicalDate(), "yyyy-MM-dd"));
		tv_location.setText(bean.getAddress());
		tv_hospital_name.setText(bean.getHospitalName());
		tv_user.setText(bean.getPersonName());

		one_dimensional_code.setImageBitmap(generateOneDimensionCode());
		// Only the QR path throws WriterException. On failure the QR ImageView stays empty and the
		// rest of the setup still runs; getBarcode catches its own errors and returns null
		// instead.
		try {
			two_dimensional_code.setImageBitmap(generateTwoDimensionCode());
		} catch (WriterException e) {
			e.printStackTrace();
		}
		tv_serviceId.setText(bean.getOrderIdNo());
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Keeps link navigation inside this WebView. It hides the progress dialog shown after
		// loadUrl both when a page finishes and when loading fails, so the dialog does not stay up
		// on error.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgressDialog();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				hideProgressDialog();
			}

		});
		// The page is chosen by the package's service id, not the order id shown above.
		String url = URL.phyPackageDetail(bean.getPhysicalInfo().getServiceIdNo(), 1);
		Logger.e("url", " url "+url);
		// Clears the previous state before the new URL is loaded.
		clearWebViewCache();
		webView.loadUrl(url);
		showProgressDialog();
	}

	private Bitmap generateOneDimensionCode() {
		// Asks for 300dp by 100dp in pixels; getBarcode raises any size below 200 by 50 pixels to
		// that minimum.
		return getBarcode("physical_" + bean.getOrderIdNo(), (int)DensityUtil.fromDpToPx(300),(int)DensityUtil.fromDpToPx(100));
	}

	private Bitmap generateTwoDimensionCode() throws WriterException {
		// The logo is resized to a square of 2 * IMAGE_HALFWIDTH so its pixel grid lines up with
		// the cut-out area of the QR bitmap.
		Bitmap logo = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo_1)).getBitmap();
		logo = PictureHelper.zoomImage(logo, IMAGE_HALFWIDTH*2, IMAGE_HALFWIDTH*2);
		Logger.test("logo 宽 "+logo.getWidth()+" 高 "+logo.getHeight());
		return createTwoDimenCodeBitmap("physical_"+bean.getOrderIdNo(), logo);
	}

	private void initDatas() {
		// Each item lands in at most one list; the present flag wins over the recommended flag,
		// and items with neither flag are not shown. A section heading is set only when at least
		// one item of its kind exists. The adapter is rebuilt on every match, but each adapter
		// holds the shared list, so the last one shows all items of that kind.
		for(int i = 0;i<bean.getPhysicalInfo().getPhysicalPackageGroupList().size();i++){
			PhysicalItem item = bean.getPhysicalInfo().getPhysicalPackageGroupList().get(i);
			if(item.isPresentSign()){
				tvPreName.setText("赠送体检项目");
				presents.add(item);
				mListAdapter = new ListAdapter(presents,getActivity());
				preListView.setAdapter(mListAdapter);
			}else if(item.isRecommendSign()){
				tvRecName.setText("推荐体检项目");
				recommends.add(item);
				mListAdapter = new ListAdapter(recommends,getActivity());
				recListView.setAdapter(mListAdapter);
			}
		}
	}

	/**
	 * Holds the caller's list by reference rather than a copy, so items added to presents or
	 * recommends after construction are also counted.
	 */
	private class ListAdapter extends BaseAdapter {

		private ArrayList<PhysicalItem> packageGroups = new ArrayList<>();
		private LayoutInflater mInflater;
		private Context context;


		public ListAdapter(ArrayList<PhysicalItem> packageGroups,Context context) {
			this.packageGroups = packageGroups;
			this.context = context;
			mInflater = LayoutInflater.from(context);
			this.packageGroups = packageGroups;
		}

		@Override
		public int getCount() {
			return packageGroups.size();
		}

		@Override
		public PhysicalItem getItem(int position) {
			return packageGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a new row inflates item_present_exam and stores its views in
			// a tag, while a recycled row reads them back.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_present_exam, null);
				holder = new ViewHolder();
				holder.initViews(convertView);
				convertView.setTag(holder);
			} else {
				holder =  (ViewHolder) convertView.getTag();
			}
			PhysicalItem item = getItem(position);
			Logger.e("adapter", " preName "+item.getItemGroupName());
			holder.tvName.setText(item.getItemGroupName());
			holder.tvContent.setText(item.getClinicalMeaning());
			holder.tvActualPrice.setText("¥"+item.getPricePromote());
			holder.tvOrginPrice.setText("¥"+item.getPriceOrigin());
			// setFlags replaces every paint flag with strike-through, which is why anti-aliasing
			// is switched back on in the next line; both run on every bind, so recycled rows look
			// the same.
			holder.tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tvOrginPrice.getPaint().setAntiAlias(true);
			return convertView;
		}
		private class ViewHolder{
			private TextView tvName;
			private TextView tvContent;
			private TextView tvActualPrice;
			private TextView tvOrginPrice;

			private void initViews(View convertView) {
				tvName = (TextView) convertView.findViewById(R.id.tvName);
				tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				tvActualPrice = (TextView) convertView.findViewById(R.id.tvActualPrice);
				tvOrginPrice = (TextView) convertView.findViewById(R.id.tvOrginPrice);
			}
		}
	}


	private static final String CODE = "utf-8";
	/**
	 * Encodes contents as CODE_128 with a UTF-8 hint. A null or too-small size is raised to the
	 * minimum, for example (150, null) becomes 200 by 50. Any encoding exception is printed and
	 * the method returns null.
	 */
	public static Bitmap getBarcode(String contents, Integer desiredWidth, Integer desiredHeight) {
		if(desiredWidth == null || desiredWidth < 200) {
			desiredWidth = 200;
		}

		if(desiredHeight == null || desiredHeight < 50) {
			desiredHeight = 50;
		}
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, CODE);
			MultiFormatWriter writer=new MultiFormatWriter();
			BitMatrix bitMatrix = writer.encode(contents, BarcodeFormat.CODE_128, desiredWidth, desiredHeight, hints);

			return BitMatrixToBitmap(bitMatrix);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Converts row by row into a flat ARGB array at index y * w + x; BitMatrix.get takes the
	 * column first, so the loop passes (j, i).
	 */
	private static Bitmap BitMatrixToBitmap(BitMatrix matrix) {
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] rawData = new int[w * h];
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int color = Color.WHITE;
				if (matrix.get(j, i)) {
					color = Color.BLACK;
				}
				rawData[i * w + j] = color;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Builds a square QR code 300dp wide using error-correction level H, the highest ZXing offers,
	 * and a one-module margin. Pixels strictly inside the centre square of half-width
	 * IMAGE_HALFWIDTH are copied from the logo, shifted so the square's left edge maps to logo x =
	 * 0. For example, at 900 pixels wide with a half-width of 90, x from 361 to 539 reads logo
	 * columns 1 to 179 of a 180-pixel logo. Every other pixel is opaque black or white from the
	 * matrix.
	 */
	public Bitmap createTwoDimenCodeBitmap(String str, Bitmap logo)
			throws WriterException {
		Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
		hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hst.put(EncodeHintType.MARGIN, 1);
		int length = (int)DensityUtil.fromDpToPx(300);
		Logger.e("gjj orderCheck"," str "+str+" QR_CODE "
				+BarcodeFormat.QR_CODE+" length "+length+" hints "+hst);
		BitMatrix matrix = new com.google.zxing.MultiFormatWriter().encode(
				str, BarcodeFormat.QR_CODE,
				length, length, hst);

		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素
		int halfW = width / 2;
		int halfH = height / 2;

		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
						&& y > halfH - IMAGE_HALFWIDTH
						&& y < halfH + IMAGE_HALFWIDTH) {
					int color = logo.getPixel(x - halfW + IMAGE_HALFWIDTH, y
							- halfH + IMAGE_HALFWIDTH);
					pixels[y * width + x] = color;
				} else {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}

			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Clears history and form data and deletes the WebView databases by name. It then loads an
	 * empty HTML page so nothing from an earlier page stays on screen before the new URL arrives.
	 */
	private void clearWebViewCache() {
		webView.clearHistory();
		webView.clearFormData();
		getActivity().deleteDatabase("webview.db");   //删除webview.db和webviewCache.db
		getActivity().deleteDatabase("webviewCookiesChromium.db");
		getActivity().deleteDatabase("webviewCache.db");
		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
	}
}
