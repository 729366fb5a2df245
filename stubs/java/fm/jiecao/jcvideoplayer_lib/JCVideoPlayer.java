package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for JieCaoVideoPlayer's JCVideoPlayer, of which the app calls only
 * toFullscreenActivity: it opens the stand-in full-screen player (JCFullScreenActivity) for the
 * given video, which shows the title and address but decodes nothing.
 */
public class JCVideoPlayer {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_THUMB = "thumb";
    public static final String EXTRA_TITLE = "title";

    public static void toFullscreenActivity(Context context, String url, String thumb, String title) {
        Intent intent = new Intent(context, JCFullScreenActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_THUMB, thumb);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
