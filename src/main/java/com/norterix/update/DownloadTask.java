/*
 * Downloads a file from a URL on a background thread into a fixed-named file in the app's files
 * directory, then opens it with the package installer. onPreExecute creates a horizontal progress
 * dialog. doInBackground streams the bytes, sets progress on that dialog, and records whether the
 * copy finished. onPostExecute either shows a failure toast or starts the install intent, and
 * always dismisses the dialog. The context must be an Activity, because openApk casts it.
 */
package com.norterix.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.norterix.utils.ToastBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void,Integer,Void> {
	Context context;
	String url;
	ProgressDialog progressDialog;
	/**
	 * Holds the constructor's single flag; the progress dialog can be cancelled only when it is
	 * false.
	 */
	private boolean cancelable = false;
	/**
	 * Set only at the end of a full copy and read by onPostExecute; an exception leaves it false.
	 */
	private boolean downloaded = false;
	File apkFile;

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(!cancelable);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载更新");
		progressDialog.setTitle(null);
		progressDialog.show();
	}

	public DownloadTask(Context context, String apkUrl,boolean single){
		this.cancelable = single;
		this.url = apkUrl;
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		InputStream stream = null;
		FileOutputStream output = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			URL download = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) download.openConnection();
			connection.setConnectTimeout(5000);
			// getContentLength returns -1 when the server sends no length, and that value also
			// becomes the dialog's maximum.
			int length = connection.getContentLength();
			progressDialog.setMax(length);
			stream = connection.getInputStream();
			// Both branches write the same file in app-private storage, whatever the external
			// storage state.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				apkFile = new File(context.getFilesDir(), "NorterixHonor.apk");
				output = new FileOutputStream(apkFile);
				// The file is made readable by all, so the installer, running as another process,
				// can open it.
				apkFile.setReadable(true, false);
			} else {
				apkFile = new File(context.getFilesDir(), "NorterixHonor.apk");
				output = new FileOutputStream(apkFile);
				apkFile.setReadable(true, false);
			}
			bufferedInputStream = new BufferedInputStream(stream);
			int count;
			int total =0;
			byte[] buff = new byte[1024];
			while ((count =  bufferedInputStream.read(buff))!=-1){
				output.write(buff, 0, count);
				total +=count;
				// The dialog's progress is set directly from this thread; onProgressUpdate does
				// nothing with the published values.
				publishProgress(total);
				progressDialog.setProgress(total);
			}
			// With a length of 2048, a total of 2048 counts as done and 1024 does not; with an
			// unknown length of -1, any total counts.
			downloaded = length < 0 || total == length;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(output != null) {
					output.close();
				}
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		try {
			// On failure the method returns after the toast, and the finally block still dismisses
			// the dialog.
			if (!downloaded) {
				ToastBuilder.makeText(context, "下载更新失败", Toast.LENGTH_SHORT).show();
				return;
			}
			openApk(apkFile);
		} catch(Exception e) {
			ToastBuilder.makeText(context, "安装更新失败", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * 打开并安装文件
	 *
	 * @param file 要打开的文件
	 */
	protected void openApk(File file) {
		Intent intent = new Intent();
		// NEW_TASK lets the installer start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		//设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		((Activity)context).startActivity(intent);
	}
}
