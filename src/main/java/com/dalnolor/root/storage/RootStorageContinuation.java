package com.dalnolor.root.storage;

import com.dalnolor.leaf.y8;
import com.dalnolor.leaf.z8;
import com.dalnolor.root.StatusErrorMapper;

public final class RootStorageContinuation extends z8 {
    public Object result;
    public int stateBits;
    /**
     * Kept so resuming calls back into the same mapper instance.
     */
    public final StatusErrorMapper mapper;

    public RootStorageContinuation(StatusErrorMapper statusErrorMapper, y8 continuation) {
        super(continuation);
        this.mapper = statusErrorMapper;
    }

    @Override
    public final Object m(Object obj) {
        this.result = obj;
        // Only the top bit is set; lower bits stay before re-entering kind.
        this.stateBits |= Integer.MIN_VALUE;
        return this.mapper.kind(null, this);
    }
}
