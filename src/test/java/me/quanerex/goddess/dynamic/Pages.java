package me.quanerex.goddess.dynamic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.release.MultiImgPicker;
import me.quanerex.goddess.release.PhotoListActivity;

/** Steps that the tests of person pages, posts and photos share. */
public class Pages {

	/** The user's own page, from the user centre's "my page" entry. */
	public static DynamicPersonActivity myPage(MainActivity main) throws Exception {
		main.findViewById(R.id.main_tab_center).performClick();
		// Runs what is due on the main looper so the centre tab is shown before its entry is
		// tapped.
		pause(0);
		main.findViewById(R.id.gocenterlayout).performClick();
		return AppTestCase.next(main, DynamicPersonActivity.class);
	}

	/** Whether a text view of the id under root shows the text. */
	public static boolean shows(View root, int id, String text) {
		// Depth-first search for a view with this id whose whole text equals the given text.
		if (root.getId() == id && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), id, text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Lets the main looper's clock run on, for what the app posts with a delay. */
	public static void pause(long millis) {
		// Runs the tasks due within the time given; 0 runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Chooses an entry of the bottom menu shown last. */
	public static void chooseMenu(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.menulist);
		// The row view is built fresh from the adapter, and its position also serves as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Pictures on the phone, in one album of the media store. */
	public static void phonePictures(int count) throws Exception {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
		for (int i = 0; i < count; i++) {
			// The files go in the app's cache dir; the rows get ids 1 to count and all share the
			// bucket "Camera", so they form one album.
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			out.write(picture(80, 60));
			out.close();
			cursor.addRow(new Object[] { file.getPath(), i + 1, "Camera" });
		}
		// Registered under the media store's authority, so the app's queries reach this provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MediaProvider.pictures = cursor;
	}

	/** The phone's media store, holding the pictures of phonePictures. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so the provider instance that Robolectric creates returns the cursor that
		 * phonePictures set.
		 */
		static MatrixCursor pictures;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same cursor, whatever its uri, projection, selection or order.
			return pictures;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * In the photo list, opens the phone's album and picks its first count pictures; the picker's
	 * result goes back to the photo list.
	 */
	public static MultiImgPicker pickPictures(PhotoListActivity albums, int count) throws Exception {
		// Lets the photo list load its albums before the first one is tapped.
		pause(100);
		ListView list = (ListView) albums.findViewById(R.id.photo_list);
		// The first album is the phone's only one, "Camera".
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent pick = shadowOf(albums).getNextStartedActivity();
		MultiImgPicker picker = open(pick, MultiImgPicker.class);
		GridView grid = (GridView) picker.findViewById(R.id.PhoneImageGrid);
		for (int i = 0; i < count; i++) {
			// The first count thumbnails are tapped; count can be no more than the grid's shown
			// children.
			grid.getChildAt(i).findViewById(R.id.thumbImage).performClick();
		}
		picker.findViewById(R.id.right_pic_finish_tv).performClick();
		// The picker's result goes to the photo list; the caller hands the photo list's own result
		// further back.
		passResult(albums, pick, picker);
		return picker;
	}

	/** Builds the screen that an activity started for a result. */
	public static <T extends Activity> T open(Intent request, Class<T> type) {
		// A request for another screen fails here with both names in the message.
		if (!type.getName().equals(request.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + request);
		}
		return Robolectric.buildActivity(type, request).setup().get();
	}

	/** Hands the result that a finished screen set to the screen that started it. */
	public static void passResult(Activity to, Intent request, Activity finished) {
		shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** A picture file's bytes. */
	public static byte[] picture(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank w×h RGB image, encoded as JPEG.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h,
				java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}
}
