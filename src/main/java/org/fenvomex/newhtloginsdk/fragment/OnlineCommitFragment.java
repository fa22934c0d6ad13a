/*
 * Collects a problem report (a category picked from a drop-down, a description, an optional email
 * and up to five images) and submits it to the FAQ service. A submit click validates the inputs,
 * then posts a multipart upload through UploadUtil when images were picked, or otherwise sends a
 * GET request with every field in the query string. Image picking runs through the
 * AndroidImagePicker singleton: a permission check, then ImagesGridActivity, then
 * onImagePickComplete fills mImageList and the preview slots. Upload results arrive in
 * onUploadDone and are passed to handler, which updates the views. onDestroy nulls the fields, and
 * the async callbacks check for null so they skip view work after the screen is gone.
 */
package org.fenvomex.newhtloginsdk.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.GlideImagePresenter;
import com.renredex.imagepicker.ImagePresenter;
import com.renredex.imagepicker.Util;
import com.renredex.imagepicker.bean.ImageItem;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenvomex.newhtloginsdk.R;
import org.fenvomex.newhtloginsdk.activity.ImagesGridActivity;
import org.fenvomex.newhtloginsdk.adapter.CommonAdapter;
import org.fenvomex.newhtloginsdk.adapter.ViewHolder;
import org.fenvomex.newhtloginsdk.bean.LoginResultBean;
import org.fenvomex.newhtloginsdk.bean.ProblemTypeBean;
import org.fenvomex.newhtloginsdk.customview.LoadingDialog;
import org.fenvomex.newhtloginsdk.upload.UploadUtil;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.fenvomex.newhtloginsdk.utils.NetWorkUtils;
import org.xutils.common.Callback;

/**
 * 说明： 在线问题提交的fragment
 */

public class OnlineCommitFragment extends Fragment implements View.OnClickListener, AndroidImagePicker.OnImagePickCompleteListener, UploadUtil.OnUploadProcessListener {

    /**
     * Request code matched in onRequestPermissionsResult. It has the same value as TO_UPLOAD_FILE,
     * but the two are used in separate channels (permission results and handler messages).
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    /**
     * Request code for starting ImagesGridActivity. The picked images reach this fragment through
     * onImagePickComplete, not through an activity result handled in this class.
     */
    private final int REQ_IMAGE = 1433;//图片id

    /**
     * Handler message that means the upload succeeded. onUploadDone sends it only when the
     * server's JSON code is 0.
     */
    protected static final int TO_UPLOAD_FILE = 1;//上传文件
    protected static final int UPLOAD_FILE_DONE = 2;  //上传文件完成

