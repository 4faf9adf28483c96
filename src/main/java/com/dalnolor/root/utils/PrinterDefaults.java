package com.dalnolor.root.utils;

import kotlin.Unit;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

/**
 * Holds one printer built once from the settings of Json.Default, with encodeDefaults and
 * coerceInputValues turned on.
 */
public abstract class PrinterDefaults {
    public static final Json defaultPrinter;

    static {
        Json dj = JsonKt.Json(Json.Default, builder -> {
            builder.setEncodeDefaults(true);
            builder.setCoerceInputValues(true);
            return Unit.INSTANCE;
        });
        defaultPrinter = dj;
    }
}
