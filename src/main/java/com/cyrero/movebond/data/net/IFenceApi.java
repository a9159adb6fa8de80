/*
 * Network access for FenceEntity, using only the generic IRestApi calls.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.FenceEntity;

public interface IFenceApi extends IRestApi<FenceEntity> {
}
