/*
 * Shows a web forum page in a WebView, loading the "forumURL" preference or a built-in default
 * address. A WebViewErrorFragment is added hidden, shown by ForumWebViewClient when a load fails
 * and hidden again after later successful loads; its reload button reloads the page. When the page
 * asks for a file, ForumWebChromeClient stores the callback in mUploadMessage and opens a
 * camera-or-gallery dialog. onActivityResult, or the dialog's cancel, answers the callback with a
 * Uri or null and clears the field, so only one upload is pending at a time. The back key steps
 * back through web history before asking to exit.
 */
package com.pelralor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.R;
import com.pelralor.adapter.PhotoChooseAdapter;
import com.pelralor.control.MyDialog;
import com.pelralor.li.dialog.ProgressDialogWithoutDim;
import com.pelralor.li.fragment.WebViewErrorFragment;
import com.pelralor.li.utility.Utility;
import com.pelralor.utils.FileUtils;
import com.pelralor.utils.MyApp;
import com.pelralor.utils.NetHelper;

import java.io.File;

/**
 * 微信校园论坛
 *
 */
public class ForumWeChatActivity extends FragmentActivity{

    WebView forumWebview;
    LayoutInflater inflater;
    Context context;
    String url;
    /**
     * Non-null only while the page waits for a file; every path that answers it must also set it
     * to null, or later file requests are ignored.
     */
    ValueCallback<Uri> mUploadMessage;
    /**
     * Also used by chosePic as its request code, so a gallery pick lands in the first branch of
     * onActivityResult and is passed on without compression.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    private final static int REQ_CAMERA = 2;
    /**
     * Its branch in onActivityResult routes the result through afterChosePic, which checks the
     * type and compresses the image.
     */
    private final static int REQ_CHOOSE = 3;
    /**
     * Path of the latest camera output file, set in openCamera and read back in afterOpenCamera to
     * register the photo.
     */
    String imagePaths;
    Uri cameraUri;
    /**
     * Destination file for compressed images; only selectImage's click handler sets it to a path,
     * after creating the temp directory.
     */
    String compressPath = "";
    private WebViewErrorFragment webErrorFragment;
    private ProgressDialogWithoutDim progressDialog;

