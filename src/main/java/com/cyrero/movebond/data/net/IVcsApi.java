/*
 * Requests a vcode: sendVcode takes a class and URL parameters, in the manner of IRestApi.addT,
 * and emits a Vcs reply.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

public interface IVcsApi extends IRestApi<VcsEntity> {

    Observable<Vcs> sendVcode(VcsEntity vcsEntity, Class<?> paramClass, String... param);
}
