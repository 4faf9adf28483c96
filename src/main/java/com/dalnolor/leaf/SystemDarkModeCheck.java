/*
 * Tells from a Resources object whether night mode is on; one shared instance serves all callers.
 */
package com.dalnolor.leaf;

import android.content.res.Configuration;
import android.content.res.Resources;

import kotlin.jvm.functions.Function1;

/** Whether the resources' configuration is in night mode (SystemBarStyle.auto's default check). */
public final class SystemDarkModeCheck implements Function1<Resources, Boolean> {
    public static final SystemDarkModeCheck INSTANCE = new SystemDarkModeCheck();

    @Override
    public Boolean invoke(Resources resources) {
        // uiMode packs several fields, so the mask keeps only the night bits; UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both give false.
        return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
