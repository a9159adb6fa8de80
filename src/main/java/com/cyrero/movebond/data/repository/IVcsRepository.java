package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

/**
 * Interface that represents a Repository for getting {@link Vcs} related data.
 */
public interface IVcsRepository extends IDataRepository<VcsEntity> {

    /**
     * Sends a verification code request.
     *
     * @param postBody The request body.
     */
    Observable<Vcs> sendVcode(VcsEntity postBody, Class<?> responseClass, String... param);
}