    /**
     * The error fragment is added and then hidden in two queued transactions, so it starts hidden;
     * the reload listener uses progressDialog, which initView sets before any click can happen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_webview);
        MyApp.getInstance().addActivity(this);

        webErrorFragment = new WebViewErrorFragment();
        webErrorFragment.setOnReloadClickListener(new WebViewErrorFragment.OnReloadClickListener() {
            @Override
            public void onReloadClick() {
                progressDialog.show();
                forumWebview.reload();
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.container,webErrorFragment,"webErrorFragment").commit();
        getSupportFragmentManager().beginTransaction().hide(webErrorFragment).commit();

        initView();
    }

    protected void initView()
    {
        // Shown only when a network is connected; onPageFinished dismisses it, and the error
        // fragment's reload shows it again.
        progressDialog = new ProgressDialogWithoutDim(this);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setHint("正在努力加载...");
        if (NetHelper.IsNetConnected(this)){
            progressDialog.show();
        }

        context = getApplicationContext();
        inflater = LayoutInflater.from(this);

        // An empty or missing preference falls back to the built-in default, so url is never null
        // or empty below.
        url = Utility.getPrefString(ForumWeChatActivity.this, "forumURL");
        if (url == null || url.equals("")){
            url = "http://mq.wsq.qq.com/201908662";
        }

        forumWebview = (WebView) findViewById(R.id.forumWebview);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(){

        WebSettings settings = forumWebview.getSettings();

        settings.setAllowFileAccess(false);
        // Network images are blocked until onPageFinished unblocks them, so page text renders
        // first.
        settings.setBlockNetworkImage(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultFontSize(18);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDefaultFixedFontSize(13);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setNeedInitialFocus(false);
        // Lets pages ask for extra windows.
        settings.setSupportMultipleWindows(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationDatabasePath(getApplicationContext().getDir("geolocation",
                MODE_PRIVATE).getPath());
        // The initial scale is given in percent, so the page first opens zoomed out to fit more of
        // it.
        forumWebview.setInitialScale(39);
        forumWebview.setWebViewClient(new ForumWebViewClient());
        forumWebview.setWebChromeClient(new ForumWebChromeClient());

        if (!url.equals("") || url != null){
            forumWebview.loadUrl(url);
        }
    }

    class ForumWebChromeClient extends WebChromeClient{

        /**
         * All three overloads funnel into this one and the accept type and capture hints are
         * ignored; a request arriving while another is pending is dropped without an answer.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if(mUploadMessage == null) {
                mUploadMessage = uploadMsg;
               pop_photochoose_view();
            }
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType , String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
    }

    class ForumWebViewClient extends WebViewClient {
        /**
         * error records a failed load since the last check; count counts finished loads.
         */
        boolean error = false;
        int count = 0;
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Turns image loading back on once the page text is done.
            forumWebview.getSettings().setBlockNetworkImage(false);
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            count ++;
            // Example: the 1st finish only counts; on the 2nd the error page is hidden if no error
            // arrived meanwhile, and error is reset either way.
            if (count % 2 == 0) { //每两次加载完成才处理一次错误页的隐藏
                if (!error)
                    getSupportFragmentManager().beginTransaction().hide(webErrorFragment).commit();
                error = false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Shows the error fragment over the page and remembers the failure so the next
            // even-numbered finish keeps it visible.
            getSupportFragmentManager().beginTransaction().show(webErrorFragment).commit();
            error = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * 弹出拍照选图片窗口
     */
    public void pop_photochoose_view() {

        if (checkSDcard()) {
            final String[] chooses = { "拍照", "从手机相册选择" };
            View vPop = getLayoutInflater().inflate(R.layout.dialog_photochoose, null);
            ListView photoChooseList = (ListView) vPop.findViewById(R.id.forum_photo_list);
            PhotoChooseAdapter mChooseAdapter = new PhotoChooseAdapter(getApplicationContext(), chooses);
            photoChooseList.setAdapter(mChooseAdapter);

            final Dialog photoDialog = new MyDialog(this, R.style.myDialogStyle,vPop);
            photoDialog.setCanceledOnTouchOutside(true);
            // A cancel (outside touch or back) answers the page with null, so its next upload is accepted.
            photoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            });
            photoDialog.show();
            photoChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    switch (position){

                        // Row 0 starts the camera and row 1 the gallery; dismiss does not fire the
                        // cancel listener, so mUploadMessage stays set until onActivityResult
                        // answers it.
                        case 0:
                            openCamera();
                            photoDialog.dismiss();
                            break;
                        case 1:
                            chosePic();
                            photoDialog.dismiss();
                            break;
                    }
                }
            });
        } else {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }

    }

    /**
     * Returns whether external storage is mounted and tells the user to insert a card when it is
     * not.
     */
    public final boolean checkSDcard() {
        boolean flag = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!flag) {
            Toast.makeText(ForumWeChatActivity.this, "请插入手机存储卡再使用本功能",
                    Toast.LENGTH_SHORT).show();
        }
        return flag;
    }
    /**
     * An alternative chooser in a plain list dialog; after starting the camera or gallery it
     * creates the temp directory and points compressPath at compress.jpg inside it.
     */
    protected final void selectImage() {
        if (!checkSDcard())
        {
            return;
        }
        String[] selectPicTypeStr = {"camera","photo"};
        new AlertDialog.Builder(ForumWeChatActivity.this)
                .setItems(selectPicTypeStr, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            // 拍照
                            case 0:
                                openCamera();
                                break;

                            // 本地图库
                            case 1:
                                chosePic();
                                break;
                        }
                        compressPath = Environment.getExternalStorageDirectory().getPath()+"/fuiou_wmp/temp";
                        File file = new File(compressPath);
                        file.mkdirs();
                        compressPath = compressPath + File.separator +"compress.jpg";
                    }
                })
                .show();
    }

    //打开相机
    private void openCamera() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a fresh file name from the current time in milliseconds under the temp
        // directory on external storage.
        imagePaths =  Environment
                .getExternalStorageDirectory().getPath()+"/fuiou_wmp/temp/" + System.currentTimeMillis() + ".jpg";
        File vFile = new File(imagePaths);

        // Creates the parent directory when the file is new; an existing file of the same name is
        // deleted so the camera writes a fresh one.
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else if (vFile.exists()) {
            vFile.delete();
        }

        cameraUri = Uri.fromFile(vFile);
        // EXTRA_OUTPUT makes the camera save the full image to cameraUri, which is what gets
        // returned to the page.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(openCameraIntent, REQ_CAMERA);
    }

    /**
     * Inserts the captured file into MediaStore as a JPEG so it appears in the gallery.
     */
    private void afterOpenCamera() {
        File vFile = new File(imagePaths);
        addImageGallery(vFile);
    }
    private void addImageGallery(File vFile) {
        ContentValues vContentValues = new ContentValues();
        vContentValues.put(MediaStore.Images.Media.DATA, vFile.getAbsolutePath());
        vContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, vContentValues);
    }

    private void chosePic() {
        Intent innerIntent = new Intent();
        innerIntent.setType("image/*");
        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(innerIntent, FILECHOOSER_RESULTCODE);
    }

    /**
     * Looks up the file path behind the chosen content Uri; only paths ending in .png, .PNG, .jpg
     * or .JPG are compressed to compressPath and returned, anything else gives a toast and null.
     */
    private Uri afterChosePic(Intent data) {
        //获取图片的真实路径
        Uri uri = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(data.getData(),proj,null,null,null);
        if (actualimagecursor == null) {
            Toast.makeText(ForumWeChatActivity.this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
        } else {
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row of the cursor is read.
            actualimagecursor.moveToFirst();
            String img_path = actualimagecursor.getString(actual_image_column_index);
            if (img_path != null && (img_path.endsWith(".png") || img_path.endsWith(".PNG") ||
                    img_path.endsWith(".jpg") ||  img_path.endsWith(".JPG"))) {
                // 压缩图片
                File newFile = FileUtils.compressFile(img_path,compressPath);
                uri = Uri.fromFile(newFile);
            } else {
                Toast.makeText(ForumWeChatActivity.this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
            }
        }
        return uri;
    }

    /**
     * Each branch answers mUploadMessage and clears it; the gallery branch returns early when
     * nothing is pending, and passes null when the pick was cancelled or returned no intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result;
        if(requestCode == FILECHOOSER_RESULTCODE){
            if (null == mUploadMessage) return;
            result = intent == null || resultCode != RESULT_OK ? null: intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }else if(requestCode == REQ_CAMERA){
            // The photo is added to the gallery only on RESULT_OK; otherwise the page receives
            // null.
            if (resultCode == RESULT_OK) afterOpenCamera();
            result = resultCode == RESULT_OK ? cameraUri : null;
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }else if(requestCode == REQ_CHOOSE){
            result = afterChosePic(intent);
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    // 返回键优先在网页内后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (forumWebview.canGoBack())
                forumWebview.goBack();
            else {
                Utility.exitConfirm(ForumWeChatActivity.this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume and onPause are called as a pair so the statistics library can time
        // this page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
