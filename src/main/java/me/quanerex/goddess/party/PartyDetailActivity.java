/*
 * Shows one party's details and lets its creator edit and submit them when the party's status
 * allows. onCreate reads the party bean, a group id, a mode flag and an extra token from the
 * launching Intent, then sets up the title bar, binds views and fills them from the bean. Tapping
 * a row opens an editor activity for a result, and onActivityResult writes changed values back
 * into the same bean; delete icons clear a field directly. Submitting posts the bean as either an
 * edit or a re-launch, depending on the mode flag. On success it returns the updated bean to the
 * caller and finishes.
 */
package me.quanerex.goddess.party;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.bean.http.CreatePartyResponse;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.emoji.EmojiconTextView;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.KXDialog;

public class PartyDetailActivity extends BaseActivity implements View.OnClickListener {

    //各种请求的requestCode
    private static int MODIFY_SUBJECT_CODE = 10001;
    /**
     * These request codes tie each editor launched in onClick to its branch in onActivityResult,
     * so each code must stay distinct from the others.
     */
    private static int MODIFY_TIME_CODE = 10002;
    private static int MODIFY_ADDR_CODE = 10003;
    private static int MODIFY_FEE_CODE = 10004;
    private static int MODIFY_INTRO_CODE = 10005;

    private TextView partyCancel;
    /**
     * Read from the Intent with a default of 0. It is shown as the party ID text and is sent as
     * group_id only on the re-launch request.
     */
    private int group_id;
    /**
     * Passed through unchanged as the xyz parameter of the re-launch request. It is null when the
     * extra is absent.
     */
    private String xyz;
    /**
     * False, which is the default when the extra is missing, submits an edit of the existing
     * party. True submits a re-launch through the afresh-add API.
     */
    private boolean from;
    private ImageView mTitleLeftBackImg = null;
    private TextView mTitleRightNextTv = null;

    private RelativeLayout mPartyDetailSubjectRl = null;
    private RelativeLayout mPartyDetailTimeRl = null;
    private RelativeLayout mPartyDetailAddrRl = null;
    private RelativeLayout mPartyDetailFeeRl = null;
    private RelativeLayout mPartyDetailIntroduceRl = null;

    private EmojiconTextView mPartyDetailSubjectTv = null;
    private TextView mPartyDetailIDTv = null;
    private TextView mPartyDetailTimeTv = null;
    private EmojiconTextView mPartyDetailAddrTv = null;
    private TextView mPartyDetailFeeTv = null;
    private EmojiconTextView mPartyDetailIntroduceTv = null;

    private ImageView mPartyDetailTimeDelImg = null;
    private ImageView mPartyDetailAddrDelImg = null;
    private ImageView mPartyDetailFeeDelImg = null;

    private ImageView mPartyDetailSubjectImg = null;
    private ImageView mPartyDetailTimeImg = null;
    private ImageView mPartyDetailAddrImg = null;
    private ImageView mPartyDetailFeeImg = null;
    private ImageView mPartyDetailIntroImg = null;

    /**
     * Set only in onActivityResult, when an editor returns a value that differs from the bean; the
     * delete icons leave it untouched. Cancel uses it to choose between closing at once and asking
     * first.
     */
    private boolean bInfoChanged = false;

    /**
     * This one instance feeds the editors' Intents, is changed by edits and deletes, is sent to
     * the server, and is returned to the caller.
     */
    private PartyBean partyBean = null;

