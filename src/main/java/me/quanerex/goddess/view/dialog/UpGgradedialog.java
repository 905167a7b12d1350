/*
 * An upgrade prompt dialog with a title, a version line, a list of change notes and two buttons
 * whose labels and click handlers the caller sets. Values passed to the four-argument constructor
 * are applied by initView during onCreate, and null or empty ones hide their view. After onCreate,
 * setTitle, setVersionTxt and setMessage reapply the same rules and can make hidden parts visible
 * again. The notes arrive as a JSON array string, and each element becomes one ListView row
 * through an ArrayAdapter on the upgrade_textview layout.
 */
package me.quanerex.goddess.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.quanerex.goddess.R;

import org.json.JSONArray;
import org.json.JSONException;

public class UpGgradedialog extends Dialog {
    public static final int WRAP_CONTENT = -2;
    private Context context;
    private String titleStr;//通知的标题
    private String version;//显示版本
    private String msg;//升级内容
    private TextView title;//版本标题
    private Button upgradeCancel;//暂不升级
    private Button upgradeSure;//立即升级
    private View view;
    private ListView mListView;
    private TextView versiontxt;

    /**
     * Leaves title, version and notes null, so initView hides all three until the setters are
     * called after onCreate.
     */
    public UpGgradedialog(Context context) {
        super(context, R.style.myDialogTheme3);
        this.context = context;
    }


    public UpGgradedialog(Context context, String titleStr, String version, String msg) {
        super(context, R.style.myDialogTheme3);
        this.context = context;
        this.version = version;
        this.titleStr = titleStr;
        this.msg = msg;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(8);
        requestWindowFeature(-3);
        super.onCreate(savedInstanceState);
        /*父类的onCreate（savedInstanceState）方法*/

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window animation comes from UpGradeDialogLoading, separate from the myDialogTheme3
        // theme given to super.
        getWindow().setWindowAnimations(R.style.UpGradeDialogLoading);  //设置窗口弹出动画

        this.view = initView();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

        /*设置此对话框宽度为屏幕大小，高度为 WRAP_CONTENT*/

        this.addContentView(view, lp);  //设置内容显示
        this.setCanceledOnTouchOutside(true);   //设置点击Dialog外部关闭则Dialog消失
    }


    private View initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null);
        upgradeCancel = (Button) view.findViewById(R.id.upgradecancle);
        upgradeSure = (Button) view.findViewById(R.id.upgradesure);
        title = (TextView) view.findViewById(R.id.upgradetitle);
        versiontxt = (TextView) view.findViewById(R.id.upgradeversion);
        mListView = (ListView) view.findViewById(R.id.upgradelist);
        // Null and "" are treated alike: the view is hidden instead of showing empty text.
        if (titleStr != null && !"".equals(titleStr)) {
            title.setText(titleStr);
        } else {
            title.setVisibility(View.GONE);
        }
        if (version != null && !"".equals(version)) {
            versiontxt.setText(version);
        } else {
            versiontxt.setVisibility(View.GONE);
        }
        // msg must be a JSON array string; e.g. ["Fix login","Faster load"] parses to two
        // elements, fills a two-entry array and gives two list rows.
        if (msg != null && !"".equals(msg)) {
            try {
                JSONArray array = new JSONArray(msg);
                String[] strs = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    strs[i] = array.getString(i);
                }
                mListView.setAdapter(new ArrayAdapter(context,R.layout.upgrade_textview,strs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mListView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Needs onCreate to have run, since title is only assigned in initView. It sets VISIBLE
     * explicitly, so a title hidden at creation reappears when given text.
     */
    public void setTitle(String str) {
        if (str != null && !"".equals(str)) {
            title.setVisibility(View.VISIBLE);
            title.setText(str);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as setTitle, applied to the version line.
     */
    public void setVersionTxt(String str) {
        if (str != null && !"".equals(str)) {
            versiontxt.setVisibility(View.VISIBLE);
            versiontxt.setText(str);
        } else {
            versiontxt.setVisibility(View.GONE);
        }
    }

    /**
     * Parses like initView. On success the list is made visible and its adapter replaced; on
     * JSONException the previous adapter and visibility stay as they were; null or "" hides the
     * list.
     */
    public void setMessage(String str) {
        if (str != null && !"".equals(str)) {
            try {
                JSONArray array = new JSONArray(str);
                String[] strs = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    strs[i] = array.getString(i);
                }
                mListView.setVisibility(View.VISIBLE);
                mListView.setAdapter(new ArrayAdapter(context,R.layout.upgrade_textview,strs));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * Forces the confirm button visible, sets its label and handler, and returns this for
     * chaining; the fallback lookup reads view, so this also needs onCreate to have run.
     */
    public UpGgradedialog setPositonCliklistener(String txt, android.view.View.OnClickListener onClickListener) {
        if (upgradeSure == null) {
            upgradeSure = (Button) view.findViewById(R.id.upgradesure);
        }
        upgradeSure.setVisibility(View.VISIBLE);
        upgradeSure.setText(txt);
        upgradeSure.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * Works like setPositonCliklistener, for the cancel button.
     */
    public UpGgradedialog setNegativeonClicklistener(String txt, android.view.View.OnClickListener onClickListener) {
        if (upgradeCancel == null) {
            upgradeCancel = (Button) view.findViewById(R.id.upgradecancle);
        }
        upgradeCancel.setVisibility(View.VISIBLE);
        upgradeCancel.setText(txt);
        upgradeCancel.setOnClickListener(onClickListener);
        return this;
    }


}
