/*
 * File repository: upload, delete and download each take a FileEntity and emit the ui model FileM.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.Observable;

public interface IFileRepository extends IDataRepository<FileEntity> {

    Observable<FileM> uploadFile(FileEntity fileEntity);

    Observable<FileM> deleteFile(FileEntity fileEntity);

    Observable<FileM> downloadFile(FileEntity fileEntity);
}
