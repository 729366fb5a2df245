/*
 * Four static methods, each building a multipart POST with Apache HttpClient, sending it
 * synchronously on the calling thread, and returning the response body. Each method creates its
 * own client and shuts down its connection manager in finally. Response lines are joined without
 * line breaks, and a failure is printed and returns whatever was read so far, usually "". The
 * FileInfo variants follow every files part with a matching renames part and add report fields
 * from HealthReport.
 */
package com.hk1949.gdp.utils;

import com.hk1949.gdp.physicalexam.data.model.FileInfo;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * 上传文件到服务器
 */
public class HealthExamUpload {
    /**
     * Sends nid as userId plus one files part per file. No timeouts are set, so client defaults
     * apply, and catching Exception also swallows runtime errors.
     */
    public static String uploadFile(String url, String nid, List<File> files) {
        String resMsg = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addTextBody("userId", nid);

            //多张照片
            for (File file : files) {
                FileBody fb = new FileBody(file);
                builder.addPart("files", fb);
            }
            HttpEntity reqEntity = builder.build();
            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);
            if (response != null) {
                InputStream inputStream = response.getEntity().getContent();
                // Decodes with the platform default charset; readLine strips line terminators, so
                // a multi-line reply comes back as one line.
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = in.readLine()) != null) {
                    resMsg += line;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, releasing the connections this client opened.
            httpclient.getConnectionManager().shutdown();
        }
        Logger.e("UploadFile",resMsg);
        return resMsg;
    }

    /**
     * Same upload without a user id; only IOException is caught, so runtime exceptions reach the
     * caller after the finally block.
     */
    public static String uploadFile(String url, List<File> files) {
        String resMsg = "";
        HttpClient httpclient = new DefaultHttpClient();
        // 10 * 1000 ms gives a 10 s limit for connecting and a 10 s limit for waiting between
        // reads.
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
        HttpPost httppost = new HttpPost(url);
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            //多张照片
            for (File file : files) {
                FileBody fb = new FileBody(file);
                builder.addPart("files", fb);
                Logger.e("路径 " + file.getAbsolutePath());
            }
            HttpEntity reqEntity = builder.build();
            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);
            if (response != null) {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = in.readLine()) != null) {
                    resMsg += line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        Logger.e("UploadFile",resMsg);
        return resMsg;
    }

    /**
     * bean is dereferenced in the log call before the try, so a null bean throws
     * NullPointerException to the caller.
     */
    public static String uploadFile(String url, List<FileInfo> herList, HealthReport bean) {
        String resMsg = "";
        Logger.e(" bean.hospitalIdNo ", " bean.hospitalIdNo " + bean.hospitalIdNo);
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
        HttpPost httppost = new HttpPost(url);
        try {
            // Text parts declared as UTF-8 so Chinese names reach the server intact; the builder's
            // own charset is the platform default.
            ContentType contentType = ContentType.create("text/plain",
                    "UTF-8");
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setCharset(Charset.defaultCharset());
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            //多张照片
            for (FileInfo file : herList) {
                Logger.e(" 名稱-- " + file.fileRename + " 路徑 --" + file.filePath);
                FileBody fb = new FileBody(new File(file.getFilePath()));
                builder.addPart("files", fb);
                StringBody strBodyInPut =
                        new StringBody(file.fileRename, contentType);
                builder.addPart("renames", strBodyInPut);
            }
            StringBody strBodyInPut1 =
                    new StringBody(bean.hospitalName, contentType);
            builder.addPart("hospitalName", strBodyInPut1);
            // Concatenation with "" turns the value into text; a null reference would be sent as
            // the text null.
            builder.addTextBody("hospitalIdNo", bean.hospitalIdNo + "");
            Logger.e("医院名 " + bean.hospitalName + " 类型  " + bean.archiveType);
            builder.addTextBody("personIdNo", bean.personIdNo + "");
            builder.addTextBody("physicalDateTime", bean.physicalDateTime + "");
            Logger.e(" uploadFile bean ", " uploadFile physicalDateTime " + bean.physicalDateTime);
            HttpEntity reqEntity = builder.build();
            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);
            if (response != null) {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                try {
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        resMsg += line;
                    }
                } finally {
                    // Closes the reader even if reading fails; here only, of the four methods.
                    in.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        Logger.e("UploadFile",resMsg);
        return resMsg;
    }

    /**
     * 上传文件到服务器
     *
     * @return 服务器返回的内容
     */
    public static String updateFile(String url, List<FileInfo> herList, List<FileInfo> ers, HealthReport bean, ArrayList<FileInfo> delfile) {
        String resMsg = "";
        // herList and ers are sized before the try, so null lists throw to the caller.
        Logger.e("updateFile", " picList " + herList.size() + " addPicList " + ers.size());
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
        HttpPost httppost = new HttpPost(url);
        try {
            ContentType contentType = ContentType.create("text/plain",
                    "UTF-8");
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setCharset(Charset.defaultCharset());
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            for (int i = 0; i < ers.size(); i++) {
                FileInfo file = ers.get(i);
                Logger.e(" 名稱-- " + file.fileRename + " 路徑 --" + file.filePath);
                FileBody fb = new FileBody(new File(file.getFilePath()));
                builder.addPart("files", fb);
                StringBody strBodyInPut =
                        new StringBody(file.fileRename, contentType);
                builder.addPart("renames", strBodyInPut);
            }
            for (int i = 0; i < herList.size(); i++) {
                FileInfo pic = herList.get(i);
                StringBody strBody =
                        new StringBody(pic.fileRename, contentType);
                // Indexed names such as fileInfos[0].fileRename and fileInfos[0].fileIdNo keep
                // each rename paired with its id by position.
                builder.addPart("fileInfos[" + i + "].fileRename", strBody);
                builder.addPart("fileInfos[" + i + "].fileIdNo", new StringBody(pic.fileIdNo + "", contentType));
                Logger.e("picList", " pic.fileIdNo " + pic.fileIdNo + " pic.fileRename " + pic.fileRename);
            }
            for (int i = 0; i < delfile.size(); i++) {
                FileInfo delfi = delfile.get(i);
                Logger.e(" delfile.fileIdNo ", " delfile.fileIdNo " + delfi.fileIdNo);
                // One field per deleted file, all with the same name, e.g. two deletions send
                // delFileInfoIdNoList twice.
                builder.addTextBody("delFileInfoIdNoList", delfi.fileIdNo + "");
            }
            StringBody strBodyInPut1 =
                    new StringBody(bean.hospitalName, contentType);
            builder.addPart("hospitalName", strBodyInPut1);
            Logger.e(" bean.getVisitIdNo() ", " bean.getVisitIdNo() " + bean.getVisitIdNo());
            builder.addTextBody("visitIdNo", bean.getVisitIdNo() + "");
            Logger.e("医院名 " + bean.hospitalName + " 类型  " + bean.archiveType);
            builder.addTextBody("personIdNo", bean.personIdNo + "");
            Logger.e("updateFile ", "updateFile get personIdNo" + bean.personIdNo + " personName value " + bean.personName);
            builder.addTextBody("physicalDateTime", bean.physicalDateTime + "");
            Logger.e(" updateFile bean ", " updateFile physicalDateTime " + bean.physicalDateTime);

            HttpEntity reqEntity = builder.build();
            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);
            if (response != null) {
                InputStream inputStream = response.getEntity().getContent();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = in.readLine()) != null) {
                    resMsg += line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        Logger.e("UploadFile",resMsg);
        return resMsg;
    }
}
