package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for JieCaoVideoPlayer's full-screen player screen: a black screen naming the video
 * (title, address) it was opened for; it plays nothing, and a tap closes it.
 */
public class JCFullScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(JCVideoPlayer.EXTRA_URL);
        String title = getIntent().getStringExtra(JCVideoPlayer.EXTRA_TITLE);
        TextView view = new TextView(this);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(title == null || title.length() == 0 ? url : title + "\n" + url);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(view);
    }
}
