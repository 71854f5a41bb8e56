/*
 * Uploads one fixed local image to Frontia cloud storage as soon as the activity opens and reports
 * progress or the result in a text view. onCreate initialises the SDK with the key, builds a
 * FrontiaFile with a local path, a remote path and a non-public ACL, fetches the storage handle,
 * and then starts uploadFile. The upload's listeners write every status line into mInfoView, and
 * the success listener also stores the returned remote path back into mFile.
 */
package com.ixrazo.nis.njust;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaACL;
import com.baidu.frontia.FrontiaFile;
import com.baidu.frontia.api.FrontiaStorage;
import com.baidu.frontia.api.FrontiaStorageListener;

public class TestBaiduStorage extends Activity{
	private FrontiaStorage mCloudStorage;
    private FrontiaFile mFile;
    
    public static final String APIKEY = "YOUR_FRONTIA_API_KEY";

 TextView mInfoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);
        mInfoView = (TextView) this.findViewById(R.id.resultTextView);
        // Runs before any other Frontia call in this class, so the storage handle fetched below
        // comes from an initialised SDK.
        Frontia.init(this.getApplicationContext(), APIKEY);

        mFile = new FrontiaFile();
        mFile.setNativePath("/sdcard/download/testupkoad.jpg");
        mFile.setRemotePath("pelralor/testupkoad.jpg");
        // Both public flags are false, so the uploaded file is neither publicly readable nor
        // publicly writable.
        FrontiaACL ra = new FrontiaACL();
        ra.setPublicReadable(false);
        ra.setPublicWritable(false);
        mFile.setACL(ra);

        mCloudStorage = Frontia.getStorage();
        uploadFile();
    }
    
    protected void uploadFile() {
        mCloudStorage.uploadFile(mFile, new FrontiaStorageListener.FileProgressListener() {
            @Override
            public void onProgress(String source, long bytes, long total) {
                // Multiplying before dividing keeps the integer percentage from truncating to
                // zero; for example, 512 of 2048 bytes gives 51200 / 2048 = 25%.
                mInfoView.setText(source + " upload......:" + bytes * 100 / total + "%");
            }

        }, new FrontiaStorageListener.FileTransferListener() {
            @Override
            public void onSuccess(String source, String target) {
                // Keeps mFile pointing at the remote path the service actually reports, which may
                // differ from the one set in onCreate.
                mFile.setRemotePath(target);
                mInfoView.setText(source
                        + " uploaded as " + target
                        + " in the cloud.\n\ufffd\ufffd\u02be:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u036c\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd\ufffd\u013c\ufffd\ufffd\u1c34\u02b1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0176~");
            }

            @Override
            public void onFailure(String source, int errCode, String errMsg) {
                // Failures only show the code and message; no retry is made.
                mInfoView.setText(source + " errCode:" + errCode + ", errMsg:" + errMsg);
            }
        });
    }

}
