/*
 * The same shell for badge entities: the constructor hands a context and a BadgeEntity mapper to
 * RestApiImpl, and no requests are added here.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.net.IBadgeApi;

public class BadgeApiImpl extends RestApiImpl<BadgeEntity> implements IBadgeApi {


    public BadgeApiImpl(Context mContext, EntityJsonMapper<BadgeEntity> entityJsonMapper) {
        super(mContext, entityJsonMapper);
    }


}
