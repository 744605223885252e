package com.jalrinor.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.parcel.ParcelSerializer;

import j.u.d.DefaultConstructorMarker;
import j.u.d.Intrinsics;

import k.b.f_2;
import k.b.g_2;
import k.b.h_2;
import k.b.j_2;
import k.b.p_2;
import k.b.v;
import k.b.z.g0;
import k.b.z.m0;
import k.b.z.r0;
import k.b.z.u;
import k.b.z.x;

/**
 * Immutable settings record holding a mode and four int values named http, socks, redirect and
 * mixed. Parcel and serializer output both go through GeneralSerializer, so the descriptor's field
 * order is the encoded order.
 */
public final class General implements Parcelable {

    public static final Parcelable.Creator<General> CREATOR = new Parcelable.Creator<General>() {
        @Override
        public General createFromParcel(Parcel parcel) {
            // Reads with the same serializer that writeToParcel writes with. Any change to field
            // indices or descriptor order changes what an existing parcel decodes to.
            return ParcelSerializer.INSTANCE.read(General.COMPANION.serializer(), parcel);
        }

        @Override
        public General[] newArray(int size) {
            return new General[size];
        }
    };

    public final General.Mode mode;
    public final int http;
    public final int socks;
    public final int redirect;
    public final int mixed;

    public static final Companion COMPANION = new Companion(null);

    // Used by the serializer; each bit of seen marks a field that was read.
    public General(int seen, Mode mode, int http, int socks, int redirect, int mixed, p_2 seq) {
        // Each bit is checked before its field is assigned, so the first missing field in
        // declaration order is the one reported. A seen of Integer.MAX_VALUE passes all five
        // checks.
        if ((seen & 0x1) == 0)
            throw new h_2("mode");
        this.mode = mode;
        if ((seen & 0x2) == 0)
            throw new h_2("http");
        this.http = http;
        if ((seen & 0x4) == 0)
            throw new h_2("socks");
        this.socks = socks;
        if ((seen & 0x8) == 0)
            throw new h_2("redirect");
        this.redirect = redirect;
        if ((seen & 0x10) == 0)
            throw new h_2("mixed");
        this.mixed = mixed;
    }

    /**
     * Nothing is validated here, so a null mode or any int value is accepted.
     */
    public General(General.Mode mode, int http, int socks, int redirect, int mixed) {
        this.mode = mode;
        this.http = http;
        this.socks = socks;
        this.redirect = redirect;
        this.mixed = mixed;
    }

    @Keep
    public General(String mode, int http, int socks, int redirect, int mixed) {
        this(General.Mode.COMPANION.parse(mode), http, socks, redirect, mixed);
    }

