/*
 * Protobuf-lite message builder over the given message instance; it adds no behavior.
 */
package com.dalnolor.leaf;

import androidx.datastore.preferences.protobuf.GeneratedMessageLite;

public final class LeafHandler extends GeneratedMessageLite.Builder {
    public LeafHandler(GeneratedMessageLite machine) {
        super(machine);
    }
}
