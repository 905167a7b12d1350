/*
 * Collects the rest of a new user's profile (nickname, sex and an optional avatar) and sends it to
 * the server. An avatar comes from the camera or the gallery, goes through CropImageActivity, and
 * the cropped file path ends up in filepath. The confirm button checks the inputs and calls
 * sendPhotoToServer. Whether that upload succeeds or fails, editheaderPhoto is called next to save
 * the profile. When the save succeeds, the cached user information and the database row are
 * updated, the activity stack is cleared and MainActivity opens. tempUri (the camera output
 * location) is saved in the instance state, so it survives the activity being recreated while
 * another app is in front.
 */
package me.quanerex.goddess.dynamic;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import me.quanerex.goddess.GoddessPlanApplication;
import me.quanerex.goddess.R;
import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.base.MainActivity;
import me.quanerex.goddess.bean.common.UserInformation;
import me.quanerex.goddess.bean.http.HttpBaseResponse;
import me.quanerex.goddess.bean.http.UploadPhotoToServerResponse;
import me.quanerex.goddess.database.DBHelper;
import me.quanerex.goddess.emoji.EmojiconEditText;
import me.quanerex.goddess.net.http.JSONHttpResponseHandler;
import me.quanerex.goddess.net.http.KXShowRestClient;
import me.quanerex.goddess.util.BitmapTools;
import me.quanerex.goddess.util.Consts;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.ButtomMenuDialog;
import me.quanerex.goddess.view.dialog.KXDialog;

