/*
 * Offers a bottom menu for adding images. The first item starts the camera with temUri as the
 * output location. The second opens PhotoListActivity, passing num as MultiImgPicker.SUM_NUM. Both
 * start activities for a result on the given BaseActivity with request codes 102 and 104, so that
 * activity's onActivityResult must handle those codes.
 */
package me.quanerex.goddess.dynamic;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import me.quanerex.goddess.base.BaseActivity;
import me.quanerex.goddess.release.MultiImgPicker;
import me.quanerex.goddess.release.PhotoListActivity;
import me.quanerex.goddess.util.Util;
import me.quanerex.goddess.view.dialog.ButtomMenuDialog;

public class AddImageClick {
    private BaseActivity activity;
    private Uri temUri;
    private int num;

    public AddImageClick(BaseActivity activity, Uri temUri,int num) {
        this.activity = activity;
        this.temUri = temUri;
        this.num = num;
    }

    public void onClick(){

        final ButtomMenuDialog dialog = new ButtomMenuDialog(activity,new String[]{"拍照","从相册中选择"});
        dialog.show();
        dialog.setOnItemClikListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped row's position, which follows the order of the two labels
                // above; the dialog closes after either choice.
                switch (arg2){
                    case 0:
                        makePhoto();
                        break;
                    case 1:
                        takePhoto();
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    private void makePhoto(){
        // With a null temUri the camera is not started; only a tip is shown.
        if(temUri == null){
            Util.ShowTips(activity,"请插入内存卡");
        }else {
            Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app save the full image at temUri instead of returning
            // a thumbnail in the result.
            intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, temUri);
            intentTakePhoto.putExtra("orientation", 0);
            activity.startActivityForResult(intentTakePhoto, 102);
        }
    }

    private void takePhoto(){
        Intent intent = new Intent();
        intent.setClass(activity, PhotoListActivity.class);
        intent.putExtra(MultiImgPicker.FROM_STR, MultiImgPicker.FROM_DYNAMIC);
        intent.putExtra(MultiImgPicker.SUM_NUM, num);
        activity.startActivityForResult(intent, 104);
    }

}
