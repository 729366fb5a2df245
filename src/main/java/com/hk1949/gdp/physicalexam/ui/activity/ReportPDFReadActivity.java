/*
 * Shows a local PDF whose path arrives in the launch extra "pdfPath". If no file exists at that
 * path, it shows a toast and closes. Otherwise the file loads into the PDFView starting at the
 * first page. The page-change callback then keeps the title showing the current position.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;

import java.io.File;

public class ReportPDFReadActivity extends BaseActivity implements OnPageChangeListener, OnLoadCompleteListener {

    private LinearLayout back;
    private PDFView pdfView;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_pdf_read);
        pdfView = (PDFView) findViewById(R.id.pdf_view);
        title = (TextView) findViewById(R.id.tx_top_title);
        back = (LinearLayout) findViewById(R.id.iv_top_left_layout);
        title.setText("体检报告");
        String pdfPath = getIntent().getExtras().getString("pdfPath");
        Log.e("WR pdfPath", pdfPath);
        File file = new File(pdfPath);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            // The return is needed because finish() does not stop onCreate; without it, loading
            // would still be tried on the missing file.
            finish();
            return;
        }
        displayFromFile(file);
    }

    //加载本地文件
    private void displayFromFile(File file) {
        // Registering this activity with onPageChange and onLoad sends the viewer's callbacks to
        // onPageChanged and loadComplete below.
        pdfView.fromFile(file)
                .defaultPage(0)
                .onPageChange(this)
                .onLoad(this)
                .enableSwipe(true)
                .enableAntialiasing(true)
                .load();
    }

    @Override
    public void loadComplete(int nbPages) {
        Log.e("WR loadComplete", "nbPages:" + nbPages);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        Log.e("WR onPageChanged", "page:" + page + " pageCount:" + pageCount);
        // The viewer reports pages zero-based, so one is added for display; for example page 0 of
        // a 5-page report shows "体检报告(1/5)".
        title.setText("体检报告(" + (page + 1) + "/" + pageCount + ")");
    }
}
