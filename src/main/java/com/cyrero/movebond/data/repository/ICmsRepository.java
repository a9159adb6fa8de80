/*
 * Messaging repository. sendCms sends one CmsEntity. The two list reads each take a CmsListEntity
 * query and emit a whole list, one for messages and one for notifications.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.Observable;

public interface ICmsRepository extends IDataRepository<CmsEntity> {

    Observable<Cms> sendCms(CmsEntity cmsEntity);

    Observable<List<Cms>> getCmsListMessage(CmsListEntity cmsListEntity);

    Observable<List<Cms>> getCmsListNotification(CmsListEntity cmsListEntity);
}
