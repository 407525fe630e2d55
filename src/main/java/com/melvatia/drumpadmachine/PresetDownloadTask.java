/*
 * Opens an HTTP connection on the thread pool. On status 200 it copies the body into the target
 * file, or into a ".part" file beside it that is renamed over the target when keepOld is set. The
 * listener gets the status code on the main thread.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to targetPath off the main thread, then reports the HTTP status (-1 when the
 * server couldn't be reached). With keepOld, the file is replaced only by a complete download.
 */
class PresetDownloadTask extends AsyncTask<Void, Void, Integer> {
	private final String url;
	private final File target;
	private final boolean keepOld;
	private final DownloadListener listener;

	PresetDownloadTask(Context context, String url, String targetPath, boolean keepOld, DownloadListener listener) {
		this.url = url;
		this.target = new File(targetPath);
		this.keepOld = keepOld;
		this.listener = listener;
	}

	final void execute() {
		// The thread pool executor lets several downloads run side by side instead of queuing on
		// the serial executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			int code = connection.getResponseCode();
			// Any other status, for example 404, writes no file and is passed on unchanged.
			if (code == HttpURLConnection.HTTP_OK) {
				// With keepOld the existing target stays in place until the ".part" file has been
				// fully written and renamed.
				File file = keepOld ? new File(target.getPath() + ".part") : target;
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.close();
				in.close();
				// A failed rename reports -1, the same as no answer, even though the server
				// returned 200.
				if (keepOld && !file.renameTo(target)) {
					return -1;
				}
			}
			connection.disconnect();
			return code;
		} catch (IOException e) {
			// Connection, read and write errors all report -1.
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer code) {
		listener.onDownloadFinished(code);
	}
}
