/*
 * Binds the generic repository to BadgeEntity without adding behaviour, so badge reads and writes
 * use the inherited methods and their store selection.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.repository.IBadgeDataRepository;

/**
 * {@link IBadgeDataRepository} for retrieving badge data.
 */
public class BadgeRepositoryImpl extends DataRepositoryImpl<BadgeEntity> implements IBadgeDataRepository {

    public BadgeRepositoryImpl(Context context) {
        super(context);
    }
}
