/*
 * A dialog built from item_report with four buttons: cancel hides it, and the photograph,
 * takepicture and adinfo buttons get caller-supplied listeners through three chainable setters.
 * onCreate inflates the layout in initPhotoView, stores it in view and adds it at full screen
 * width with content height. Each setter looks its button up again in view, inflating item_report
 * itself only when view is still null. The back key, cancel and touches passed to onTouchEvent all
 * hide the dialog rather than dismiss it.
 */
package me.quanerex.goddess.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import me.quanerex.goddess.R;

public class ReportDialog extends Dialog {
    private Context context;
    private Button btnPhoto;
    private Button btnTakePicture;
    private Button btnCancel;
    private Button adinfo;
    View view;

    public ReportDialog(Context context) {
        super(context, R.style.HKDialogLoading);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(8);
        requestWindowFeature(-3);
        super.onCreate(savedInstanceState);
        /*父类的onCreate（savedInstanceState）方法*/

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        getWindow().setWindowAnimations(R.style.HKDialogLoading);  //设置窗口弹出动画

         // view is package-visible and is also read by the setters, which bind their listeners to
         // whatever layout it holds at the time of the call.
         view = initPhotoView();

        // Width is the display's pixel width, e.g. 720 on a screen 720 pixels wide, so the dialog
        // spans the screen; height wraps the content.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

        /*设置此对话框宽度为屏幕大小，高度为 WRAP_CONTENT*/

        this.addContentView(view, lp);  //设置内容显示
        this.setCanceledOnTouchOutside(true);   //设置点击Dialog外部关闭则Dialog消失
    }


    private View initPhotoView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_report, null);
        btnPhoto = (Button) view.findViewById(R.id.photograph);
        btnTakePicture = (Button) view.findViewById(R.id.takepicture);
        btnCancel = (Button) view.findViewById(R.id.cancel);
        adinfo = (Button) view.findViewById(R.id.adinfo);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() keeps the instance and its listeners, so the same dialog can be shown
                // again.
                ReportDialog.this.hide();
            }
        });
        return view;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.hide();
                return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides on any touch that reaches the dialog's own onTouchEvent, then lets Dialog apply
        // its usual handling and supply the return value.
        this.hide();
        return super.onTouchEvent(event);
    }

    /**
     * Returns this for chaining. After onCreate the listener lands on the photograph button of the
     * displayed layout; the null check only matters when no layout has been inflated yet.
     */
    public ReportDialog setOnCameraClickListener(View.OnClickListener listerner) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_report, null);
        btnPhoto = (Button) view.findViewById(R.id.photograph);
        btnPhoto.setOnClickListener(listerner);
        return this;
    }
    /**
     * Binds the takepicture button, with the same lookup and chaining as setOnCameraClickListener.
     */
    public ReportDialog setOnSexClickListener(View.OnClickListener listerner) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_report, null);
        btnTakePicture = (Button) view.findViewById(R.id.takepicture);
        btnTakePicture.setOnClickListener(listerner);
        return this;
    }
    /**
     * Binds the adinfo button in the same way.
     */
    public ReportDialog setOnAdinfoClickListener(View.OnClickListener listerner) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_report, null);
        adinfo = (Button) view.findViewById(R.id.adinfo);
        adinfo.setOnClickListener(listerner);
        return this;
    }

}