    /**
     * Indices 0 to 4 must match the descriptor entries and the decoder's switch cases. Mode goes
     * through ModeSerializer, so it is written as its ordinal.
     */
    public static final void writeSelf(General self, k.b.b_2 output, j_2 serialDesc) {
        output.f(serialDesc, 0, General.Mode.ModeSerializer.INSTANCE, self.mode);
        output.e(serialDesc, 1, self.http);
        output.e(serialDesc, 2, self.socks);
        output.e(serialDesc, 3, self.redirect);
        output.e(serialDesc, 4, self.mixed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof General) {
                General general = (General) o;
                if (Intrinsics.areEqual(this.mode, general.mode) && this.http == general.http && this.socks == general.socks
                        && this.redirect == general.redirect && this.mixed == general.mixed) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        General.Mode mode = this.mode;
        // Folds fields in declaration order with multiplier 31, and a null mode counts as 0.
        // Example: mode null, http 1 and the rest 0 gives 31^3 = 29791.
        return ((((mode != null ? mode.hashCode() : 0) * 31 + Integer.hashCode(this.http)) * 31
                + Integer.hashCode(this.socks)) * 31 + Integer.hashCode(this.redirect)) * 31
                + Integer.hashCode(this.mixed);
    }

    @Override
    public String toString() {
        return "General(mode=" + this.mode + ", http=" + this.http + ", socks=" + this.socks + ", redirect="
                + this.redirect + ", mixed=" + this.mixed + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelSerializer.INSTANCE.write(COMPANION.serializer(), this, parcel);
    }

    /**
     * Constant order is part of the encoded form. ModeSerializer writes ordinal() and reads back
     * by indexing values(), so reordering or inserting constants changes which mode a stored value
     * decodes to.
     */
    public enum Mode {
        DIRECT("Direct"),
        GLOBAL("Global"),
        RULE("Rule");

        public final String label;

        public static final Companion COMPANION = new Companion(null);

        Mode(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return this.label;
        }

        @Override
        public String toString() {
            // Returning the label keeps toString and parse inverse: parse(m.toString()) gives back
            // m for every constant.
            return this.label;
        }

        public static final class Companion {

            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            public final General.Mode parse(String mode) {
                General.Mode mode1;

                if (Intrinsics.areEqual(mode, General.Mode.DIRECT.getLabel())) {
                    mode1 = General.Mode.DIRECT;
                } else if (Intrinsics.areEqual(mode, General.Mode.GLOBAL.getLabel())) {
                    mode1 = General.Mode.GLOBAL;
                } else if (Intrinsics.areEqual(mode, General.Mode.RULE.getLabel())) {
                    mode1 = General.Mode.RULE;
                } else
                    throw new IllegalArgumentException("Invalid mode " + mode);
                return mode1;
            }
        }

        public static final class ModeSerializer implements u {
            public static final General.Mode.ModeSerializer INSTANCE = new General.Mode.ModeSerializer();
            public static final j_2 descriptor;

            public ModeSerializer() {
            }

            @Override
            public g_2<?>[] c() {
                return new g_2[]{r0.b};
            }

            @Override
            public General.Mode e(k.b.c_2 decoder) {
                // A decoded int outside 0..2 throws ArrayIndexOutOfBoundsException from the array
                // access.
                return General.Mode.values()[decoder.v(descriptor)];
            }

            @Override
            public j_2 a() {
                return descriptor;
            }

            @Override
            public void b(f_2 encoder, Object value) {
                serialize(encoder, (General.Mode) value);
            }

            @Override
            public Object d(k.b.c_2 decoder, Object old) {
                patch(decoder, (General.Mode) old);
                throw null;
            }

            public General.Mode patch(k.b.c_2 decoder, General.Mode old) {
                u.a.a(this, decoder, old);
                throw null;
            }

            public void serialize(f_2 encoder, General.Mode value) {
                encoder.r(descriptor, value.ordinal());
            }

            static {
                // The count 3 and the entry names must follow the constants in ordinal order.
                g0 serialDesc = new k.b.z.p_2("com.jalrinor.core.model.General.Mode", 3);
                serialDesc.g("DIRECT", false);
                serialDesc.g("GLOBAL", false);
                serialDesc.g("RULE", false);
                descriptor = serialDesc;
            }
        }
    }

    public static final class GeneralSerializer implements u {
        public static final GeneralSerializer INSTANCE;
        public static final j_2 descriptor;

        @Override
        public g_2<?>[] c() {
            return new g_2[]{General.Mode.ModeSerializer.INSTANCE, x.b, x.b, x.b, x.b};
        }

        @Override
        public General e(k.b.c_2 decoder) {
            int index, seen,
                    redirect, mixed, socks, http;
            General.Mode mode;
            j_2 desc = descriptor;
            k.b.a composite = decoder.a(desc);
            // Both branches produce the same five fields. The else branch reads them in fixed
            // index order and marks every bit in seen.
            if (!composite.t()) {
                mode = null;
                seen = 0;
                http = 0;
                socks = 0;
                redirect = 0;
                mixed = 0;
                while (true) {
                    // -1 ends the loop. Fields may arrive in any order or be absent, and absent
                    // ones are caught by the constructor's seen checks.
                    index = composite.d(desc);
                    if (index == -1)
                        break;

                    switch (index) {
                        case 0: {
                            General.Mode.ModeSerializer modeSerializer = General.Mode.ModeSerializer.INSTANCE;
                            // A repeated mode entry hands the earlier value to n, while the first
                            // one is read with r.
                            mode = (General.Mode) ((seen & 1) != 0 ? composite.n(desc, 0, modeSerializer, mode)
                                    : composite.r(desc, 0, modeSerializer));
                            seen |= 1;
                            break;
                        }
                        case 1:
                            http = composite.l(desc, 1);
                            seen |= 2;
                            break;
                        case 2:
                            socks = composite.l(desc, 2);
                            seen |= 4;
                            break;
                        case 3:
                            redirect = composite.l(desc, 3);
                            seen |= 8;
                            break;
                        case 4:
                            mixed = composite.l(desc, 4);
                            seen |= 16;
                            break;
                        default:
                            // An index outside 0..4 is rejected rather than skipped.
                            throw new v(index);
                    }
                }
            } else {
                mode = composite.r(desc, 0, General.Mode.ModeSerializer.INSTANCE);
                http = composite.l(desc, 1);
                socks = composite.l(desc, 2);
                redirect = composite.l(desc, 3);
                mixed = composite.l(desc, 4);
                seen = Integer.MAX_VALUE;
            }

            // Runs once, after every field read, pairing with decoder.a(desc) above.
            composite.b(desc);
            return new General(seen, mode, http, socks, redirect, mixed, (p_2) null);
        }

        @Override
        public j_2 a() {
            return descriptor;
        }

        @Override
        public void b(f_2 encoder, Object value) {
            serialize(encoder, (General) value);
        }

        @Override
        public Object d(k.b.c_2 decoder, Object old) {
            patch(decoder, (General) old);
            throw null;
        }

        public General patch(k.b.c_2 decoder, General old) {
            u.a.a(this, decoder, old);
            throw null;
        }

        public void serialize(f_2 encoder, General value) {
            j_2 desc = descriptor;
            k.b.b_2 output = encoder.a(desc);
            General.writeSelf(value, output, desc);
            output.b(desc);
        }

        static {
            GeneralSerializer serializer = new GeneralSerializer();
            INSTANCE = serializer;
            // The count 5 and the names in index order must match writeSelf and the switch in e.
            g0 serialDesc = new m0("com.jalrinor.core.model.General", serializer, 5);
            serialDesc.g("mode", false);
            serialDesc.g("http", false);
            serialDesc.g("socks", false);
            serialDesc.g("redirect", false);
            serialDesc.g("mixed", false);
            descriptor = serialDesc;
        }
    }

    public static final class Companion {

        public final g_2<General> serializer() {
            return General.GeneralSerializer.INSTANCE;
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
