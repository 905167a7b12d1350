/*
 * Implements the image loader's callbacks to show a chat image as an enlarged overlay. While
 * loading, the loader's view plays a frame animation inside the overlay layout. When the bitmap
 * arrives, it is shrunk to fit the screen size given at construction, keeping its aspect ratio. It
 * then replaces the overlay contents with one reused ImageView and zooms in from 30% scale.
 * Tapping the image hides it and the overlay, and the failure and cancel callbacks do nothing.
 */
package me.quanerex.goddess.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.quanerex.goddess.R;

/**
 * 自定义ImageLoadingListener
 */
public class ChatImageLoader implements ImageLoadingListener {

    private AnimationDrawable progressImgLoadingAnim;//动画
    private RelativeLayout mChatImgParentRl;// 作为放大动画载体 RelativeLayout
    private Context mContext;
    /**
     * 用来显示放大的缩略图
     */
    private ImageView mAnimImg;
    private int mScreenWidth;
    private int mScreenHeight;


    public ChatImageLoader(Context context, RelativeLayout rl, int sreenWidth, int screenHeight) {
        mChatImgParentRl = rl;
        mContext = context;
        // Created once and reused for every loaded image.
        mAnimImg = new ImageView(mContext);
        mScreenWidth = sreenWidth;
        mScreenHeight = screenHeight;
    }

    /**
     * The loader's view stays in the overlay with its frame animation until onLoadingComplete
     * clears the overlay.
     */
    public void onLoadingStarted(String imageUri, View view) {
        view.setBackgroundResource(R.drawable.voice_anim);
        progressImgLoadingAnim = (AnimationDrawable) view.getBackground();
        progressImgLoadingAnim.start();
        mChatImgParentRl.addView(view);
        mChatImgParentRl.setVisibility(View.VISIBLE);
    }

    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // 动画图片太大时、做缩略图处理。 
        int width = loadedImage.getWidth(), height = loadedImage.getHeight();
        // Only images larger than the screen on either side are shrunk. The side that overflows
        // more relative to the screen's shape is fitted, e.g. a 2000x1000 image on a 1080x1920
        // screen has ratio 2 > 0.5625, so it becomes 1080x540.
        if (width > mScreenWidth || height > mScreenHeight) {
            float picRatio = (float) width / (float) height;
            float screenRation = (float) mScreenWidth / (float) mScreenHeight;
            // 当图片过宽  或  过高 进行缩略图 最终目的：只有一个边做边界缩略。
            if (picRatio > screenRation) {
                height = mScreenWidth * height / width;
                width = mScreenWidth;
            } else {
                width = mScreenHeight * width / height;
                height = mScreenHeight;
            }
        }

        startAnimationSet(loadedImage, width, height);
    }

    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * 设置大图在屏幕显示的ImageView 然后执行动画，整个方法完成后图片显示完毕
     */
    private void startAnimationSet(Bitmap loadedImage, int width, int height) {
        mAnimImg.setImageBitmap(loadedImage);
        mAnimImg.setVisibility(View.VISIBLE);
        // The view tags itself so the click handler can hide it through the clicked view.
        mAnimImg.setTag(mAnimImg);
        mAnimImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) v.getTag()).setVisibility(View.GONE);
                mChatImgParentRl.setVisibility(View.GONE);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mAnimImg.setLayoutParams(params);
        // Removing all children drops the loading view added in onLoadingStarted before the image
        // goes in.
        mChatImgParentRl.removeAllViews();
        mChatImgParentRl.addView(mAnimImg);
        mChatImgParentRl.setVisibility(View.VISIBLE);
        // Both axes grow from 30% to full size over 500 ms at the same time.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(mAnimImg,
                "scaleX", .3f, 1f);
        animatorX.setDuration(500);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(mAnimImg,
                "scaleY", .3f, 1f);
        animatorY.setDuration(500);

        AnimatorSet imgSet = new AnimatorSet();
        imgSet.playTogether(animatorX, animatorY);
        imgSet.start();
    }
}
