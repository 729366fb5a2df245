package com.hk1949.baselib.dataparse.json;

import android.os.AsyncTask;

import java.lang.reflect.Type;

/**
 * Runs the parse off the UI thread and hands the result, which may be null (as it is when the data
 * does not parse), to the listener on the UI thread.
 */
public class DeserializeTask extends AsyncTask<Void, Void, Object> {
    private JsonDataParser dataParser;
    private String jsonData;
    private Type type;
    private OnAsyncDeserializeListener listener;

    public DeserializeTask(JsonDataParser dataParser,
                           String jsonData, Type type,
                           OnAsyncDeserializeListener listener) {
        this.dataParser = dataParser;
        this.jsonData = jsonData;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            return dataParser.parseObject(jsonData, type);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        // With no listener, the parsed result is dropped.
        if (listener != null) {
            listener.onAsyncDeserializeSuccess(o);

        }
    }
}
