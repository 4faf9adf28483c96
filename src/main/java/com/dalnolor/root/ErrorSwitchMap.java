/*
 * Builds, once at class load, a table from each Leaf.Error ordinal to a small case number (1 to
 * 6). Code that switches on an error reads this table.
 */
package com.dalnolor.root;

import com.dalnolor.leaf.Leaf;

// Maps Leaf.Error constants to switch case numbers.
public abstract class ErrorSwitchMap {
    public static final int[] $SwitchMap$com$teon$leaf$Leaf$Error;

    static {
        // The array is sized to every Leaf.Error constant, so any constant not set below keeps 0
        // and falls outside cases 1 to 6.
        int[] map = new int[Leaf.Error.values().length];
        // Each entry is guarded by its own try, so a constant missing at run time only leaves its
        // slot at 0 and the rest of the table is still built.
        try {
            map[Leaf.Error.NO_PERMISSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Leaf.Error.NO_INTERNET.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, INVALID_CONFIG's ordinal slot gets 3, so a lookup for that error
            // selects case 3.
            map[Leaf.Error.INVALID_CONFIG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[Leaf.Error.VPN_SERVICE_NOT_EXISTS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[Leaf.Error.CREATE_TUN_FAILED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[Leaf.Error.START_LEAF_FAILED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$teon$leaf$Leaf$Error = map;
    }
}
