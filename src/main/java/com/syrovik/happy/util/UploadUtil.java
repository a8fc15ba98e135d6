package com.syrovik.happy.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以 multipart/form-data 上传文件，在后台线程执行，经监听器回报进度和结果
 */
public class UploadUtil {
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";
	private static UploadUtil uploadUtil;

	private OnUploadProcessListener onUploadProcessListener;

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.onUploadProcessListener = listener;
	}

	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					upload(new File(filePath), fileKey, requestURL, params, listener);
				} catch (IOException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onUploadDone(-1, e.getMessage());
					}
				}
			}
		}).start();
	}

	private void upload(File file, String fileKey, String requestURL, Map<String, String> params,
			OnUploadProcessListener listener) throws IOException {
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "utf-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		if (listener != null) {
			listener.initUpload((int) file.length());
		}
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				out.write((PREFIX + boundary + LINE_END + "Content-Disposition: form-data; name=\""
						+ param.getKey() + "\"" + LINE_END + LINE_END + param.getValue() + LINE_END)
						.getBytes("UTF-8"));
			}
		}
		out.write((PREFIX + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + fileKey
				+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
				+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int length;
		int sent = 0;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
			sent += length;
		}
		in.close();
		out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
		out.flush();
		out.close();
		if (listener != null) {
			listener.onUploadProcess(sent);
		}
		int code = conn.getResponseCode();
		InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		while (body != null && (length = body.read(buffer)) != -1) {
			result.write(buffer, 0, length);
		}
		conn.disconnect();
		if (listener != null) {
			listener.onUploadDone(code, result.toString("UTF-8"));
		}
	}

	public interface OnUploadProcessListener {
		/** 上传结束，message 为服务器返回的内容 */
		void onUploadDone(int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 要上传的文件大小 */
		void initUpload(int fileSize);
	}
}
