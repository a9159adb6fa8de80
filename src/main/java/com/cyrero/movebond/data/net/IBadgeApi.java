package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.BadgeEntity;

/**
 * Generic IRestApi calls typed to BadgeEntity, with no extra operations.
 */
public interface IBadgeApi extends IRestApi<BadgeEntity> {
}
