/*
 * Declares two ways to set the view that is shown when content is empty.
 */
package me.quanerex.goddess.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
