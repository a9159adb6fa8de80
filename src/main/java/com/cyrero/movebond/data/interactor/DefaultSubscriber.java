/*
 * Base RxJava subscriber that routes codes from emitted items and from NotFoundTException into
 * dispatchErrorCode. For UNAUTHORIZED, FORBIDDEN or LOCKED it broadcasts a token-invalid intent to
 * this app, but only while a logged-in, non-visitor account is active.
 */
package com.cyrero.movebond.data.interactor;

import android.content.Intent;
import android.util.Log;

import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.uiEntity.BaseUiEntity;

import rx.Subscriber;

/**
 * 默认的Subscriber的封装
 */
public class DefaultSubscriber<T> extends Subscriber<T> {


    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Log.e("DefaultSubscriber", "e.getMessage()-->:" +e.getMessage());
        // Every other Throwable is only logged, so a subclass that needs to handle one must
        // override onError.
        if (e instanceof NotFoundTException) {
            NotFoundTException exception = (NotFoundTException) e;
            if (exception.ErrorCode != -1) {
                dispatchErrorCode(exception.ErrorCode);
            }
        }
    }

    @Override
    public void onNext(T t) {
        //可以针对通用的错误码进行对应处理
        int errorCode = 0;
        // An item of neither type keeps errorCode 0, which maps to SUCCESS and matches no case, so
        // nothing happens.
        if (t instanceof NetStatus) {
            errorCode = ((NetStatus) t).getError_id();
        }
        if (t instanceof BaseUiEntity) {
            errorCode = ((BaseUiEntity) t).getError_id();
        }
        dispatchErrorCode(errorCode);
    }

    /**
     * 通用错误码在一些通用错误消息可以在此拦截并作出响应
     */
    private void dispatchErrorCode(int errorCode) {
        Log.i("DefaultSubscriber", "errorCode==" +errorCode);
        // An unknown code such as 42 gives null and returns here, because switching on a null enum
        // would throw.
        ErrorCode code = ErrorCode.lookup(errorCode);
        if (code == null) {
            return;
        }
        switch (code) {
            case UNAUTHORIZED:
            case FORBIDDEN:
            case LOCKED:
                Log.e("DefaultSubscriber", "AccountModel.getInstance().isVisitor()=" + AccountModel.getInstance().isVisitor());
                // Visitors and logged-out sessions are skipped, so a code of 10, 11 or 12 from
                // them sends no broadcast.
                if (!AccountModel.getInstance().isVisitor() && AccountModel.getInstance().isLogin()) {
                    //发送广播处理token失效
                    Intent intent = new Intent(AccountModel.ACTION_TOKEN_INVALID);
                    // aimed at this app: since API 26 an implicit broadcast doesn't reach its manifest receiver
                    intent.setPackage(AccountModel.getInstance().getAccountContext().getPackageName());
                    AccountModel.getInstance().getAccountContext().sendBroadcast(intent);
                }
                break;
        }
    }
}
