/*
 * Holds one proxy mode and four integer settings (http, socks, redirect, mixed) and moves them
 * through kotlinx serialization and Android parcels. Objects come from three places: the direct
 * constructor; the @Keep constructor, which turns a label string into a Mode through
 * Mode.Companion.parse; and GeneralSerializer.deserialize, which records each field it reads in a
 * bitmask and hands that mask to the checking constructor. Both parcel directions go through
 * ParcelCodec with the one GeneralSerializer. writeSelf, the descriptor and deserialize all share
 * the element order mode, http, socks, redirect, mixed. Mode travels as its ordinal in a
 * three-entry enum descriptor.
 */
package com.jalrinor.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.parcel.ParcelCodec;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.CompositeDecoder;
import kotlinx.serialization.CompositeEncoder;
import kotlinx.serialization.Decoder;
import kotlinx.serialization.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.SerialDescriptor;
import kotlinx.serialization.SerializationConstructorMarker;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.internal.EnumDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerialClassDescImpl;
import kotlinx.serialization.internal.StringSerializer;

public final class General implements Parcelable {

    public static final Parcelable.Creator<General> CREATOR = new Parcelable.Creator<General>() {
        @Override
        public General createFromParcel(Parcel parcel) {
            // COMPANION is declared after CREATOR, but it is only read when createFromParcel runs,
            // after class initialization has finished, so it is not null here. Reading uses the
            // same serializer that writeToParcel writes with.
            return ParcelCodec.INSTANCE.read(General.COMPANION.serializer(), parcel);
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
    public General(int seen, Mode mode, int http, int socks, int redirect, int mixed, SerializationConstructorMarker seq) {
        // Checks run in field order, so the first absent field is the one reported. For example,
        // seen = 0b01111 (15) passes the four lower checks and throws
        // MissingFieldException("mixed"). The sequential decode path passes Integer.MAX_VALUE,
        // which passes every check.
        if ((seen & 0x1) == 0)
            throw new MissingFieldException("mode");
        this.mode = mode;
        if ((seen & 0x2) == 0)
            throw new MissingFieldException("http");
        this.http = http;
        if ((seen & 0x4) == 0)
            throw new MissingFieldException("socks");
        this.socks = socks;
        if ((seen & 0x8) == 0)
            throw new MissingFieldException("redirect");
        this.redirect = redirect;
        if ((seen & 0x10) == 0)
            throw new MissingFieldException("mixed");
        this.mixed = mixed;
    }

    /**
     * No validation happens here; mode may be null, and equals, hashCode and toString all handle
     * that.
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
     * Writes element indexes 0 to 4 in the order the descriptor declares them.
     * GeneralSerializer.serialize wraps this call in beginStructure and endStructure, so it must
     * not open or close a structure itself.
     */
    public static final void writeSelf(General self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeSerializableElement(serialDesc, 0, General.Mode.ModeSerializer.INSTANCE, self.mode);
        output.encodeIntElement(serialDesc, 1, self.http);
        output.encodeIntElement(serialDesc, 2, self.socks);
        output.encodeIntElement(serialDesc, 3, self.redirect);
        output.encodeIntElement(serialDesc, 4, self.mixed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference returns true at once. Otherwise every field must match, with mode
        // compared by Intrinsics.areEqual, so two null modes count as equal.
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
        // Combines the five fields with multiplier 31 in declaration order, with a null mode
        // counting as 0, so objects that are equal under equals get equal hashes.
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
        // flags is not consulted. The parcel content is whatever ParcelCodec writes for
        // GeneralSerializer, which CREATOR reads back.
        ParcelCodec.INSTANCE.write(COMPANION.serializer(), this, parcel);
    }

    /**
     * Each constant carries a display label that toString and Companion.parse both use, so
     * General.toString prints mode=Rule rather than mode=RULE.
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
            return this.label;
        }

        public static final class Companion {

            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Compares the input against each label in declaration order with an exact,
             * case-sensitive match. When none matches, including for null, it throws
             * IllegalArgumentException naming the input.
             */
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

        public static final class ModeSerializer implements GeneratedSerializer {
            public static final General.Mode.ModeSerializer INSTANCE = new General.Mode.ModeSerializer();
            public static final SerialDescriptor descriptor;

            public ModeSerializer() {
            }

            @Override
            public KSerializer<?>[] childSerializers() {
                return new KSerializer[]{StringSerializer.INSTANCE};
            }

            @Override
            public General.Mode deserialize(Decoder decoder) {
                // The decoded index picks from values(), matching serialize, which writes the
                // ordinal; RULE, for example, is written as 2 and read back as values()[2].
                // Reordering the constants therefore changes what stored data means, and an index
                // outside 0 to 2 would throw ArrayIndexOutOfBoundsException.
                return General.Mode.values()[decoder.decodeEnum(descriptor)];
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public void serialize(Encoder encoder, Object value) {
                serialize(encoder, (General.Mode) value);
            }

            @Override
            public Object patch(Decoder decoder, Object old) {
                patch(decoder, (General.Mode) old);
                throw null;
            }

            public General.Mode patch(Decoder decoder, General.Mode old) {
                GeneratedSerializer.DefaultImpls.patch(this, decoder, old);
                throw null;
            }

            public void serialize(Encoder encoder, General.Mode value) {
                encoder.encodeEnum(descriptor, value.ordinal());
            }

            static {
                // Element names are the constant names in ordinal order, not the labels, so the
                // descriptor says DIRECT, GLOBAL, RULE while parse accepts only Direct, Global,
                // Rule.
                PluginGeneratedSerialDescriptor serialDesc = new EnumDescriptor("com.jalrinor.core.model.General.Mode", 3);
                serialDesc.addElement("DIRECT", false);
                serialDesc.addElement("GLOBAL", false);
                serialDesc.addElement("RULE", false);
                descriptor = serialDesc;
            }
        }
    }

    public static final class GeneralSerializer implements GeneratedSerializer {
        public static final GeneralSerializer INSTANCE;
        public static final SerialDescriptor descriptor;

        @Override
        public KSerializer<?>[] childSerializers() {
            // There is one child serializer per element index 0 to 4, in the same order as the
            // descriptor.
            return new KSerializer[]{General.Mode.ModeSerializer.INSTANCE, IntSerializer.INSTANCE, IntSerializer.INSTANCE, IntSerializer.INSTANCE, IntSerializer.INSTANCE};
        }

        @Override
        public General deserialize(Decoder decoder) {
            int index, seen,
                    redirect, mixed, socks, http;
            General.Mode mode;
            SerialDescriptor desc = descriptor;
            CompositeDecoder composite = decoder.beginStructure(desc);
            // When decodeSequentially returns true, the decoder supplies all elements in index
            // order, so the else branch reads them without asking for indexes. Otherwise elements
            // may come in any order or be missing, and they are fetched one index at a time.
            if (!composite.decodeSequentially()) {
                // These are placeholders only: a field left at null or 0 here still fails in the
                // constructor, because its seen bit stays clear.
                mode = null;
                seen = 0;
                http = 0;
                socks = 0;
                redirect = 0;
                mixed = 0;
                while (true) {
                    index = composite.decodeElementIndex(desc);
                    // -1 marks the end of the structure; any other value is an element index from
                    // the descriptor.
                    if (index == -1)
                        break;

                    switch (index) {
                        case 0: {
                            General.Mode.ModeSerializer modeSerializer = General.Mode.ModeSerializer.INSTANCE;
                            // A repeated mode entry hands the earlier value to updateSerializableElement,
                            // while the first one is read with decodeSerializableElement.
                            mode = (General.Mode) ((seen & 1) != 0 ? composite.updateSerializableElement(desc, 0, modeSerializer, mode)
                                    : composite.decodeSerializableElement(desc, 0, modeSerializer));
                            // The bit values 1, 2, 4, 8 and 16 follow element indexes 0 to 4 and
                            // are the same masks the checking constructor tests.
                            seen |= 1;
                            break;
                        }
                        case 1:
                            http = composite.decodeIntElement(desc, 1);
                            seen |= 2;
                            break;
                        case 2:
                            socks = composite.decodeIntElement(desc, 2);
                            seen |= 4;
                            break;
                        case 3:
                            redirect = composite.decodeIntElement(desc, 3);
                            seen |= 8;
                            break;
                        case 4:
                            mixed = composite.decodeIntElement(desc, 4);
                            seen |= 16;
                            break;
                        default:
                            // An index above 4 means the decoder reported an element this class
                            // does not declare, and decoding stops with UnknownFieldException.
                            throw new UnknownFieldException(index);
                    }
                }
            } else {
                mode = (General.Mode) composite.decodeSerializableElement(desc, 0, General.Mode.ModeSerializer.INSTANCE);
                http = composite.decodeIntElement(desc, 1);
                socks = composite.decodeIntElement(desc, 2);
                redirect = composite.decodeIntElement(desc, 3);
                mixed = composite.decodeIntElement(desc, 4);
                // All bits are set, so all five constructor checks pass without tracking each
                // read.
                seen = Integer.MAX_VALUE;
            }

            // Runs once, after every field read, pairing with decoder.beginStructure(desc) above.
            composite.endStructure(desc);
            // The null marker only selects the checking constructor; seen decides whether it
            // throws.
            return new General(seen, mode, http, socks, redirect, mixed, (SerializationConstructorMarker) null);
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (General) value);
        }

        @Override
        public Object patch(Decoder decoder, Object old) {
            patch(decoder, (General) old);
            throw null;
        }

        public General patch(Decoder decoder, General old) {
            GeneratedSerializer.DefaultImpls.patch(this, decoder, old);
            throw null;
        }

        /**
         * Opens the structure, lets writeSelf emit all five elements, then closes it. deserialize
         * mirrors this with beginStructure and endStructure.
         */
        public void serialize(Encoder encoder, General value) {
            SerialDescriptor desc = descriptor;
            CompositeEncoder output = encoder.beginStructure(desc);
            General.writeSelf(value, output, desc);
            output.endStructure(desc);
        }

        static {
            GeneralSerializer serializer = new GeneralSerializer();
            INSTANCE = serializer;
            // The count 5 and the names in index order must match writeSelf and the switch in deserialize.
            PluginGeneratedSerialDescriptor serialDesc = new SerialClassDescImpl("com.jalrinor.core.model.General", serializer, 5);
            serialDesc.addElement("mode", false);
            serialDesc.addElement("http", false);
            serialDesc.addElement("socks", false);
            serialDesc.addElement("redirect", false);
            serialDesc.addElement("mixed", false);
            descriptor = serialDesc;
        }
    }

    /**
     * serializer() returns the single GeneralSerializer instance that both CREATOR and
     * writeToParcel use.
     */
    public static final class Companion {

        public final KSerializer<General> serializer() {
            return General.GeneralSerializer.INSTANCE;
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
