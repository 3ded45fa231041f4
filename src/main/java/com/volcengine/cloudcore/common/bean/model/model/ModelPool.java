/*
 * Keeps one bounded stack of reusable PoolModel instances per model class, keyed by the class's
 * canonical name in a static registry. obtain finds the class's pool or lazily creates one with
 * capacity 20, then pops the most recently recycled instance; when the pool is empty it builds one
 * through the no-arg constructor. recycleModel resets an instance and pushes it back if there is
 * room.
 */
package com.volcengine.cloudcore.common.bean.model.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ModelPool {

    private static final int DEFAULT_MAX_POOL = 20;
    private static final Map<String, ModelPool> sPools = new HashMap<>();

    private final int mMaxPool;
    private final LinkedList<PoolModel> mPool;

    private ModelPool() {
        this(DEFAULT_MAX_POOL);
    }

    private ModelPool(int poolMaxSize) {
        mMaxPool = poolMaxSize;
        mPool = new LinkedList<>();
    }

    /**
     * Takes effect only while no pool exists for the class. Returns false and keeps the old
     * capacity otherwise, for example after an earlier obtain has lazily made a pool of 20.
     */
    public static <M extends PoolModel> boolean createModelPool(Class<M> clazz, int poolSize) {
        ModelPool modelPool = sPools.get(clazz.getCanonicalName());
        if (modelPool == null) {
            modelPool = new ModelPool(poolSize);
            sPools.put(clazz.getCanonicalName(), modelPool);
            return true;
        } else {
            return false;
        }
    }

    public static <M extends PoolModel> M obtain(Class<M> clz) throws InstantiationException, IllegalAccessException {
        ModelPool modelPool = findModelPool(clz);
        return clz.cast(modelPool.obtainOnPoolOrNew(clz));
    }

    /**
     * Checks the registry, then checks again while locked on the class object before creating a
     * default pool.
     */
    private static ModelPool findModelPool(Class clz) {
        ModelPool modelPool = sPools.get(clz.getCanonicalName());
        if (modelPool == null) {
            synchronized (clz) {
                modelPool = sPools.get(clz.getCanonicalName());
                if (modelPool == null) {
                    modelPool = new ModelPool();
                    sPools.put(clz.getCanonicalName(), modelPool);
                }
            }
        }
        return modelPool;
    }

    /**
     * A model whose class has no pool yet is dropped without being reset.
     */
    public static void recycleModel(PoolModel model) {
        ModelPool modelPool = sPools.get(model.getClass().getCanonicalName());
        if (modelPool != null) {
            modelPool.recycle(model);
        }
    }

    public static void recycleModels(List<? extends PoolModel> models) {
        if (models != null) {
            for (PoolModel model : models) {
                recycleModel(model);
            }
        }
    }

    /**
     * Afterwards, obtain creates fresh pools with the default capacity, so sizes set through
     * createModelPool are lost.
     */
    public static void releaseAllPools() {
        Collection<ModelPool> values = sPools.values();
        Iterator<ModelPool> iterator = values.iterator();
        while (iterator.hasNext()) {
            ModelPool modelPool = iterator.next();
            modelPool.release();
        }
        sPools.clear();
    }

    private PoolModel obtainOnPoolOrNew(Class<? extends PoolModel> clz) throws InstantiationException, IllegalAccessException {
        PoolModel model = null;
        synchronized (this) {
            if (mPool.size() > 0) {
                model = mPool.removeFirst();
            }
        }
        // removeFirst here and addFirst in recycle make the pool last-in first-out.
        return model == null ? clz.newInstance() : model;
    }

    private void recycle(PoolModel model) {
        // The reset happens even when the pool is full: with 20 stored, a 21st recycled model is
        // reset and then discarded.
        model.reset();
        synchronized (this) {
            if (mPool.size() < mMaxPool) {
                mPool.addFirst(model);
            }
        }
    }

    public void release() {
        synchronized (this) {
            mPool.clear();
        }
    }

    public interface PoolModel {

        void reset();
    }
}
