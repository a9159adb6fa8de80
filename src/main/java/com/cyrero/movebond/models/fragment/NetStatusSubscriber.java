/*
 * Turns a NetStatus result into a broadcast: when an item arrives with error id 0, it sends an
 * INTENT_ACTION_WRITE_TOKEN intent through the context held by a MenuFragment.Receiver. Completion
 * and errors are logged after the base subscriber's handling.
 */
package com.cyrero.movebond.models.fragment;

import android.content.Intent;

import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;

class NetStatusSubscriber extends DefaultSubscriber<NetStatus> {
    /**
     * Kept so onNext can reach its mContext, which is read when each item arrives rather than when
     * this subscriber is built.
     */
    final MenuFragment.Receiver receiver;

    NetStatusSubscriber(MenuFragment.Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        LogUtil.i("readToken", "addDevice()onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        LogUtil.i("readToken", "addDevice()onError");
    }

    @Override
    public void onNext(NetStatus dto) {
        super.onNext(dto);
        LogUtil.i("readToken", "addDevice()onNext :id = " + dto.getError_id());

        // Only error id 0 triggers the broadcast, sent on the receiver's context.
        if (dto.getError_id() == 0) {
            Intent i = new Intent(Constants.INTENT_ACTION_WRITE_TOKEN);
            receiver.mContext.sendBroadcast(i);
        }
    }
}
