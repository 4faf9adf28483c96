package com.dalnolor.root.storage;

import com.dalnolor.leaf.y8;
import com.dalnolor.leaf.z8;

public final class StorageWriteContinuation extends z8 {
    public Object result;
    public int stateBits;

    public StorageWriteContinuation(y8 continuation) {
        super(continuation);
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        // Only the top bit is set before re-entering getDomainKeys; lower bits stay.
        this.stateBits |= Integer.MIN_VALUE;
        return ClientStorageKt.getDomainKeys(null, this);
    }
}
