/*
 * Gathers static helpers for the app's screens and services: toasts and the soft keyboard, input
 * checks and display formats, image URLs and loader options, bitmap decoding, rotation and
 * caching, files on external storage, chat sounds and notifications, and the current user's saved
 * data. Several helpers read the logged-in user and its settings through GoddessPlanApplication
 * and save changes through DBHelper. When the user is null, the sound and notification helpers
 * fall back to sound and vibration on, with no quiet hours. zipImage chains getImageInformation,
 * getSmallBitmap, setImageRotate and bitmapToFile, while createDownFile, instanll and
 * DownloadProvider all use downloadDir.
 */
package me.quanerex.goddess.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.base.LoginActivity;
import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.MsgBean;
import me.quanerex.goddess.bean.common.MyInformation;
import me.quanerex.goddess.bean.common.Notify;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.tcp.receiver.CommonMsgResponse;
import me.quanerex.goddess.chat.ChatActivity;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.net.tcp.ChatTCPSocket;
import me.quanerex.goddess.net.tcp.TcpSendQueue;
import me.quanerex.goddess.push.PushService;

/**
 * 通用工具：提示、键盘、图片、文件、网络、通知、登录状态等。
 */
public class Util {

	/** 应用在 sd 卡上的目录名 */
	private static final String APP_DIR = "GoddessPlan";

	/** getOutputMediaFileUri 的类型：图片 */
	private static final int MEDIA_TYPE_IMAGE = 1;

	/** 用户头像默认尺寸 */
	private static final String USER_FACE_STYLE = "@!100x100";

	/** 聊天图片缩略图尺寸 */
	private static final String THUMBNAIL_STYLE = "@!thumbnail";

	/** 聊天图片缩略图的最长边（dp） */
	private static final int THUMBNAIL_MAX_SIZE = 200;

	/** 压缩图片时的目标尺寸 */
	private static final int ZIP_WIDTH = 720;
	/**
	 * Passed with ZIP_WIDTH to getSmallBitmap, which halves the decode only while both sides stay
	 * at or above these sizes.
	 */
	private static final int ZIP_HEIGHT = 1280;

	/** 消息通知的通道 */
	private static final String NOTIFY_CHANNEL_ID = "goddess_msg";

	/** 引导页时间保存的文件名和键 */
	private static final String GUIDE_PREFERENCES = "guide";
	private static final String GUIDE_TIME = "guide_time";

	// ======================== 提示与键盘 ========================

