/*
 * Displays one notice text that is passed in through the fragment arguments and rendered as HTML.
 * onCreateView only inflates and fills the layout when getAndVerifyLaunchParams finds both the
 * content and the title. Otherwise it shows a toast and returns a null view. The title is read
 * straight from the arguments for getTitle.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseFragment;

public class PhysicalNoticeFragment extends NewBaseFragment {
    public static final String KEY_PHYSICAL_CONTENT = "key_physical_content";
    public static final String KEY_PHYSICAL_TITLE = "key_physical_title";

    private TextView tvNoticeContent;

    private String sContent;
    private String sTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 获取并验证启动参数
        View view=null;
        // Both strings must be present, because initValue dereferences the content without
        // checking it.
        boolean ok = getAndVerifyLaunchParams();
        if (ok) {
            view=inflater.inflate(R.layout.fragment_physical_notice, container,
                    false);
            initView(view);
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG)
                    .show();
        }
        return view;
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Bundle extras = getArguments();
        if (extras == null) {
            return false;
        }
        this.sContent=getArguments().getString(KEY_PHYSICAL_CONTENT);
        this.sTitle=getArguments().getString(KEY_PHYSICAL_TITLE);
        // A Bundle with only one of the two keys still fails this check.
        return sContent!=null&&sTitle!=null;
    }

    @Override
    protected void initView(View view) {
        this.tvNoticeContent=(TextView) view.findViewById(R.id.tv_notice_content);
    }

    @Override
    protected void initValue() {
        // The regex matches each CR-LF pair and turns it into a br tag before parsing, because
        // HTML collapses raw line breaks; for example "a\r\nb" becomes "a<br/>b". A lone "\n" is
        // left unchanged.
        tvNoticeContent.setText(Html.fromHtml(sContent.replaceAll("\\\r\\\n", "<br/>")));
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }

    @Override
    public String getTitle() {
        // Returns an empty string when there are no arguments, and null when the arguments lack
        // the title key.
        return getArguments()==null?"":getArguments().getString(KEY_PHYSICAL_TITLE);
    }
}
