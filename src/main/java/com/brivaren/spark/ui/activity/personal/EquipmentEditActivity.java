/*
 * Edits or creates an equipment list with a title, a description, up to 20 pictures and one tag,
 * then posts it to either the create or the update endpoint. onCreate picks the mode from whether
 * the intent carries "equipment_info", builds the views, and in edit mode fills them from that
 * parcel. Picked images go into mUploadPictures and are compressed and uploaded one at a time.
 * Each upload success adds the returned URL to mPictureUrls, which backs the picture grid and is
 * sent on save. After a successful save the screen sets the saved EquipmentInfo as its result and
 * closes.
 */
package com.brivaren.spark.ui.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.blankj.utilcode.util.JsonUtils;
import com.brivaren.common.util.FileUtils;
import com.brivaren.common.util.ToastUtils;
import com.brivaren.spark.R;
import com.brivaren.spark.SparkApplication;
import com.brivaren.spark.http.HttpConstants;
import com.brivaren.spark.http.HttpRequestCallback;
import com.brivaren.spark.http.OkHttpManager;
import com.brivaren.spark.http.request.EquipmentCreateRequest;
import com.brivaren.spark.http.request.EquipmentUpdateRequest;
import com.brivaren.spark.http.request.RequestObject;
import com.brivaren.spark.picture.GlideEngine;
import com.brivaren.spark.pojo.EquipmentInfo;
import com.brivaren.spark.pojo.UserTag;
import com.brivaren.spark.ui.activity.base.BaseTitleActivity;
import com.brivaren.spark.ui.adapter.PictureGridAdatper;
import com.brivaren.spark.ui.adapter.UserTagAdapter;
import com.brivaren.spark.ui.dialog.CommonInputDialog;
import com.brivaren.spark.ui.view.ScrollGridView;
import com.brivaren.spark.util.PhotoViewHelper;
import com.brivaren.spark.util.ProgressDialogUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import top.zibin.luban.Luban;

/**
 * 创建清单
 */
public class EquipmentEditActivity extends BaseTitleActivity {

    /**
     * type and title are static and are set by toEditActivity or toCreateActivity just before
     * launch. onCreate sets them again from the intent, so a recreated screen keeps its mode. 1
     * means edit and 0 means create.
     */
    private static int type;
    private static String title="";

    EditText edtTitle;//标题
    EditText edtContent;//描述
    ScrollGridView gvPicture;//图片
    ScrollGridView gvTag;
    /**
     * Files still waiting to upload. The chain in uploadPictures and upload drains it one poll at
     * a time, so only one picture is in flight at once.
     */
    Queue<String> mUploadPictures = new ConcurrentLinkedQueue<>();

    private PictureGridAdatper mPictureAdatper;
    private UserTagAdapter mTagAdapter;

    /**
     * Null in create mode until createEquipment builds one. In edit mode it is the parcel from the
     * intent, changed in place and then sent back as the result.
     */
    private EquipmentInfo mEditEquipmentInfo;

    /**
     * Backs mPictureAdatper. Deletion, uploads and edit-mode loading all change it and then notify
     * the adapter, and createEquipment saves its contents.
     */
    private List<String> mPictureUrls = new ArrayList<>();
    /**
     * Preset tags from R.array.user_tags, plus the item's own tag in edit mode when that tag is
     * not one of the presets.
     */
    private List<UserTag> mUserTags = new ArrayList<>();

