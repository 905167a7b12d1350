/*
 * A small dialog reusing the item_photo layout: the photograph button shows the text given to the
 * constructor, the takepicture button is hidden, and cancel hides the dialog. onCreate adds the
 * layout at full screen width and lets an outside touch cancel it, while the back key hides it.
 * The caller's action is attached to the photograph button through setOnCameraClickListener, which
 * shares the single view with onCreate.
 */
package me.quanerex.goddess.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import me.quanerex.goddess.R;

public class WebDialog extends Dialog {
    private Context context;
    private Button btnPhoto;
    private Button btnTakePicture;
    private Button btnCancel;
    View view;
    private String str;

    /**
     * str becomes the photograph button's label when initPhotoView inflates the layout.
     */
    public WebDialog(Context context,String str) {
        super(context, R.style.HKDialogLoading);
        this.context = context;
        this.str=str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(8);
        requestWindowFeature(-3);
        super.onCreate(savedInstanceState);
        /*父类的onCreate（savedInstanceState）方法*/

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
         // Reuses any view made by setOnCameraClickListener before onCreate, keeping a
         // listener attached that early.
         if (view == null)
             view = initPhotoView();

        // Width is the display's pixel width, e.g. 1080 on a screen 1080 pixels wide, so the
        // dialog spans the screen; height wraps the content.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.addContentView(view, lp);  //设置内容显示
        this.setCanceledOnTouchOutside(true);   //设置点击Dialog外部关闭则Dialog消失
    }


    private View initPhotoView() {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, null);
        btnPhoto = (Button) view.findViewById(R.id.photograph);
        btnPhoto.setText(str);
        btnTakePicture = (Button) view.findViewById(R.id.takepicture);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        btnTakePicture.setVisibility(View.GONE);
        btnCancel = (Button) view.findViewById(R.id.cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() keeps the dialog and its listener, so the same instance can be shown
                // again.
                WebDialog.this.hide();
            }
        });
        return view;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and only hides the dialog; other keys return false and stay unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.hide();
                return true;
        }
        return false;
    }

    /**
     * Before onCreate this builds the view that onCreate will then show, so the listener may be
     * attached before or after creation.
     */
    public WebDialog setOnCameraClickListener(View.OnClickListener listerner) {
        if (view == null)
            view = initPhotoView();
        // The button is looked up in view each time, so the listener always goes to the layout
        // that onCreate adds.
        btnPhoto = (Button) view.findViewById(R.id.photograph);
        btnPhoto.setOnClickListener(listerner);
        return this;
    }

}
