package com.dalnolor.leaf;

/**
 * Thin MessageBuilder subclass; all behavior comes from the superclass.
 */
public final class LeafHandler extends MessageBuilder {
    public LeafHandler(MessageBase machine) {
        super(machine);
    }
}
