/*
 * Downloads a preset zip in the background, extracts it into targetDir and reports the outcome to
 * the activity. downloadAndExtract tries each URL through downloadFile, with retries, unless a zip
 * already marked for extraction is on disk, then unpacks each entry while publishing progress.
 * Files in targetDir link the steps: preset.zip holds the download, preset_need_to_extract marks
 * that extraction began from a complete zip, preset_downloaded marks success, and version receives
 * the preset version. The status field set in the background picks, in finishDownload, between a
 * load-preset broadcast and a warning dialog; a cancel goes to cleanUp instead.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.music.dashicrt.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PresetDownloader extends AsyncTask<Void, Float,  Void> {
	
	private InputStream input;
	/**
	 * Kept as a field so cleanUp can close the zip being written when the task is cancelled
	 * mid-download.
	 */
	private OutputStream output;
	private ProgressBar progressBar;
	private TextView percentText;
	private TextView statusText;
	private String presetId;
	private Activity activity;
	private File targetDir;
	private String version;
	/**
	 * Starts as STATUS_FAILED and is changed by the background work; finishDownload chooses its
	 * broadcast or dialog from it.
	 */
	private byte status;
	private String[] urls;
	PresetDownloader downloadTask;
	private float progressTotal;
	private File presetZip;
	private final byte STATUS_FAILED = 0;
	private final byte STATUS_DONE = 1;
	private final byte STATUS_NO_CONNECTION = 2;
	private final byte STATUS_NO_SPACE = 3;
	
	public PresetDownloader(Activity activity, String[] urls, File targetDir, String presetId, String presetVersion, ProgressBar progressBar, TextView percentText, TextView statusText, int samplesAmount) {
		status = STATUS_FAILED;
		this.urls = urls;
		this.targetDir = targetDir;
		version = presetVersion;
		this.activity = activity;
		downloadTask = this;
		this.presetId = presetId;
		this.progressBar = progressBar;
		this.percentText = percentText;
		this.statusText = statusText;
		// Extraction progress treats samplesAmount as the number of zip entries.
		progressTotal = samplesAmount;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return downloadAndExtract(params);
	}
	
	@Override
	protected void onCancelled(Void result) {
		cleanUp(result);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		finishDownload(result);
	}
	
	@Override
	protected void onProgressUpdate(Float... progress) {
		updateProgress(progress);
	}
	
	protected Void downloadAndExtract(Void... params) {
		File doExtract = new File(targetDir.getAbsolutePath() + "/preset_need_to_extract");
		presetZip = new File(targetDir.getAbsolutePath() + "/preset.zip");
		// Downloading is skipped only when both the marker and the zip exist, so a run stopped
		// during extraction resumes from the saved zip.
		if (!doExtract.exists() || !presetZip.exists()) {
			// Self-check - if net not available, we can't do anything
			if (!AppUtils.isOnline(activity)) {
				status = STATUS_NO_CONNECTION;
				return null;
			}
			else {
				// A leftover marker is removed first so a partial new download is never taken for
				// a complete zip.
				doExtract.delete();
				boolean downloadSuccess = false;
				// URLs are tried in order until one yields a complete file; a cancel ends the loop
				// at once.
				for (int i=0;i<urls.length;i++) {
					downloadSuccess = downloadFile(urls[i], 1);
					if (isCancelled())
						return null;
					if (downloadSuccess)
						break;
				}
				// status keeps whatever downloadFile set, such as STATUS_NO_SPACE, or stays
				// STATUS_FAILED.
				if (!downloadSuccess)
					return null;
			}
		}
		// -1 tells updateProgress to switch the UI to extraction and create the marker file on the
		// UI thread.
		publishProgress((float)-1);
		boolean extracted = true;
		try {
			int i = 0;
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(presetZip));
			ZipInputStream in = new ZipInputStream(bis);
			// The trailing separator makes the prefix check exact: with target /data/p, an entry
			// resolving to /data/p2/x fails startsWith("/data/p/").
			String targetPath = targetDir.getCanonicalPath() + File.separator;
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				if (isCancelled()) {
					in.closeEntry();
					in.close();
					return null;
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int rd;
				byte[] buff = new byte[1024];
				String fileName = entry.getName();
				long readTotal = 0;
				long fileSize = entry.getSize();
				if (fileSize > targetDir.getFreeSpace()) {
					status = STATUS_NO_SPACE;
					in.close();
					return null;
				}
				String outPath = targetDir.getAbsolutePath() + "/" + fileName;
				// Refuse entries that would be written outside the target folder
				if (!new File(outPath).getCanonicalPath().startsWith(targetPath)) {
					in.close();
					throw new IOException("Zip entry outside of target folder");
				}
				FileOutputStream fout = new FileOutputStream(outPath);
				while ((rd = in.read(buff)) != -1) {
					readTotal += rd;
					baos.write(buff, 0, rd);
					// baos holds only the chunk just read and is reset after each write, so each
					// write equals the bytes read.
					fout.write(baos.toByteArray());
					
					baos.reset();
					// With samplesAmount 24 and the second entry (i = 1) half read, progress is
					// (0.5 + 1) / 24 * 100 = 6.25.
					publishProgress(((float)readTotal/fileSize + i) / progressTotal * 100);
				}
				fout.close();
				in.closeEntry();
				i++;
			}
			in.close();
			
			// Create 'not empty' flag
			new File(targetDir.getAbsolutePath() + "/preset_downloaded").createNewFile();
		} catch (IOException e) {
			status = STATUS_FAILED;
			extracted = false;
		}
		
		// Zip and marker are removed whether extraction succeeded or not, so after a failure the
		// next run downloads again.
		presetZip.delete();
		doExtract.delete();
		File f = new File(targetDir.getAbsolutePath() + "/version");
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				Log.e(activity.getPackageName(), "IOException while creating preset version file");
			}
		}
		
		try {
			// The version file is overwritten (append false) with the new version even when
			// extraction failed.
			BufferedWriter bw = new BufferedWriter(new FileWriter(f, false));
			bw.write(version);
			bw.close();
		} catch (IOException e) {
			Log.e(activity.getPackageName(), "IOException while writing preset version file");
		}
		
		if (extracted)
			status = STATUS_DONE;
		return null;
	}
	
	/**
	 * Fetches urlStr into presetZip, which downloadAndExtract must set first; returns true only
	 * when the bytes received equal Content-Length, so a response without a positive length
	 * returns false. Attempts count from 1.
	 */
	private boolean downloadFile(String urlStr, int attempt) {
		boolean result = false;	
		try {
			URL url = new URL(urlStr);
			URLConnection connection = url.openConnection();
			if (!isCancelled()) {
				connection.connect();
				if (!isCancelled()) {
					int lengthOfFile = connection.getContentLength();
					if (lengthOfFile > 0) {
						targetDir.mkdirs();
						// mkdirs runs first so free space is measured on an existing folder; too
						// little space sets STATUS_NO_SPACE and returns false, and the caller
						// moves to the next URL.
						if (lengthOfFile > targetDir.getFreeSpace()) {
							status = STATUS_NO_SPACE;
						}
						else {
							if (!isCancelled()) {
		
								// Download the actual file
								input = new BufferedInputStream(connection.getInputStream());
								if (isCancelled()) {
									input.close();
								}
								else {
									output = new FileOutputStream(presetZip);
									byte data[] = new byte[1024 * 10];
									long total = 0;
									int count;
									try {
										while ((count = input.read(data)) != -1) {
											total += count;
											// Publish the progress
											publishProgress((float)total / lengthOfFile * 100);
											output.write(data, 0, count);
											
											if (isCancelled()) {
												output.flush();
												output.close();
												input.close();
												return false;
											}
										}
									} catch (IOException e) {
										output.close();
										input.close();
										// A read error mid-transfer restarts the whole file from
										// zero, up to attempt 3.
										if (attempt < 3)
											result = downloadFile(urlStr, attempt + 1);
										return result;
									}
									output.flush();
									output.close();
									input.close();
									result = (total == lengthOfFile);
								}
							}
						}
					}
				}
			}
		} catch (MalformedURLException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			// Errors while opening or connecting are retried once only, from attempt 1 to 2.
			if (attempt == 1)
				result = downloadFile(urlStr, 2);
		}
		return result;
	}
	
	protected void updateProgress(Float... progress) {
		if (progress[0] == -1) {
			statusText.setText(R.string.extracting_preset);
			progressBar.setProgress(0);
			percentText.setText("0%");
			try {
				(new File(targetDir.getAbsolutePath() + "/preset_need_to_extract")).createNewFile();
			} catch (IOException e) {
			}
		}
		else {
			// The bar uses tenths of a percent: 45.6 sets 456 while the text shows 46%.
			progressBar.setProgress(Math.round(progress[0] * 10));
			percentText.setText(Integer.toString(Math.round(progress[0])) + "%");
		}
	}
	
	protected void finishDownload(Void result) {
		// For every status the activity is finished; STATUS_DONE first sends a local "load-preset"
		// broadcast carrying the preset id, the others show a warning dialog.
		if (presetId != null && activity != null) {
			switch (status) {
			case STATUS_DONE:
				Intent intent = new Intent("load-preset");
				intent.putExtra("presetId", presetId);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
				break;
			case STATUS_NO_CONNECTION:
				AppUtils.showDialog(activity, R.string.warning, R.string.check_connection, -1, R.string.ok, -1, false, -1);
				break;
			case STATUS_NO_SPACE:
				AppUtils.showDialog(activity, R.string.warning, R.string.not_enough_space, -1, R.string.ok, -1, false, -1);
				break;
			case STATUS_FAILED:
			default:
				AppUtils.showDialog(activity, R.string.warning, R.string.problem_during_download, -1, R.string.ok, -1, false, -1);
				break;
			}
			activity.finish();
		}
	}
	
	protected void cleanUp(Void result) {
		File temp = new File(targetDir.getAbsolutePath() + "/preset_need_to_extract");
		// If the marker exists the zip is complete and is kept so the next run can resume
		// extraction; otherwise the partial zip is deleted.
		if (!temp.exists()) {
			if (presetZip != null)
				presetZip.delete();
		}
		
		if (output != null) {
			try {
				output.flush();
				output.close();
			} catch (IOException e) {
			}
		}
		if (activity != null)
			activity.finish();
	}
}
