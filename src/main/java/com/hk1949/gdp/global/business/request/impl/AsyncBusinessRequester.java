/*
 * Runs HTTP, file and custom background work asynchronously and routes each outcome to a caller's
 * OnRequestBusinessListener by a random request id. Each start method stores the listener under a
 * fresh UUID, hands a callback to HttpStorage, AsyncFileStorage or an AsyncTask, and returns the
 * id. The callback then goes through handSuccess or handFail, which look up the listener, call it
 * and drop the entry. Cancelling only removes the entry, so a late result finds no listener and is
 * logged. HTTP responses are first checked for one fixed error code, which clears user info and
 * opens the login screen without notifying the listener.
 */
package com.hk1949.gdp.global.business.request.impl;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.global.data.storage.file.AsyncFileStorage;
import com.hk1949.gdp.global.data.storage.file.OnFileStorageListener;
import com.hk1949.gdp.global.data.storage.http.HttpStorage;
import com.hk1949.gdp.global.data.storage.http.OnHttpStorageListener;
import com.hk1949.gdp.user.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AsyncBusinessRequester {

	private static final String TAG = "BusinessRequester";
	private static final boolean DEBUG = true;

	/**
	 * Pending requests keyed by request id; an entry lives until a result is handled, the request
	 * is cancelled, or the HTTP response carries the login error code.
	 */
	private Map<String, OnRequestBusinessListener> requests = new HashMap<String, OnRequestBusinessListener>();

	private HttpStorage httpStorage;
	private AsyncFileStorage asyncFileStorage;

	private DataParser dataParser;

	public AsyncBusinessRequester() {
		httpStorage = new HttpStorage();
		asyncFileStorage = new AsyncFileStorage();

		dataParser = DataParserFactory.getDataParser();
	}

	private void regist(String requestId, OnRequestBusinessListener listener) {
		requests.put(requestId, listener);
	}

	private void unregist(String requestId) {
		requests.remove(requestId);
	}

	/**
	 * Returns null once the id was removed by a cancel or an earlier result, and logs it so a
	 * dropped callback can be traced.
	 */
	private OnRequestBusinessListener getResponseListener(String requestId) {
		OnRequestBusinessListener listener = requests.get(requestId);

		if (listener == null) {
			Log.e(TAG, "request has been canceled, requestId is : " + requestId);
		}

		return listener;
	}

	/**
	 * Only forgets the listener; nothing here reaches HttpStorage, AsyncFileStorage or the
	 * AsyncTask, so the work still runs and its result is discarded.
	 */
	public void cancelRequest(String requestId) {
		unregist(requestId);
	}

	public void cancelAllRequest() {
		// Copies the keys first because cancelRequest removes from requests, and removing while
		// iterating the live key set would throw ConcurrentModificationException.
		List<String> keySet = new ArrayList<String>(requests.keySet());

		for (int i = 0; i < keySet.size(); i++) {
			cancelRequest(keySet.get(i));
		}
	}

	public String postViaHttp(final String url, final String json,
			OnRequestBusinessListener listener) {
		return postViaHttpPermanent(url, json, listener);
	}

	public String getViaHttp(final String url, String params,
			OnRequestBusinessListener listener) {
		return getViaHttpPermanent(url, params, listener);
	}

	public String postViaHttpPermanent(String url, String json,
			OnRequestBusinessListener listener) {
		// A fresh random id per call keeps concurrent requests apart; the caller keeps it to
		// cancel later.
		final String requestId = UUID.randomUUID().toString();
		regist(requestId, listener);

		httpStorage.post(url, json, new OnHttpStorageListener() {

			@Override
			public void onHttpSuccess(String response) {
				// True means the response is not the login error and goes to the listener; on
				// false the entry is dropped and the listener never hears back.
				if (jumpToLoginIfTokenInvalid(response)) {
					handSuccess(requestId, response);
				} else {
					unregist(requestId);
				}
			}

			@Override
			public void onHttpFail(Exception cause) {
				handFail(requestId, cause);
			}
		});

		return requestId;
	}

	public String getViaHttpPermanent(String url, String params,
			OnRequestBusinessListener listener) {
		final String requestId = UUID.randomUUID().toString();
		regist(requestId, listener);

		httpStorage.get(url, params, new OnHttpStorageListener() {

			@Override
			public void onHttpSuccess(String response) {
				if (jumpToLoginIfTokenInvalid(response)) {
					handSuccess(requestId, response);
				} else {
					unregist(requestId);
				}
			}

			@Override
			public void onHttpFail(Exception cause) {
				handFail(requestId, cause);
			}
		});

		return requestId;
	}

	public String readBytesFromFile(String path, OnRequestBusinessListener listener) {
		final String requestId = UUID.randomUUID().toString();
		regist(requestId, listener);
		
		asyncFileStorage.readBytes(path, new OnFileStorageListener() {
			
			@Override
			public void onFileSuccess(byte[] data) {
				// Decodes the bytes with the platform default charset before passing them on as a
				// string.
				handSuccess(requestId, new String(data));
			}
			
			@Override
			public void onFileFail(Exception cause) {
				handFail(requestId, cause);
			}
		});
		
		return requestId;
	}

	public String readObjectFromFile(String path, OnRequestBusinessListener listener) {
		final String requestId = UUID.randomUUID().toString();
		regist(requestId, listener);
		
		asyncFileStorage.readObject(path, new OnFileStorageListener() {
			
			@Override
			public void onFileSuccess(byte[] data) {
				handSuccess(requestId, new String(data));
			}
			
			@Override
			public void onFileFail(Exception cause) {
				handFail(requestId, cause);
			}
		});
		
		return requestId;
	}

	public String saveObjectToFile(String path, Serializable object,
			OnRequestBusinessListener listener) {
		final String requestId = UUID.randomUUID().toString();
		regist(requestId, listener);
		asyncFileStorage.saveObject(path, object, new OnFileStorageListener() {
			
			@Override
			public void onFileSuccess(byte[] data) {
				handSuccess(requestId, new String(data));
			}
			
			@Override
			public void onFileFail(Exception cause) {
				handFail(requestId, cause);
			}
		});
		
		return requestId;
	}

	/**
	 * The listener runs before the entry is removed; when no listener is found the callback is
	 * skipped but the removal still happens.
	 */
	private void handSuccess(String requestId, String json) {
		OnRequestBusinessListener listener = getResponseListener(requestId);
		if (listener != null) {
			listener.onBusinessSuccess(json);
		}
		unregist(requestId);
	}

	private void handFail(String requestId, Exception cause) {
		OnRequestBusinessListener listener = getResponseListener(requestId);
		if (listener != null) {
			listener.onBusinessFail(cause);
		}
		unregist(requestId);
	}

	/**
	 * Returns true when the response should reach the caller. Only if the parser gives a non-null
	 * response whose errorcode equals ESYS0001 does it clear user info, start the login activity
	 * and return false; any other code, or a null parse, returns true.
	 */
	private boolean jumpToLoginIfTokenInvalid(String json) {
		BusinessResponse response = dataParser.parseObject(json,
				BusinessResponse.class);
		if (response != null
				&& "ESYS0001".equals(response
						.getErrorcode())) {
			UserManager.getInstance().clearInfo();

			Intent intent = new Intent(BaseApplication.getInstance(),
					VerifyCodeLoginActivity.class);
			// The application context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			BaseApplication.getInstance().startActivity(intent);

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Runs the caller's Task on an AsyncTask worker thread and reports its TaskResult on the main
	 * thread through the same success and fail paths.
	 */
	public String customerStorage(final Task task,
			OnRequestBusinessListener listener) {
		final String requestId = UUID.randomUUID().toString();
		regist(requestId, listener);
		
		AsyncTask<Void, Void, TaskResult> createTask = new AsyncTask<Void, Void, TaskResult>() {

			@Override
			protected TaskResult doInBackground(Void... params) {
				return task.doInBackgroud();
			}

			@Override
			protected void onPostExecute(TaskResult result) {

				// On success the response bytes become the listener's string; otherwise only error
				// is passed on.
				if (result.result) {					
					handSuccess(requestId, new String(result.response));
				} else {
					handFail(requestId, result.error);
				}
			}
		};
		
		// execute starts the work asynchronously, so the id is returned before the task finishes.
		createTask.execute();

		return requestId;
	}

	/**
	 * Outcome of a Task: result chooses between response, used on success, and error, used on
	 * failure.
	 */
	public static class TaskResult {
		boolean result;
		byte[] response;
		Exception error;

		public TaskResult(boolean result, byte[] response, Exception error) {
			super();
			this.result = result;
			this.response = response;
			this.error = error;
		}

	}

	/**
	 * Implemented by callers of customerStorage; doInBackgroud runs off the main thread, so it
	 * must not touch views.
	 */
	public interface Task {
		public TaskResult doInBackgroud();
	}
}
