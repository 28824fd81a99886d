/*
 * Runs one form POST off the main thread in AsyncTask's usual order: onPreExecute shows the
 * optional dialog, doInBackground makes the request, and onPostExecute dismisses the dialog.
 */
package com.evvonor.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 把参数以表单POST到url，结果是返回的正文，网络出错时为null
 */
public class TaskUtils extends AsyncTask<Void, Void, String> {
	private final String url;
	private final List<Pair<String, String>> params;
	private ProgressDialog dialog;

	public TaskUtils(Activity activity, String url, List<Pair<String, String>> params, boolean showLoading, String tip) {
		this.url = url;
		this.params = params;
		// Without showLoading, dialog stays null and both callbacks skip it.
		if (showLoading) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(tip);
		}
	}

	@Override
	protected void onPreExecute() {
		if (dialog != null)
			dialog.show();
	}

	@Override
	protected String doInBackground(Void... voids) {
		try {
			StringBuilder body = new StringBuilder();
			// Keys and values must be non-null; each is UTF-8 URL-encoded, so pairs (a,1) and (b,x
			// y) give a=1&b=x+y, and an empty list posts an empty body.
			for (Pair<String, String> param : params) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(param.first, "UTF-8")).append('=').append(URLEncoder.encode(param.second, "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);// POST
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws IOException for HTTP error statuses, so those also end in
			// null.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;)
				result.write(b);
			in.close();
			return result.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (dialog != null)
			dialog.dismiss();
	}
}
