/*
 * Uploads, downloads and deletes files through IFileApi; each call hands the FileEntity over and
 * returns the API's FileM Observable unchanged, with no cache writes. The generic REST calls come
 * from CloudEntityDataSource.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IFileDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.net.IFileApi;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.Observable;

public class CloudFileDataSource extends CloudEntityDataSource<FileEntity> implements IFileDataSource {
    /**
     * Same object given to super as restApi, held with the IFileApi type and assigned only in the
     * constructor.
     */
    private IFileApi iFileApi;

    public CloudFileDataSource(IFileApi iFileApi, IEntityCache<FileEntity> entityCacheFactory) {
        super(iFileApi, entityCacheFactory);
        this.iFileApi = iFileApi;
    }

    @Override
    public Observable<FileM> deleteFile(FileEntity fileEntity) {
        return iFileApi.deleteFile(fileEntity);
    }

    @Override
    public Observable<FileM> uploadFile(FileEntity fileEntity) {
        return iFileApi.uploadFile(fileEntity);
    }

    @Override
    public Observable<FileM> downloadFile(FileEntity fileEntity) {
        return iFileApi.downloadFile(fileEntity);
    }

}
