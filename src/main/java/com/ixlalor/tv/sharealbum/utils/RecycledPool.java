/*
 * Keeps one process-wide RecyclerView.RecycledViewPool behind a lazily created singleton. Every
 * RecyclerView given this pool can reuse view holders that another one released.
 */
package com.ixlalor.tv.sharealbum.utils;

import android.support.v7.widget.RecyclerView;

public class RecycledPool {
    private static RecycledPool recycledPool;
    private RecyclerView.RecycledViewPool mRecycledViewPool;


    private RecycledPool() {
        mRecycledViewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from creating two pools.
     */
    public static RecycledPool getInstance() {
        if (recycledPool == null){
            synchronized (RecycledPool.class){
                if (recycledPool == null) {
                    recycledPool=new RecycledPool();
                }
            }
        }
        return recycledPool;
    }

    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        return mRecycledViewPool;
    }

}
