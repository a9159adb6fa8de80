/*
 * Extends the generic contract for FileEntity with delete, upload and download calls, each
 * yielding a FileM.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.Observable;

public interface IFileDataSource extends IEntityDataSource<FileEntity> {

    Observable<FileM> deleteFile(FileEntity fileEntity);

    /**
     * The local File rides in a transient field of FileEntity, so it is never part of the entity's
     * JSON.
     */
    Observable<FileM> uploadFile(FileEntity fileEntity);

    Observable<FileM> downloadFile(FileEntity fileEntity);
}