public class PersonDataActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Only the text view on the right is used, as the confirm button; the right image is hidden in
     * initView.
     */
    private ImageView imgLeft, imgRight;
    private TextView tvLeft, tvRight;
    private TextView txtTitle;
    private ImageView personHeader;
    private EmojiconEditText personname;
    /**
     * Bottom menu offering camera or gallery. It is kept as a field so the result handlers and the
     * upload callback can dismiss it later.
     */
    private ButtomMenuDialog dialog;
    /**
     * Set to "1" for the first option or "2" for the second just before uploading. editheaderPhoto
     * later parses it with Integer.parseInt.
     */
    private String sex;
    /**
     * Path of the cropped avatar. Only a result with request code 1111 sets it, so it stays null
     * until a crop finishes.
     */
    private String filepath;
    /**
     * User information read once in onCreate. It is used only to pre-fill the nickname and avatar.
     */
    private UserInformation information;
    private FrameLayout leftLayout, rightlayout;
    private LinearLayout boy_ll = null;
    private LinearLayout gril_ll = null;
    private ImageView sex_boy, sex_girl;
    /**
     * Both flags start false, which means no sex is chosen yet. Each selection handler sets one
     * flag and clears the other, so at most one is ever true.
     */
    private boolean mSex_boy, mSex_girl;
    /**
     * True until the first tap on either sex option, so the confirmation dialog appears only once
     * per activity instance.
     */
    private boolean bShowDialog = true;
    /**
     * Taken from the edit text when confirm is pressed, then reused by editheaderPhoto and by the
     * local update that follows a successful save.
     */
    private String nickname;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_persondata);

        // Read before initView because initView uses it for the pre-fill.
        information = GoddessPlanApplication.getApplication().getUserInformation();

        initView();
    }


    private void initView() {
        imgLeft = (ImageView) findViewById(R.id.imgback);
        imgRight = (ImageView) findViewById(R.id.imgright);
        imgRight.setVisibility(View.GONE);
        tvLeft = (TextView) findViewById(R.id.leftv);
        leftLayout = (FrameLayout) findViewById(R.id.backlayout);
        rightlayout = (FrameLayout) findViewById(R.id.rightlayout);
        tvRight = (TextView) findViewById(R.id.righttv);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("确定");
        txtTitle = (TextView) findViewById(R.id.pagetitle);
        txtTitle.setText("完善资料");
        imgLeft.setImageResource(R.drawable.chat_title_back_selector);
        personHeader = (ImageView) findViewById(R.id.personheader);
        personname = (EmojiconEditText) findViewById(R.id.personname);
        boy_ll = (LinearLayout) findViewById(R.id.activity_persondata_sex_man_ll);
        gril_ll = (LinearLayout) findViewById(R.id.activity_persondata_sex_women_ll);
        sex_boy = (ImageView) findViewById(R.id.sex_men);
        sex_girl = (ImageView) findViewById(R.id.sex_women);

        // The nickname and avatar are pre-filled from the cached user only for the "weixin" login
        // type. The intent is expected to carry a "login_type" extra.
        if (getIntent().getStringExtra("login_type").equals("weixin") && information != null) {
            personname.setText(information.getNickname());
            ImageLoader.getInstance().displayImage(information.getUserface(), personHeader,
                    BitmapTools.getCyleImgOpt(R.drawable.perfect_default, 160));
        }

        leftLayout.setOnClickListener(this);
        rightlayout.setOnClickListener(this);
        personHeader.setOnClickListener(this);
        boy_ll.setOnClickListener(this);
        gril_ll.setOnClickListener(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tempUri is set when the avatar is first tapped. It is saved so that a camera result
        // delivered after recreation still knows where the image was written.
        if (tempUri != null) {
            outState.putParcelable("tempuri", tempUri);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState.containsKey("tempuri")) {
            tempUri = savedInstanceState.getParcelable("tempuri");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                showExit();
                break;
            case R.id.rightlayout:
                nickname = personname.getText().toString();
                // An empty nickname is rejected before any other check. The 20-character limit
                // applies only to the "mobile" login type. A missing sex choice blocks the upload.
                if (nickname != null && !"".equals(nickname)) {
                    if (nickname.length() > 20 && getIntent().getStringExtra("login_type").equals("mobile")) {
                        Util.ShowTips(this, "您输入的昵称太长，请修改");
                    } else if (!mSex_boy && !mSex_girl) {
                        Util.ShowTips(this, "请选择性别");
                    } else {
                        if (mSex_boy) {
                            sex = "1";
                        } else {
                            sex = "2";
                        }
                        // filepath may still be null if no avatar was chosen. new File(null) then
                        // throws NullPointerException, which sendPhotoToServer catches, so the
                        // request is sent without a file part.
                        sendPhotoToServer(filepath);
                    }

                } else {
                    Util.ShowTips(this, "请输入您的昵称");
                }
                break;
            case R.id.personheader:
                // The output URI is created once and reused on later taps. If
                // Util.getOutputMediaFileUri returns null, makePhoto and takePhoto show a tip
                // instead of launching anything.
                if (tempUri == null) {
                    tempUri = Util.getOutputMediaFileUri(1);
                }
                dialog = new ButtomMenuDialog(this, new String[]{"拍照", "从相册选择"});
                dialog.show();
                dialog.setOnItemClikListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        // Position 0 launches the camera through makePhoto. Position 1 opens the
                        // gallery through takePhoto.
                        switch (arg2) {
                            case 0:
                                makePhoto();
                                break;
                            case 1:
                                takePhoto();
                                break;

                            default:
                                break;
                        }
                    }
                });
                break;
            case R.id.activity_persondata_sex_man_ll:

                // Flipping the flag after the first display stops later taps, on either option,
                // from showing the dialog again.
                if (bShowDialog) {
                    showConfirmDialog();
                    bShowDialog = !bShowDialog;
                }
                mSex_boy = true;
                mSex_girl = false;
                sex_boy.setImageResource(R.drawable.gou);
                sex_girl.setImageResource(R.drawable.weixuan);
                break;

            case R.id.activity_persondata_sex_women_ll:
                if (bShowDialog) {
                    showConfirmDialog();
                    bShowDialog = !bShowDialog;
                }
                mSex_boy = false;
                mSex_girl = true;
                sex_boy.setImageResource(R.drawable.weixuan);
                sex_girl.setImageResource(R.drawable.gou);
                break;
        }
    }

    /**
     * Used by both the back button and back navigation. Only the positive button calls
     * Util.exitCurrentLoginOrUpdateUserToken; the negative button just closes the dialog.
     */
    private void showExit() {
        final KXDialog kxDialog = new KXDialog(this);
        kxDialog.setMessage("确认退出？");
        kxDialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                kxDialog.dismiss();
            }
        });
        kxDialog.setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {

                kxDialog.dismiss();
                Util.exitCurrentLoginOrUpdateUserToken(PersonDataActivity.this, true);
            }
        });
        kxDialog.show();
    }

    /**
     * A dialog with a single button that only dismisses it. It informs the user and does not
     * change the selection.
     */
    private void showConfirmDialog() {
        final KXDialog confirmDialog = new KXDialog(this);
        confirmDialog.setMessage(getString(R.string.confirm_sex_dialog_text));
        confirmDialog.setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }


    /**
     * Camera capture writes the full image to tempUri through EXTRA_OUTPUT, which is why
     * onActivityResult for code 102 reads tempUri instead of the returned intent.
     */
    private void makePhoto() {
        if (tempUri == null) {
            Util.ShowTips(getApplicationContext(), "请插入内存卡");
        } else {
            Intent intentTakePhoto = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            intentTakePhoto.putExtra("orientation", 0);
            startActivityForResult(intentTakePhoto, 102);
        }
    }

    /**
     * This method opens the gallery, even though its name suggests the camera. The tempUri check
     * is kept because the 104 handler falls back to tempUri when no data URI is returned.
     */
    private void takePhoto() {
        if (tempUri == null) {
            Util.ShowTips(getApplicationContext(), "请插入内存卡");
        } else {
            Intent intentPic = new Intent();
            intentPic.setType("image/*");
            // Below API 19 a plain GET_CONTENT picker is used. From API 19 on, OPEN_DOCUMENT with
            // CATEGORY_OPENABLE is used, which returns document URIs that Util.getPath must
            // resolve.
            if (Build.VERSION.SDK_INT < 19) {
                intentPic.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                intentPic.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intentPic.addCategory(Intent.CATEGORY_OPENABLE);
            }
            startActivityForResult(
                    Intent.createChooser(intentPic, "头像选择"),
                    104);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes form a chain: 104 (gallery) or 102 (camera) each start the crop with
        // 1111, and only the 1111 result updates the avatar. Cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 104) {
                if (data != null) {
                    // Defaults to tempUri and is replaced by the picked URI when the intent
                    // carries one.
                    Uri finaluri = tempUri;
                    try {
                        if (data.getData() != null) {
                            finaluri = data.getData();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // This local variable shadows the field, so a picked image does not change
                        // filepath until the crop returns.
                        String filepath = Util.getPath(this, finaluri);
                        Intent intent = new Intent();
                        intent.setClass(this, CropImageActivity.class);
                        intent.putExtra("uri", filepath);
                        startActivityForResult(intent, 1111);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 102) {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (tempUri != null) {
                        // Util.zipImage turns the captured image at tempUri into a file path for
                        // the crop screen. The local variable again leaves the filepath field
                        // unchanged.
                        String filepath = Util.zipImage(this, tempUri);
                        Intent intent = new Intent();
                        intent.setClass(this, CropImageActivity.class);
                        intent.putExtra("uri", filepath);
                        startActivityForResult(intent, 1111);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1111) {
                try {
                    filepath = data.getStringExtra("backurl");
                    ImageLoader.getInstance().displayImage("file://" + filepath, personHeader,
                            BitmapTools.getCyleImgOpt(R.drawable.perfect_default, 160));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The superclass is called for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Starts the progress indicator that only editheaderPhoto's callbacks dismiss. Every outcome
     * of this upload calls editheaderPhoto, so the indicator is always closed after the second
     * request finishes.
     */
    private void sendPhotoToServer(String filePath) {

        RequestParams params = new RequestParams(getPublicParams());
        params.put("type", "face");
        try {
            params.put("file", new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgress("正在上传");
        KXShowRestClient.post(Consts.UPLOAD_PHOTO_TO_SERVER, params, new JSONHttpResponseHandler(UploadPhotoToServerResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                UploadPhotoToServerResponse pathBean = (UploadPhotoToServerResponse) response;
                // On ret 1 the server's source path becomes the new face. On any other ret, or on
                // a network failure, the profile is still saved but without a face.
                if (pathBean.getRet() == 1) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    UploadPhotoToServerResponse.PathData data = pathBean.getData();
                    //请求修改用户资料
                    editheaderPhoto(data.getSource_path());
                } else {
                    //上传失败请求一次修改用户
                    editheaderPhoto(null);
                }
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                //上传失败请求一次修改用户
                editheaderPhoto(null);
            }
        });
    }


    /**
     * Sends the public parameters plus "from"=perfect, sex, nickname and, only when the path is
     * non-null, face. For example, a failed upload gives path null, so only nickname and sex
     * change on the server.
     */
    private void editheaderPhoto(String path) {
        HashMap<String, String> params = getPublicParams();
        if (path != null) {
            params.put("face", path);
        }
        params.put("from", "perfect");
        params.put("sex", sex);
        params.put("nickname", nickname);
        KXShowRestClient.post(this, Consts.API_EDIT_USER, new RequestParams(params), new JSONHttpResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {

                dismissProgress();
                if (response.getRet() == 1) {


                    // The cached user is read again here rather than taken from the field, so it
                    // reflects the application's current state. If it is null, the progress is
                    // dismissed but nothing is updated and no navigation happens.
                    UserInformation information = GoddessPlanApplication.getApplication().getUserInformation();
                    if (information != null) {
                        // Marking perfect_info 1 in both memory and the database records that the
                        // profile step is done. The same sex and nickname values that were sent to
                        // the server are stored locally.
                        information.setPerfect_info(1);
                        information.setSex(Integer.parseInt(sex));
                        information.setNickname(nickname);
                        GoddessPlanApplication.getApplication().setUserInformation(information);
                        DBHelper.getInstance().compelteUserinfo(information.getUid(), 1, Integer.parseInt(sex),
                                nickname);
                        // The existing activities are cleared before MainActivity starts, with the
                        // "gomain" extra set.
                        clearAllActivityies();
                        Intent intent = new Intent();
                        intent.putExtra("gomain", true);
                        intent.setClass(PersonDataActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Util.ShowTips(PersonDataActivity.this, "上传失败");
                }
            }

            @Override
            public void onFailure(String response) {
                super.onFailure(response);
                dismissProgress();
                Util.ShowTips(PersonDataActivity.this, getString(R.string.failde_to_network));
            }
        });
    }

    /**
     * Back goes through the exit confirmation instead of simply finishing this screen.
     */
    @Override
    public void onBackPressed() {
        showExit();
    }

    /**
     * The analytics onResume/onPause pair reports this activity's session. Each call must stay
     * matched with its counterpart in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
