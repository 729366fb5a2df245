package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for multi_image_selector's MultiImageSelectorActivity. There is no gallery to pick from
 * here, so it answers at once with the pictures the starting intent preselected ("default_list"),
 * those that exist, at most the allowed count (one in single mode), as the path list under
 * EXTRA_RESULT; with none it answers RESULT_CANCELED.
 */
public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int max = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        if (intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE) {
            max = 1;
        }
        ArrayList<String> preselected = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        ArrayList<String> result = new ArrayList<>();
        if (preselected != null) {
            for (String path : preselected) {
                if (result.size() < max && path != null && new File(path).isFile()) {
                    result.add(path);
                }
            }
        }
        if (result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT, result);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
