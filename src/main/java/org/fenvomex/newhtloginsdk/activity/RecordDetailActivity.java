/*
 * Shows one support-question record with its reply thread, and lets the user post a follow-up
 * message with up to five optional pictures. onCreate reads the record id from the intent,
 * initView binds the views and loads appId, token and zone from the SDK's SharedPreferences, and
 * setData fetches the record and builds the reply list. Submitting either sends a multipart upload
 * through UploadUtil when pictures are selected, or a plain query-string request through
 * NetWorkUtils when none are. Both paths end by calling setData again to refresh the thread.
 * releaseMemory nulls the fields on destroy, so the asynchronous callbacks test a field for null
 * to tell that the screen has closed.
 */
package org.fenvomex.newhtloginsdk.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.fenvomex.newhtloginsdk.adapter.CommonAdapter;
import org.fenvomex.newhtloginsdk.adapter.ViewHolder;
import org.fenvomex.newhtloginsdk.bean.LoginResultBean;
import org.fenvomex.newhtloginsdk.bean.RecordDetailBean;
import org.fenvomex.newhtloginsdk.customview.ListViewForScrollView;
import org.fenvomex.newhtloginsdk.customview.LoadingDialog;
import org.fenvomex.newhtloginsdk.upload.UploadUtil;
import org.fenvomex.newhtloginsdk.utils.HtLoginSdk;
import org.fenvomex.newhtloginsdk.utils.LoginUtils;
import org.fenvomex.newhtloginsdk.utils.NetWorkUtils;
import org.xutils.common.Callback;

/**
 * Implements three listener roles: view clicks for the four tappable controls, picker completion
 * (registered in onResume), and upload callbacks (registered in toUploadFile).
 */
public class RecordDetailActivity extends AppCompatActivity implements View.OnClickListener,AndroidImagePicker.OnImagePickCompleteListener,UploadUtil.OnUploadProcessListener{
    private static final String TAG = "RecordDetailActivity";
    /**
     * Request code passed to startActivityForResult when pickPhoto opens the image grid.
     */
    private final int REQ_IMAGE = 0x599;
    private ImagePresenter presenter = new GlideImagePresenter();
    private LinearLayout back;
    private TextView finish;
    private TextView problem_title;
    private CommonAdapter adapter;
    private ListViewForScrollView problem_list;
    private EditText edit_problem;
    private Button btn_commit;
    private LinearLayout image_upload;
    private ImageView image_upload1;
    private ImageView image_upload2;
    private ImageView image_upload3;
    private ImageView image_upload4;
    private ImageView image_upload5;
    /**
     * The five thumbnail views in order; the i-th selected image is shown in the i-th view.
     */
    private List<ImageView> list;
    /**
     * Topic id taken from the launching intent and sent as the id parameter of the detail request.
     */
    private String id;
    /**
     * Reply entries for the list; replaced wholesale on each successful fetch, and read by
     * position inside the adapter's convert.
     */
    private List<RecordDetailBean.DataEntity.ReplyEntity> data = new ArrayList<>();
    /**
     * Stays null until the first successful fetch, and the submit button checks it before posting.
     */
    private RecordDetailBean recordDetailBean = null;
    private SharedPreferences sharedPreferencesForApp = null;
    private SharedPreferences sharedPreferences = null;
    private LoadingDialog loadingDialog;
    /**
     * Pictures chosen for the next submission; a non-empty list selects the multipart upload path.
     * It is cleared on each new pick and after a successful upload.
     */
    private List<ImageItem> mImageList = new ArrayList<>();
    /**
     * appId, token and zone are read once in initView. If a stored value is empty the field stays
     * null, which String.format writes as the text null in the request URLs.
     */
    private String appId;
    private String token;
    private String zone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // The id is read before the layout is set so that it is available when setData runs just
        // below.
        id = intent.getStringExtra("id");
        setContentView(R.layout.activity_record_detail);
        // An exception in initView or setData is only logged, and the activity stays open with
        // whatever views were already bound.
        try{
            initView();
            setData();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //绑定控件
    private void initView() {
        back = findViewById(R.id.record_detail_back);
        finish = findViewById(R.id.record_detail_finish);
        problem_title = findViewById(R.id.record_detail_problem_title);
        problem_list = findViewById(R.id.record_detail_list);
        edit_problem = findViewById(R.id.record_detail_problem_edit);
        btn_commit = findViewById(R.id.record_detail_problem_commit);
        image_upload1 = findViewById(R.id.record_detail_list_upload1);
        image_upload2 = findViewById(R.id.record_detail_list_upload2);
        image_upload3 = findViewById(R.id.record_detail_list_upload3);
        image_upload4 = findViewById(R.id.record_detail_list_upload4);
        image_upload5 = findViewById(R.id.record_detail_list_upload5);
        image_upload = findViewById(R.id.record_detail_list_upload);
        image_upload.setOnClickListener(this);
        back.setOnClickListener(this);
        finish.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        list = new ArrayList<>();
        list.add(image_upload1);
        list.add(image_upload2);
        list.add(image_upload3);
        list.add(image_upload4);
        list.add(image_upload5);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);

        //SDK初始化SharedPreferences的方式
        sharedPreferencesForApp = HtLoginSdk.getInstance().getSharedPreferencesForAppId(this);
        // appId is copied only when the stored value is non-empty.
        if(!sharedPreferencesForApp.getString("appId", "").equals("")){
            appId = sharedPreferencesForApp.getString("appId", "");
        }

        sharedPreferences = HtLoginSdk.getInstance().getSharedPreferences(this);
        // token and zone are set together, and only when both are non-empty; if either is missing,
        // both keep their previous values.
        if(!(sharedPreferences.getString("loginToken", "").equals("")) && !(sharedPreferences.getString("coo_server", "").equals(""))){
            token = sharedPreferences.getString("loginToken", "");
            zone = sharedPreferences.getString("coo_server", "");
        }
    }

