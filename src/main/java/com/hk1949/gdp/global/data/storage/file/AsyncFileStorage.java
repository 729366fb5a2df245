/*
 * Runs FileStorage saves and reads on an AsyncTask background thread and reports the outcome to an
 * OnFileStorageListener on the main thread. Each public method builds a new task from a data-type
 * code and the listener, then executes it with the key, plus the value for saves. Save tasks
 * report with null arguments. Read tasks pass the bytes on success and a FileException when
 * nothing was read.
 */
package com.hk1949.gdp.global.data.storage.file;

import android.os.AsyncTask;

import com.hk1949.baselib.file.FileStorage;

import java.io.Serializable;

public class AsyncFileStorage {

    /**
     * A new task is needed per call because an AsyncTask instance can be executed only once. The
     * listener must be non-null, since the task calls it without a check.
     */
    public void saveObject(String key, Serializable object, OnFileStorageListener onFileStorageListener){
        SaveFileTask saveFileTask = new SaveFileTask(SaveFileTask.TYPE_OBJECT, onFileStorageListener);
        saveFileTask.execute(key, object);
    }

    public void readObject(String key, OnFileStorageListener onFileStorageListener){
        ReadFileTask readFileTask = new ReadFileTask(ReadFileTask.TYPE_OBJECT, onFileStorageListener);
        readFileTask.execute(key);
    }

    public void readBytes(String key, OnFileStorageListener onFileStorageListener){
        ReadFileTask readFileTask = new ReadFileTask(ReadFileTask.TYPE_BYTES, onFileStorageListener);
        readFileTask.execute(key);
    }

    /**
     * Receives the key and the value in that order as params. dataType chooses between saving the
     * value's toString as bytes and saving it as a Serializable.
     */
    private static class SaveFileTask extends AsyncTask<Object, Void, Boolean> {

        public static final int TYPE_OBJECT = 2;
        public static final int TYPE_BYTES = 1;

        private int dataType;
        private OnFileStorageListener onFileStorageListener;

        public SaveFileTask(int dataType, OnFileStorageListener onFileStorageListener) {
            this.dataType = dataType;
            this.onFileStorageListener = onFileStorageListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            String key = params[0].toString();
            Object value = params[1];

            boolean res = false;
            if(dataType == TYPE_BYTES){
                res = FileStorage.save(key, FileStorage.objectToBytes(value.toString()));
            } else if(dataType == TYPE_OBJECT && value instanceof Serializable){
                res = FileStorage.save(key, (Serializable) value);
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Both callbacks receive null here: a save has no payload, and a failure carries no
            // exception.
            if(aBoolean){
                onFileStorageListener.onFileSuccess(null);
            } else{
                onFileStorageListener.onFileFail(null);
            }
        }
    }

    private static class ReadFileTask extends AsyncTask<String, Void, byte[]> {

        public static final int TYPE_OBJECT = 2;
        public static final int TYPE_BYTES = 1;

        private int dataType;
        private OnFileStorageListener onFileStorageListener;

        public ReadFileTask(int dataType, OnFileStorageListener onFileStorageListener) {
            this.dataType = dataType;
            this.onFileStorageListener = onFileStorageListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            String key = params[0];
            byte[] res = null;
            if(dataType == TYPE_BYTES){
                res = FileStorage.readBytes(key);
            } else if(dataType == TYPE_OBJECT){
                // Object reads are turned into bytes through FileStorage.objectToBytes, so
                // readObject listeners receive bytes, not the object.
                res = FileStorage.objectToBytes(FileStorage.readObject(key));
            }
            return res;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            // A null result, from a failed read or an unmatched dataType, is reported as a
            // FileException. Any non-null array, even an empty one, counts as success.
            if(bytes == null){
                onFileStorageListener.onFileFail(new FileException());
            } else{
                onFileStorageListener.onFileSuccess(bytes);
            }
        }
    }
}