	public static void ShowTips(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 带图标的提示
	 */
	public static void showImageTips(Context context, int resId, String msg) {
		// A vertical layout with the icon above the text becomes the toast's whole view, centred
		// on screen; 0xcc000000 is black at about 80% opacity.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = dip2px(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xcc000000);

		ImageView image = new ImageView(context);
		image.setImageResource(resId);
		layout.addView(image);

		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(0xffffffff);
		text.setGravity(Gravity.CENTER);
		layout.addView(text);

		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 显示或隐藏输入法，显示时输入焦点给 view
	 */
	public static void setInputShow(boolean show, Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// Focus is requested first because showSoftInput works on the view that holds input
			// focus.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 强制弹出或收起输入法（用于弹出框里的输入框，焦点已由调用者设置）
	 */
	public static void showKeyBoard(boolean show, Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// toggleSoftInput takes no view, which is why the caller must already have set focus;
			// hiding still uses the view's window token.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	// ======================== 格式与校验 ========================

	/**
	 * 手机号：1 开头的 11 位数字，第二位 3-9
	 */
	public static boolean isMobileNO(String mobiles) {
		// For example, 13812345678 passes, 12812345678 fails on its second digit, and any length
		// other than 11 fails.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 密码只能是数字和字母
	 */
	public static boolean stringFilter(String str) {
		// An empty string fails because + needs at least one character; spaces and symbols also
		// fail.
		return str.matches("^[A-Za-z0-9]+$");
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.75 gives
		// 17.5 + 0.5 = 18 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 整点显示，例如 8 得 "08:00"
	 */
	public static String doNumber(int hour) {
		return String.format("%02d:00", hour);
	}

	/**
	 * 由生日（如 "1990-05-20"）算年龄：今年减出生年份，生日为空或年份不对时为 0
	 */
	public static int getAge(String birthday) {
		// Only the first four characters are read and month and day are ignored, so everyone born
		// in 1990 gets the same age all year.
		if (birthday == null || birthday.length() < 4) {
			return 0;
		}
		try {
			int year = Integer.parseInt(birthday.substring(0, 4));
			// A year of 0000 counts as unknown instead of giving the current year as the age.
			if (year == 0) {
				return 0;
			}
			return Calendar.getInstance().get(Calendar.YEAR) - year;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 聚会时间（unix 时间，秒或毫秒）显示为 "MM月dd日 HH:mm"，不是数字时为 ""
	 */
	public static String getPartyTime(String time) {
		try {
			long t = Long.parseLong(time);
			// Values shorter than 13 digits, such as 10-digit ones, are taken as seconds and
			// multiplied by 1000; longer values are used as milliseconds.
			if (time.length() < 13) {
				t = t * 1000;
			}
			// Formatted in the device's default time zone.
			return new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(t));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * 对方与自己的距离，位置都是 "经度:纬度"；显示同聊天消息里的距离，未知时为 "未知"
	 */
	public static String getDistance(String x_y) {
		String s = "未知";
		UserInformation info = GoddessPlanApplication.getApplication().getUserInformation();
		// A missing position on either side, or no logged-in user, gives "未知" without computing
		// anything.
		if (x_y == null || x_y.equals("") || info == null || info.getX_y() == null || info.getX_y().equals("")) {
			return s;
		}
		try {
			String[] other = x_y.split(":");
			String[] self = info.getX_y().split(":");
			// Each position is split on ":" and its second field is passed before its first, first
			// for the other user and then for this user.
			int dis = (int) CommonMsgResponse.GetDistance(Double.parseDouble(other[1]),
					Double.parseDouble(other[0]), Double.parseDouble(self[1]), Double.parseDouble(self[0]));
			// Distances above 140 are rounded to the nearest hundred and shown in tenths: 1234
			// gives (1284 / 100) = 12, then 12 / 10f = "1.2km". Anything up to 140 shows the floor
			// value "0.1km".
			if (dis > 140) {
				s = ((dis + 50) / 100) / 10f + "km";
			} else {
				s = "0.1km";
			}
		} catch (Exception e) {
			// A malformed position, such as one with no ":", ends here and the result stays "未知".
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 是否同一条消息（重复投递的消息 msgId 和发送者都相同）
	 */
	public static boolean isEqual(MsgBean latest, MsgBean msg) {
		if (latest == null || msg == null) {
			return false;
		}
		return latest.getMsgId() == msg.getMsgId() && latest.getUid() == msg.getUid();
	}

	// ======================== 图片地址与显示参数 ========================

	/**
	 * 加上用户头像尺寸 "@!100x100"
	 */
	public static String getUserFaceImageUrl(String url) {
		return getUserFaceImageUrl(url, USER_FACE_STYLE);
	}

	/**
	 * 给图片地址加上尺寸后缀，例如 "@!160x160"；已有的尺寸后缀先去掉
	 */
	public static String getUserFaceImageUrl(String url, String style) {
		// Null or empty is returned unchanged.
		if (url == null || url.equals("")) {
			return url;
		}
		// Everything from the first "@!" on is cut, so "a.jpg@!50x50" with the default style
		// becomes "a.jpg@!100x100" and the two suffixes are not stacked.
		int index = url.indexOf("@!");
		if (index != -1) {
			url = url.substring(0, index);
		}
		return url + style;
	}

	/**
	 * 聊天图片的缩略图地址
	 */
	public static String getThumbnailImageUrl(String url) {
		// Unlike getUserFaceImageUrl, no existing suffix is removed, so this expects a plain image
		// URL.
		return url + THUMBNAIL_STYLE;
	}

	/**
	 * 消息里保存的图片地址是 "http://" 加相对路径，换成图片服务器地址
	 */
	public static String getImageUrlByHost(String path) {
		if (path.startsWith("http://")) {
			return Consts.API_IMAGE_HOST + path.substring("http://".length());
		}
		return path;
	}

	/**
	 * 相对地址补上服务器域名
	 */
	public static String getUrlByDomain(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// Any string without an http or https scheme is appended as it is: "/a" becomes
		// Consts.API_SERVER_DOMIN followed by "/a".
		return Consts.API_SERVER_DOMIN + url;
	}

	/**
	 * 是否有该名字的图片资源
	 */
	public static boolean hasImage(String name) {
		if (name == null || name.equals("")) {
			return false;
		}
		try {
			// Looks the name up by reflection as a field of the generated R.drawable class; only
			// whether the field exists matters, and its value is not read.
			R.drawable.class.getField(name);
			return true;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}

	public static DisplayImageOptions getDisplayImageOptions(int resId) {
		// The same resource is shown while loading, for an empty URI and after a failure; results
		// are cached both in memory and on disk.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/**
	 * 圆形显示的图片参数
	 */
	public static DisplayImageOptions getDisplayCycleImageOptions(int resId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}

	// ======================== 图片处理 ========================

	/**
	 * 按目标尺寸缩小解码图片（采样率取 2 的幂，结果不小于目标尺寸的一半）
	 */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Trace: a 3000x4000 source with 720x1280 doubles to 2 because 1500 >= 720 and 2000 >=
		// 1280. It stops there because 4000 / 4 = 1000 < 1280, so the decode is 1500x2000. A
		// source already smaller than the target keeps 1.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// The second decode uses the sample size and gives null for a file it can't decode, which
		// zipImage checks.
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 图片文件路径与旋转角度
	 *
	 * @return {路径, 旋转角度}，角度为 "0"、"90"、"180"、"270"
	 */
	public static String[] getImageInformation(Context context, Uri uri) {
		// The path is null for a content address with no row; readPictureDegree then gives 0.
		String path = getPath(context, uri);
		return new String[] { path, String.valueOf(readPictureDegree(path)) };
	}

	/**
	 * 读照片 exif 里的旋转角度
	 */
	private static int readPictureDegree(String path) {
		if (path == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// EXIF orientations that are not plain rotations, such as mirrored ones, give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Uri 对应的文件路径：file:// 或不带 scheme 的直接取路径，content:// 查媒体库
	 */
	public static String getPath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// A missing scheme is treated as a bare file path.
		if (scheme == null || "file".equals(scheme)) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			// Asks the content resolver for the media DATA column, which holds the file path.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			// The cursor is closed in finally, so it is released on the early return too.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static String getBitmapPathFromUri(Context context, Uri uri) {
		return getPath(context, uri);
	}

	public static Bitmap setImageRotate(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter true smooths the rotated pixels; for 90 or 270 degrees the result's width and
		// height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把图片压成 jpg 存到缓存目录
	 *
	 * @param quality jpg 质量 0-100
	 * @return 文件路径，失败时为 null
	 */
	public static String bitmapToFile(Context context, Bitmap bitmap, int quality) {
		// The external cache is preferred; getExternalCacheDir returns null when shared storage
		// isn't available, and the internal cache is used then.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		FileOutputStream out = null;
		try {
			// createTempFile creates a new file with a unique img_*.jpg name, so repeated calls
			// don't overwrite each other.
			File file = File.createTempFile("img_", ".jpg", dir);
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an IOException; the stream has still been closed in finally.
		return null;
	}

	/**
	 * 压缩图片用于上传或裁剪：缩小到约 720x1280，按拍照方向转正，存成 jpg
	 *
	 * @return 压缩后的文件路径，读不出图片时为 null
	 */
	public static String zipImage(Context context, Uri uri) {
		String[] info = getImageInformation(context, uri);
		// Decodes at roughly 720x1280 or larger before any rotation, so the rotated copy is made
		// from the smaller bitmap.
		Bitmap bitmap = getSmallBitmap(info[0], ZIP_WIDTH, ZIP_HEIGHT);
		if (bitmap == null) {
			return null;
		}
		// The degree comes back as text from getImageInformation; "0" skips the extra rotated
		// copy.
		if (!"0".equals(info[1])) {
			bitmap = setImageRotate(bitmap, Integer.parseInt(info[1]));
		}
		return bitmapToFile(context, bitmap, 80);
	}

	/**
	 * 聊天图片缩略图的尺寸（dp）：最长边不超过 200，保持宽高比
	 *
	 * @return {宽, 高}
	 */
	public static int[] getBitmapWidth_Height(int width, int height) {
		int max = Math.max(width, height);
		if (max <= THUMBNAIL_MAX_SIZE) {
			return new int[] { width, height };
		}
		// Multiplying before dividing keeps integer precision: 400x300 has max 400 and gives
		// 400*200/400 = 200 by 300*200/400 = 150.
		return new int[] { width * THUMBNAIL_MAX_SIZE / max, height * THUMBNAIL_MAX_SIZE / max };
	}

	/**
	 * 聊天图片缩略图，大小与消息列表里显示的一致（尺寸 x density x 2/3）
	 */
	public static Bitmap getThumbnailImage(Bitmap bitmap, float density) {
		int[] w_h = getBitmapWidth_Height(bitmap.getWidth(), bitmap.getHeight());
		// The sizes are in dp, so they are scaled by density and by 2/3: 200x150 at density 3
		// gives 400x300 px. The floor of 1 keeps createScaledBitmap from getting a zero size.
		int w = Math.max(1, (int) (w_h[0] * density * 2 / 3));
		int h = Math.max(1, (int) (w_h[1] * density * 2 / 3));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 裁成圆形（取中间的正方形）
	 */
	public static Bitmap toCycleBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The oval is drawn first; with SRC_IN, the bitmap drawn next shows only where the oval is
		// opaque, so swapping these two steps would lose the mask.
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A 300x200 bitmap gives size 200, left 50 and top 0, which keeps the centre square.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 画一排页码点，选中的用 selectRes，其它用normalRes，点之间隔半个点
	 *
	 * @param size 每个点的边长（像素）
	 */
	public static Bitmap drawPoint(int count, int selected, Context context, int normalRes, int selectRes, int size) {
		// A count or size of zero or less, or a resource that can't be decoded, gives null.
		if (count <= 0 || size <= 0) {
			return null;
		}
		Bitmap normal = BitmapFactory.decodeResource(context.getResources(), normalRes);
		Bitmap select = BitmapFactory.decodeResource(context.getResources(), selectRes);
		if (normal == null || select == null) {
			return null;
		}
		int gap = size / 2;
		// Count 3 and size 20 give gap 10 and width 3*20 + 2*10 = 80, with dots at left 0, 30 and
		// 60.
		Bitmap bitmap = Bitmap.createBitmap(count * size + (count - 1) * gap, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < count; i++) {
			int left = i * (size + gap);
			// Each resource bitmap is scaled into a size-by-size square whatever its own size; a
			// selected index outside 0 to count-1 draws every dot as normal.
			canvas.drawBitmap(i == selected ? select : normal, null, new Rect(left, 0, left + size, size), null);
		}
		return bitmap;
	}

	/**
	 * 分享用的缩略图数据
	 *
	 * @param needRecycle 转完后回收 bitmap
	 */
	public static byte[] getBitmapBytes(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The quality argument has no effect on lossless PNG. Compressing has to come before
		// recycle, because recycle frees the pixels.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * 缓存处理过的图片（如模糊后的背景），按原图地址存放
	 */
	public static void saveCacheImage(String url, byte[] data) {
		FileOutputStream out = null;
		try {
			// Overwrites any earlier cached data for the same URL.
			out = new FileOutputStream(getCacheImageFile(url));
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 取 saveCacheImage 缓存的图片，没有时为 null
	 */
	public static Bitmap getCacheImage(String url) {
		if (url == null) {
			return null;
		}
		File file = getCacheImageFile(url);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private static File getCacheImageFile(String url) {
		// The processed folder is created on demand, so saveCacheImage and getCacheImage can both
		// call this first.
		File dir = new File(GoddessPlanApplication.getApplication().getCacheDir(), "processed");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name;
		try {
			// URL encoding turns slashes and colons into %XX sequences, so each URL maps to one
			// file name in a single folder; the hash is used only if UTF-8 were unsupported.
			name = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			name = String.valueOf(url.hashCode());
		}
		return new File(dir, name);
	}

	// ======================== 文件与存储 ========================

	public static boolean isSDState() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 拍照保存的文件地址：sd 卡图片目录下 GoddessPlan/IMG_时间.jpg，没有 sd 卡时为 null
	 */
	public static Uri getOutputMediaFileUri(int type) {
		// Only MEDIA_TYPE_IMAGE is handled. Any other type gives null, and so does unmounted
		// storage or a folder that can't be created.
		if (type != MEDIA_TYPE_IMAGE || !isSDState()) {
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		// The timestamp is to the second, so two shots in the same second share one file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return Uri.fromFile(new File(dir, "IMG_" + timeStamp + ".jpg"));
	}

	/**
	 * 在 sd 卡 GoddessPlan/download 下建下载文件，文件名取地址最后一段
	 */
	public static File createDownFile(String url) throws IOException {
		File dir = downloadDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = url.substring(url.lastIndexOf("/") + 1);
		int query = name.indexOf("?");
		if (query != -1) {
			name = name.substring(0, query);
		}
		File file = new File(dir, name);
		// Any earlier file of that name is removed, so the download starts from an empty file.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	/**
	 * 下载目录：sd 卡 GoddessPlan/download，DownloadProvider 也从这里读
	 */
	static File downloadDir() {
		// Package-private, so DownloadProvider in the same package resolves file names against
		// this same folder.
		return new File(Environment.getExternalStorageDirectory(), APP_DIR + "/download");
	}

	public static void closeDataStream(BufferedOutputStream bos, FileOutputStream fos, InputStream is,
			BufferedInputStream bis, HttpURLConnection conn) throws IOException {
		// Flushed before closing so that buffered bytes reach the file stream under it.
		bos.flush();
		bos.close();
		fos.close();
		bis.close();
		is.close();
		conn.disconnect();
	}

	/**
	 * 安装下载好的 apk
	 */
	public static void instanll(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the install screen start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(file);
		// Android 7 起 file: 地址交给别的应用会抛异常，改由 DownloadProvider 读给安装程序
		if (Build.VERSION.SDK_INT >= 24) {
			uri = DownloadProvider.uriFor(context, file);
			// Grants the installer read access to the content address, which DownloadProvider then
			// serves.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 解压 path 目录下的 zip 文件到 path 目录
	 *
	 * @return 是否成功
	 */
	public static boolean unZip(String fileName, String path) {
		ZipInputStream zis = null;
		try {
			// The zip and its entries are both resolved against path, so entry names that contain
			// folders create those folders under it.
			zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(new File(path, fileName))));
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(path, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are made for entries whose directory entries don't come before
				// them.
				target.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(target);
				int read;
				while ((read = zis.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Files extracted before the IOException stay on disk.
			return false;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 目录下全部文件的大小（字节）
	 */
	public static long getDirSize(File dir) {
		long size = 0;
		// listFiles gives null for a missing or unreadable folder or for a plain file, and that
		// counts as 0.
		File[] files = dir.listFiles();
		if (files == null) {
			return size;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				size += getDirSize(file);
			} else {
				size += file.length();
			}
		}
		return size;
	}

	/**
	 * 删除目录里的全部内容，目录本身保留
	 */
	public static void emptyDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders are emptied first because File.delete fails on a folder that still
				// has contents.
				emptyDir(file);
			}
			file.delete();
		}
	}

	// ======================== 网络 ========================

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ======================== 声音与通知 ========================

	/**
	 * 收到当前聊天室的消息时的提示音和震动，按用户的声音、震动、免打扰设置
	 */
	public static void playRingtone() {
		Context context = GoddessPlanApplication.getApplication();
		UserInformation.Setting setting = getSetting();
		// Quiet hours silence both sound and vibration; a null setting means no quiet hours.
		if (isQuietTime(setting)) {
			return;
		}
		// Without a user or settings, both sound and vibration play.
		if (setting == null || !setting.isHasNoVoice()) {
			playSound(context, R.raw.ring_in);
		}
		if (setting == null || !setting.isHasNoVibrate()) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
		}
	}

	/**
	 * 下拉刷新完成的提示音
	 */
	public static void playPullRing(Context context) {
		playSound(context, R.raw.ref_success);
	}

	private static void playSound(Context context, int rawId) {
		// create returns null when the resource can't be prepared, and then nothing plays.
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player == null) {
			return;
		}
		// Each player releases itself when its sound ends; nothing else keeps a reference to it.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/**
	 * 收到不在当前聊天室的消息时发通知，点击进入该聊天室。
	 * 设置了“新消息通知”时显示发送者和内容，否则只提示有新消息。
	 */
	public static void sendNotify(Context context, MsgBean msg) {
		UserInformation.Setting setting = getSetting();
		String text;
		if (setting != null && setting.isHasInformationNotify()) {
			String name = msg.getNickName();
			// The friend's nickname, when set, takes the place of the sender name from the
			// message, giving text such as "nickname: [图片]".
			if (msg.getFriend() != null && msg.getFriend().getNickname() != null) {
				name = msg.getFriend().getNickname();
			}
			text = (name == null ? "" : name + ": ") + getMsgText(msg);
		} else {
			// Without that setting, or without a user, the sender and content are hidden.
			text = "你收到了一条新消息";
		}
		showChatNotification(context, msg.isPrivate(), msg.getGroupId(), context.getString(R.string.app_name), text);
	}

	/**
	 * 推送服务收到的消息显示为通知，点击进入对应聊天室
	 */
	public static void showNotification(Context context, Notify notify) {
		String title = notify.getTitle();
		// A missing or empty title falls back to the app name.
		if (title == null || title.equals("")) {
			title = context.getString(R.string.app_name);
		}
		showChatNotification(context, notify.isPrivate(), notify.getGroupId(), title, notify.getContent());
	}

	/**
	 * 图片、语音和表情消息的 msg 是文件地址，显示成文字；其他消息直接显示内容
	 */
	public static String getMsgText(MsgBean msg) {
		switch (msg.getMsgType()) {
		case MsgBean.MSG_TYPE_IMAGE:
			return "[图片]";
		case MsgBean.MSG_TYPE_VOICE:
			return "[语音]";
		case MsgBean.MSG_TYPE_GIF:
			return "[表情]";
		default:
			return msg.getMsg();
		}
	}

	/**
	 * 每个聊天室一条通知；声音、震动按用户设置，免打扰时段内不响不震
	 */
	private static void showChatNotification(Context context, boolean isPrivate, int groupId, String title,
			String text) {
		UserInformation.Setting setting = getSetting();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, ChatActivity.class);
		// CLEAR_TOP brings an open ChatActivity to the front instead of stacking another one;
		// NEW_TASK allows starting from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isPrivate", isPrivate);
		intent.putExtra("groupId", String.valueOf(groupId));
		intent.putExtra("from", PushService.TOCHAT);
		// 私聊和群聊的号可能相同，请求码分开，免得互相覆盖
		int requestCode = isPrivate ? groupId * 2 + 1 : groupId * 2;
		// UPDATE_CURRENT replaces the extras of an existing pending intent with the same request
		// code; a mutability flag is required from Android 12 on.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists leaves it unchanged, so this can run on every
			// notification.
			nm.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, NOTIFY_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// defaults stays 0 during quiet hours, so the notification still appears but makes no
		// sound and no vibration.
		int defaults = 0;
		if (!isQuietTime(setting)) {
			if (setting == null || !setting.isHasNoVoice()) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (setting == null || !setting.isHasNoVibrate()) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setDefaults(defaults)
				.setContentIntent(pendingIntent);
		// The tag plus the group id gives one notification per chat: a new message replaces the
		// previous one from the same chat, and private and group chats that share an id stay
		// separate.
		nm.notify(isPrivate ? "private" : "group", groupId, builder.build());
	}

	private static UserInformation.Setting getSetting() {
		UserInformation user = GoddessPlanApplication.getApplication().getUserInformation();
		// Callers treat null as the default settings.
		return user == null ? null : user.getSetting();
	}

	/**
	 * 现在是否在免打扰时段 [from, to)，可以跨零点，例如 22 到 8 点
	 */
	private static boolean isQuietTime(UserInformation.Setting setting) {
		if (setting == null || !setting.isHasQuietTime()) {
			return false;
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int from = setting.getFromQuietTime();
		int to = setting.getToQuietTime();
		// From 22 to 8 takes the second branch: hour 23 and hour 7 are quiet, while hour 8 is not.
		if (from < to) {
			return hour >= from && hour < to;
		} else if (from > to) {
			return hour >= from || hour < to;
		}
		// Equal from and to never count as quiet.
		return false;
	}

	/**
	 * 群提醒开关：记到聊天室（收到群消息时据此决定是否提醒）和数据库
	 *
	 * @param setup 1 提醒，0 不提醒
	 */
	public static void setNotification(int groupId, int setup) {
		BigTableInformation info = GoddessPlanApplication.getApplication().findBigTableInformationByGroupId(false,
				groupId);
		if (info != null) {
			// The in-memory chat room is updated only if it is loaded; the database is updated
			// either way.
			info.setSetup(setup);
		}
		DBHelper.getInstance().updateGroupSetupByGrouId(setup, groupId);
	}

	// ======================== 用户资料与登录状态 ========================

	/**
	 * 更新当前用户的金币数并保存
	 */
	public static void updateCoin(int coin) {
		UserInformation user = GoddessPlanApplication.getApplication().getUserInformation();
		// Without a logged-in user nothing is changed or saved.
		if (user == null) {
			return;
		}
		user.setCoin(coin);
		DBHelper.getInstance().updateUserInformation(user);
	}

	/**
	 * 服务器返回的个人资料写入当前用户并保存
	 */
	public static void updateUserinfo(MyInformation info) {
		UserInformation user = GoddessPlanApplication.getApplication().getUserInformation();
		if (user == null) {
			return;
		}
		// Every field is copied onto the existing object instead of replacing it, so other holders
		// of the current user see the new values.
		user.setVersion(info.getVersion());
		user.setNickname(info.getNickname());
		user.setAge(info.getAge());
		user.setCoin(info.getCoin());
		user.setExchange_gift(info.getExchange_gift());
		user.setHobby(info.getHobby());
		user.setSex(info.getSex());
		user.setUser_type(info.getUser_type());
		user.setUserface(info.getUserface());
		user.setWeibo_url(info.getWeibo_url());
		user.setBirthday(info.getBirthday());
		user.setIdiograph(info.getIdiograph());
		user.setQr_code(info.getQr_code());
		user.setOccupation(info.getOccupation());
		user.setXyz(info.getXyz());
		user.setRegtime(info.getRegtime());
		DBHelper.getInstance().updateUserInformation(user);
	}

	/**
	 * 保存推送服务器地址（"host:port"）、时间戳和签名：写入偏好设置（PushConnParams 在用户资料里没有签名时读这里），
	 * 并更新当前用户的推送参数
	 */
	public static void savePushToken(String address, int timestamp, String sign) {
		UserPreferences preferences = UserPreferences.getInstance();
		// The preferences are written even when no user is loaded.
		preferences.saveStringKeyValue(PushService.PREFERENCES_IP_ADDRESS, address);
		preferences.saveIntKeyValue(PushService.PREFERENCES_TIMESTAMP, timestamp);
		preferences.saveStringKeyValue(PushService.PREFERENCES_SIGN, sign);

		UserInformation user = GoddessPlanApplication.getApplication().getUserInformation();
		if (user == null) {
			return;
		}
		UserInformation.PushTcpParams params = user.getPushParams();
		if (params == null) {
			// A user without push parameters gets a new set.
			params = new UserInformation.PushTcpParams();
		}
		params.setSign(sign);
		params.setTimestamp(timestamp);
		// "host:9000" gives host "host" and port 9000; an address without ":" leaves host and port
		// as they were.
		if (address != null && address.contains(":")) {
			String[] strs = address.split(":");
			params.setHost(strs[0]);
			params.setPort(Integer.parseInt(strs[1]));
		}
		user.setPushParams(params);
		DBHelper.getInstance().updateUserInformation(user);
	}

	/**
	 * 记下引导页显示的时间
	 */
	public static void saveGuideTime(Context context) {
		context.getSharedPreferences(GUIDE_PREFERENCES, Context.MODE_PRIVATE).edit()
				.putLong(GUIDE_TIME, System.currentTimeMillis()).commit();
	}

	/**
	 * 结束当前登录：保存聊天室数据、记下退出状态，停掉推送和聊天连接，清除登录信息，
	 * 关闭所有页面回到登录页重新登录以取得新的 token。
	 *
	 * @param isNormalExit 记入用户的退出状态（见 DBHelper.updateExitStateByUid）
	 */
	public static void exitCurrentLoginOrUpdateUserToken(Activity activity, boolean isNormalExit) {
		GoddessPlanApplication application = GoddessPlanApplication.getApplication();
		// Chat room data is flushed to the database before the application's copy is cleared below
		// and before DBHelper is closed.
		DBHelper.getInstance().updateDataFlashToDatabase(application.getBigTableInformations());
		UserInformation user = application.getUserInformation();
		if (user != null) {
			DBHelper.getInstance().updateExitStateByUid(user.getUid(), isNormalExit);
		}
		// The push service and chat connections are stopped before the login data they rely on is
		// cleared.
		PushService.actionStop(activity);
		TcpSendQueue tcp_send_queue = application.getTcp_send_queue();
		if (tcp_send_queue != null) {
			tcp_send_queue.stop();
			tcp_send_queue.clear();
		}
		ChatTCPSocket chat_tcp_socket = application.getChat_tcp_client();
		if (chat_tcp_socket != null) {
			chat_tcp_socket.stop();
		}
		// This also clears the preferences instance where savePushToken stored the push address,
		// timestamp and sign.
		UserPreferences.getInstance().clear();
		application.setUserInformation(null);
		application.setBigTableInformations(null);
		DBHelper.getInstance().close();

		// Every tracked activity is finished and then the stack is emptied; the calling activity
		// is finished separately.
		for (int i = 0; i < application.mActivityStack.size(); i++) {
			BaseActivity baseActivity = application.mActivityStack.elementAt(i);
			baseActivity.finish();
		}
		application.mActivityStack.removeAllElements();
		activity.finish();

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("loginCount", 3);
		activity.startActivity(intent);
	}
}