    /**
     * Created on first use and reused for any later prompt.
     */
    private KXDialog mExitDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_detail);
        // All extras must be read before the init calls, because initTitleView and initData both
        // dereference partyBean. The partyInfo extra is therefore required.
        group_id = getIntent().getIntExtra("group_id", 0);
        partyBean = (PartyBean) getIntent().getSerializableExtra("partyInfo");
        from = getIntent().getBooleanExtra("from", false);
        xyz = getIntent().getStringExtra("xyz");

        initTitleView();
        initView();
        initData(partyBean);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleView() {
        partyCancel = (TextView) findViewById(R.id.partycancel);
        partyCancel.setOnClickListener(this);
        mTitleLeftBackImg = (ImageView) findViewById(R.id.party_detail_left_back_img);
        mTitleLeftBackImg.setOnClickListener(this);
        mTitleRightNextTv = (TextView) findViewById(R.id.party_detail_right_finish_tv);
        mTitleRightNextTv.setOnClickListener(this);

        // When the creator views a party whose status is not 0, cancel is shown, back is hidden,
        // and the finish button keeps its layout visibility. Otherwise the screen is read-only:
        // finish is made invisible (it still takes its space), cancel is removed, and only back is
        // shown.
        if (partyBean.getPartyUid() == GoddessPlanApplication.getApplication().getUserInformation().getUid()
                && partyBean.getOverstate() != 0) {
            partyCancel.setVisibility(View.VISIBLE);
            mTitleLeftBackImg.setVisibility(View.GONE);
        } else {
            mTitleRightNextTv.setVisibility(View.INVISIBLE);
            partyCancel.setVisibility(View.GONE);
            mTitleLeftBackImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化Layout布局
     */
    private void initView() {
        mPartyDetailSubjectRl = (RelativeLayout) findViewById(R.id.party_detail_subject_rl);
        mPartyDetailTimeRl = (RelativeLayout) findViewById(R.id.party_detail_time_rl);
        mPartyDetailAddrRl = (RelativeLayout) findViewById(R.id.party_detail_addr_rl);
        mPartyDetailFeeRl = (RelativeLayout) findViewById(R.id.party_detail_fee_rl);
        mPartyDetailIntroduceRl = (RelativeLayout) findViewById(R.id.party_detail_introduce_rl);

        mPartyDetailSubjectTv = (EmojiconTextView) findViewById(R.id.party_detail_subject_content_tv);
        mPartyDetailIDTv = (TextView) findViewById(R.id.party_detail_subject_id_tv);
        mPartyDetailTimeTv = (TextView) findViewById(R.id.party_detail_time_content_tv);
        mPartyDetailAddrTv = (EmojiconTextView) findViewById(R.id.party_detail_addr_content_tv);
        mPartyDetailFeeTv = (TextView) findViewById(R.id.party_detail_fee_content_tv);
        mPartyDetailIntroduceTv = (EmojiconTextView) findViewById(R.id.party_detail_introduce_content_tv);

        mPartyDetailTimeDelImg = (ImageView) findViewById(R.id.party_detail_time_del_img);
        mPartyDetailTimeDelImg.setOnClickListener(this);
        mPartyDetailAddrDelImg = (ImageView) findViewById(R.id.party_detail_addr_del_img);
        mPartyDetailAddrDelImg.setOnClickListener(this);
        mPartyDetailFeeDelImg = (ImageView) findViewById(R.id.party_detail_fee_del_img);
        mPartyDetailFeeDelImg.setOnClickListener(this);

        mPartyDetailSubjectImg = (ImageView) findViewById(R.id.party_detail_subject_img);
        mPartyDetailTimeImg = (ImageView) findViewById(R.id.party_detail_time_img);
        mPartyDetailAddrImg = (ImageView) findViewById(R.id.party_detail_addr_img);
        mPartyDetailFeeImg = (ImageView) findViewById(R.id.party_detail_fee_img);
        mPartyDetailIntroImg = (ImageView) findViewById(R.id.party_detail_introduce_img);
    }

    /**
     * 初始化具体的数据
     * @param partyInfo
     */
    private void initData(PartyBean partyInfo) {
        // Rows become clickable, and edit and delete icons visible, only for the creator when the
        // status is exactly 1. This test is narrower than the title bar's (status not 0), so other
        // non-zero statuses show cancel and finish but no editable rows.
        if (partyInfo.getPartyUid() == GoddessPlanApplication.getApplication().getUserInformation().getUid()
                && partyInfo.getOverstate() == 1) {
            mPartyDetailSubjectRl.setOnClickListener(this);
            mPartyDetailTimeRl.setOnClickListener(this);
            mPartyDetailAddrRl.setOnClickListener(this);
            mPartyDetailFeeRl.setOnClickListener(this);
            mPartyDetailIntroduceRl.setOnClickListener(this);

            mPartyDetailTimeDelImg.setVisibility(View.VISIBLE);
            mPartyDetailAddrDelImg.setVisibility(View.VISIBLE);
            mPartyDetailFeeDelImg.setVisibility(View.VISIBLE);
            mPartyDetailSubjectImg.setVisibility(View.VISIBLE);
            mPartyDetailTimeImg.setVisibility(View.VISIBLE);
            mPartyDetailAddrImg.setVisibility(View.VISIBLE);
            mPartyDetailFeeImg.setVisibility(View.VISIBLE);
            mPartyDetailIntroImg.setVisibility(View.VISIBLE);

        } else {
            mPartyDetailTimeDelImg.setVisibility(View.INVISIBLE);
            mPartyDetailAddrDelImg.setVisibility(View.INVISIBLE);
            mPartyDetailFeeDelImg.setVisibility(View.INVISIBLE);
            mPartyDetailSubjectImg.setVisibility(View.INVISIBLE);
            mPartyDetailTimeImg.setVisibility(View.INVISIBLE);
            mPartyDetailAddrImg.setVisibility(View.INVISIBLE);
            mPartyDetailFeeImg.setVisibility(View.INVISIBLE);
            mPartyDetailIntroImg.setVisibility(View.INVISIBLE);
        }

        // An empty field shows a shared "unsure" string in gray instead of a blank. The fee field
        // uses a dash instead of that string.
        if (partyInfo.getPartySubject().equals("")) {
            mPartyDetailSubjectTv.setText(getString(R.string.party_detail_unsure_text));
            mPartyDetailSubjectTv.setTextColor(getResources().getColor(R.color.party_text_gray));
        } else {
            mPartyDetailSubjectTv.setText(partyInfo.getPartySubject());
        }

        // The ID label shows the group id from the Intent, not the bean's party id.
        mPartyDetailIDTv.setText(group_id + "");

        // Both 0 and -1 mean no time has been chosen. Any other value is turned into a decimal
        // string for Util.getPartyTime to format.
        if (partyInfo.getPartyTime() == 0 || partyInfo.getPartyTime() == -1) {
            mPartyDetailTimeTv.setText(getString(R.string.party_detail_unsure_text));
            mPartyDetailTimeTv.setTextColor(getResources().getColor(R.color.party_text_gray));
        } else {
            mPartyDetailTimeTv.setText(Util.getPartyTime(partyInfo.getPartyTime() + ""));
        }

        if (partyInfo.getPartyAddr().equals("")) {
            mPartyDetailAddrTv.setText(getString(R.string.party_detail_unsure_text));
            mPartyDetailAddrTv.setTextColor(getResources().getColor(R.color.party_text_gray));
        } else {
            mPartyDetailAddrTv.setText(partyInfo.getPartyAddr());
        }

        // A fee of "0" is treated like an empty fee, so it shows as a gray dash.
        if (partyInfo.getPartyFee().equals("") || partyInfo.getPartyFee().equals("0")) {
            mPartyDetailFeeTv.setText("—");
            mPartyDetailFeeTv.setTextColor(getResources().getColor(R.color.party_text_gray));
        } else {
            mPartyDetailFeeTv.setText(partyInfo.getPartyFee());
        }

        if (partyInfo.getPartyIntro().equals("")) {
            mPartyDetailIntroduceTv.setText(getString(R.string.party_detail_unsure_text));
            mPartyDetailIntroduceTv.setTextColor(getResources().getColor(R.color.party_text_gray));
        } else {
            mPartyDetailIntroduceTv.setText(partyInfo.getPartyIntro());
        }
    }

    @Override
    public void onClick(View v) {
        // One listener handles the title buttons, the five rows and the three delete icons. Rows
        // are registered only in initData's editable branch. Delete icons are always registered
        // but are invisible in read-only mode, and invisible views receive no clicks.
        switch (v.getId()) {

            case R.id.party_detail_left_back_img:
                finish();
                break;
            // Asks before closing only when an editor returned a changed value. Otherwise it
            // finishes without setting a result.
            case R.id.partycancel: {
                if (bInfoChanged) {
                    showExitDialog(R.string.party_modify_summit);
                } else {
                    finish();
                }
                break;
            }
            // Submits straight away, whether or not anything has changed.
            case R.id.party_detail_right_finish_tv: {
                loadSummitInfo();
                break;
            }
            case R.id.party_detail_subject_rl: {
                Intent subjectIntent = new Intent();
                subjectIntent.setClass(PartyDetailActivity.this, ModifySubjectActivity.class);
                subjectIntent.putExtra("subject", partyBean.getPartySubject());
                startActivityForResult(subjectIntent, MODIFY_SUBJECT_CODE);
                break;
            }
            case R.id.party_detail_time_rl: {
                Intent addrIntent = new Intent();
                addrIntent.setClass(PartyDetailActivity.this, ModifyTimeActivity.class);
                // The time goes to the editor as a long extra, but the editor's answer comes back
                // as a string under back_time.
                addrIntent.putExtra("timeStr", partyBean.getPartyTime());
                startActivityForResult(addrIntent, MODIFY_TIME_CODE);
                break;
            }
            // Clears the time in both the label and the bean. It does not set bInfoChanged, so a
            // later cancel closes without the prompt; the address and fee deletes behave the same
            // way.
            case R.id.party_detail_time_del_img: {
                mPartyDetailTimeTv.setText(getString(R.string.party_detail_unsure_text));
                partyBean.setPartyTime(0);
                mPartyDetailTimeTv.setTextColor(getResources().getColor(R.color.party_text_gray));
                break;
            }
            case R.id.party_detail_addr_rl: {
                Intent timeIntent = new Intent();
                timeIntent.setClass(PartyDetailActivity.this, ModifyAddrActivity.class);
                timeIntent.putExtra("addr", partyBean.getPartyAddr());
                startActivityForResult(timeIntent, MODIFY_ADDR_CODE);
                break;
            }
            case R.id.party_detail_addr_del_img: {
                mPartyDetailAddrTv.setText(getString(R.string.party_detail_unsure_text));
                partyBean.setPartyAddr("");
                mPartyDetailAddrTv.setTextColor(getResources().getColor(R.color.party_text_gray));
                break;
            }
            case R.id.party_detail_fee_rl: {
                Intent feeIntent = new Intent();
                feeIntent.setClass(PartyDetailActivity.this, ModifyFeeActivity.class);
                feeIntent.putExtra("fee", partyBean.getPartyFee());
                startActivityForResult(feeIntent, MODIFY_FEE_CODE);
                break;
            }
            case R.id.party_detail_fee_del_img: {
                // Sets the fee to an empty string, which getInfoParams then sends as an empty
                // cost_coin.
                mPartyDetailFeeTv.setText("—");
                partyBean.setPartyFee("");
                mPartyDetailFeeTv.setTextColor(getResources().getColor(R.color.party_text_gray));
                break;
            }
            case R.id.party_detail_introduce_rl: {
                Intent introIntent = new Intent();
                introIntent.setClass(PartyDetailActivity.this, ModifyIntroActivity.class);
                introIntent.putExtra("intro", partyBean.getPartyIntro());
                startActivityForResult(introIntent, MODIFY_INTRO_CODE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 退出编辑对话框
     */
    private void showExitDialog(int msgId) {
        // The buttons are set again on every call, so the reused dialog always carries the same
        // two actions. "Continue editing" only dismisses the dialog. "Give up" dismisses it and
        // finishes the screen without a result.
        if (mExitDialog == null) {
            mExitDialog = new KXDialog(this);
        }

        mExitDialog.setMessage(msgId, 1);
        mExitDialog.setNegativeButton("继续编辑", Color.BLACK, 0, 0, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mExitDialog.dismiss();
            }
        });
        mExitDialog.setPositiveButton("放弃", Color.BLACK, 0, 0, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mExitDialog.dismiss();
                finish();
            }
        });
        mExitDialog.show();
    }

    /**
     * 提交信息
     */
    private void loadSummitInfo() {
        // The progress indicator shown here is dismissed in both the success and failure callbacks
        // of whichever request runs.
        showProgress("正在提交,请稍后");
        if(!from){
            loadModifyPartyInfo(partyBean);
        }else{
            loadrefreshPartyInfo(partyBean);
        }
    }

    /**
     * 重新发起聚会
     * @param info
     */
    private void loadrefreshPartyInfo(PartyBean info) {

        // A -1 time becomes 0 before sending, so the server receives 0 for an unset time. The
        // change is made on the bean itself, so the bean returned to the caller also carries 0.
        if (info.getPartyTime() == -1) {
            info.setPartyTime(0);
        }
        // A re-launch adds group_id and xyz to the common parameters. The edit path sends only the
        // common parameters and the party fields.
        HashMap<String, String> params = getPublicParams();
        params.put("group_id", String.valueOf(group_id));
        params.put("xyz", xyz);
        params = getInfoParams(params, info);
        KXShowRestClient.post(Consts.API_AFRESH_ADD, new RequestParams(params),
                new JSONHttpResponseHandler(CreatePartyResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgress();
                        CreatePartyResponse partyResponse = (CreatePartyResponse) response;
                        // A ret of 1 means success: the new party id from the response is stored
                        // in the bean before the bean is returned as back_party_info with
                        // RESULT_OK. Any other ret shows the server's message and keeps the screen
                        // open for another try.
                        if (response.getRet() == 1) {
                            Util.ShowTips(PartyDetailActivity.this, response.getMsg());
                            Intent intent = new Intent();
                            partyBean.setPartyID(partyResponse.getData().getParty_id());
                            intent.putExtra("back_party_info", partyBean);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {

                            Util.ShowTips(getApplicationContext(), response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissProgress();
                        Util.ShowTips(getApplicationContext(), "信息提交失败,请重试");
                    }
                });
    }

    /**
     * 修改每个模块的具体信息
     */
    private void loadModifyPartyInfo(PartyBean info) {
        HashMap<String, String> params = getPublicParams();
        params = getInfoParams(params, info);

        KXShowRestClient.post(this, Consts.API_EDIT_PARTY_INFO, new RequestParams(params),
                new JSONHttpResponseHandler(HttpBaseResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        dismissProgress();
                        // On success the edited bean, with its party id unchanged, goes back to
                        // the caller. A ret other than 1 shows a fixed failure tip instead of the
                        // server's message.
                        if (response.getRet() == 1) {
                            Util.ShowTips(PartyDetailActivity.this, "信息修改成功");
                            Intent intent = new Intent();
                            intent.putExtra("back_party_info", partyBean);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {

                            Util.ShowTips(PartyDetailActivity.this, "信息提交失败,请重试");
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        dismissProgress();
                        Util.ShowTips(PartyDetailActivity.this, "信息提交失败,请重试");
                    }
                });

    }

    /**
     * Copies the bean's fields into the given map under the server's names (subject as name, intro
     * as content, fee as cost_coin, time as end_time) and returns that same map. Numbers are sent
     * as decimal strings, so a time of 1500000000 becomes "1500000000". Strings are sent as
     * stored, so an empty string means unset.
     */
    private HashMap<String, String> getInfoParams(HashMap<String, String> params, PartyBean info) {

        params.put("name", info.getPartySubject());
        params.put("party_id", info.getPartyID() + "");
        params.put("content", info.getPartyIntro());
        params.put("name", info.getPartySubject());
        params.put("address", info.getPartyAddr());
        params.put("cost_coin", info.getPartyFee());
        params.put("end_time", info.getPartyTime() + "");

        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled editor changes nothing. Each branch updates the label first, then updates
        // the bean and sets bInfoChanged only when the returned value differs from the bean.
        if (resultCode == RESULT_OK) {
            if (requestCode == MODIFY_SUBJECT_CODE) {
                // The subject label takes the returned text as it is, with no empty check or
                // colour change like the other fields have.
                String sub = data.getStringExtra("back_subject");
                mPartyDetailSubjectTv.setText(sub);
                if (!sub.equals(partyBean.getPartySubject())) {
                    bInfoChanged = true;
                    partyBean.setPartySubject(sub);
                }

            } else if (requestCode == MODIFY_TIME_CODE) {
                String timeStr = data.getStringExtra("back_time");
                String showTimeStr = Util.getPartyTime(timeStr);
                if (!timeStr.equals("")) {
                    mPartyDetailTimeTv.setText(showTimeStr);
                    mPartyDetailTimeTv.setTextColor(getResources().getColor(R.color.party_text_black));
                } else {
                    mPartyDetailTimeTv.setText(getString(R.string.party_detail_unsure_text));
                    mPartyDetailTimeTv.setTextColor(getResources().getColor(R.color.party_text_gray));
                }
                // The comparison is done on strings. With a stored time of 0 and an empty result,
                // "" differs from "0", so the flag is set even though the bean stays at 0. A
                // non-empty result is parsed as a long, so the editor must return digits or an
                // empty string.
                if (!timeStr.equals(partyBean.getPartyTime() + "")) {
                    bInfoChanged = true;
                    // 空时间表示未定
                    partyBean.setPartyTime(timeStr.equals("") ? 0 : Long.parseLong(timeStr));
                }
            } else if (requestCode == MODIFY_ADDR_CODE) {
                String addr = data.getStringExtra("back_addr");
                if (!addr.equals("")) {
                    mPartyDetailAddrTv.setText(addr);
                    mPartyDetailAddrTv.setTextColor(getResources().getColor(R.color.party_text_black));
                } else {
                    mPartyDetailAddrTv.setText(getString(R.string.party_detail_unsure_text));
                    mPartyDetailAddrTv.setTextColor(getResources().getColor(R.color.party_text_gray));
                }
                if (!addr.equals(partyBean.getPartyAddr())) {
                    bInfoChanged = true;
                    partyBean.setPartyAddr(addr);
                }
            } else if (requestCode == MODIFY_FEE_CODE) {
                String fee = data.getStringExtra("back_fee");
                // An empty fee shows a dash in gray, matching what initData shows for an unset
                // fee.
                if (!fee.equals("")) {
                    mPartyDetailFeeTv.setText(fee);
                    mPartyDetailFeeTv.setTextColor(getResources().getColor(R.color.party_text_black));
                } else {
                    mPartyDetailFeeTv.setText("—");
                    mPartyDetailFeeTv.setTextColor(getResources().getColor(R.color.party_text_gray));
                }
                if (!fee.equals(partyBean.getPartyFee())) {
                    bInfoChanged = true;
                    partyBean.setPartyFee(fee);
                }
            } else if (requestCode == MODIFY_INTRO_CODE) {
                String intro = data.getStringExtra("back_intro");
                if (!intro.equals("")) {
                    mPartyDetailIntroduceTv.setText(intro);
                    mPartyDetailIntroduceTv.setTextColor(getResources().getColor(R.color.party_text_black));
                } else {
                    mPartyDetailIntroduceTv.setText(getString(R.string.party_detail_unsure_text));
                    mPartyDetailIntroduceTv.setTextColor(getResources().getColor(R.color.party_text_gray));
                }
                if (!intro.equals(partyBean.getPartyIntro())) {
                    bInfoChanged = true;
                    partyBean.setPartyIntro(intro);
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the Umeng analytics session brackets the time this
        // screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
