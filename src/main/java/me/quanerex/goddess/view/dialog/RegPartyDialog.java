/*
 * A dialog that inflates menu_registerparty, shows the constructor's tip in its tips text, and
 * offers a register button whose click handler the caller supplies through setRegisterClick.
 * onCreate builds the view through initView and adds it at full screen width with content height.
 * The cancel button, the back key and any touch that reaches onTouchEvent hide the dialog rather
 * than dismiss it. setRegisterClick relies on onCreate having already run, because neither view
 * nor register is set before then.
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
import android.widget.TextView;

import me.quanerex.goddess.R;

public class RegPartyDialog extends Dialog {
    private Context context;
    private Button cancle;
    private Button register;
    private View view;
    private TextView typetips;
    private String tip;

    /**
     * tip is only stored here; initView copies it into the text view when onCreate runs, and there
     * is no setter, so the text must be known at construction.
     */
    public RegPartyDialog(Context context,String tip) {
        super(context, R.style.HKDialogLoading);
        this.context = context;
        this.tip=tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(8);
        requestWindowFeature(-3);
        super.onCreate(savedInstanceState);
        /*父类的onCreate（savedInstanceState）方法*/

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        getWindow().setWindowAnimations(R.style.HKDialogLoading);  //设置窗口弹出动画

        this.view = initView();

        // Width is the display's pixel width read into dm, e.g. 1080 on a screen 1080 pixels wide,
        // so the content spans the whole screen; height follows the content.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

        /*设置此对话框宽度为屏幕大小，高度为 WRAP_CONTENT*/

        this.addContentView(view, lp);  //设置内容显示
        this.setCanceledOnTouchOutside(true);   //设置点击Dialog外部关闭则Dialog消失
    }

    private View initView() {
        View myview= LayoutInflater.from(context).inflate(R.layout.menu_registerparty, null);
       typetips=(TextView)myview.findViewById(R.id.tips);
        cancle=(Button)myview.findViewById(R.id.cancelreg);
        typetips.setText(tip);
        register=(Button)myview.findViewById(R.id.regparty);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() keeps the dialog and its inflated view alive, so the same instance can be
                // shown again with its listeners still attached.
                RegPartyDialog.this.hide();
            }
        });
        return myview;
    }
    /**
     * Returns this so the call can be chained. The register field is filled by initView, and the
     * fallback lookup also reads view, so both paths need onCreate to have run first.
     */
    public RegPartyDialog setRegisterClick(View.OnClickListener clickListener){
        if(register==null){
            register=(Button)view.findViewById(R.id.regparty);
        }
        register.setOnClickListener(clickListener);
        return this;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and only hides the dialog; every other key returns false and is left
        // unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.hide();
                return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.hide();
        return super.onTouchEvent(event);
    }



}
