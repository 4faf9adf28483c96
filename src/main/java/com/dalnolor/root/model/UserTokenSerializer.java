/*
 * Converts UserToken to and from seven named fields through one shared INSTANCE and a static
 * descriptor. Indices 3 and 5, successfulReferral and totalInvitees, are read as ints and the
 * other five as strings. The childSerializers array follows the same order, with Hi.a at those two
 * positions. Deserialize collects fields in whatever order the decoder reports them, and serialize
 * lets UserToken write its own fields.
 */
package com.dalnolor.root.model;

import com.dalnolor.leaf.Bj;
import com.dalnolor.leaf.C7;
import com.dalnolor.leaf.D7;
import com.dalnolor.leaf.Hi;
import com.dalnolor.leaf.Li;
import com.dalnolor.leaf.T9;
import com.dalnolor.leaf.ak;
import com.dalnolor.leaf.bh;
import com.dalnolor.leaf.gd;
import com.dalnolor.leaf.rq;
import com.dalnolor.leaf.tw;
import com.dalnolor.leaf.vu;

public final class UserTokenSerializer implements bh {
    public static final UserTokenSerializer INSTANCE;
    public static final rq descriptor;

    static {
        UserTokenSerializer userTokenSerializer = new UserTokenSerializer();
        INSTANCE = userTokenSerializer;
        rq serialDescriptor = new rq("com.dalnolor.root.model.UserToken", userTokenSerializer, 7);
        serialDescriptor.l("expireDate", true);
        serialDescriptor.l("referralCode", true);
        serialDescriptor.l("referralLink", true);
        serialDescriptor.l("successfulReferral", true);
        // token is the only name registered with false; the other six are registered with true.
        serialDescriptor.l("token", false);
        serialDescriptor.l("totalInvitees", true);
        serialDescriptor.l("userEmail", true);
        descriptor = serialDescriptor;
    }

    @Override
    public final ak[] childSerializers() {
        tw stringSerializer = tw.a;
        return new ak[]{stringSerializer, stringSerializer, stringSerializer, Hi.a, stringSerializer, Hi.a, stringSerializer};
    }

    @Override
    public final vu getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(T9 t9) {
        rq desc = descriptor;
        C7 b = t9.c(desc);
        boolean z = true;
        // Mask of the fields read so far: index n sets bit 2^n, so a body with only token and
        // userEmail gives 16 + 64 = 80.
        int i = 0;
        String str = null;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        int i2 = 0;
        int i3 = 0;
        String str5 = null;
        while (z) {
            int i4 = b.i(desc);
            // If a field appears twice, it is read again and the later value replaces the earlier
            // one, while its mask bit stays set.
            switch (i4) {
                case -1:
                    z = false;
                    break;
                case 0:
                    str = b.y(desc, 0);
                    i |= 1;
                    break;
                case 1:
                    str2 = b.y(desc, 1);
                    i |= 2;
                    break;
                case 2:
                    str3 = b.y(desc, 2);
                    i |= 4;
                    break;
                case 3:
                    i2 = b.A(desc, 3);
                    i |= 8;
                    break;
                case 4:
                    str4 = b.y(desc, 4);
                    i |= 16;
                    break;
                case 5:
                    i3 = b.A(desc, 5);
                    i |= 32;
                    break;
                case 6:
                    str5 = b.y(desc, 6);
                    i |= 64;
                    break;
                default:
                    // Any index outside 0 to 6 stops decoding with a Bj that carries that index.
                    throw new Bj(i4);
            }
        }
        b.a(desc);
        // Arguments follow index order, with the mask first and a trailing null.
        return new UserToken(i, str, str2, str3, i2, str4, i3, str5, null);
    }

    @Override
    public final void serialize(gd encoder, Object o) {
        UserToken value = (UserToken) o;
        Li.j(value, "value");
        rq desc = descriptor;
        D7 b = encoder.c(desc);
        UserToken.write$Self$root_4_0_5_release(value, b, desc);
        b.a(desc);
    }
}
