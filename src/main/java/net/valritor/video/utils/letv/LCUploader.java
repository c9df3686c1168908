/*
 * Uploads a local video file in two network steps, each run on its own thread. tryUpload checks
 * its inputs, builds a signed URL for the init call, or for the resume call when a token is given,
 * and starts a GET. requestCallback takes the upload URL and token from the reply, passes the data
 * to handleInit, then starts a thread that POSTs the file as one multipart body. Progress and rate
 * reach handleProgress once per buffer written. callbackPost then reports success with
 * downloadUrl, restarts from a fresh init, or gives up after maxFailedCount failed posts.
 */
package net.valritor.video.utils.letv;

import com.alibaba.fastjson.JSONObject;
import com.quaravex.android.util.log.LogUtil;

import net.valritor.video.Constant;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class LCUploader {
	/**
	 * Joined as major.minor into the User-Agent of both requests, giving sds_upload/java/1.0.
	 */
	static int MajorVersion = 1;
	static int MinorVersion = 0;

	/**
	 * Codes for tryUpload's result and for failures found locally; other callbacks carry codes
	 * taken from the server.
	 */
	private static int FAILED = -1;
	private static int SUCCESS = 0;

	BaseFile baseFile;
	String filePath;

	String clientIp;
	/**
	 * Starts as the caller's resume token, empty for a new upload. requestCallback then replaces
	 * it with the token parsed from the returned upload URL.
	 */
	String token;
	/**
	 * Holds the signed API URL for the GET at first, then the server's upload URL that fileUpload
	 * posts to.
	 */
	String uploadUrl;
	com.letvcloud.sdk.gandalf.BlockCallback cbResult = null;

	Thread threadRequest;
	Thread threadProducer;

	private String userUnique = "";
	private String secretKey = "";
	/**
	 * The upload API, served on the app's server (Constant.URL, a setting pointing at this machine).
	 */
	private String apiUrl = Constant.URL + "lecloud/open.php";
	/**
	 * Values of the signed api parameter, choosing a fresh init or a resume by token.
	 */
	private String apiInit = "video.upload.init";
	private String apiResume = "video.upload.resume";

	private int resumePosition = 0;

	/**
	 * Counts POST replies whose body status is not 200; callbackPost keeps retrying until this
	 * reaches maxFailedCount.
	 */
	private int failedCount = 0;
	private int maxFailedCount = 20;//最大失败次数

	/**
	 * fileUpload resets this, so getRate measures only the POST.
	 */
	long startDate = System.currentTimeMillis();
	private  long bytesSent = 0;//已发送字节数
	/**
	 * Starts at 1 so getProgress divides by a nonzero value before initUpload sets the real
	 * length.
	 */
	private  long fileSize = 1;

	/*
	 * 上传参数
	 */
	public String format = "json";
	public String apiVersion = "2.0";
	public int errorCode = 0;
	public String message = "";
	public String downloadUrl = "";
	/**
	 * tryUpload never assigns this, so callbackPost's retry always passes "0" as the upload type.
	 */
	String uploadType = "0";
	public LCUploader(String userUnique, String secretKey) {
		this.userUnique = userUnique;
		this.secretKey = secretKey;
	}

	public static LCUploader create(String userUnique, String secretKey) {
		return new LCUploader(userUnique, secretKey);
	}

	/**
	 * Only existence is checked, so a directory path also passes.
	 */
	private Boolean checkFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the signed init URL, or "" after reporting the failure through cbResult; tryUpload
	 * treats "" as failure too.
	 */
	private String initUpload(String filePath, String clientIp,
			String uploadType) throws Exception {
		if (!checkFile(filePath)) {
			cbResult.handleComplete(FAILED, "file is not exists");
			return "";
		}

		baseFile = createFile(filePath, uploadType);
		if (baseFile == null) {
			cbResult.handleComplete(FAILED, "can't read file");
			return "";
		}

		String videoName = baseFile.Name();
		fileSize = baseFile.Length();
		// Refusing an empty file also keeps getProgress and isFinish meaningful.
		if (fileSize == 0) {
			cbResult.handleComplete(FAILED, "file size is zero");
			return "";
		}

		// A TreeMap keeps the keys sorted, so handleParam lists the query and builds the signature
		// in key order.
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("video_name", videoName);
		args.put("file_size", String.valueOf(fileSize));
		args.put("client_ip", clientIp);
		args.put("api", apiInit);
		args.put("uploadtype", uploadType);//上传视频的类型 [默认是｀0｀]
		args.put("uc1", "0");
		args.put("uc2", "0");
		String url = this.handleParam(args);
		return url;
	}

	/**
	 * Sends only the token and client IP. The file is still checked and opened, but its size is
	 * not sent.
	 */
	private String resumeUpload(String filePath, String clientIp, String uploadType, String token) throws Exception {
		if (!checkFile(filePath)) {
			cbResult.handleComplete(FAILED, "file is not exists");
			return "";
		}

		baseFile = createFile(filePath, uploadType);
		if (baseFile == null) {
			cbResult.handleComplete(FAILED, "can't read file");
			return "";
		}

		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("token", token);
		args.put("client_ip", clientIp);
		args.put("api", apiResume);
		args.put("uploadtype", uploadType);//上传视频的类型 [默认是｀0｀]
		String url = this.handleParam(args);
		return url;
	}

    public int tryUpload(String filePath,String clientIp, String uploadType, com.letvcloud.sdk.gandalf.BlockCallback cb) {
        return tryUpload(filePath, clientIp, uploadType, cb, "");
    }

	/**
	 * Returns SUCCESS as soon as the request thread starts; the real outcome arrives later through
	 * cb. A null cb returns FAILED with no callback, and each other failed check reports through
	 * cb first.
	 */
	public int tryUpload(String filePath, String clientIp, String uploadType, com.letvcloud.sdk.gandalf.BlockCallback cb, String token) {
		if (cb == null) {
			return FAILED;
		}

		if (userUnique.isEmpty() || secretKey.isEmpty()) {
			cb.handleComplete(FAILED, "userUnique and secretKey can't be nil");
			return FAILED;
		}

		if (filePath.isEmpty()) {
			cb.handleComplete(FAILED, "file is not exists");
			return FAILED;
		}

		if (clientIp.isEmpty()) {
			cb.handleComplete(FAILED, "clientIp can't be nil");
			return FAILED;
		}

		this.filePath = filePath;
		this.clientIp = clientIp;
		this.token = token;
		cbResult = cb;

		String strUploadUrl = "";
		try {
            // An empty token starts a new upload; any other token resumes an earlier one.
            if (token.isEmpty()) {
			    strUploadUrl = initUpload(filePath, clientIp,uploadType);
            } else {
                strUploadUrl = resumeUpload(filePath, clientIp,uploadType, token);
            }
		} catch (Exception e) {
			this.errorCode = FAILED;
			this.message = e.getMessage();
			cbResult.handleComplete(FAILED, "upload init failed");
			return FAILED;
		}

		if (strUploadUrl.isEmpty()) {
			this.errorCode = FAILED;
			this.message = "can't get uploadUrl";
			cbResult.handleComplete(FAILED, "upload init failed");
			return FAILED;
		}

		uploadUrl = strUploadUrl;
		tryRequest();
		return SUCCESS;
	}

	/**
	 * httpRequestGet catches its own errors and reports them through cbResult, so the outer catch
	 * seldom fires.
	 */
	private void tryRequest() {
		threadRequest = new Thread() {
			public void run() {
				try {
					httpRequestGet();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		threadRequest.start();
	}

	/**
	 * Started only from requestCallback after a successful init, so uploadUrl already holds the
	 * server's upload URL.
	 */
	private void tryProducer() {
		threadProducer = new Thread() {
			public void run() {
				try {
					fileUpload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		threadProducer.start();
	}

	public Boolean isFinish() {
		return fileSize == bytesSent;
	}

	/**
	 * Percent sent: 2048 of 8192 bytes gives 25.0.
	 */
	public double getProgress() {
		return bytesSent * 100.0 / fileSize;
	}

	/**
	 * Bytes per second since startDate: 4096 bytes after 2000 ms gives 2048.0. A zero interval
	 * returns the raw byte count rather than dividing by zero.
	 */
	public double getRate() {
		long ts = System.currentTimeMillis();
		long interval = ts - startDate;
		if (interval == 0) {
			return bytesSent;
		}

		return bytesSent * 1000.0 / interval;//B/s
	}

	public void stop() {
		;
	}

	/**
	 * Adds timestamp, user_unique, ver and format, then walks the sorted map once. The walk builds
	 * two strings: the URL-encoded query and a raw key+value string for signing. The sign is the
	 * MD5 of that string followed by secretKey. With only api=x and ver=2.0, the signed text would
	 * be apixver2.0 plus the secret.
	 */
	public String handleParam(TreeMap<String, String> args) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		// Whole seconds since the epoch: 12345678 ms becomes 12345.
		args.put("timestamp", String.valueOf(ts.getTime() / 1000));
		args.put("user_unique", userUnique);
		args.put("ver", apiVersion);
		args.put("format", format);

		StringBuilder urlParam = new StringBuilder();
		StringBuilder keyStr = new StringBuilder();

		Iterator<Map.Entry<String, String>> iter = args.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			String key =  entry.getKey().toString();
			String value =  entry.getValue().toString();

			// The first entry opens the query with ? and the rest join with &. Only this URL copy
			// is encoded; the signed text uses raw values.
			String para = (urlParam.length() == 0 ? "?" : "&") + key + "="
					+ URLEncoder.encode(value, "utf-8");
			urlParam.append(para);

			keyStr.append(key + value);
		}

		keyStr.append(secretKey);

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(keyStr.toString().getBytes());
		byte[] output = md5.digest();
		StringBuilder sb = new StringBuilder();
		for (byte b : output) {
			// Masking with 0xFF maps a negative byte into 0..255, and a single digit is padded:
			// byte 10 gives a, which becomes 0a. The 16 digest bytes therefore always give 32 hex
			// characters.
			String number = Integer.toHexString(b & 0xFF);
			if (number.length() == 1) {
				number = "0" + number;
			}
			sb.append(number);
		}
		String signStr = sb.toString().toLowerCase();
		urlParam.append("&sign=" + signStr);
		return apiUrl + urlParam.toString();
	}

	// get方法请求生成token和其他一些信息
	private void httpRequestGet() {
		try {
			URL url = new URL(uploadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", "letv_sdk; sds_upload/java/"
					+ MajorVersion + "." + MinorVersion);

			// For error statuses getInputStream throws, so those reach the catch below instead of
			// requestCallback.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line = "";
			StringBuilder all = new StringBuilder();
			while ((line = in.readLine()) != null) {
				all.append(line);
			}
			// The body lines are joined without line breaks.
			requestCallback(conn.getResponseCode(), all.toString());
		} catch (Exception e) {
			this.errorCode = FAILED;
			this.message = e.getMessage();
			cbResult.handleComplete(this.errorCode, this.message);
		}
	}

	// 通过post方式上传文件
	private void fileUpload() throws IOException {
		startDate = System.currentTimeMillis();
		try {
			String crlf = "\r\n";
			String twoHyphens = "--";
			String boundary = "Vsfjyx2ymHFg03esfaKO6jy";
			URL url = new URL(uploadUrl);
			File file = new File(filePath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			conn.setRequestProperty("X_FILENAME", file.getName());
			conn.setRequestProperty("User-Agent", "letv_sdk; sds_upload/java/"
					+ MajorVersion + "." + MinorVersion);

			StringBuilder sb = new StringBuilder();
			sb.append(twoHyphens);
			sb.append(boundary);
			sb.append(crlf);
			// The form part is named after the file and also carries it as filename.
			sb.append("Content-Disposition: form-data; name=\""
					+ file.getName() + "\";filename=\"" + file.getName() + "\""
					+ crlf);
			sb.append(crlf);

			StringBuilder sbEnd = new StringBuilder();
			sbEnd.append(crlf);
			sbEnd.append(twoHyphens + boundary + twoHyphens + crlf);

			// Fixed-length streaming needs the exact byte count: the file length plus the
			// multipart header and the closing boundary. Each piece is measured with the same
			// getBytes call used to write it. The body is then streamed without being buffered
			// whole.
			long total = file.length() + sb.toString().getBytes().length
					+ sbEnd.toString().getBytes().length;

			conn.setFixedLengthStreamingMode(total);
			DataOutputStream out = new DataOutputStream(
					conn.getOutputStream());
			DataInputStream in = new DataInputStream(
					new FileInputStream(file));

			out.write(sb.toString().getBytes());

			int bytes = 0;
			byte[] bufferOut = new byte[4096];
			// Each buffer is counted right after it is written, so progress covers file bytes
			// only, not the multipart framing.
			while ((bytes = in.read(bufferOut)) != -1) {
				out.write(bufferOut, 0, bytes);
				updateProgress(bytes);
			}

			out.write(sbEnd.toString().getBytes());
			in.close();

			out.flush();
			out.close();

			BufferedReader bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = "";
			StringBuilder all = new StringBuilder();
			while ((line = bf.readLine()) != null) {
				all.append(line);
			}

			// callbackPost runs inside this try, so its JSON errors also end in handleComplete
			// with FAILED.
			callbackPost(conn.getResponseCode(), all.toString());
		} catch (Exception e) {
			e.printStackTrace();
			cbResult.handleComplete(FAILED, e.getMessage());
		}

	}

	// get请求完成的回调函数
	public void requestCallback(int statusCode, String data) {
        // errorCode holds the HTTP status at first. On a non-200 status the callback gets whatever
        // message an earlier step left.
        this.errorCode = statusCode;
		if (this.errorCode != 200) {
			cbResult.handleComplete(this.errorCode, this.message);
		} else {
            LogUtil.i("letv data = " + data);
			try {
				JSONObject jsonObject = JSONObject.parseObject(data);
				// The JSON code replaces the HTTP status, and 0 means the request was accepted. A
				// missing code cannot be unboxed, and the catch below reports it.
				this.errorCode = jsonObject.getInteger("code");
				this.message = jsonObject.getString("message");
				if (this.errorCode != 0) {
					cbResult.handleComplete(this.errorCode, this.message);
				} else {
					//是否断网 断电等引起的续传，不是的话为上传起点
					if (!token.isEmpty()) {
						resumePosition = jsonObject.getJSONObject("data").getInteger("upload_size");
					}

					final String strUploadUrl = jsonObject.getJSONObject("data").getString("upload_url");
					// The trimmed URL is both the POST target and the source of the token.
					uploadUrl = strUploadUrl.substring(0,strUploadUrl.length() - 10);
					// Takes the text between token= and the next &: ...?token=abc&x=1 gives abc. A
					// URL without token= throws, and the catch below reports it.
					token = uploadUrl.split("token=")[1].split("&")[0];
					cbResult.handleInit(jsonObject.getString("data"));
					// handleInit gets the data object as JSON text before the upload thread
					// starts.
					tryProducer();
				}

			} catch (Exception e) {
			    this.errorCode = FAILED;
			    this.message = e.getMessage();
				cbResult.handleComplete(this.errorCode,this.message);
			}
		}
	}

	// post请求完成后的回调
	public void callbackPost(int statusCode, String data) {
		this.errorCode = statusCode;
		if (this.errorCode != 200) {
			cbResult.handleComplete(this.errorCode, this.message);
		} else {
			JSONObject jsonObject = JSONObject.parseObject(data);
			// Success here is status 200 inside the body, separate from the HTTP status checked
			// above.
			this.errorCode = jsonObject.getInteger("status");
			this.message = jsonObject.getString("msg");
			if (this.errorCode != 200) {
				failedCount++;
				// With maxFailedCount at 20, failures 1 to 19 each restart from a fresh init,
				// since the short tryUpload passes an empty token. The 20th failure is reported.
				if (failedCount >= maxFailedCount) {
					cbResult.handleComplete(this.errorCode, this.message);
				} else {
					tryUpload(filePath, clientIp, uploadType, cbResult);
				}
			} else {
				// downloadUrl stays readable on the instance after the callback.
				this.downloadUrl = jsonObject.getString("downloadUrl");
				errorCode = 0;
				message = "send success";
				cbResult.handleComplete(this.errorCode, this.message);
			}
		}
	}

	/**
	 * 更新进度条显示
	 */
	public void updateProgress(long sendBytes) {
		// Runs on the upload thread, so handleProgress is called there once per buffer.
		bytesSent += sendBytes;
		cbResult.handleProgress(getProgress(), getRate());
	}

	private BaseFile createFile(String filePath, String uploadType)
			throws IOException {
		BaseFile file = null;
		// Only type "0" yields a file. Any other type gives null, which the callers report as
		// can't read file.
		if (uploadType.equals("0")) {
			file = WholeFile.createFile(filePath);
		}
		return file;
	}

}
