package me.quanerex.goddess.picture;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.quanerex.goddess.R;
import me.quanerex.goddess.util.Logger;
import me.quanerex.goddess.util.Tools;
import me.quanerex.goddess.util.Util;

/**
 * The fragment that shows the image for the given position. The image is
 * loaded from its URL with the ImageLoader; tapping the image closes the
 * activity.
 */
public class ImageDetailFragment extends Fragment implements ImageLoadingListener
{

	/** The image number key in Bundle arguments */
	private static final String IMAGE_DATA_EXTRA = "resId";

	/** The url path key in Bundle arguments */
	private static final String URL_DATA_EXTRA = "url_data_extra";

	/** The number of the image in the pager. */
	private int mImageNum;

	/** The TouchImageView initialized at onCreateView() method */
	private TouchImageView mImageView;

	/** The progress indicator initialized at onCreateView() method */
	private ImageView mProgressBar;

	/** The URL of the image */
	private String mUrl;

	private Logger log = Logger.getLogger();
	private DisplayImageOptions options;
	private int retry = 0;

	/**
	 * Factory method to generate a new instance of the fragment given an image
	 * number.
	 * 
	 * @param imageNum The image number to load
	 * @param url The image URL
	 * @return A new instance of ImageDetailFragment with imageNum extras
	 */
	public static ImageDetailFragment newInstance(int imageNum, String url)
	{
		// The index and URL go in the arguments so a recreated fragment can read them again.
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, imageNum);
		args.putString(URL_DATA_EXTRA, url);
		f.setArguments(args);

		return f;
	}

	/**
	 * Empty constructor as per the Fragment documentation
	 */
	public ImageDetailFragment()
	{
	}

	/**
	 * Reads the image number and URL from the arguments and builds the display
	 * options.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments the index becomes -1, but the next line still reads getArguments(), so
		// the arguments are required.
		mImageNum = (getArguments() != null) ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
		mUrl = getArguments().getString(URL_DATA_EXTRA);

		Tools.getDeviceWidth(getActivity());
		Tools.getDeviceHeight(getActivity());
		// Images are cached on disk only, not in memory, and a failed load shows the default head
		// image.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.chatroom_head_default)
				.cacheOnDisk(true)
				.cacheInMemory(false).build();
	}

	/**
	 * Inflates the view, sets a click listener that finishes the activity and
	 * starts the progress animation
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (TouchImageView) v.findViewById(R.id.imageView);
		mImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (getActivity() != null)
				{
					getActivity().finish();
				}
			}
		});
		mProgressBar = (ImageView) v.findViewById(R.id.progressBar);
		// The progress view's background must be an AnimationDrawable, or this cast fails.
		AnimationDrawable anim = (AnimationDrawable) mProgressBar.getBackground();
		anim.start();
		return v;
	}

	/**
	 * Finally starts the image load for the image to be displayed
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The load starts here, after the view exists; this fragment receives the loading
		// callbacks.
		ImageLoader.getInstance().displayImage(mUrl, mImageView, options, this);
	}

	/**
	 * Cancels the pending display task and releases the image view. This is
	 * called from the main activity's view pager's adapter
	 */
	public void cancelWork()
	{
		// After this mImageView is null, so getTouchImageView returns null and any later callback
		// that uses the view must not run.
		ImageLoader.getInstance().cancelDisplayTask(mImageView);
		mImageView.setImageDrawable(null);
		mImageView = null;
	}

	/**
	 * Return the image view of the current fragment, or null after cancelWork().
	 */
	public TouchImageView getTouchImageView()
	{
		return mImageView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view)
	{
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
		// Retry once with the thumbnail URL
		if (retry < 1)
		{
			retry++;
			ImageLoader.getInstance().displayImage(Util.getThumbnailImageUrl(mUrl), mImageView, options, this);

		}
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		mProgressBar.setVisibility(View.GONE);
		retry = 0;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view)
	{
		mProgressBar.setVisibility(View.GONE);
	}

}
