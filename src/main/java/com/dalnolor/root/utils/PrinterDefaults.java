package com.dalnolor.root.utils;

import com.dalnolor.leaf.Dj;
import com.dalnolor.leaf.Li;
import com.dalnolor.leaf.iI;
import com.dalnolor.leaf.jj;
import com.dalnolor.leaf.m1;
import com.dalnolor.leaf.oj;
import com.dalnolor.leaf.qj;
import com.dalnolor.leaf.s6;

/**
 * Holds one printer built once from the settings of jj.d.
 */
public abstract class PrinterDefaults {
    public static final Dj defaultPrinter;

    static {
        jj source = jj.d;
        Li.j(source, "from");
        oj builder = new oj();
        qj sourceConfig = source.a;
        boolean copiedFlag = sourceConfig.b;
        builder.a = sourceConfig.a;
        String indent = sourceConfig.c;
        builder.b = sourceConfig.d;
        String copiedText = sourceConfig.e;
        s6 copiedMode = sourceConfig.g;
        boolean lastFlag = sourceConfig.f;
        m1 module = source.b;
        // These overwrite the values copied above, so both settings are always true.
        builder.a = true;
        builder.b = true;
        // The indent must be exactly four spaces; anything else throws during class
        // initialization.
        if (!Li.d(indent, "    ")) {
            throw new IllegalArgumentException("Indent should not be specified when default printing mode is used");
        }
        boolean firstSetting = builder.a;
        boolean secondSetting = builder.b;
        // Argument order matters: the forced settings go in positions one and four, the rest are
        // copied unchanged.
        qj config = new qj(firstSetting, copiedFlag, indent, secondSetting, copiedText, lastFlag, copiedMode);
        Li.j(module, "module");
        Dj dj = new Dj(config, module);
        if (!module.equals(iI.e)) {
            s6 mode = s6.NONE;
        }
        defaultPrinter = dj;
    }
}
