/*
 * Builds, at class load, a table from each Leaf.Status ordinal to case numbers 1 to 4. Code
 * switching on a status reads this table.
 */
package com.dalnolor.root;

import com.dalnolor.leaf.Leaf;

// Maps Leaf.Status constants to switch case numbers.
public abstract class StatusSwitchMap {
    public static final int[] $SwitchMap$com$teon$leaf$Leaf$Status;

    static {
        // The table has one slot per Leaf.Status constant, and slots not set below stay 0.
        int[] map = new int[Leaf.Status.values().length];
        // Each constant has its own try, so one missing at run time leaves only its slot at 0.
        try {
            map[Leaf.Status.DISCONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Leaf.Status.CONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, CONNECTED's ordinal slot gets 3, which picks case 3 in a switch on this
            // table.
            map[Leaf.Status.CONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Leaf.Status.DISCONNECTING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$teon$leaf$Leaf$Status = map;
    }
}
