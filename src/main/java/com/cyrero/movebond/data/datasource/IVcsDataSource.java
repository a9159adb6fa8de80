/*
 * Adds one call to the VCS entity contract. sendVcode takes the entity, a class argument and
 * params, and emits a Vcs UI object.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

public interface IVcsDataSource extends IEntityDataSource<VcsEntity> {
    Observable<Vcs> sendVcode( VcsEntity vcsEntity,Class<?> cls, String... params);
}
