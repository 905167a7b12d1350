/*
 * Gathers static helpers used across the app. They read package, channel and device details from
 * the system, grow a ListView or GridView to its full content height, style text and links, read
 * the JSON config of unpacked emoji and gift packs, and copy fields between user, friend and group
 * beans. Nothing is kept between calls except two constant names, so each method depends only on
 * its arguments and system services. Most failures are printed and turned into 0, "" or null
 * rather than thrown. The two pack readers share readFile for disk access.
 */
package me.quanerex.goddess.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;

import me.quanerex.goddess.bean.common.BigTableInformation;
import me.quanerex.goddess.bean.common.Friend;
import me.quanerex.goddess.bean.common.GroupInformation;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.ExpressionResponse;
import me.quanerex.goddess.bean.http.GiftConfigResponse;

/**
 * 设备信息、版本信息、列表高度、数据拷贝等工具。
 */
public class Tools {

	/**
	 * 表情包、礼物包解压后目录里的配置文件名
	 */
	private static final String CONFIG_FILE_NAME = "config.json";

	/**
	 * 渠道号在 AndroidManifest 中 meta-data 的名字
	 */
	private static final String CHANNEL_META_NAME = "UMENG_CHANNEL";

	// ---------------- 版本与设备 ----------------

	public static int getVersionCode(Context context) {
		// 0 lies below any real version code, so a failed lookup reads as the oldest possible
		// build.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * A failed lookup gives "", which getFingerprint then puts after the slash, producing
	 * GoddessPlan/ (Android ...).
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 渠道号，取自 AndroidManifest 里名为 UMENG_CHANNEL 的 meta-data，没有时为 ""
	 */
	public static String getChannelInfo(Context context) {
		try {
			// GET_META_DATA is required; without it metaData comes back null and the channel is
			// always "". String.valueOf also covers a channel the manifest holds as a number,
			// which arrives as an Integer rather than a String.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(CHANNEL_META_NAME) != null) {
				return String.valueOf(info.metaData.get(CHANNEL_META_NAME));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 设备号：IMEI，系统不给时用 ANDROID_ID
	 */
	public static String getImeinum(Context context) {
		String imei = null;
		try {
			// A SecurityException and a null or empty id both fall through to ANDROID_ID. The
			// returned id comes from ANDROID_ID whenever the IMEI read is refused or empty.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// 新系统不允许普通应用读 IMEI
		}
		if (imei == null || imei.equals("")) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * SIM 卡序列号，读不到时为 ""
	 */
	public static String readTelephoneSerialNum(Context context) {
		String serial = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			serial = tm.getSimSerialNumber();
		} catch (SecurityException e) {
			// 新系统不允许普通应用读 SIM 序列号
		}
		return serial == null ? "" : serial;
	}

	/**
	 * 客户端标识，作 http 请求的 User-Agent，例如 "GoddessPlan/1.2 (Android 15; Pixel)"
	 */
	public static String getFingerprint(Context context) {
		return "GoddessPlan/" + getVersionName(context) + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ")";
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static int getAndroidSdk() {
		return Build.VERSION.SDK_INT;
	}

	public static String getSysRelease() {
		return Build.VERSION.RELEASE;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// ---------------- 控件 ----------------

	/**
	 * 按全部子项的高度设置 ListView 的高度，用于嵌在 ScrollView 里的列表
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Each row comes fresh from getView with no recycled view. It is measured with spec 0,
		// which is UNSPECIFIED in both directions, so it takes its natural height whatever the
		// list's real width.
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three 100 px rows and a 2 px divider give 3 × 100 + 2 × 2 = 304 px. Math.max
		// keeps an empty adapter at 0 instead of minus one divider. getLayoutParams must not be
		// null here, so the list has to sit in a parent already.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 按行数设置 GridView 的高度，每行取该行第一项的高度
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView, Context context) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = gridView.getNumColumns();
		// A non-positive column count is treated as one column, so the division below never
		// divides by zero.
		if (columns <= 0) {
			columns = 1;
		}
		// Rows round up: 7 items in 3 columns give (7 + 2) / 3 = 3 rows. The loop then measures
		// items 0, 3 and 6, the first of each row, and two vertical spacings are added.
		int rows = (adapter.getCount() + columns - 1) / columns;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getVerticalSpacing() * (rows - 1);
		gridView.setLayoutParams(params);
	}

	/**
	 * 设置文字按下时的颜色
	 *
	 * @param pressedColor 按下
	 * @param focusedColor 获得焦点
	 * @param normalColor 平常
	 */
	public static void setTextPressedBg(TextView textView, String pressedColor, String focusedColor,
			String normalColor) {
		// ColorStateList picks the first state set that matches, and the empty set matches every
		// state. The normal color must therefore stay last, or it would hide the pressed and
		// focused colors. Color.parseColor throws IllegalArgumentException on text it cannot read,
		// such as a hex value of the wrong length.
		int[][] states = new int[][] { new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_focused }, new int[] {} };
		int[] colors = new int[] { Color.parseColor(pressedColor), Color.parseColor(focusedColor),
				Color.parseColor(normalColor) };
		textView.setTextColor(new ColorStateList(states, colors));
	}

	/**
	 * 把消息文字里的网址变成可点击的链接，点击后用浏览器打开
	 *
	 * @param linkColor 链接文字颜色
	 */
	public static SpannableStringBuilder convertStrToHtml(String msg, final Activity activity,
			final int linkColor) {
		SpannableStringBuilder builder = new SpannableStringBuilder(msg);
		Matcher matcher = Patterns.WEB_URL.matcher(msg);
		while (matcher.find()) {
			String url = matcher.group();
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
				url = "http://" + url;
			}
			final String link = url;
			// The TextView showing this must use a LinkMovementMethod; otherwise the spans are
			// drawn but clicks never reach onClick.
			builder.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					activity.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(linkColor);
					ds.setUnderlineText(true);
				}
			}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	public static byte[] setBitmap2bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored and the bytes hold the full image.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	// ---------------- 本地表情包、礼物包 ----------------

	/**
	 * 读下载解压后的表情包。目录里的 config.json 形如
	 * {"emojs":[{"image_title":"[微笑]","image_name":"smile.png"}]}，
	 * 返回的 image_name 换成图片的完整路径。
	 *
	 * @param dirPath 表情包解压目录
	 * @return 表情列表，文件不存在或内容不对时为 null
	 */
	public static ArrayList<ExpressionResponse.Emojs> getJSonFile(String dirPath) {
		// The file is read as UTF-8. A missing file, a read error, bad JSON, or an empty file
		// (which Gson reads as null) all end in null before any path is rewritten. Unlike
		// getGiftConfigs, dirPath itself is not checked here.
		String json = readFile(new File(dirPath, CONFIG_FILE_NAME));
		if (json == null) {
			return null;
		}
		try {
			ExpressionResponse expression = new Gson().fromJson(json, ExpressionResponse.class);
			if (expression == null || expression.getEmojs() == null) {
				return null;
			}
			ArrayList<ExpressionResponse.Emojs> emojs = expression.getEmojs();
			for (ExpressionResponse.Emojs emoj : emojs) {
				// Names are rewritten in place on the objects Gson built, so the returned list
				// carries plain file paths such as dir/smile.png.
				emoj.setImage_name(dirPath + File.separator + emoj.getImage_name());
			}
			return emojs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读下载解压后的礼物包。目录里的 config.json 是礼物数组，形如
	 * [{"gift_id":1,"gift_name":"...","gift_desc":"...","price":10,"filename":"1.png"}]，
	 * 返回的 filename 换成图片的 file:// 地址。
	 *
	 * @param dirPath 礼物包解压目录
	 * @return 礼物配置列表，文件不存在或内容不对时为 null
	 */
	public static ArrayList<GiftConfigResponse.GiftConfig> getGiftConfigs(String dirPath) {
		if (dirPath == null || dirPath.equals("")) {
			return null;
		}
		String json = readFile(new File(dirPath, CONFIG_FILE_NAME));
		if (json == null) {
			return null;
		}
		try {
			// The anonymous TypeToken subclass keeps the generic type ArrayList<GiftConfig>, which
			// erasure would otherwise lose. Without it, Gson would fill the list with maps instead
			// of GiftConfig objects.
			ArrayList<GiftConfigResponse.GiftConfig> configs = new Gson().fromJson(json,
					new TypeToken<ArrayList<GiftConfigResponse.GiftConfig>>() {
					}.getType());
			if (configs == null) {
				return null;
			}
			for (GiftConfigResponse.GiftConfig config : configs) {
				config.setFilename("file://" + dirPath + File.separator + config.getFilename());
			}
			return configs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String readFile(File file) {
		// exists() is also true for a directory. Opening one throws FileNotFoundException, which
		// is caught and also yields null.
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The whole file is collected in memory before decoding, so a UTF-8 character split
			// across two 4096-byte reads still decodes correctly.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The close runs before the return takes effect. A failed close is only printed and
			// does not change the returned text.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	// ---------------- 数据拷贝 ----------------

	/**
	 * 群组资料拷贝到聊天室记录
	 */
	public static void copyGroupToBigTableInformation(GroupInformation group, BigTableInformation info) {
		// Only the listed fields are written; anything else in info keeps its earlier value. The
		// group's uid is stored as the master uid.
		info.setGroupId(group.getGroupid());
		info.setGroupImg(group.getImg());
		info.setGroupName(group.getName());
		info.setMasterUid(group.getUid());
		info.setXyz(group.getXyz());
		info.setTgodMax(group.getTgod_max());
		info.setGroupMax(group.getGroup_max());
		info.setDesc(group.getDesc());
		info.setVersion(group.getVersion());
		info.setRole(group.getRole());
		info.setSetup(group.getSetup());
		info.setPartyId(group.getPartyId());
		info.setPartyIds(group.getPartyIds());
	}

	/**
	 * 私聊对象的昵称、头像作为聊天室的名称、图片
	 */
	public static void copyFriendToBigTableInformation(Friend friend, BigTableInformation info) {
		// Only the name and image change; the group id and every other field of info stay as they
		// were.
		info.setGroupName(friend.getNickname());
		info.setGroupImg(friend.getUserface());
	}

	/**
	 * 自己的资料拷贝成 Friend，用于显示自己发的消息
	 */
	public static void copyUserInformationToBigTableInformation(UserInformation user, Friend friend) {
		// The target here is a Friend, not a BigTableInformation. Friend fields not copied keep
		// their previous values.
		friend.setUid(user.getUid());
		friend.setNickname(user.getNickname());
		friend.setSex(user.getSex());
		friend.setUserface(user.getUserface());
		friend.setUser_type(user.getUser_type());
		friend.setXyz(user.getXyz());
		friend.setX_y(user.getX_y());
		friend.setVersion(user.getVersion());
		friend.setBirthday(user.getBirthday());
		friend.setHobby(user.getHobby());
		friend.setOccupation(user.getOccupation());
		friend.setWeibo_url(user.getWeibo_url());
		friend.setRegtime(user.getRegtime());
	}
}
