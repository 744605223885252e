package com.jalrinor.core.event;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.parcel.ParcelSerializer;

import j.u.d.j_2;

import java.util.List;

import k.b.f_2;
import k.b.g_2;
import k.b.h_2;
import k.b.p_2;
import k.b.v;
import k.b.z.c0;
import k.b.z.g0;
import k.b.z.m0;
import k.b.z.q;
import k.b.z.r0;
import k.b.z.u;

public final class LogEvent implements Parcelable {

    public enum Level {
        DEBUG, INFO, WARN, ERROR, UNKNOWN;

        public static final Companion Companion = new Companion(null);


        public static final class Companion {
            public Companion() {
            }

            /**
             * The marker argument is ignored and the call just delegates.
             */
            public Companion(j_2 marker) {
                this();
            }

            /**
             * Matching is exact and case-sensitive. "warning", not "warn", gives WARN. Any other
             * text gives UNKNOWN, and a null str throws NullPointerException from the switch.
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
     * When defaulted, this is System.currentTimeMillis(), milliseconds since the epoch.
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
                if (!j.u.d.q.a(this.level, logEvent.level) || !j.u.d.q.a(this.message, logEvent.message) || this.time != logEvent.time) {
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
        // Null fields count as 0. For example, null level, null message and time 0 hash to 0.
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
        this(j.z.p_2.Y(payload, new String[]{":"}, false, 2, 2, null));
    }

    /**
     * Needs at least two elements, or get(1) throws. Bit 4 in defaults makes time the current
     * clock, and the 0L is ignored.
     */
    public LogEvent(List<String> payload) {
        this(Level.Companion.fromString(payload.get(0)), payload.get(1), 0L, 4, null);
    }

    public static final class LogEventSerializer implements u {
        public static final LogEventSerializer INSTANCE = new LogEventSerializer();
        public static final k.b.j_2 descriptor;

        static {
            // Field indices 0, 1 and 2 here must stay in step with the order in c(), writeSelf,
            // the decode branches and the mask bits.
            g0 pluginGeneratedSerialDescriptor = new m0("com.jalrinor.core.event.LogEvent", INSTANCE, 3);
            pluginGeneratedSerialDescriptor.g("level", false);
            pluginGeneratedSerialDescriptor.g("message", false);
            // Only time is optional. A missing level or message makes the mask constructor throw.
            pluginGeneratedSerialDescriptor.g("time", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        public LogEventSerializer() {
        }

        @Override
        public g_2<?>[] c() {
            // Element order gives the serializer for level, message and time in that order.
            return new g_2[]{new q<>("com.jalrinor.core.event.LogEvent.Level", Level.values()), r0.b, c0.b};
        }

        @Override
        public k.b.j_2 a() {
            return descriptor;
        }

        @Override
        public void b(f_2 encoder, Object value) {
            serialize(encoder, (LogEvent) value);
        }

        public void serialize(f_2 encoder, LogEvent value) {
            k.b.j_2 serialDesc = descriptor;
            k.b.b_2 output = encoder.a(serialDesc);
            LogEvent.writeSelf(value, output, serialDesc);
            output.b(serialDesc);
        }

        @Override
        public Object d(k.b.c_2 decoder, Object old) {
            decodeDefault(decoder, (LogEvent) old);
            throw null;
        }

        public LogEvent decodeDefault(k.b.c_2 decoder, LogEvent old) {
            u.a.a(this, decoder, old);
            throw null;
        }

        @Override
        public LogEvent e(k.b.c_2 decoder) {
            k.b.j_2 serialDesc = descriptor;
            k.b.a input = decoder.a(serialDesc);
            Level level;
            String message;
            long time;
            int mask;
            if (input.t()) {
                level = input.r(serialDesc, 0, new q<>("com.jalrinor.core.event.LogEvent.Level", Level.values()));
                message = input.k(serialDesc, 1);
                time = input.z(serialDesc, 2);
                // every field is present when decoding sequentially
                mask = Integer.MAX_VALUE;
            } else {
                level = null;
                message = null;
                time = 0L;
                mask = 0;
                while (true) {
                    int index = input.d(serialDesc);
                    // -1 ends the loop. Any index other than 0 to 2 throws.
                    if (index == -1) {
                        break;
                    } else if (index == 0) {
                        q levelSerializer = new q<>("com.jalrinor.core.event.LogEvent.Level", Level.values());
                        // If level shows up again, the value already read is passed in alongside
                        // it.
                        level = (Level) ((mask & 1) != 0 ? input.n(serialDesc, 0, levelSerializer, level) : input.r(serialDesc, 0, levelSerializer));
                        mask |= 1;
                    } else if (index == 1) {
                        message = input.k(serialDesc, 1);
                        mask |= 2;
                    } else if (index == 2) {
                        time = input.z(serialDesc, 2);
                        mask |= 4;
                    } else {
                        throw new v(index);
                    }
                }
            }
            input.b(serialDesc);
            // Fields never seen keep null or 0L here. The constructor then rejects them or
            // replaces time.
            return new LogEvent(mask, level, message, time, null);
        }
    }

    public static final class Companion {
        public Companion() {

        }

        public Companion(j_2 marker) {
            this();
        }

        public final k.b.g_2<LogEvent> getSerializer() {
            return LogEvent.LogEventSerializer.INSTANCE;
        }
    }

    public static final Parcelable.Creator<LogEvent> CREATOR = new Parcelable.Creator<LogEvent>() {
        @Override // android.os.Parcelable.Creator
        public LogEvent createFromParcel(Parcel parcel) {
            // Reading and writing a parcel both go through the same serializer, so the parcel
            // layout follows the descriptor.
            return ParcelSerializer.INSTANCE.read(LogEvent.Companion.getSerializer(), parcel);
        }

        @Override // android.os.Parcelable.Creator
        public LogEvent[] newArray(int size) {
            return new LogEvent[size];
        }
    };

    // Bits of mask mark which fields were decoded: 1 level, 2 message, 4 time.
    public LogEvent(int mask, Level level, String message, long time, p_2 marker) {
        // Level is checked before message, so if both are missing the error names level.
        if ((mask & 1) == 0) {
            throw new h_2("level");
        } else if ((mask & 2) == 0) {
            throw new h_2("message");
        } else {
            this.level = level;
            this.message = message;
            if ((mask & 4) != 0) {
                this.time = time;
            } else {
                // A missing time becomes the moment of decoding, not the moment the event was
                // made.
                this.time = System.currentTimeMillis();
            }
        }
    }

    public static final void writeSelf(LogEvent self, k.b.b_2 output, k.b.j_2 serialDesc) {
        output.f(serialDesc, 0, new q<>("com.jalrinor.core.event.LogEvent.Level", Level.values()), self.level);
        output.o(serialDesc, 1, self.message);
        if (self.time != System.currentTimeMillis() || output.B(serialDesc, 2)) {
            output.y(serialDesc, 2, self.time);
        }
    }

    public LogEvent(Level level, String message, long time, int defaults, j_2 marker) {
        // Bit 4 set means the time argument is discarded in favour of the current clock.
        this(level, message, (defaults & 4) != 0 ? System.currentTimeMillis() : time);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // No flags set; the parcel holds only serialized data.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelSerializer.INSTANCE.write(LogEvent.Companion.getSerializer(), this, parcel);
    }
}
