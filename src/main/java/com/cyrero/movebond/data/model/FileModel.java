/*
 * Offers delete, upload and download of a file as asynchronous requests, through one shared
 * instance that initModel must create before getInstance is called. Each request builds a fresh
 * FileEntity, runs NetUtil.copyPriperties from the FileM onto it, and passes it to the
 * IFileRepository made once from the Context. It then subscribes the caller's DefaultSubscriber,
 * with the repository work on the io scheduler and the callbacks on the Android main thread.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IFileRepository;
import com.cyrero.movebond.data.repository.impl.FileRepository;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileModel extends BaseModel {
    IFileRepository iFileRepository;
    private static FileModel dataModel;

    /**
     * Throws UnsupportedOperationException until initModel has run; after that it always returns
     * the same instance.
     */
    public static FileModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        }
        throw new UnsupportedOperationException("Didn't finish the AccountModel initialization");
    }

    private FileModel(Context context) {
        iFileRepository = new FileRepository(context);
    }

    /**
     * Only the first call builds the model; later calls change nothing, whatever Context they
     * pass.
     */
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new FileModel(context);
        }
    }

    public void deleteFile(FileM fileUi, DefaultSubscriber<FileM> subscriber) {
        // A null argument returns silently, so the subscriber receives no callback of any kind;
        // upload and download behave the same way.
        if (fileUi == null) {
            return;
        }
        FileEntity fileEntity = new FileEntity();
        NetUtil.copyPriperties(fileUi, fileEntity);
        iFileRepository.deleteFile(fileEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void uploadFile(FileM fileUi, DefaultSubscriber<FileM> subscriber) {
        if (fileUi == null) {
            return;
        }
        FileEntity fileEntity = new FileEntity();
        NetUtil.copyPriperties(fileUi, fileEntity);
        iFileRepository.uploadFile(fileEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void downloadFile(FileM fileUi, DefaultSubscriber<FileM> subscriber) {
        if (fileUi == null) {
            return;
        }
        FileEntity fileEntity = new FileEntity();
        NetUtil.copyPriperties(fileUi, fileEntity);
        iFileRepository.downloadFile(fileEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
