/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a multi-choice grid built
 * from the given strings plus a final 其他 entry. Choosing that last entry reveals a free-text
 * field. Each grid tap toggles its position in chooseUe, recolors the cell, and enables the save
 * button only while at least one position is chosen. canSave checks the free text.
 * getUntowardEffectString and getUntowardEffectLists turn the chosen positions into the result in
 * grid order, using the typed text in place of the last entry.
 */
package com.hk1949.gdp.home.medicine.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UntowardEffectDialog extends Dialog {

	private TextView tx_title, tx_content;
	private GridView gvChoose;
	private Button btnSave, btnNoUe;
	private EditText etInport;
	/**
	 * Holds one map per grid cell under the key "text", which is the form SimpleAdapter reads. The
	 * last entry is always 其他.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Maps each grid position to its chosen label. A position counts as selected only while its
	 * key is present.
	 */
	private Map<Integer, String> chooseUe = new HashMap<Integer, String>();
	private SimpleAdapter adapter;

	private int dp15, dp25;

	private LayoutInflater mInflater;

	public TextView getContentTextView() {
		return tx_content;
	}

	public TextView getBtnSave() {
		return btnSave;
	}

	public TextView getBtnNoUe() {
		return btnNoUe;
	}

	@Override
	public void dismiss() {
		if (isShowing())
			super.dismiss();
	}

	public UntowardEffectDialog(Context context, List<String> ueDatas) {
		this(context, R.style.dialog_warn, ueDatas);
	}

	public UntowardEffectDialog(Context context, int theme, List<String> stringues) {
		super(context, theme);
		dp15 = dip2px(context, 15);
		dp25 = dip2px(context, 25);

		mInflater = LayoutInflater.from(context);

		LinearLayout mView = (LinearLayout) mInflater.inflate(R.layout.dialog_untoward_effect, null);

		gvChoose = (GridView) mView.findViewById(R.id.gv_choose);
		etInport = (EditText) mView.findViewById(R.id.et_inport);
		btnSave = (Button) mView.findViewById(R.id.btn_save);
		// Stays disabled until the first choice, so an empty selection cannot be saved.
		btnSave.setEnabled(false);
		btnNoUe = (Button) mView.findViewById(R.id.btn_no_ue);
		String[] from = { "text" };
		int[] to = { R.id.tv_ue_name };

		for (int i = 0; i < stringues.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text", stringues.get(i));
			dataList.add(map);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", "其他");
		dataList.add(map);
		adapter = new SimpleAdapter(context, dataList, R.layout.item_gv_text, from, to);
		gvChoose.setAdapter(adapter);
		gvChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on each cell's root being a LinearLayout whose first child is the label
				// TextView.
				LinearLayout ll = (LinearLayout) view;
				TextView mTextView = (TextView) ll.getChildAt(0);
				if (chooseUe.get(position) != null) {
					chooseUe.remove(position);
					view.setBackground(null);
					mTextView.setTextColor(context.getResources().getColor(R.color.black_text));
				} else {
					view.setBackgroundResource(R.drawable.bg_blue_4);
					mTextView.setTextColor(context.getResources().getColor(R.color.white));
					chooseUe.put(position, dataList.get(position).get("text"));
				}
				if (chooseUe.size() > 0) {
					btnSave.setEnabled(true);
				} else {
					btnSave.setEnabled(false);
				}
				/** 当选中其他的时候 */
				if (dataList.size() == position + 1) {
					// Position size-1 is 其他. Each tap there flips the text field's visibility in
					// step with the selection toggle. Hiding the field clears its text, so stale
					// input is not reported later.
					if (etInport.getVisibility() == View.GONE) {
						etInport.setVisibility(View.VISIBLE);
					} else {
						etInport.setVisibility(View.GONE);
						etInport.setText(null);
					}
				}
			}
		});

		setContentView(mView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		Window window = getWindow();

		DisplayMetrics d = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸

		WindowManager.LayoutParams l = window.getAttributes(); // 获取窗口布局属性

		// The window sits on the bottom edge and spans the full screen width.
		l.gravity = Gravity.BOTTOM;

		l.width = d.widthPixels;
		l.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		getWindow().setAttributes(l);

		init();
	}

	/**
	 * This is the default for both buttons until setSaveButtonListener or setNoUeButtonListener
	 * replaces it. Passing null keeps the default.
	 */
	private View.OnClickListener dissmiss = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (isShowing())
				dismiss();
		}
	};

	private void init() {
		btnSave.setOnClickListener(dissmiss);
		btnNoUe.setOnClickListener(dissmiss);
	}

	public void setNoUeButtonListener(View.OnClickListener listener) {
		if (listener != null)
			btnNoUe.setOnClickListener(listener);
	}

	public void setSaveButtonListener(View.OnClickListener listener) {
		if (listener != null)
			btnSave.setOnClickListener(listener);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Joins the chosen labels in grid order with 、 and then drops the trailing separator. For
	 * example, positions 0 and 2 labelled A and C give "A、C、" and then "A、C". Returns null when 其他
	 * is chosen but the text field is empty.
	 */
	public String getUntowardEffectString() {
		String result = "";
		for (int i = 0; i < dataList.size(); i++) {
			if (chooseUe.get(i) != null) {
				if (i == dataList.size() - 1) {
					if (StringUtil.isEmpty(etInport.getText().toString())) {
						return null;
					} else {
						result += etInport.getText() + "、";
					}
				} else {

					result += chooseUe.get(i) + "、";

				}
			}
		}
		result = result.substring(0, result.length() - 1);
		return result;

	}

	/** 如果选中"其他"，且不输入文字则false */
	public boolean canSave() {
		// Returns false only when the text field is showing and empty, which means 其他 is chosen
		// with no text typed.
		return (etInport.getVisibility() == View.VISIBLE && StringUtil.isNull(etInport.getText().toString())) ? false
				: true;
	}

	/**
	 * Walks the positions the same way as getUntowardEffectString but returns the labels as a
	 * list. The list is empty when nothing is chosen, and the result is null when 其他 is chosen
	 * with no text.
	 */
	public List<String> getUntowardEffectLists() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < dataList.size(); i++) {
			if (chooseUe.get(i) != null) {
				if (i == dataList.size() - 1) {
					if (StringUtil.isEmpty(etInport.getText().toString())) {
						return null;
					} else {
						list.add(etInport.getText().toString());
					}
				} else {
					list.add(chooseUe.get(i));

				}
			}
		}
		return list;

	}
}
