/*
 * Exposes file delete, upload and download as RxJava observables that do their blocking HTTP work
 * only when subscribed and end in one FileM or one error. Each call checks connectivity first,
 * then builds an "fs/" path and sends a synchronous request through ApiConnection. Delete and
 * upload parse the JSON reply into a FileEntity, copy it onto the caller's entity and mirror that
 * entity into a new FileM. Download streams the response body into the entity's own file through
 * saveFile. No connection gives NetworkConnectionException, a blank or null reply gives
 * NotFoundTException, and any thrown exception becomes InternalException.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IFileApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.FileM;
import com.cyrero.movebond.util.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;

/**
 * {@link FileApiImpl} is implementation of {@link IFileApi} for
 * getting files list related data in different case: the internet connection
 * is available or unavailable.
 */
public class FileApiImpl extends RestApiImpl<FileEntity> implements IFileApi {

    private static final String TAG = "FileApiImpl";

    /**
     * Instantiates a new File api impl.
     *
     * @param context          the context
     * @param entityJsonMapper the entity json mapper
     */
    public FileApiImpl(Context context, EntityJsonMapper<FileEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }



    @Override
    public Observable<FileM> getFileById(String id) {
        return null;
    }

    @Override
    public Observable<FileM> deleteFile(final FileEntity file) {
        // Observable.create runs call again for every subscription, so each subscriber sends its
        // own DELETE, and the request runs on whatever thread subscribes.
        return Observable.create(new Observable.OnSubscribe<FileM>() {
            @Override
            public void call(Subscriber<? super FileM> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        //1.format the url.
                        String deleteFileApi = NetUtil.insertParamsIntoURL("fs/{$1}", file.getFid());
                        Log.d(TAG, "account  url: " + deleteFileApi);

                        //2.request.
                        String responseEntity = ApiConnection.create(deleteFileApi)
                                .requestSyncDeleteCall();

                        //3.deserialize the response entity.
                        if (!TextUtil.isBlank(responseEntity)) {
                            FileEntity fileInfo = entityJsonMapper.transformEntity(
                                    responseEntity, FileEntity.class);
                            // The parsed reply is copied onto the FileEntity the caller passed in,
                            // so that object is changed in place before its fields are mirrored
                            // into the FileM.
                            NetUtil.copyPriperties(fileInfo,file);

                            FileM model = new FileM();
                            NetUtil.copyPriperties(file, model);
                            subscriber.onNext(model);
                            subscriber.onCompleted();


                        } else {
                            // A blank reply ends in onError rather than an empty success, so a
                            // subscriber sees either one onNext followed by onCompleted or a
                            // single error.
                            subscriber.onError(new NotFoundTException("deleteFile: Response is empty!"));
                        }
                    } catch (Exception e) {
                        // Any failure, parse errors included, reaches the subscriber as an
                        // InternalException built from the caught exception.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }

        });
    }

    @Override
    public Observable<FileM> uploadFile(final FileEntity file) {
        return Observable.create(new Observable.OnSubscribe<FileM>() {
            @Override
            public void call(Subscriber<? super FileM> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        //1.format the url.
                        String uploadFileApi = getUploadApi(file);

                        //2.request.
                        String responseEntity = ApiConnection.create(uploadFileApi)
                                .requestSyncUploadPostCall(file);


                        //3.deserialize the response entity.
                        if (!TextUtil.isBlank(responseEntity)) {
                            FileEntity fileInfo = entityJsonMapper.transformEntity(
                                    responseEntity, FileEntity.class);

                            // As in deleteFile, the caller's entity absorbs the server's reply
                            // before it is copied into the model.
                            NetUtil.copyPriperties(fileInfo,file);

                            FileM model = new FileM();
                            NetUtil.copyPriperties(file, model);
                            subscriber.onNext(model);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("uploadFile: Response is empty!"));
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    @Override
    public Observable<FileM> downloadFile(final FileEntity file) {
        return Observable.create(new Observable.OnSubscribe<FileM>() {
            @Override
            public void call(Subscriber<? super FileM> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        //1.format the url.
                        String downloadFileApi = NetUtil.insertParamsIntoURL("fs/{$1}",file.getFid());

                        //2.request.
                        Response response = ApiConnection.create(downloadFileApi)
                                .requestSyncDownloadGetCall();

                        //3.save the response body to the file.
                        if (null != response) {
                            FileEntity entity = saveFile(response,file);

                            FileM model = new FileM();
                            NetUtil.copyPriperties(entity, model);
                            subscriber.onNext(model);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("downloadFile: Response is empty!"));
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Built in two passes because both templates number their placeholders from {$1}. The first
     * call fills the path slot with an empty string, and only then is the query appended, so its
     * {$1} and {$2} take the type and the duration. The "" + turns the duration into decimal text,
     * so a duration of 30 is passed as "30".
     */
    private String getUploadApi(FileEntity file) throws MalformedURLException {
        String url = NetUtil.insertParamsIntoURL("fs/{$1}", "");
        url += "?type={$1}&duration={$2}";
        String uploadFileApi = NetUtil.insertParamsIntoURL(url, file.getType(), "" + file.getDuration());

        Log.d(TAG, "account  url: " + uploadFileApi);
        return uploadFileApi;
    }


    /**
     * Writes the body to the path already held by entity.getFile(), so the entity must carry a
     * file before a download starts; an existing file at that path is overwritten from its start.
     * Close errors are dropped in the finally block, so they neither replace an exception from the
     * copy loop nor fail a finished write. The same entity is returned, with its file set to the
     * File that was written.
     */
    public FileEntity saveFile(Response response, FileEntity entity) throws IOException {
        Log.i("TAG", "Content-Type--" + response.header("Content-Type", ""));
        byte[] buf = new byte[2048];
        int len = 0;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();

            Log.i("TAG", "total--" + response.body().contentLength());
            File file = new File(entity.getFile().getAbsolutePath());
            fos = new FileOutputStream(file);
            // Copies chunks of at most 2048 bytes until read returns -1. A 5000-byte body needs at
            // least three reads, such as 2048, 2048 and 904, and only len bytes of each chunk are
            // written.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            entity.setFile(file);

            return entity;

        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }

        }
    }
}
