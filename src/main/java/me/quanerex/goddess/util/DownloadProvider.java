/*
 * Serves downloaded files to other apps by name. uriFor builds a content address from the package
 * name plus ".download" and the encoded file name. openFile maps the address's last segment back
 * to a file in Util.downloadDir and opens it read-only, whatever mode is asked.
 */
package me.quanerex.goddess.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把下载目录里的安装包按文件名读给安装程序：Android 7 起 file: 地址不能交给别的应用。
 */
public class DownloadProvider extends ContentProvider {

	public static Uri uriFor(Context context, File file) {
		return Uri.parse("content://" + context.getPackageName() + ".download/" + Uri.encode(file.getName()));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// getLastPathSegment returns the segment decoded, so a name that uriFor encoded, such as
		// one with spaces, matches the file on disk.
		return ParcelFileDescriptor.open(new File(Util.downloadDir(), uri.getLastPathSegment()),
				ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every address is reported as an Android package, the same type that Util.instanll puts
		// on its intent.
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
