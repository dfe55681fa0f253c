/*
 * Turns an LPRequestConfig-annotated request object into a form POST and its JSON reply into an
 * LPBaseReply subclass. request registers the request and hands execute to LPThreadUtil.run.
 * execute gathers the LPBodyField fields, optionally adds an MD5 sign, posts to the address from
 * serverUrl, optionally DES-decrypts the body and parses it with Gson. Any thrown exception or
 * null parse becomes a negative result code. A reply is delivered only while its request is still
 * registered, so stopWork, which empties the set, cancels delivery of replies in flight, and
 * startWork must run before new requests are accepted.
 */
package com.lenovo.pushservice.http.message;

import android.util.Base64;

import com.google.gson.Gson;
import com.lenovo.pushservice.http.message.annotation.LPBodyField;
import com.lenovo.pushservice.http.message.annotation.LPEncrypt;
import com.lenovo.pushservice.http.message.annotation.LPRequestConfig;
import com.lenovo.pushservice.http.message.bean.in.LPBaseReply;
import com.lenovo.pushservice.http.message.bean.send.LPBaseReq;
import com.lenovo.pushservice.service.PushConfig;
import com.lenovo.pushservice.util.LPLogUtil;
import com.lenovo.pushservice.util.LPSignUtil;
import com.lenovo.pushservice.util.LPThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Sends the push service's HTTP requests (form POST of the LPBodyField fields, signed when the
 * request asks for it) on a worker thread and calls back with the reply of the request's OK or
 * FAIL event. Replies that arrive after stopWork are dropped.
 */
public class LPHttpManager {
	private static final String TAG = LPHttpManager.class.getSimpleName();
	private static final int TIMEOUT = 10 * 1000;
	/** Key of the MD5 request signature. */
	private static final String SIGN_SECURE_CODE = "YOUR_SIGN_SECURE_CODE";
	/** Key of DES-encrypted replies. */
	private static final String DES_KEY = "YOUR_DES_KEY";

	private LPHttpRequestCallback mCallback;
	/**
	 * Set by stopWork and cleared by startWork. While it is true, request returns at once and
	 * finished replies are dropped.
	 */
	private boolean isStopWork;
	/**
	 * Requests sent but not yet delivered. If one object is sent twice while in flight, the set
	 * holds it once, so only the reply that finishes first is delivered.
	 */
	private HashSet<LPBaseReq> mRequests = new HashSet<LPBaseReq>();

	public LPHttpManager(LPHttpRequestCallback callback) {
		mCallback = callback;
	}

	public void startWork() {
		isStopWork = false;
	}

	public synchronized void stopWork() {
		isStopWork = true;
		mRequests.clear();
	}

	public synchronized void request(final LPBaseReq req) {
		if (isStopWork) {
			return;
		}
		// Without this annotation nothing is sent and no callback follows.
		final LPRequestConfig config = req.getClass().getAnnotation(LPRequestConfig.class);
		if (config == null) {
			LPLogUtil.error(TAG, "request without LPRequestConfig: " + req.getClass().getName());
			return;
		}
		mRequests.add(req);
		LPThreadUtil.run(new Runnable() {
			@Override
			public void run() {
				LPBaseReply reply = execute(req, config);
				synchronized (LPHttpManager.this) {
					// Removing the request under the lock is what claims delivery. A stopWork that
					// ran meanwhile, or an earlier delivery, makes this reply return unseen.
					if (isStopWork || !mRequests.remove(req)) {
						return;
					}
				}
				reply._msgId = req.msgid;
				reply._req = req;
				// A result of 0 picks okEvent; any other value, including the local negative
				// codes, picks failEvent.
				mCallback.onHttpRequestCallback(reply.result == 0 ? config.okEvent() : config.failEvent(), req, reply);
			}
		});
	}

	private LPBaseReply execute(LPBaseReq req, LPRequestConfig config) {
		// The reply is parsed as the OK event's class even when the server reports a failure.
		Class<? extends LPBaseReply> replyClass = config.okEvent().getReplyClass();
		String response = null;
		int code;
		try {
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			for (Field f : req.getClass().getFields()) {
				// getFields lists public fields, inherited ones too. Null values are skipped, so
				// absent fields are not sent as the text "null".
				if (f.isAnnotationPresent(LPBodyField.class) && f.get(req) != null) {
					params.put(f.getName(), f.get(req));
				}
			}
			if (config.sign() == LPEncrypt.MD5) {
				// The sign is computed over the fields gathered so far and then appended last, so
				// it does not cover itself.
				params.put("sign", LPSignUtil.signByMD5(params, SIGN_SECURE_CODE));
			}
			response = post(serverUrl(config.url()), params);
			if (config.replyEncrypt() == LPEncrypt.DES) {
				response = decryptDES(response);
			}
			// Gson returns null for an empty body, which leads to -204 below.
			LPBaseReply reply = new Gson().fromJson(response, replyClass);
			if (reply != null) {
				reply._source = response;
				return reply;
			}
			code = -204;
		} catch (java.net.SocketTimeoutException e) {
			LPLogUtil.error(TAG, "execute", e);
			code = -2;
		} catch (Exception e) {
			LPLogUtil.error(TAG, "execute", e);
			// -1 when no response text was received, for example because the connect, write or
			// read failed. -4 when text arrived but decrypting or parsing it failed.
			code = response == null ? -1 : -4;
		}
		LPBaseReply reply = new LPBaseReply();
		reply.result = code;
		reply._source = response;
		return reply;
	}

	/** The request's url on the server the setting names, when there is one. */
	private static String serverUrl(String url) {
		String base = PushConfig.serverUrl;
		if (base == null || base.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return base + (path < 0 ? "" : url.substring(path));
	}

	private static String post(String url, Map<String, Object> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Keys and values are URL-encoded as UTF-8; values go through String.valueOf.
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			// Disconnects even when writing or reading throws.
			conn.disconnect();
		}
	}

	private static String decryptDES(String source) throws Exception {
		DESKeySpec spec = new DESKeySpec(DES_KEY.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		// Trims, Base64-decodes, then decrypts with DES/ECB/PKCS5; DESKeySpec uses only the first
		// 8 key bytes.
		return new String(cipher.doFinal(Base64.decode(source.trim(), Base64.DEFAULT)), "UTF-8");
	}
}
