/*
 * A single shared uploader that sends local files to one fixed OSS bucket. Callers get it with
 * getUpload(), call init once with a context and, optionally, a token URL, then call request for
 * each file; request throws if init has not run. Each upload is stored under
 * catalog/yyyy/MM/dd/<random UUID>.<extension>. SDK progress and completion events are passed on
 * to the caller's OnOSSUploadCallbac, which receives the generated key on success.
 */
package com.eldetec.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 阿里云OSS上传管理类
 */
public class OSSUpload {

    /**
     * Set once by init and never cleared, so later init calls are ignored while it is non-null.
     */
    private OSS oss;
    private static final String ACCESSKEY_ID = ""; //aliyun oss ACCESSKEY_ID
    private static final String ACCESS_KEYSECRET = "";//aliyun oss ACCESS_KEYSECRET
    private static final String ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    private static final String BUCKET_NAME = "img-sample";

    /**
     * 回调接口
     *
     */
    public interface OnOSSUploadCallbac{

        /**
         * No exception detail reaches the caller; both SDK exceptions are dropped before this is
         * called.
         */
        public void onFailure();
        /**
         * percent is currentSize / totalSize * 100, with the fraction truncated.
         */
        public void onProgress(long currentSize, long totalSize,int percent);
        /**
         * 成功回调
         * @param objectKey 上传成功以后的objectKey
         */
        public void onSuccess(String objectKey);

    }


    private static OSSUpload ossUpload;
    /**
     * Lazily creates the single instance, checking again under the class lock so that concurrent
     * first callers share one object.
     */
    public static OSSUpload getUpload(){
        if (ossUpload == null){
            synchronized (OSSUpload.class){
                if (ossUpload == null){
                    ossUpload = new OSSUpload();
                }
            }
        }

        return ossUpload;
    }

    /**
     * 初始化
     * @param context 上下文
     */
    public void init(Context context){
        // Passing a null URL selects the fixed key-pair credentials instead of fetched tokens.
        init(context,null);
    }

    /**
     * 初始化
     * @param context 上下文
     * @param ossTokenUrl STS 地址
     */
    public void init(Context context,String ossTokenUrl) {

        // Because of this guard, a second init with a different token URL or context has no
        // effect.
        if (oss == null) {

            OSSCredentialProvider credentialProvider = null;
            if (ossTokenUrl == null){
                credentialProvider = new OSSPlainTextAKSKCredentialProvider(ACCESSKEY_ID, ACCESS_KEYSECRET);
            }else {

                // When the SDK needs credentials it calls getFederationToken. Each call fetches
                // the URL and reads accessKeyId, accessKeySecret, securityToken and expiration
                // from the "data" object of the JSON reply, for example
                // {"data":{"accessKeyId":...,...}}.
                credentialProvider = new OSSFederationCredentialProvider() {
                    @Override
                    public OSSFederationToken getFederationToken() {
                        OSSFederationToken token = null;
                        // 构造STS地址的URL
                        URL stsUrl = null;
                        try {
                            stsUrl = new URL(ossTokenUrl);
                            // 打开请求连接
                            HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
                            InputStream input = conn.getInputStream();
                            // 需要使用 OSS SDK 自带的 IOUtils。
                            String jsonText = IOUtils.readStreamAsString(input, "utf-8");
                            // 解析返回的jsonText中data的各字段，获取federationToken。
                            JSONObject jsonObjs = new JSONObject(jsonText);
                            String ak = jsonObjs.getJSONObject("data").getString("accessKeyId");
                            String sk = jsonObjs.getJSONObject("data").getString("accessKeySecret");
                            String securityToken = jsonObjs.getJSONObject("data").getString("securityToken");
                            String expiration = jsonObjs.getJSONObject("data").getString("expiration");

                            token = new OSSFederationToken(ak, sk, securityToken, expiration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return  token;
                    }
                };
            }


            // Connection and socket timeouts are 15 000 ms each, at most 3 requests run at once,
            // and a failed request is retried up to 3 times.
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
            conf.setSocketTimeout(15 * 1000); // socket超时15秒
            conf.setMaxConcurrentRequest(3); // 最大并发请求数
            conf.setMaxErrorRetry(3); // 失败后最大重试次数
            oss = new OSSClient(context , ENDPOINT , credentialProvider, conf);
        }
    }

    /**
     * 发送上传请求
     * @param catalog OBJECT相对目录
     * @param filePath 文件路径
     */
    public OSSAsyncTask request(String catalog, String filePath,OnOSSUploadCallbac onOSSUploadCallbac){

        if (oss == null){
            throw new RuntimeException("OSS No initialization");
        }

        // The extension is the text after the last '.', so "/sdcard/a.jpg" gives "jpg". With no
        // dot, lastIndexOf returns -1 and the whole path becomes the extension.
        String type = filePath.substring(filePath.lastIndexOf('.') + 1,filePath.length());
        StringBuilder objectKeyBuf = new StringBuilder(catalog + "/"); // 服务器上的ObjectKey
        String imgName =  UUID.randomUUID().toString() + "." + type; // 随机名称生成
        // The date uses the device's default time zone, so a catalog "avatar" and a file "x.png"
        // give a key like avatar/yyyy/MM/dd/<uuid>.png.
        objectKeyBuf.append(new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/"); // 按照日期生成ObjectKey
        objectKeyBuf.append(imgName);

        MyProgressCallback progressCallback = new MyProgressCallback(onOSSUploadCallbac);
        MyCompletedCallback completedCallback = new MyCompletedCallback(onOSSUploadCallbac);

        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, objectKeyBuf.toString(), filePath);
        put.setProgressCallback(progressCallback);
        // The call returns at once with the task handle; results arrive later through the two
        // wrapper callbacks.
        return  oss.asyncPutObject(put,completedCallback);
    }

    private class MyProgressCallback implements OSSProgressCallback<PutObjectRequest> {

        private OnOSSUploadCallbac onOSSUploadCallbac;

        public MyProgressCallback(OnOSSUploadCallbac onOSSUploadCallbac) {
            this.onOSSUploadCallbac = onOSSUploadCallbac;
        }

        @Override
        public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            if (this.onOSSUploadCallbac != null){
                // For example, 512 of 2048 bytes gives 0.25 * 100 = 25. If totalSize is 0, the
                // double division yields NaN or infinity, which the int cast turns into 0 or
                // Integer.MAX_VALUE.
                this.onOSSUploadCallbac.onProgress(currentSize,totalSize, (int) ((Double.valueOf(currentSize) / Double.valueOf(totalSize)) * 100));
            }
        }
    }

    private class MyCompletedCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        private OnOSSUploadCallbac onOSSUploadCallbac;

        public MyCompletedCallback(OnOSSUploadCallbac onOSSUploadCallbac) {
            this.onOSSUploadCallbac = onOSSUploadCallbac;
        }

        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            if (this.onOSSUploadCallbac != null){
                // The key reported here is the dated UUID key that request built, not the local
                // file path.
                this.onOSSUploadCallbac.onSuccess(request.getObjectKey());
            }
        }

        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException) {
            if (this.onOSSUploadCallbac != null){
                this.onOSSUploadCallbac.onFailure();
            }
        }
    }


}