    private TextView text_problem;
    private LinearLayout type;
    private ImageView image_type;
    private EditText edit_problem;
    private ImageView image_upload1;
    private ImageView image_upload2;
    private ImageView image_upload3;
    private ImageView image_upload4;
    private ImageView image_upload5;
    private LinearLayout image_upload;
    private EditText edit_email;
    private Button btn_commit;
    private CommonAdapter typesAdapter;
    private PopupWindow popupWindow;
    /**
     * Problem categories shown in the drop-down. Each entry's position doubles as the category
     * value sent to the server, and its checked flag marks the current choice.
     */
    private List<ProblemTypeBean> data = new ArrayList<>();
    private LinearLayout line;
    private ImagePresenter presenter = new GlideImagePresenter();
    /**
     * The five preview ImageViews in slot order; the n-th picked image is shown in list.get(n).
     */
    private List<ImageView> list = new ArrayList<>();//添加的图片集合
    /**
     * Images from the latest pick. When it is non-empty, submit goes through the multipart upload
     * instead of the plain GET.
     */
    private List<ImageItem> mImageList = new ArrayList<>();
    //app对应的id
    private String appId;
    /**
     * Set from the login preferences only when both the token and the zone are stored non-empty;
     * otherwise both stay null.
     */
    private String token;
    private String zone;
    /**
     * Non-cancelable progress dialog shown during submit. Each result path has to dismiss it, or
     * the screen stays blocked.
     */
    private LoadingDialog loadingDialog;
    //存储信息、
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences sharedPreferencesForApp = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_commit, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

    }

    /**
     * 初始化数据
     */
    private void initView(View view) {
        text_problem = view.findViewById(R.id.fragment_online_commit_problem_text);
        type = view.findViewById(R.id.fragment_online_commit_problem_type);
        image_type = view.findViewById(R.id.fragment_online_commit_problem_img);
        edit_problem = view.findViewById(R.id.fragment_online_commit_problem_edit);
        image_upload1 = view.findViewById(R.id.fragment_online_commit_upload1);
        image_upload2 = view.findViewById(R.id.fragment_online_commit_upload2);
        image_upload3 = view.findViewById(R.id.fragment_online_commit_upload3);
        image_upload4 = view.findViewById(R.id.fragment_online_commit_upload4);
        image_upload5 = view.findViewById(R.id.fragment_online_commit_upload5);
        image_upload = view.findViewById(R.id.fragment_online_commit_upload);
        edit_email = view.findViewById(R.id.fragment_online_commit_email_edit);
        btn_commit = view.findViewById(R.id.fragment_online_commit_button);
        line = view.findViewById(R.id.fragment_online_commit_layout);
        // Only the type row, the upload area and the submit button react to clicks; the five
        // preview slots only display images.
        type.setOnClickListener(this);
        image_upload.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        //初始化
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
        // Rebuilt here so that creating the view again does not append a second set of five slots
        // to the old list.
        list = new ArrayList<>();
        list.add(image_upload1);
        list.add(image_upload2);
        list.add(image_upload3);
        list.add(image_upload4);
        list.add(image_upload5);
        // Fills data before the drop-down can be opened.
        getProblemTypes();
        sharedPreferencesForApp = HtLoginSdk.getInstance().getSharedPreferencesForAppId(getActivity());
        // appId is taken only when it is stored non-empty. It fills the path segment of both
        // submit URLs.
        if (!sharedPreferencesForApp.getString("appId", "").equals("")) {
            appId = sharedPreferencesForApp.getString("appId", "");
        }
        sharedPreferences = HtLoginSdk.getInstance().getSharedPreferences(getActivity());
        // Token and zone are read together: if either one is missing, neither is set.
        if (!sharedPreferences.getString("loginToken", "").equals("") && !sharedPreferences.getString("coo_server", "").equals("")) {
            token = sharedPreferences.getString("loginToken", "");
            zone = sharedPreferences.getString("coo_server", "");
        }

    }

    @Override
    public void onResume() {
        // Registers again on every resume, so this fragment receives the pick result when it
        // returns after ImagesGridActivity closes. onDestroy removes it.
        AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fragment_online_commit_problem_type) {
            showSelectTypeDialog();
        } else if (id == R.id.fragment_online_commit_upload) {
            checkPermissionAndPickPhoto();
        } else if (id == R.id.fragment_online_commit_button) {
            String problemType = text_problem.getText().toString();
            String problemContent = edit_problem.getText().toString();
            String problemEmail = edit_email.getText().toString();
            // Checks run in order and stop at the first failure: empty type, empty description,
            // emoji in the description, then a malformed email. An empty email is allowed.
            if (TextUtils.isEmpty(problemType)) {
                //问题类别不能为空
                LoginUtils.showDialog(getActivity(), getString(R.string.empty_problem_type));
            } else if (TextUtils.isEmpty(problemContent)) {
                //问题描述不能为空
                LoginUtils.showDialog(getActivity(), getString(R.string.empty_problem_content));
            } else if (LoginUtils.containsEmoji(edit_problem.getText().toString())) {
                //输入了非法字符
                LoginUtils.showDialog(getActivity(), getString(R.string.illegal_emoji));
            } else if (!TextUtils.isEmpty(problemEmail) && !LoginUtils.isEmail(problemEmail)) {
                //预留邮箱有误
                LoginUtils.showDialog(getActivity(), getString(R.string.illegal_uname_tip));
            } else {
                // The route depends only on whether images were picked. Both routes compute the
                // category the same way.
                if (mImageList.size() > 0) {
                    //开启图片上传线程
                    toUploadFile(problemType, problemContent, problemEmail);
                } else {
                    //不需要上传图片，直接进行数据提交
                    uploadData(problemType, problemContent, problemEmail);
                }
            }
        }
    }

    /**
     * 上传图片文件
     */
    private void toUploadFile(String problemType, String problemContent, String problemEmail) {
        try {
            loadingDialog.show();
            UploadUtil uploadUtil = UploadUtil.getInstance();
            uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
            // category becomes the index of the entry whose label equals the shown type, as a
            // string; picking the third entry gives "2". The loop does not break, so if labels
            // repeat the last match wins, and no match leaves it empty.
            String category = "";
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getType().equals(problemType)) {
                    category = i + "";
                }
            }
            // These fields travel with the files as form params and are handed to UploadUtil as
            // they are, without URL-encoding here.
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("zone", zone);
            params.put("category", category);
            params.put("title", problemContent);
            params.put("email", problemEmail);
            String url = String.format("https://faq-service.example/%s/topic/create", appId);
            // The outcome comes back later through onUploadDone, since this instance registered
            // itself as the listener above.
            uploadUtil.uploadFile(mImageList, url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传用户信息，添加问题
     */
    private void uploadData(String problemType, String problemContent, String problemEmail) {
        String content = null;
        try {
            loadingDialog.show();
            // The description is URL-encoded as UTF-8 because it goes into the query string.
            content = URLEncoder.encode(problemContent, "utf-8");
            String category = "";
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getType().equals(problemType)) {
                    category = i + "";
                }
            }
            // Every value goes into the query string. String.valueOf turns a null token or zone
            // into text before encoding, so URLEncoder.encode never receives null. category needs
            // no encoding because it is digits or empty.
            String url = String.format("https://faq-service.example/%s/topic/create?token=%s&zone=%s&category=%s&title=%s&email=%s",
                    appId, URLEncoder.encode(String.valueOf(token), "utf-8"), URLEncoder.encode(String.valueOf(zone), "utf-8"),
                    category, content, URLEncoder.encode(problemEmail, "utf-8"));
            NetWorkUtils.getResult(url, new NetWorkUtils.CallbackResult() {
                @Override
                public void onSuccess(LoginResultBean loginBean) {
                    // releaseMemory nulls loadingDialog in onDestroy, so null here means the
                    // fragment is gone and no views may be touched.
                    if (loadingDialog == null) return; // the screen was closed meanwhile
                    if (loginBean != null) {
                        loadingDialog.dismiss();
                        // The dialog is closed for any parsed response. Code 0 clears the text
                        // inputs, code 1 shows a failure dialog, and other codes show nothing
                        // more.
                        if (loginBean.getCode() == 0) {
                            Log.e("OnlineCommitFragment", "success");
                            //上传成功
                            Toast.makeText(getActivity(), R.string.upload_success, Toast.LENGTH_SHORT).show();
                            edit_problem.setText("");
                            edit_email.setText("");
                        } else if (loginBean.getCode() == 1) {
                            //提交问题失败
                            LoginUtils.showDialog(getActivity(), getString(R.string.commit_field));
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e("OnlineCommitFragment", "error" + throwable.getMessage());
                    // 请求失败时关闭不可取消的加载框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    Log.e("OnlineCommitFragment", "cancel" + e.getMessage());
                }

                @Override
                public void onFinished() {
                    Log.e("OnlineCommitFragment", "finish");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh ListView and PopupWindow on each call, anchored below line, as wide as it and
     * 100 dp tall. The arrow icon points up while the popup is open and goes back to icon_more on
     * dismiss.
     */
    private void showSelectTypeDialog() {
        image_type.setImageResource(R.mipmap.icon_type_up);
        ListView lv = new ListView(getActivity());
        lv.setBackgroundResource(R.drawable.edittext_record_bg);
        lv.setDivider(new ColorDrawable(Color.rgb(0x88, 0x88, 0x88)));
        lv.setDividerHeight(1);
        // Rows read data by position, so the adapter and the click handler share one list and one
        // set of checked flags.
        typesAdapter = new CommonAdapter(getActivity(), R.layout.item_online_commit_list, data) {

            @Override
            protected void convert(ViewHolder viewHolder, Object item, final int position) {
                viewHolder.setText(R.id.item_online_commit_title, data.get(position).getType());
                viewHolder.setChecked(R.id.item_online_commit_check, data.get(position).isChecked());
            }
        };
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: clear every flag, mark the clicked row, redraw, then copy its
                // label into text_problem, which is what submit reads.
                for (ProblemTypeBean item : data) {
                    item.setChecked(false);
                }
                data.get(position).setChecked(true);
                typesAdapter.notifyDataSetChanged();
                text_problem.setText(data.get(position).getType());
                popupWindow.dismiss();
            }
        });
        lv.setAdapter(typesAdapter);
        popupWindow = new PopupWindow(lv, line.getWidth(), Util.dp2px(getActivity(), 100));
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // or the Back key close the popup, which also fires the dismiss listener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                image_type.setImageResource(R.mipmap.icon_more);
            }
        });
        popupWindow.showAsDropDown(line);
    }

    /**
     * 初始化listview的数据
     */
    private List<ProblemTypeBean> getProblemTypes() {
        // Rebuilds the six fixed categories from string resources, clearing first so repeated
        // calls do not duplicate them. data is null only after releaseMemory.
        if (data != null) {
            data.clear();
            data.add(new ProblemTypeBean(false, getString(R.string.online_commit_game), 1));
            data.add(new ProblemTypeBean(false, getString(R.string.online_commit_activity), 2));
            data.add(new ProblemTypeBean(false, getString(R.string.online_commit_pay), 3));
            data.add(new ProblemTypeBean(false, getString(R.string.online_commit_account), 4));
            data.add(new ProblemTypeBean(false, getString(R.string.online_commit_advice), 5));
            data.add(new ProblemTypeBean(false, getString(R.string.online_commit_other), 6));
        }
        return data;
    }

    public void checkPermissionAndPickPhoto() {
        // Asks for both storage permissions only when neither is granted; if at least one is
        // already granted, it opens the picker directly.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
        } else {
            pickPhoto();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                //判断如果是申请权限成功
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto(); //开始获取设置图片
                } else {
                    LoginUtils.showDialog(getActivity(), getString(R.string.permission_denied)); //权限被拒绝，无法获取图片
                }
                return;
            }
            // Other request codes go to the default handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 点击选择图片触发方法
    private void pickPhoto() {
        // A new pick replaces the previous one: the list is emptied before the picker opens, and
        // onImagePickComplete appends the new selection.
        if (mImageList != null) {
            mImageList.clear();
        }
        // 启动图片选择器
        AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.Select_Mode_Multi);
        Intent intent = new Intent();
        intent.setClass(getActivity(), ImagesGridActivity.class);
        startActivityForResult(intent, REQ_IMAGE);
    }

    /**
     * 图片选择完成，返回选中的图片数据
     */
    @Override
    public void onImagePickComplete(List<ImageItem> items) {   //获取上传图片
        // Hides all five slots, then shows one slot per selected image in order, each drawn
        // through presenter at 50 dp. With three images, slots 1 to 3 show and slots 4 and 5 stay
        // hidden.
        for (ImageView image : list) {
            image.setVisibility(View.GONE);
        }
        List<ImageItem> imageList = AndroidImagePicker.getInstance().getSelectedImages();
        mImageList.addAll(imageList);
        for (int i = 0; i < imageList.size(); i++) {
            list.get(i).setVisibility(View.VISIBLE);
            presenter.onPresentImage(list.get(i), items.get(i).path, Util.dp2px(getActivity(), 50));   // 直接用我定义的dp2Px将单位转变了。
        }
        // The picker's selection list is cleared after its items are copied into mImageList.
        imageList.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters from the picker singleton first, so it no longer calls into this
            // fragment once releaseMemory has nulled the fields.
            AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
            releaseMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收子线程返回结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {   // 根据msg.what处理不同的上传结果并更新UI
            // edit_problem is null only after releaseMemory, so late messages are dropped.
            if (edit_problem == null) return; // the screen was closed meanwhile
            // On success, the text, the picked images and the preview slots are reset. Each known
            // UploadUtil error code shows its own text, and unknown codes do nothing.
            if (msg.what == TO_UPLOAD_FILE) {  // 上传文件的话
                edit_problem.setText("");
                edit_email.setText("");
                for (ImageView image : list) {
                    image.setVisibility(View.GONE);
                }
                mImageList.clear();
                showMessage(getString(R.string.upload_success));
            } else if (msg.what == UploadUtil.UPLOAD_FILE_NOT_EXISTS_CODE) {
                showMessage(getString(R.string.upload_file_not_exist));
            } else if (msg.what == UploadUtil.UPLOAD_SERVER_ERROR_CODE) {
                showMessage(getString(R.string.upload_server_error));
            } else if (msg.what == UploadUtil.UPLOAD_FILE_TOO_LARGE_CODE) {
                showMessage(getString(R.string.upload_file_over_large));
            }
        }
    };

    /**
     * Drops references so that late network callbacks find null and return early. appId, token and
     * zone become empty strings rather than null.
     */
    private void releaseMemory() {
        sharedPreferences = null;
        text_problem = null;
        type = null;
        edit_problem = null;
        image_upload = null;
        image_upload1 = null;
        image_upload2 = null;
        image_upload3 = null;
        image_upload4 = null;
        image_upload5 = null;
        edit_email = null;
        btn_commit = null;
        typesAdapter = null;
        line = null;
        presenter = null;
        list = null;
        data = null;
        loadingDialog = null;
        mImageList = null;
        appId = "";
        token = "";
        zone = "";
    }

    @Override //请求到服务器上传文件的响应
    public void onUploadDone(int responseCode, String message) {
        try {
            loadingDialog.dismiss();
            if (responseCode == UploadUtil.UPLOAD_SUCCESS_CODE) {
                LoginResultBean loginBean = JSON.parseObject(message, LoginResultBean.class);
                if (loginBean != null) {
                    if (loginBean.getCode() == 0) {
                        Log.e("OnlineCommitFragment", "success" + "_" + "upload");
                        //上传完成
                        handler.sendEmptyMessage(TO_UPLOAD_FILE);
                    } else {
                        handler.sendEmptyMessage(UploadUtil.UPLOAD_SERVER_ERROR_CODE);
                    }
                }
            } else {
                handler.sendEmptyMessage(responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The interface requires these progress callbacks, but they do nothing, so no upload progress
     * is shown.
     */
    @Override
    public void onUploadProcess(int uploadSize) {
    }

    @Override
    public void initUpload(int fileSize) {
    }

    private void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

}
