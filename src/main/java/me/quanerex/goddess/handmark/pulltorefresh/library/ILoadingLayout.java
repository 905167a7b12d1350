/*
 * Setters for the text labels, typeface and image drawable shown by a pull-to-refresh loading
 * view, one setter for each pull, release and refreshing label.
 */
package me.quanerex.goddess.handmark.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel) ;

	public void setRefreshingLabel(CharSequence refreshingLabel) ;

	public void setReleaseLabel(CharSequence releaseLabel) ;

	public void setTextTypeface(Typeface tf) ;

	public void setLoadingDrawable(Drawable imageDrawable) ;

	public void setLastUpdatedLabel(CharSequence label) ;

}
