/*
 * Caches entities as JSON files in the app's private files directory, one file per entity, named
 * from the entity's default file name and id, and exposes reads as RxJava Observables. A put
 * serializes on the caller's thread, queues the file write on the ThreadExecutor, and records the
 * current time in preferences through FileManager. isExpired compares that time against a
 * thirty-day window and, once it has passed, queues FileManager.clearDirectory on the files
 * directory. Reads run inside the subscription, so a get issued right after put may run before the
 * queued write has finished.
 */
package com.cyrero.movebond.data.cache.impl;

import android.content.Context;

import com.cyrero.movebond.data.cache.FileManager;
import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.cache.serializer.JsonSerializer;
import com.cyrero.movebond.data.entity.BaseEntity;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.executor.JobExecutor;
import com.cyrero.movebond.data.executor.ThreadExecutor;
import com.cyrero.movebond.data.uiEntity.CurrentUid;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

public class EntityCacheImpl<T extends BaseEntity> implements IEntityCache<T> {

    private static final String SETTINGS_FILE_NAME = "com.cyrero.movebond";
    private static final String SETTINGS_KEY_LAST_CACHE_UPDATE = "last_cache_update";
    /**
     * Thirty days in milliseconds: 60 × 60 × 24 × 30 × 1000 = 2,592,000,000, which is above the
     * int maximum of 2,147,483,647, so the leading 60L makes the whole product use long
     * arithmetic.
     */
    private static final long EXPIRATION_TIME = 60L * 60 * 24 * 30 * 1000;

    private JsonSerializer serializer;
    private FileManager fileManager;
    private ThreadExecutor threadExecutor;
    private final Context context;
    private final File cacheDir;

    public EntityCacheImpl(Context context) {
        this(context, new JsonSerializer(), new FileManager(), new JobExecutor());
    }

    public EntityCacheImpl(Context context, JsonSerializer serializer,
                           FileManager fileManager, ThreadExecutor executor) {
        // Every collaborator is required at construction; the setters below do not repeat this
        // check.
        if (context == null || serializer == null || fileManager == null || executor == null) {
            throw new IllegalArgumentException("Invalid null parameter");
        }
        // The application context is stored so this long-lived cache does not hold a shorter-lived
        // context such as an Activity; cacheDir is fixed here and no setter changes it.
        this.context = context.getApplicationContext();
        this.cacheDir = this.context.getFilesDir();
        this.serializer = serializer;
        this.fileManager = fileManager;
        this.threadExecutor = executor;
    }

    /**
     * Replacing a collaborator affects only later calls; a CacheWriter or CacheEvictor already
     * queued keeps the FileManager it captured.
     */
    public void setSerializer(JsonSerializer serializer) {
        this.serializer = serializer;
    }

