/*
 * Echo responder for factory testing: onCreate subscribes to the RxBus channel named after
 * MINI_SW_ECHO and answers each received entity through FactoryTestBleModel, and onDestroy
 * unregisters that same observable.
 */
package com.cyrero.movebond.bleTask.factoryTest;

import android.content.Context;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.FactoryTestBleEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.FactoryTestBleModel;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Factory test of the link: every echo the band sends is sent back to it unchanged.
 */
public class FactoryTestTask extends Task {

    private static final String TAG = "FactoryTestTask";
    /**
     * Kept so onDestroy can unregister the exact observable registered in onCreate.
     */
    Observable<FactoryTestBleEntity> mEchoBleEntityObservable;

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        mEchoBleEntityObservable = RxBus.get().register(JRDCommand.CMDEnum.MINI_SW_ECHO.name(),
                FactoryTestBleEntity.class);
        // Schedulers.immediate runs the reply on the thread that posted the echo, with no thread
        // switch.
        mEchoBleEntityObservable.observeOn(Schedulers.immediate()).subscribe(echoEntity -> {
            LogUtil.d(TAG, "receive echo = " + echoEntity);
            FactoryTestBleModel.getInstance().bleSendEchoResponse(echoEntity,
                    new BleDefaultSubscriber<BaseBleEntity>());
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, using the name the channel was registered with.
        RxBus.get().unregister(JRDCommand.CMDEnum.MINI_SW_ECHO.name(), mEchoBleEntityObservable);
        super.onDestroy();
    }

    @Override
    public void run() {
        update();
    }
}
