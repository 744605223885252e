/*
 * Models one log record: a Level, a message and a long timestamp that falls back to
 * System.currentTimeMillis when none is given or decoded. Text in the form "level:message" is
 * split, its prefix mapped through Level.Companion.fromString and the result stamped with the
 * current time. LogEventSerializer encodes and decodes the three fields with
 * kotlinx.serialization. The Parcelable methods pass that same serializer to ParcelCodec, so
 * parcel writes run through writeSelf and parcel reads run through deserialize and the mask
 * constructor.
 */
package com.jalrinor.core.event;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.parcel.ParcelCodec;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlinx.serialization.CompositeDecoder;
import kotlinx.serialization.CompositeEncoder;
import kotlinx.serialization.Decoder;
import kotlinx.serialization.Encoder;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.SerialDescriptor;
import kotlinx.serialization.SerializationConstructorMarker;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.internal.EnumSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerialClassDescImpl;
import kotlinx.serialization.internal.StringSerializer;

public final class LogEvent implements Parcelable {

    public enum Level {
        DEBUG, INFO, WARN, ERROR, UNKNOWN;

        public static final Companion Companion = new Companion(null);


        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Matches exact lowercase text: "warning" gives WARN, while "warn", "INFO" or "" fall
             * to UNKNOWN. A null str throws NullPointerException, because a Java switch on a
             * String dereferences it.
             */
            public final Level fromString(String str) {
                switch (str) {
                    case "info":
                        return INFO;
                    case "debug":
                        return DEBUG;
                    case "error":
                        return ERROR;
                    case "warning":
                        return WARN;
                    default:
                        break;
                }
                return UNKNOWN;
            }
        }
    }

    public static final Companion Companion = new Companion(null);

    public final Level level;

    public final String message;

    /**
     * Holds epoch milliseconds whenever it is filled from System.currentTimeMillis; the
     * three-argument constructor stores whatever value it is given.
     */
    public final long time;


    public LogEvent(Level level, String message, long time) {
        this.level = level;
        this.message = message;
        this.time = time;
    }

    public final Level getLevel() {
        return this.level;
    }

    public final String getMessage() {
        return this.message;
    }

    public final long getTime() {
        return this.time;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LogEvent) {
                LogEvent logEvent = (LogEvent) obj;
                // Intrinsics.areEqual compares null-safely; two events are equal only when level,
                // message and time all match.
                if (!Intrinsics.areEqual(this.level, logEvent.level) || !Intrinsics.areEqual(this.message, logEvent.message) || this.time != logEvent.time) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Level level = this.level;
        // Computes 31*(31*h(level) + h(message)) + Long.hashCode(time), using 0 for a null level
        // or message, over the same fields equals compares.
        int hashCode = (level != null ? level.hashCode() : 0) * 31;
        String message = this.message;
        return ((hashCode + (message != null ? message.hashCode() : 0)) * 31) + Long.hashCode(this.time);
    }

    @Override
    public String toString() {
        return "LogEvent(level=" + this.level + ", message=" + this.message + ", time=" + this.time + ")";
    }

    // Payload has the form "level:message"; only the first ':' separates the parts.
    @Keep
    public LogEvent(String payload) {
        // Splitting with limit 2 keeps later colons in the message: "info:a:b" becomes ["info",
        // "a:b"]. Text with no colon yields a one-element list, and get(1) in the list constructor
        // then throws IndexOutOfBoundsException.
        this(kotlin.text.StringsKt.split(payload, new String[]{":"}, false, 2));
    }

    public LogEvent(List<String> payload) {
        // Passes defaults bit 4, so the 0L is discarded and time becomes the clock reading at
        // construction.
        this(Level.Companion.fromString(payload.get(0)), payload.get(1), 0L, 4, null);
    }

    /**
     * Singleton kotlinx.serialization serializer for LogEvent, reached through
     * Companion.getSerializer.
     */
    public static final class LogEventSerializer implements GeneratedSerializer {
        public static final LogEventSerializer INSTANCE = new LogEventSerializer();
        public static final SerialDescriptor descriptor;

        static {
            // Field indices 0, 1 and 2 here must stay in step with the order in childSerializers(),
            // writeSelf, the decode branches and the mask bits.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new SerialClassDescImpl("com.jalrinor.core.event.LogEvent", INSTANCE, 3);
            pluginGeneratedSerialDescriptor.addElement("level", false);
            pluginGeneratedSerialDescriptor.addElement("message", false);
            // The second argument marks an element optional: only time may be absent from input,
            // and decoding then fills it with the current time.
            pluginGeneratedSerialDescriptor.addElement("time", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        public LogEventSerializer() {
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            // Child serializers in index order: an enum serializer for level, a string serializer
            // for message, a long serializer for time.
            return new KSerializer[]{new EnumSerializer<>("com.jalrinor.core.event.LogEvent.Level", Level.values()), StringSerializer.INSTANCE, LongSerializer.INSTANCE};
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (LogEvent) value);
        }

        public void serialize(Encoder encoder, LogEvent value) {
            SerialDescriptor serialDesc = descriptor;
            // Elements must be written between beginStructure and endStructure on the same
            // descriptor, so writeSelf runs strictly between the two.
            CompositeEncoder output = encoder.beginStructure(serialDesc);
            LogEvent.writeSelf(value, output, serialDesc);
            output.endStructure(serialDesc);
        }

        @Override
        public Object patch(Decoder decoder, Object old) {
            decodeDefault(decoder, (LogEvent) old);
            throw null;
        }

        public LogEvent decodeDefault(Decoder decoder, LogEvent old) {
            GeneratedSerializer.DefaultImpls.patch(this, decoder, old);
            throw null;
        }

        @Override
        public LogEvent deserialize(Decoder decoder) {
            SerialDescriptor serialDesc = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDesc);
            Level level;
            String message;
            long time;
            int mask;
            // Formats that report sequential decoding deliver all three elements in index order,
            // so they are read directly without the index loop.
            if (input.decodeSequentially()) {
                level = input.decodeSerializableElement(serialDesc, 0, new EnumSerializer<>("com.jalrinor.core.event.LogEvent.Level", Level.values()));
                message = input.decodeStringElement(serialDesc, 1);
                time = input.decodeLongElement(serialDesc, 2);
                // every field is present when decoding sequentially
                mask = Integer.MAX_VALUE;
            } else {
                // Here elements may arrive in any order; each one read sets its bit in mask so the
                // mask constructor can tell which were absent.
                level = null;
                message = null;
                time = 0L;
                mask = 0;
                while (true) {
                    int index = input.decodeElementIndex(serialDesc);
                    if (index == -1) {
                        break;
                    } else if (index == 0) {
                        EnumSerializer levelSerializer = new EnumSerializer<>("com.jalrinor.core.event.LogEvent.Level", Level.values());
                        // A repeated level element goes to updateSerializableElement along with
                        // the earlier value, while the first occurrence is decoded fresh; a
                        // repeated message or time simply overwrites.
                        level = (Level) ((mask & 1) != 0 ? input.updateSerializableElement(serialDesc, 0, levelSerializer, level) : input.decodeSerializableElement(serialDesc, 0, levelSerializer));
                        mask |= 1;
                    } else if (index == 1) {
                        message = input.decodeStringElement(serialDesc, 1);
                        mask |= 2;
                    } else if (index == 2) {
                        time = input.decodeLongElement(serialDesc, 2);
                        mask |= 4;
                    } else {
                        // An index past 2 has no field here and stops decoding with
                        // UnknownFieldException.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            // The structure is closed before the mask constructor checks for missing fields, so
            // those checks run on fully consumed input.
            input.endStructure(serialDesc);
            // Example: input holding only level and message gives mask 3, so the constructor sets
            // time to the current clock.
            return new LogEvent(mask, level, message, time, null);
        }
    }

    public static final class Companion {
        public Companion() {

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final KSerializer<LogEvent> getSerializer() {
            return LogEvent.LogEventSerializer.INSTANCE;
        }
    }

    public static final Parcelable.Creator<LogEvent> CREATOR = new Parcelable.Creator<LogEvent>() {
        @Override // android.os.Parcelable.Creator
        public LogEvent createFromParcel(Parcel parcel) {
            // Reads with the same serializer that writeToParcel uses, so both sides share one
            // field layout.
            return ParcelCodec.INSTANCE.read(LogEvent.Companion.getSerializer(), parcel);
        }

        @Override // android.os.Parcelable.Creator
        public LogEvent[] newArray(int size) {
            return new LogEvent[size];
        }
    };

    // Bits of mask mark which fields were decoded: 1 level, 2 message, 4 time.
    public LogEvent(int mask, Level level, String message, long time, SerializationConstructorMarker marker) {
        // Level is checked before message, so input missing both reports "level". Example: mask 6,
        // with message and time only, throws for level.
        if ((mask & 1) == 0) {
            throw new MissingFieldException("level");
        } else if ((mask & 2) == 0) {
            throw new MissingFieldException("message");
        } else {
            this.level = level;
            this.message = message;
            if ((mask & 4) != 0) {
                this.time = time;
            } else {
                // An absent time becomes the decoding side's clock reading, not the value the
                // writer held.
                this.time = System.currentTimeMillis();
            }
        }
    }

    /**
     * Always writes level and message. Time is skipped only when it equals the clock reading taken
     * right here and the format declines to encode defaults; a time of 0 is always written, and a
     * skipped time is later replaced by the reader's own clock.
     */
    public static final void writeSelf(LogEvent self, CompositeEncoder output, SerialDescriptor serialDesc) {
        output.encodeSerializableElement(serialDesc, 0, new EnumSerializer<>("com.jalrinor.core.event.LogEvent.Level", Level.values()), self.level);
        output.encodeStringElement(serialDesc, 1, self.message);
        if (self.time != System.currentTimeMillis() || output.shouldEncodeElementDefault(serialDesc, 2)) {
            output.encodeLongElement(serialDesc, 2, self.time);
        }
    }

    public LogEvent(Level level, String message, long time, int defaults, DefaultConstructorMarker marker) {
        // Bit 4 of defaults means no time was supplied, so the passed time is ignored in favor of
        // the clock. Example: defaults 4 with time 0L stores the current time, while defaults 0
        // stores 0L.
        this(level, message, (defaults & 4) != 0 ? System.currentTimeMillis() : time);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // Encodes through ParcelCodec with the LogEvent serializer; flags are not used.
        ParcelCodec.INSTANCE.write(LogEvent.Companion.getSerializer(), this, parcel);
    }
}
