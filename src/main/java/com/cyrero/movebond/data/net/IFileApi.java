/*
 * Network calls for files on top of the generic IRestApi calls. Upload, download and delete take a
 * FileEntity, lookup takes only an id string, and all four emit the ui model FileM.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.uiEntity.FileM;

import rx.Observable;

public interface IFileApi extends IRestApi<FileEntity> {

    Observable<FileM> getFileById(String id);

    Observable<FileM> deleteFile(FileEntity file);

    Observable<FileM> uploadFile(FileEntity file);

    Observable<FileM> downloadFile(FileEntity file);
}
