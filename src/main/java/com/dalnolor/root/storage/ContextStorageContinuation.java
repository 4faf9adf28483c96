package com.dalnolor.root.storage;

import android.content.Context;

import com.dalnolor.leaf.y8;
import com.dalnolor.leaf.z8;

public final class ContextStorageContinuation extends z8 {
    /**
     * context and stringValue are fields so they are kept across suspension of
     * getOrCreateClientId.
     */
    public Context context;
    public String stringValue;
    public Object result;
    public int stateBits;

    public ContextStorageContinuation(y8 continuation) {
        super(continuation);
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return ClientStorageKt.getOrCreateClientId(null, this);
    }
}
