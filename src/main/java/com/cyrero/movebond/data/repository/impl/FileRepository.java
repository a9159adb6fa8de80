/*
 * Uploads, deletes and downloads files. Each call gets a file data source from the factory using
 * the caller's FileEntity and returns the source's Observable of FileM directly.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IFileDataSource;
import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.repository.IFileRepository;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.Observable;

public class FileRepository extends DataRepositoryImpl<FileEntity> implements IFileRepository {

    public FileRepository(Context context) {
        super(context);
    }

    @Override
    public Observable<FileM> uploadFile(FileEntity fileEntity) {
        // Unlike the device repository, this passes the caller's own entity to the factory, so the
        // factory sees the caller's fields.
        IFileDataSource fileDataSource = (IFileDataSource) dataStoreFactory.create(fileEntity);

        Observable<FileM> observable = fileDataSource.uploadFile(fileEntity);

        return observable;
    }

    @Override
    public Observable<FileM> deleteFile(FileEntity fileEntity) {

        // Delete and download repeat the upload pattern; no scheduler is set, so threading is left
        // to the data source or the subscriber.
        IFileDataSource fileDataSource = (IFileDataSource) dataStoreFactory.create(fileEntity);

        Observable<FileM> observable = fileDataSource.deleteFile(fileEntity);

        return observable;
    }

    @Override
    public Observable<FileM> downloadFile(FileEntity fileEntity) {

        IFileDataSource fileDataSource = (IFileDataSource) dataStoreFactory.create(fileEntity);

        Observable<FileM> observable = fileDataSource.downloadFile(fileEntity);

        return observable;
    }
}
