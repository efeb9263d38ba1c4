/*
 * Resolves an image URL to a local file path. It returns a file already in the ImageLoader cache,
 * or downloads the bytes and saves them through ImageLoader, and stores the path for getLocalPath.
 * A Handler timer started in doInBackground aborts the task after timeoutSeconds unless the
 * download finishes first, and deliverResult then reports cancellation.
 */
package cn.briletia.martin.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import cn.briletia.common.thread.BackgroundExecutor;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.net.NetUtil;
import cn.briletia.martin.widget.dialog.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

public class ImageDownloadTask extends BaseTask {

	private String url;
	private int timeoutSeconds;
	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper; the task
	 * must be built on a thread that has one, such as the main thread.
	 */
	private Handler handler;
	private String localPath = null;

	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// On timeout the task is aborted; its listeners get onCancelled.
			abort();
		}
	};

	public ImageDownloadTask(Context context, String url, int timeoutSeconds) {
		super(context);
		this.url = url;
		this.timeoutSeconds  = timeoutSeconds;
		this.handler = new Handler();
	}

	@Override
	protected Object doInBackground(Void... params) {
		// Arms the timeout before any other work; a timeoutSeconds of 15 gives 15 * 1000 = 15000
		// ms.
		handler.postDelayed(timeoutRunnable, timeoutSeconds * 1000);

		if(url == null || url.length() == 0) return -1;

		// A cache hit returns 1 at once, with localPath pointing at the cached file.
		File cached = ImageLoader.getInstance().getCachedFile(url);
		if(cached != null && cached.exists()) {
			localPath = cached.getAbsolutePath();
			return 1;
		}

		try {
			URL _url = new URL(url);
			HttpURLConnection conn =  NetUtil.openConnection(taskContext, _url);
			// The whole body is buffered in memory before saving, 4096 bytes per read.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				conn.connect();
				InputStream is = conn.getInputStream();
				try {
					byte[] buffer = new byte[4096];
					int len;
					// read returns -1 at end of stream, which ends the loop; the connection is
					// disconnected even if reading throws.
					while((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.flush();
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(os.toByteArray());
			localPath = ImageLoader.getInstance().saveToDisk(url, bis).getAbsolutePath();

			// Disarms the timer once the file is saved, so a completed download is not aborted.
			handler.removeCallbacks(timeoutRunnable);

			return 1;
		} catch (Exception e) {
			// Any failure, such as a malformed URL, a connection error or a failed disk save,
			// yields -1 and leaves localPath as it was.
			return -1;
		}
	}

	/**
	 * Null until doInBackground has found or saved the file.
	 */
	public String getLocalPath() {
		return localPath;
	}

	@Override
	protected Dialog createDialog() {
		return new LoadingDialog(taskContext);
	}

	@Override
	protected Executor getExecutor() {
		return BackgroundExecutor.getExecutor();
	}

	@Override
	protected void deliverResult(Object result) {
		// An aborted task reports onCancelled to its listeners; the base class then drops the
		// result.
		if(isAborted()) {
			onCancelled(result);
		}
		super.deliverResult(result);
	}

}
