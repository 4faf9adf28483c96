package com.dalnolor.root.storage;

import com.dalnolor.leaf.Bq;
import com.dalnolor.leaf.y8;
import com.dalnolor.leaf.z8;

public final class BqStorageContinuation extends z8 {
    public Bq storeRef;
    public Object result;
    public int stateBits;

    public BqStorageContinuation(y8 continuation) {
        super(continuation);
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        // Only the top bit is set, so the lower state bits survive re-entering readEncryptedValue.
        this.stateBits |= Integer.MIN_VALUE;
        return RootStorageKt.readEncryptedValue(null, null, this);
    }
}