    /**
     * The parcel extra is what makes onCreate pick edit mode. Request code 2 lets the caller
     * receive the item that createEquipment sets as the result.
     */
    public static void toEditActivity(Activity activity, EquipmentInfo data) {
        type = 1;
        title = "编辑装备清单";
        Intent intent = new Intent(activity, EquipmentEditActivity.class);
        intent.putExtra("equipment_info", data);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Launches without asking for a result, so the result set after a successful save does not
     * reach this caller.
     */
    public static void toCreateActivity(Activity activity) {
        type = 0;
        title = "新建装备清单";
        activity.startActivity(new Intent(activity, EquipmentEditActivity.class));
    }

    @Override
    protected int getRealContentView() {
        return R.layout.activity_equipment_edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra the screen is in create mode, whatever value a launcher stored in type.
        type = getIntent().hasExtra("equipment_info") ? 1 : 0;
        title = type == 1 ? "编辑装备清单" : "新建装备清单";
        setTitleText(title);
        initView();
        initData();
    }

    private void initView() {
        edtTitle = findViewById(R.id.edt_title);
        edtContent = findViewById(R.id.edt_content);
        gvPicture = findViewById(R.id.grid_view);
        gvTag = findViewById(R.id.gv_tag);

        mPictureAdatper = new PictureGridAdatper(this, mPictureUrls, 2);
        // Removes by value, so if the same URL is in the list twice, one tap removes only its
        // first copy.
        mPictureAdatper.setOnItemDeleteListener((url, position) -> {
            if (mPictureUrls.contains(url)) {
                mPictureUrls.remove(url);
                mPictureAdatper.notifyDataSetChanged();
            }
        });
        gvPicture.setAdapter(mPictureAdatper);
        gvPicture.setOnItemClickListener((adapter, view, position, id) -> {
            // A tap on the last grid cell opens the picker while fewer than 20 pictures are held,
            // and any other tap opens the viewer. The picker limit is the room left, e.g. 15
            // pictures allow 5 more.
            if (position == adapter.getChildCount() - 1 && mPictureUrls.size() != 20) {
                PictureSelector.create(EquipmentEditActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .maxSelectNum(20 - mPictureUrls.size())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> list) {
                                // Clearing drops files left over from an earlier chain that
                                // stopped on an error, so only this pick is uploaded.
                                mUploadPictures.clear();
                                if (list != null && !list.isEmpty()) {
                                    for (LocalMedia localMedia : list) {
                                        String url = localMedia.getPath();
                                        if (PictureMimeType.isContent(url)) {
                                            url = FileUtils.getPathFromContentUri(Uri.parse(url), EquipmentEditActivity.this);
                                        }
                                        mUploadPictures.add(url);
                                    }
                                    ProgressDialogUtil.showProgressDialog(EquipmentEditActivity.this);
                                    // Starts the chain with the first file. upload's success
                                    // handler polls the next one and closes the progress dialog
                                    // once the queue is empty.
                                    uploadPictures(mUploadPictures.poll());
                                } else {
                                    ToastUtils.showToast("获取图片失败");
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else {
                PhotoViewHelper.showMultiImages(EquipmentEditActivity.this, gvPicture, mPictureUrls, position);
            }
        });

        mTagAdapter = new UserTagAdapter(this) {
            @Override
            public boolean onItemCheckedChanged(int position, boolean isChecked) {
                //单选
                for (UserTag tag : mTagAdapter.getDatas()) {
                    // Every tag, including the one just tapped, is unselected before true is
                    // returned. createEquipment later reads only the first selected tag.
                    tag.setSelected(false);
                }
                return true;
            }
        };
        gvTag.setAdapter(mTagAdapter);

        String[] tags = getResources().getStringArray(R.array.user_tags);
        // Preset tags get their array index as id, 0 to n-1.
        for (int i = 0, j = tags.length; i < j; i++) {
            mUserTags.add(new UserTag(tags[i], i));
        }
        mTagAdapter.set(mUserTags);

        findViewById(R.id.tv_add_tag).setOnClickListener(v -> {
            CommonInputDialog dialog = new CommonInputDialog(this);
            dialog.setTitle("新增标签");
            dialog.setHint("请输入清单标签");
            dialog.setMaxInputLength(10);
            dialog.setOnInputCallback(input -> {
                // Empty input returns without dismissing, so the dialog stays open.
                if (TextUtils.isEmpty(input)) {
                    return;
                }
                // A new tag's id is the current tag count plus one, e.g. with 8 tags it gets 9.
                mTagAdapter.add(new UserTag(input, mTagAdapter.getDatas().size() + 1));
                dialog.dismiss();
            });
            dialog.show();
        });

        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            createEquipment();
        });
    }

    private void initData() {
        // Create mode needs no preloading, and only edit mode reads the parcel.
        switch (type) {
            case 0:
                break;
            case 1:
                if (getIntent().hasExtra("equipment_info")) {
                    mEditEquipmentInfo = getIntent().getParcelableExtra("equipment_info");
                }
                // Without a parcel the form stays blank while the screen remains in edit mode.
                if (null == mEditEquipmentInfo) {
                    ToastUtils.showToast("参数传递错误！");
                    return;
                }

                //设置标签
                if (!TextUtils.isEmpty(mEditEquipmentInfo.getTags())) {
                    boolean isExit = false;
                    for (UserTag tag : mUserTags) {
                        // Tags are matched by exact name. An unmatched name is appended as a
                        // selected tag whose id is the list size, so the item's tag always
                        // appears.
                        if (tag.getName().equals(mEditEquipmentInfo.getTags())) {
                            tag.setSelected(true);
                            isExit = true;
                            break;
                        }
                    }
                    if (!isExit) {
                        UserTag tag = new UserTag(mEditEquipmentInfo.getTags(), mUserTags.size());
                        tag.setSelected(true);
                        mUserTags.add(tag);
                    }
                    mTagAdapter.set(mUserTags);
                }

                edtTitle.setText(mEditEquipmentInfo.getName());
                edtContent.setText(mEditEquipmentInfo.getContent());
                // Existing pictures go into the same list that new uploads join, so the 20-picture
                // limit counts both.
                mPictureUrls.addAll(mEditEquipmentInfo.getPictures());
                mPictureAdatper.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    //上传图片
    final void uploadPictures(String filename) {
        // Luban compression runs on the io thread, and the upload starts from the main thread.
        Flowable.just(filename).subscribeOn(Schedulers.io())
                .map(url -> Luban.with(EquipmentEditActivity.this).load(url).get(url))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(file -> {
            // The compressed file goes to upload. A compression error shows a toast and closes the
            // dialog, which ends the chain and leaves the rest of the queue untouched.
            upload(file.getAbsolutePath());
        }, throwable -> {
            ToastUtils.showToast("图片上传失败");
            ProgressDialogUtil.closeProgressDialog();
        });
    }

    private void upload(String url) {
        // The upload name is the user id, an underscore, the current milliseconds and ".png",
        // whatever the source format.
        String filename = SparkApplication.getUserInfo().getId() + "_" + System.currentTimeMillis() + ".png";
        OkHttpManager.get().upload("api/file/uploadequipment", url, filename, new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                String fileUrl = JsonUtils.getString(data, "fileUrl");
                // The JSON field "fileUrl" is passed through HttpConstants.imgUrl, and that form
                // is what the grid shows and what gets saved.
                mPictureUrls.add(HttpConstants.imgUrl(fileUrl));
                mPictureAdatper.notifyDataSetChanged();
                // If files are still queued, the next one goes back through compression. The
                // dialog stays up until the last success.
                if (mUploadPictures.size() > 0) {
                    uploadPictures(mUploadPictures.poll());
                } else {
                    ToastUtils.showToast("图片上传成功");
                    ProgressDialogUtil.closeProgressDialog();
                }
            }

            @Override
            public void onError(String error) {
                // An upload error also ends the chain. Pictures uploaded before it stay in the
                // list.
                ToastUtils.showToast(error);
                ProgressDialogUtil.closeProgressDialog();
            }

            @Override
            public void finish() {

            }
        });
    }

    //创建装备清单
    private void createEquipment() {
        // Checks run in the order title, content, tag, and the first failure shows its toast and
        // stops. Fields are trimmed, so input of only spaces counts as empty.
        if (TextUtils.isEmpty(edtTitle.getText().toString().trim())) {
            ToastUtils.showToast("请输入清单名称");
            return;
        }
        if (TextUtils.isEmpty(edtContent.getText().toString().trim())) {
            ToastUtils.showToast("请填写装备清单内容");
            return;
        }
        RequestObject requestObject = new RequestObject();
        List<UserTag> tagList = mTagAdapter.getSelectedDatas();
        if (tagList.isEmpty()) {
            ToastUtils.showToast("请选择标签");
            return;
        }

        // In create mode a fresh EquipmentInfo is made here. Only the update request reads its id.
        if (mEditEquipmentInfo == null) {
            mEditEquipmentInfo = new EquipmentInfo();
        }
        mEditEquipmentInfo.setPictures(mPictureUrls);
        // Only the first selected tag is stored, as a single name.
        mEditEquipmentInfo.setTags(tagList.get(0).getName());
        mEditEquipmentInfo.setName(edtTitle.getText().toString().trim());
        mEditEquipmentInfo.setContent(edtContent.getText().toString().trim());

        String url = "api/equipment/create";
        // Create and update send the same fields. Update also adds the item id and switches the
        // path to api/equipment/update.
        if (type == 0) {
            EquipmentCreateRequest request = new EquipmentCreateRequest();
            request.setName(mEditEquipmentInfo.getName());
            request.setContent(mEditEquipmentInfo.getContent());
            request.setImages(mEditEquipmentInfo.getImages());
            request.setTags(mEditEquipmentInfo.getTags());
            requestObject.setParameters(request);
        } else {
            EquipmentUpdateRequest request = new EquipmentUpdateRequest();
            request.setEquipmentListId(mEditEquipmentInfo.getId());
            request.setName(mEditEquipmentInfo.getName());
            request.setContent(mEditEquipmentInfo.getContent());
            request.setImages(mEditEquipmentInfo.getImages());
            request.setTags(mEditEquipmentInfo.getTags());
            requestObject.setParameters(request);
            url = "api/equipment/update";
        }
        // The dialog is closed in the finish callback, not in onSuccess or onError.
        ProgressDialogUtil.showProgressDialog(this);
        OkHttpManager.get().post(url, requestObject, new HttpRequestCallback() {
            @Override
            public void onSuccess(String data) {
                if (type == 0) {
                    ToastUtils.showToast("创建成功");
                } else {
                    ToastUtils.showToast("编辑成功");
                }
                Intent intent = new Intent();
                // The saved item goes back under the same "equipment_info" key that the edit
                // launch used.
                intent.putExtra("equipment_info", mEditEquipmentInfo);
                EquipmentEditActivity.this.setResult(Activity.RESULT_OK, intent);
                EquipmentEditActivity.this.finish();
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast(error);
            }

            @Override
            public void finish() {
                ProgressDialogUtil.closeProgressDialog();
            }
        });
    }
}
