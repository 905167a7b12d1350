/*
 * Gallery that works together with a vertically scrolling DampView parent. Its scroll handler only
 * scrolls horizontally dominant drags and flags them on the damp view, which keeps header
 * stretching off during the drag; its touch handler clears that flag when the finger lifts.
 */
package me.quanerex.goddess.view;

import android.content.Context;
import android.graphics.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import me.quanerex.goddess.view.pull.DampView;

public class MyLeftGallery extends Gallery {

    private Camera camera = new Camera();
    private int offsetX;
    private DampView dampView;
    private GalleryItemClickListener itemClickListener;

    public MyLeftGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    public MyLeftGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public MyLeftGallery(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
    	boolean bConsume = true;
        // With a damp view attached, a mostly vertical drag such as dx 10, dy 30 skips the gallery
        // scroll but still returns true. A drag of dx 30, dy 10 sets the gallery flag and scrolls
        // normally.
        if (dampView == null || !(Math.abs(distanceX) < Math.abs(distanceY))) {
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                if (dampView != null) {
                    dampView.setGalleryTouch(true);
                }
                bConsume = super.onScroll(e1, e2, distanceX, distanceY);
            } else if (dampView != null) {
                dampView.setGalleryTouch(false);
            }
        }
        return bConsume;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.offsetLocation(-offsetX, 0);
        // Lifting the finger hands touch handling back to the damp view's header stretching.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dampView != null)
                dampView.setGalleryTouch(false);
        }
        return super.onTouchEvent(event);
    }

    public void setDampView(DampView dampView) {
        this.dampView = dampView;
    }

    public void setOnItemClickListener(GalleryItemClickListener itemClickListener) {
    	this.itemClickListener = itemClickListener;
    }
}