    public void setFileManager(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    public void setThreadExecutor(ThreadExecutor threadExecutor) {
        this.threadExecutor = threadExecutor;
    }

    /**
     * Nothing is read until subscription, and each subscriber triggers a fresh file read and
     * deserialization. The result is either one onNext followed by onCompleted, or onError with
     * NotFoundTException.
     */
    @Override
    public <M> Observable<M> get(final T t, final Class<M> mClass) {
        return Observable.create(new Observable.OnSubscribe<M>() {
            @Override
            public void call(Subscriber<? super M> subscriber) {
                M entity = null;
                if (t != null && mClass != null) {
                    File entityFile = EntityCacheImpl.this.buildFile(t);
                    String fileContent = EntityCacheImpl.this.fileManager.readFileContent(entityFile);
                    entity = (M) EntityCacheImpl.this.serializer.deserialize(fileContent, mClass);

                    // A missing entry becomes an error except for a class whose simple name
                    // matches CurrentUid's; that class gets a new instance from its no-arg
                    // constructor instead. Matching is by simple name, so any class with that
                    // simple name takes this path.
                    if (entity == null && mClass.getSimpleName().equals(CurrentUid.class.getSimpleName())) {
                        try {
                            // If reflection fails, the stack trace is printed and entity stays
                            // null, so the subscriber receives the not-found error below.
                            entity = (M) Class.forName(mClass.getName()).newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    if (entity != null) {
                        subscriber.onNext(entity);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new NotFoundTException(EntityCacheImpl.class.getSimpleName() +
                                "not found :" + mClass.getSimpleName()));
                    }
                } else {
                    subscriber.onError(new NotFoundTException(EntityCacheImpl.class.getSimpleName() +
                            "not found : t == null"));
                }
            }
        });
    }

    /**
     * A null key makes this a no-op. m must be non-null because serialize calls getClass on it,
     * and it is serialized now, so later changes to m do not reach the file.
     */
    @Override
    public <M> void put(T t, M m, Class<M> mClass) {
        if (t != null) {
            File entityFile = this.buildFile(t);
            String jsonString = this.serializer.serialize(m);
            EntityCacheImpl.this.executeAsynchronously(new CacheWriter(this.fileManager, entityFile, jsonString));
            // The time is stored as soon as the write is queued, not when the write completes, so
            // expiry is measured from the last put call.
            setLastCacheUpdateTimeMillis();
        }
    }

    @Override
    public boolean isCached(T t) {
        // t must be non-null because buildFile dereferences it. A true result only means the file
        // exists; it says nothing about expiry or readable content.
        File entityFile = this.buildFile(t);
        return this.fileManager.exists(entityFile);
    }

    @Override
    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        // Example: a last update 31 days ago gives 2,678,400,000 ms, which is above 2,592,000,000,
        // so the cache is expired. Exactly 30 days does not count, because the comparison is
        // strict.
        boolean expired = (currentTime - getLastCacheUpdateTimeMillis()) > EXPIRATION_TIME;

        if (expired) {
            // The check has a side effect: it queues eviction and returns before the files are
            // gone. The stored time is not reset, so every later call evicts again until the next
            // put.
            this.evictAll();
        }

        return expired;
    }

    @Override
    public synchronized void evictAll() {
        this.executeAsynchronously(new CacheEvictor(this.fileManager, this.cacheDir));
    }

    /**
     * 获取实体对应的缓存文件
     *
     * @param t 实体
     * @return File
     */
    private File buildFile(T t) {
        // Example: a default file name "user" and id 7 give <filesDir>/user_7. Two entities that
        // share both values map to one file, and the later put overwrites it.
        StringBuilder fileNameBuilder = new StringBuilder();
        fileNameBuilder.append(this.cacheDir.getPath());
        fileNameBuilder.append(File.separator);
        fileNameBuilder.append(t.getEntityDefaultFileName());
        fileNameBuilder.append("_");
        fileNameBuilder.append(t.getEntityId());

        return new File(fileNameBuilder.toString());
    }

    /**
     * 设置上次缓存更新时间
     */
    private void setLastCacheUpdateTimeMillis() {
        long currentMillis = System.currentTimeMillis();
        this.fileManager.writeToPreferences(this.context, SETTINGS_FILE_NAME,
                SETTINGS_KEY_LAST_CACHE_UPDATE, currentMillis);
    }

    /**
     * @return 获取上次缓存更新时间
     */
    private long getLastCacheUpdateTimeMillis() {
        return this.fileManager.getFromPreferences(this.context,
                SETTINGS_FILE_NAME, SETTINGS_KEY_LAST_CACHE_UPDATE);
    }


    /**
     * Executes a {@link Runnable} in another Thread.
     *
     * @param runnable {@link Runnable} to execute
     */
    private void executeAsynchronously(Runnable runnable) {
        this.threadExecutor.execute(runnable);
    }

    /**
     * The FileManager, target file and JSON are captured when the write is queued, so a setter
     * call before run does not change this write.
     */
    private static class CacheWriter implements Runnable {
        private final FileManager fileManager;
        private final File fileToWrite;
        private final String fileContent;

        CacheWriter(FileManager fileManager, File fileToWrite, String fileContent) {
            this.fileManager = fileManager;
            this.fileToWrite = fileToWrite;
            this.fileContent = fileContent;
        }

        @Override
        public void run() {
            this.fileManager.writeToFile(fileToWrite, fileContent);
        }
    }

    /**
     * {@link Runnable} class for evicting all the cached files
     */
    private static class CacheEvictor implements Runnable {
        private final FileManager fileManager;
        private final File cacheDir;

        /**
         * Like CacheWriter, the evictor captures the FileManager and directory when it is queued.
         */
        CacheEvictor(FileManager fileManager, File cacheDir) {
            this.fileManager = fileManager;
            this.cacheDir = cacheDir;
        }

        @Override
        public void run() {
            this.fileManager.clearDirectory(this.cacheDir);
        }
    }
}
