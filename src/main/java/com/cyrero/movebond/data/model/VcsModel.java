/*
 * Wraps the verify-code repository in a process-wide singleton: initModel builds it once from a
 * Context, and getInstance hands it out afterwards. Each request method turns a Vcs into a new
 * VcsEntity through NetUtil.copyPriperties and passes that entity to the repository. It runs the
 * resulting Observable on the Rx IO scheduler and delivers results to the given DefaultSubscriber
 * on the Android main thread.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IVcsRepository;
import com.cyrero.movebond.data.repository.impl.VcsRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VcsModel extends BaseModel {

    //virifycode service

    private static VcsModel dataModel;

    public Vcs currVcs;

    IVcsRepository vcsRepository;


    /**
     * Throws UnsupportedOperationException until initModel has run, so initModel must be called
     * first.
     */
    public static VcsModel getInstance(){
        if(dataModel == null){
            throw new UnsupportedOperationException("Didn't finish the VcsModel initialization");
        }
        return dataModel;
    }

    /**
     * Only the first call creates the instance; later calls, even with a different Context, keep
     * it.
     */
    public static void initModel(Context context){
        if(dataModel == null){
            dataModel = new VcsModel(context);
        }
    }


    private VcsModel(Context context) {
        vcsRepository = new VcsRepositoryImpl(context);
    }


    public void sendVcode(Vcs vcs, DefaultSubscriber<Vcs> defaultSubscriber){
        VcsEntity vcsEntity = new VcsEntity();
        NetUtil.copyPriperties(vcs,vcsEntity);
        vcsRepository.sendVcode(vcsEntity, VcsEntity.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(defaultSubscriber);
    }


    /**
     * A null vcs returns at once and the subscriber is never called; otherwise the entity's sid is
     * passed to the repository's addT call.
     */
    public void checkVcode(Vcs vcs, DefaultSubscriber<NetStatus> defaultSubscriber){
        if(vcs == null){
            return;
        }
        VcsEntity vcsEntity = new VcsEntity();
        NetUtil.copyPriperties(vcs,vcsEntity);
        vcsRepository.addT(vcsEntity, VcsEntity.class, vcsEntity.getSid()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(defaultSubscriber);
    }


    public void deleteVcode(Vcs vcs, DefaultSubscriber<NetStatus> defaultSubscriber){
        if(vcs == null){
            return;
        }
        VcsEntity vcsEntity = new VcsEntity();
        NetUtil.copyPriperties(vcs,vcsEntity);
        vcsRepository.deleteT(vcsEntity,vcsEntity.getSid()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(defaultSubscriber);

    }
}