    //给控件赋予点击事件
    @Override
    public void onClick(View v) {
        // One listener serves all four controls, so the action is chosen by view id.
        int viewId = v.getId();
        if (viewId == R.id.record_detail_back){//返回键
            // Back reopens OnlineServiceActivity with isFast false before finishing, the same as
            // onBackPressed, rather than only closing.
            Intent intent = new Intent(this,OnlineServiceActivity.class);
            intent.putExtra("isFast",false);
            startActivity(intent);
            finish();
        } else if (viewId == R.id.record_detail_finish){
            finish();
        } else if (viewId == R.id.record_detail_list_upload){//点击上传图片
            checkPermissionAndPickPhoto();
        } else if (viewId == R.id.record_detail_problem_commit){//点击提交
            // The problem-type id comes from the loaded record's d0 entry, so posting needs a
            // loaded record. Without one, the tap retries the fetch instead.
            if(recordDetailBean != null && recordDetailBean.getData() != null){
                String problemType = recordDetailBean.getData().getD0().getId();
                String problemContent = edit_problem.getText().toString();
                // The empty check runs before the emoji check, so blank text always gets the
                // empty-content dialog.
                if(TextUtils.isEmpty(problemContent)){
                    LoginUtils.showDialog(this,getString(R.string.empty_problem_content));
                }else if(LoginUtils.containsEmoji(edit_problem.getText().toString())){
                    LoginUtils.showDialog(this,getString(R.string.illegal_emoji));
                }else{
                    // For example, with two pictures selected the text goes with them through
                    // toUploadFile; with none it goes through uploadData.
                    if(mImageList.size() > 0){
                        toUploadFile(problemType,problemContent);
                    }else{
                        uploadData(problemType, problemContent);
                    }
                }
            }else{
                setData();
            }
        }
    }
    //根据id获取items,用于展示问题列表
    public void setData() {
        try{
            // The query carries the stored credentials and the topic id; each %s is filled in
            // order by appId, token, zone and id.
            String url = String.format("https://qa.support.example/%s/topic/detail?token=%s&zone=%s&id=%s",appId,
                    token,zone,id);
            NetWorkUtils.getResult(url, new NetWorkUtils.ProblemCallbackResult() {
                @Override
                public void onSuccess(String result) {
                    // releaseMemory sets problem_title to null, so a response arriving after
                    // onDestroy returns before touching any view.
                    if (problem_title == null) return; // the screen was closed meanwhile
                    recordDetailBean = JSON.parseObject(result,RecordDetailBean.class);
                    if(recordDetailBean != null){
                        // Only code 0 updates the screen; any other code leaves the title and list
                        // as they were.
                        if(recordDetailBean.getCode() == 0){
                            Log.e(TAG,"success_qa");
                            problem_title.setText(recordDetailBean.getData().getD0().getTitle());
                            data = recordDetailBean.getData().getReply();
                            // A new adapter is built over the new reply list on every refresh
                            // rather than updating the old one.
                            adapter = new CommonAdapter(RecordDetailActivity.this,R.layout.item_record_detail_list,data) {
                                @Override
                                protected void convert(ViewHolder viewHolder, final Object item, int position) {
                                    // Only the exact string "false" gets question styling; any
                                    // other value, such as "true", is styled as an answer.
                                    if(data.get(position).getIsManagerAnswer().equals("false")){
                                        viewHolder.setText(R.id.record_detail_title,getString(R.string.question));
                                        viewHolder.setTextColorRes(R.id.record_detail_title,R.color.colorBackground);
                                        viewHolder.setText(R.id.record_detail_content,data.get(position).getContent());
                                        viewHolder.setText(R.id.record_detail_date,data.get(position).getCreatedTime());
                                    }else {
                                        viewHolder.setText(R.id.record_detail_title,getString(R.string.answer));
                                        viewHolder.setTextColorRes(R.id.record_detail_title,R.color.colorButtonBackground);
                                        viewHolder.setText(R.id.record_detail_content,data.get(position).getContent());
                                        viewHolder.setText(R.id.record_detail_date,data.get(position).getCreatedTime());
                                    }
                                }
                            };
                            problem_list.setAdapter(adapter);
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e(TAG,"errors"+throwable.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    Log.e(TAG,"cancel"+e.getMessage());
                }

                @Override
                public void onFinished() {
                    Log.e(TAG,"finish");
                }
            },1);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //在此方法中添加回调
    @Override
    public void onResume() {
        try{
            // Registering here means the picker reports to this instance each time it returns to
            // the foreground; releaseMemory removes the registration.
            AndroidImagePicker.getInstance().setOnImagePickCompleteListener(this);
            super.onResume();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    //获取权限，选择图片
    public void checkPermissionAndPickPhoto() {
        // Permission is requested only when both storage permissions are ungranted; if either one
        // is granted, the picker opens directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        } else {
            pickPhoto();
        }
    }
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The picker opens only when both requested permissions come back granted; any
                // other result shows the denial dialog.
                if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                }else{
                    LoginUtils.showDialog(this,getString(R.string.permission_denied));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,grantResults);
        }
    }

    private void pickPhoto(){
        if(mImageList != null){
            // Clearing first makes a new pick replace the previous selection, because
            // onImagePickComplete appends to this list.
            mImageList.clear();
        }
        // The picker is a shared singleton, so multi-select mode is set on it before each launch.
        AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.Select_Mode_Multi);
        Intent intent = new Intent();
        intent.setClass(RecordDetailActivity.this,ImagesGridActivity.class);
        startActivityForResult(intent,REQ_IMAGE);
    }
    //上传图片
    private void toUploadFile(String problemType,String problemContent)
    {
        try{
            // The dialog is dismissed in onUploadDone once UploadUtil reports back.
            loadingDialog.show();
            UploadUtil uploadUtil = UploadUtil.getInstance();
            // UploadUtil is a singleton; setting this as its listener routes onUploadDone here.
            uploadUtil.setOnUploadProcessListener(this);
            Map<String, String> params = new HashMap<String, String>();
            params.put("token",token);
            params.put("zone",zone);
            params.put("id",problemType);
            // The message is passed unencoded here as a form parameter, whereas uploadData encodes
            // it for the query string.
            params.put("message",problemContent);
            String url = String.format("https://qa.support.example/%s/topic/commit",appId);
            uploadUtil.uploadFile(mImageList,url,params);
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }
    /**
     * 上传数据
     *
     * @param problemType
     */
    private void uploadData(String problemType,String problemContent) {

        String content = null;
        try {
            loadingDialog.show();
            // Form encoding keeps the text inside one query parameter; for example "a b&c" becomes
            // "a+b%26c".
            content = URLEncoder.encode(problemContent,"utf-8");
            String url = String.format("https://qa.support.example/%s/topic/commit?token=%s&zone=%s&id=%s&message=%s",
                    appId,token,zone,problemType,content);
            NetWorkUtils.getResult(url, new NetWorkUtils.CallbackResult() {
                @Override
                public void onSuccess(LoginResultBean loginBean) {
                    // loadingDialog is null after releaseMemory, so this detects a response that
                    // arrives after the screen closed.
                    if (loadingDialog == null) return; // the screen was closed meanwhile
                    if (loginBean != null) {
                        loadingDialog.dismiss();
                        // Code 0 shows a toast, reloads the thread and clears the input; code 1
                        // shows a failure dialog; other codes only dismiss the dialog.
                        if (loginBean.getCode() == 0) {
                            Log.e(TAG,"success_commit");
                            Toast.makeText(RecordDetailActivity.this,R.string.upload_success,Toast.LENGTH_SHORT).show();
                            setData();
                            edit_problem.setText("");
                        } else if (loginBean.getCode() == 1) {
                            LoginUtils.showDialog(RecordDetailActivity.this,getString(R.string.commit_field));
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e(TAG,"error"+throwable.getMessage());
                    // The null check covers an error that arrives after onDestroy has cleared the
                    // dialog.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    Log.e(TAG,"cancel"+e.getMessage());
                }

                @Override
                public void onFinished() {
                    Log.e(TAG,"finish");
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }
    //incoming bitmap to list
    @Override
    public void onImagePickComplete(List<ImageItem> items) {
        //隐藏图片展示控件
        for(ImageView img:list){
            // All five thumbnails are hidden first, so only as many as the new selection are shown
            // again.
            img.setVisibility(View.GONE);
        }
        // The selection is read from the picker singleton and appended to mImageList, which
        // pickPhoto emptied beforehand.
        List<ImageItem> items_add = AndroidImagePicker.getInstance().getSelectedImages();
        mImageList.addAll(items_add);
        for(int i=0;i<items_add.size();i++){
            list.get(i).setVisibility(View.VISIBLE);
            // Each thumbnail is loaded at 50 dp, converted to pixels for this screen's density.
            presenter.onPresentImage(list.get(i), items.get(i).path, Util.dp2px(this, 50));
        }
        // addAll copied the elements into mImageList, so clearing this list afterwards leaves the
        // selection for submission intact.
        items_add.clear();
    }

    /**
     * The handler is created on the main thread along with the activity, so handleMessage can
     * update views; onUploadDone forwards its outcome here as a message code.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // edit_problem is nulled by releaseMemory, so late messages are dropped once the
            // screen has closed.
            if (edit_problem == null) return; // the screen was closed meanwhile
            // On success the form is reset: the thread is reloaded, the text is cleared, the
            // thumbnails are hidden and the selection is emptied.
            if(msg.what == UploadUtil.UPLOAD_SUCCESS_CODE){
                setData();
                edit_problem.setText("");
                for(ImageView img:list){
                    img.setVisibility(View.GONE);
                }
                mImageList.clear();
                showMessage(getString(R.string.upload_success));
            }else if(msg.what == UploadUtil.UPLOAD_FILE_NOT_EXISTS_CODE){
                showMessage(getString(R.string.upload_file_not_exist));
            }else if(msg.what == UploadUtil.UPLOAD_SERVER_ERROR_CODE){
                showMessage(getString(R.string.upload_server_error));
            }else if(msg.what == UploadUtil.UPLOAD_FILE_TOO_LARGE_CODE){
                showMessage(getString(R.string.upload_file_over_large));
            }
        }
    };

    //退出程序，销毁资源
    @Override
    public void onDestroy() {
        // Resources are released before super.onDestroy runs.
        releaseMemory();
        super.onDestroy();
    }
    //销毁资源
    private void releaseMemory() {
        try {
            // The empty layout is swapped in before the fields are nulled; the async callbacks
            // check problem_title, loadingDialog and edit_problem for null to detect this state.
            setContentView(R.layout.view_null);
            back = null;
            finish = null;
            sharedPreferences = null;
            sharedPreferencesForApp = null;
            problem_title = null;
            problem_list = null;
            edit_problem = null;
            btn_commit = null;
            image_upload = null;
            image_upload1 = null;
            image_upload2 = null;
            image_upload3 = null;
            image_upload4 = null;
            image_upload5 = null;
            list = null;
            adapter = null;
            data = null;
            recordDetailBean = null;
            loadingDialog = null;
            mImageList = null;
            appId = "";
            token = "";
            id = "";
            zone = "";
            // Undoes the listener registration made in onResume.
            AndroidImagePicker.getInstance().deleteOnImagePickCompleteListener(this);
            LoginUtils.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //for upload
    @Override
    public void onUploadDone(int responseCode, String message) {
        try{
            // The dialog is dismissed first, whatever the outcome. After destroy, loadingDialog is
            // null and the resulting exception is caught and logged here.
            loadingDialog.dismiss();
            // A transport-level success still needs code 0 in the JSON body; any other body code
            // is reported as a server error. A non-success responseCode is forwarded unchanged as
            // the message code.
            if(responseCode == UploadUtil.UPLOAD_SUCCESS_CODE){
                LoginResultBean loginBean = JSON.parseObject(message,LoginResultBean.class);
                if(loginBean != null){
                    if(loginBean.getCode() == 0){
                        Log.e(TAG,"success_upload");
                        handler.sendEmptyMessage(UploadUtil.UPLOAD_SUCCESS_CODE);
                    }else{
                        handler.sendEmptyMessage(UploadUtil.UPLOAD_SERVER_ERROR_CODE);
                    }
                }
            }else{
                handler.sendEmptyMessage(responseCode);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The progress callbacks belong to the upload listener interface; this screen shows no
     * progress.
     */
    @Override
    public void onUploadProcess(int uploadSize) {

    }

    @Override
    public void initUpload(int fileSize) {

    }

    private void showMessage(String message){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Mirrors the on-screen back control by reopening OnlineServiceActivity with isFast false.
        Intent intent = new Intent(this,OnlineServiceActivity.class);
        intent.putExtra("isFast",false);
        startActivity(intent);
        finish();
    }
}
