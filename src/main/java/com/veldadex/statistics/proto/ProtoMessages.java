/*
 * Defines the wire messages at run time instead of through generated classes. A compact text
 * schema is parsed into one proto2 file descriptor when the class initializes, and each public
 * class wraps a DynamicMessage of that descriptor. Every builder writes through one generic set
 * method that finds fields by name, so each setter's string must match a schema field name.
 * Sequence messages carry the shared device fields 1 to 13 and their own repeated lists from 14.
 */
package com.veldadex.statistics.proto;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumDescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumValueDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The statistics SDK's protobuf messages (proto2). The schema below is turned into protobuf-java
 * descriptors when the class loads; each message is a DynamicMessage behind the builders the SDK
 * calls, so toByteArray() gives the protobuf wire format and parseFrom reads it back.
 */
public final class ProtoMessages {

    /**
     * Wire numbers are ordinal plus one, so DATA_WEB is 1 and DATA_PLAY_VIDEO is 4. Reordering or
     * inserting constants changes the bytes sent and how earlier bytes read back.
     */
    public enum DataType { DATA_WEB, DATA_SEARCH, DATA_LOGIN, DATA_PLAY_VIDEO }

    /**
     * Numbered the same way: EVENT_CLICK_DOWNLOAD is 1 and EVENT_CLICK_PLAY is 5. The proto enum
     * takes this Java enum's simple name, which schema entries use as the field type.
     */
    public enum EventType { EVENT_CLICK_DOWNLOAD, EVENT_CLICK_SEARCH, EVENT_CLICK_REGISTER, EVENT_CLICK_LOGIN, EVENT_CLICK_PLAY }

    /**
     * Device, user and location fields shared by EventSequence, SessionSequence and UserInfo. They
     * take numbers 1 to 13, so each message's own fields start at 14.
     */
    private static final String DEVICE = "string os_version=1;string app_version=2;string device_id=3;"
            + "string installation_id=4;string model=5;string network_type=6;string platform=7;"
            + "string system_version=8;bool tracking=9;string user_id=10;string location=11;"
            + "string address=12;string device_type=13;";

    /** "Message:[repeated ]type name=number;..." */
    private static final String[] SCHEMA = {
            "EventData:DataType data_type=1;string seat_id=2;string target_id=3;",
            "Event:int64 timestamp=1;EventType event_type=2;EventData data=3;",
            "DataInfo:DataType data_type=1;string app_id=2;string file_name=3;",
            "PlayEvent:DataType data_type=1;bool first_play=2;bool preview=3;string video_id=4;"
                    + "string video_name=5;string index_id=6;int64 play_time=7;",
            "ClickEvent:EventType event_type=1;int64 timestamp=2;DataInfo data=3;PlayEvent play_event=4;",
            "EventSequence:" + DEVICE + "repeated Event event=14;repeated ClickEvent click_event=15;",
            "Session:string name=1;string session_id=2;int64 start_time=3;int64 end_time=4;int64 resume_time=5;",
            "SessionInfo:Session session=1;int64 timestamp=2;",
            "SessionSequence:" + DEVICE + "repeated SessionInfo session_info=14;",
            "NetworkInfo:",
            "NetworkSequence:repeated NetworkInfo network_info=1;",
            "UserInfo:" + DEVICE,
    };

    /**
     * Must stay below SCHEMA, because static fields initialize in text order and buildFile reads
     * SCHEMA.
     */
    private static final Descriptors.FileDescriptor FILE = buildFile();

    private ProtoMessages() {
    }

    /**
     * Entries may refer to types declared later, since buildFrom resolves every name across the
     * whole file at once.
     */
    private static Descriptors.FileDescriptor buildFile() {
        FileDescriptorProto.Builder file = FileDescriptorProto.newBuilder().setName("statistics.proto");
        // Enum types are added first, one value per constant. Proto2 requires no zero value, so
        // numbering from 1 is allowed.
        for (Class<? extends Enum<?>> e : new Class[]{DataType.class, EventType.class}) {
            EnumDescriptorProto.Builder en = file.addEnumTypeBuilder().setName(e.getSimpleName());
            for (Enum<?> value : e.getEnumConstants()) {
                en.addValue(EnumValueDescriptorProto.newBuilder().setName(value.name()).setNumber(value.ordinal() + 1));
            }
        }
        for (String message : SCHEMA) {
            // Splits at the first colon only. The field list after it may be empty, as for
            // NetworkInfo.
            String[] parts = message.split(":", 2);
            DescriptorProto.Builder msg = file.addMessageTypeBuilder().setName(parts[0]);
            for (String field : parts[1].split(";")) {
                // An empty list splits to a single empty string, which is skipped here. Empty
                // pieces after the last semicolon are already dropped by split.
                if (field.isEmpty()) continue;
                // Spaces and the equals sign both separate words. "repeated Event event=14" gives
                // repeated, Event, event, 14, while "int64 timestamp=1" gives int64, timestamp, 1,
                // so every index shifts by one when repeated leads.
                String[] words = field.split("[ =]");
                boolean repeated = words[0].equals("repeated");
                String type = words[repeated ? 1 : 0];
                // Every field that is not repeated is optional, so an unset field is absent on the
                // wire and reads back as its default.
                FieldDescriptorProto.Builder f = msg.addFieldBuilder()
                        .setName(words[repeated ? 2 : 1])
                        .setNumber(Integer.parseInt(words[repeated ? 3 : 2]))
                        .setLabel(repeated ? FieldDescriptorProto.Label.LABEL_REPEATED : FieldDescriptorProto.Label.LABEL_OPTIONAL);
                // Only string, bool, int64 and the two enum names are recognized. Any other type
                // word is taken as a message name, which buildFrom must be able to resolve.
                switch (type) {
                    case "string": f.setType(FieldDescriptorProto.Type.TYPE_STRING); break;
                    case "bool": f.setType(FieldDescriptorProto.Type.TYPE_BOOL); break;
                    case "int64": f.setType(FieldDescriptorProto.Type.TYPE_INT64); break;
                    case "DataType":
                    // The leading dot makes the name fully qualified. The file declares no
                    // package, so .DataType names the top-level enum.
                    case "EventType": f.setType(FieldDescriptorProto.Type.TYPE_ENUM).setTypeName("." + type); break;
                    default: f.setType(FieldDescriptorProto.Type.TYPE_MESSAGE).setTypeName("." + type);
                }
            }
        }
        try {
            // No dependencies are passed, because every referenced type is declared in this file.
            return Descriptors.FileDescriptor.buildFrom(file.build(), new Descriptors.FileDescriptor[0]);
        } catch (Descriptors.DescriptorValidationException e) {
            // An unresolvable type name or a duplicate field number lands here. Because this runs
            // during class initialization, the first use of any member fails with
            // ExceptionInInitializerError.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Backs the parseFrom methods. Fields missing from the schema are kept as unknown fields,
     * while malformed bytes throw.
     */
    private static DynamicMessage parse(String type, byte[] data) throws InvalidProtocolBufferException {
        return DynamicMessage.parseFrom(FILE.findMessageTypeByName(type), data);
    }

    /** A built message. */
    public abstract static class Message {
        /**
         * The immutable built message; package-private so set can nest it inside another message.
         */
        final DynamicMessage message;

        Message(DynamicMessage message) {
            this.message = message;
        }

        public byte[] toByteArray() {
            return message.toByteArray();
        }

        /** The protobuf text format. */
        @Override
        public String toString() {
            return message.toString();
        }
    }

    /** A message under construction; a null value leaves the field unset. */
    @SuppressWarnings("unchecked")
    abstract static class AbstractBuilder<B extends AbstractBuilder<B>> {
        /**
         * The mutable builder for one schema type. B is the concrete subclass, returned by set so
         * that setter calls chain.
         */
        final DynamicMessage.Builder builder;

        AbstractBuilder(String type) {
            // The name must match a SCHEMA entry exactly.
            builder = DynamicMessage.newBuilder(FILE.findMessageTypeByName(type));
        }

        private Descriptors.FieldDescriptor field(String name) {
            return builder.getDescriptorForType().findFieldByName(name);
        }

        /**
         * Every setter goes through here. The Java value is converted to what DynamicMessage
         * expects, then a repeated field gets it appended and a singular field has it replaced.
         */
        B set(String name, Object value) {
            Descriptors.FieldDescriptor f = field(name);
            if (value instanceof Enum) {
                // Uses the same ordinal-plus-one rule as buildFile. For example,
                // EventType.EVENT_CLICK_LOGIN has ordinal 3 and maps to value 4.
                value = f.getEnumType().findValueByNumber(((Enum<?>) value).ordinal() + 1);
            } else if (value instanceof Message) {
                // A wrapper is unwrapped to its DynamicMessage.
                value = ((Message) value).message;
            } else if (value instanceof AbstractBuilder) {
                // A nested builder is built at the time of this call, so later changes to it do
                // not reach this message.
                value = ((AbstractBuilder<?>) value).builder.build();
            }
            // Null leaves the field as it was. Boxed Long and Boolean from the setters already
            // match the int64 and bool field types.
            if (value != null) {
                // Each call on a repeated field adds one more element, so adding the same value
                // twice stores it twice.
                if (f.isRepeated()) builder.addRepeatedField(f, value);
                else builder.setField(f, value);
            }
            // This cast holds because each concrete builder passes its own class as B.
            return (B) this;
        }

        /**
         * Counts the elements set so far; valid only for repeated fields.
         */
        int count(String name) {
            return builder.getRepeatedFieldCount(field(name));
        }
    }

    /** The device and user fields that every sequence carries. */
    @SuppressWarnings("unchecked")
    public abstract static class DeviceBuilder<B extends DeviceBuilder<B>> extends AbstractBuilder<B> {
        /**
         * Only types whose schema includes the DEVICE prefix may use these setters.
         */
        DeviceBuilder(String type) {
            super(type);
        }

        public B setOsVersion(String v) { return set("os_version", v); }
        public B setAppVersion(String v) { return set("app_version", v); }
        public B setDeviceId(String v) { return set("device_id", v); }
        public B setInstallationId(String v) { return set("installation_id", v); }
        public B setModel(String v) { return set("model", v); }
        public B setNetworkType(String v) { return set("network_type", v); }
        public B setPlatform(String v) { return set("platform", v); }
        public B setSystemVersion(String v) { return set("system_version", v); }
        /**
         * Takes a primitive, so unlike the string setters this field cannot be left unset by
         * passing null.
         */
        public B setTracking(boolean v) { return set("tracking", v); }
        public B setUserId(String v) { return set("user_id", v); }
        public B setLocation(String v) { return set("location", v); }
        public B setAddress(String v) { return set("address", v); }
        public B setDeviceType(String v) { return set("device_type", v); }
    }

    public static final class EventData extends Message {
        EventData(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends AbstractBuilder<Builder> {
            Builder() { super("EventData"); }
            public Builder setDataType(DataType v) { return set("data_type", v); }
            public Builder setSeatId(String v) { return set("seat_id", v); }
            public Builder setTargetId(String v) { return set("target_id", v); }
            public EventData build() { return new EventData(builder.build()); }
        }
    }

    public static final class Event extends Message {
        Event(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends AbstractBuilder<Builder> {
            Builder() { super("Event"); }
            public Builder setTimestamp(long v) { return set("timestamp", v); }
            public Builder setEventType(EventType v) { return set("event_type", v); }
            public Builder setData(EventData v) { return set("data", v); }
            public Event build() { return new Event(builder.build()); }
        }
    }

    public static final class DataInfo extends Message {
        DataInfo(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }

        /**
         * Has no build method; its value reaches the wire only through ClickEvent.Builder.setData,
         * which builds it at that call.
         */
        public static final class Builder extends AbstractBuilder<Builder> {
            Builder() { super("DataInfo"); }
            public Builder setDataType(DataType v) { return set("data_type", v); }
            public Builder setAppId(String v) { return set("app_id", v); }
            public Builder setFileName(String v) { return set("file_name", v); }
        }
    }

    public static final class PlayEvent extends Message {
        PlayEvent(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }

        /**
         * Likewise reaches the wire only through ClickEvent.Builder.setPlayEvent.
         */
        public static final class Builder extends AbstractBuilder<Builder> {
            Builder() { super("PlayEvent"); }
            public Builder setDataType(DataType v) { return set("data_type", v); }
            public Builder setFirstPlay(boolean v) { return set("first_play", v); }
            public Builder setPreview(boolean v) { return set("preview", v); }
            public Builder setVideoId(String v) { return set("video_id", v); }
            public Builder setVideoName(String v) { return set("video_name", v); }
            public Builder setIndexId(String v) { return set("index_id", v); }
            public Builder setPlayTime(long v) { return set("play_time", v); }
        }
    }

    public static final class ClickEvent extends Message {
        ClickEvent(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }

        /**
         * Passed to EventSequence.Builder.addClickEvent as a builder and built there.
         */
        public static final class Builder extends AbstractBuilder<Builder> {
            Builder() { super("ClickEvent"); }
            public Builder setEventType(EventType v) { return set("event_type", v); }
            public Builder setTimestamp(long v) { return set("timestamp", v); }
            public Builder setData(DataInfo.Builder v) { return set("data", v); }
            public Builder setPlayEvent(PlayEvent.Builder v) { return set("play_event", v); }
        }
    }

    public static final class EventSequence extends Message {
        EventSequence(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }
        /**
         * Reads bytes produced by toByteArray, using the same descriptor.
         */
        public static EventSequence parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new EventSequence(parse("EventSequence", data));
        }

        public static final class Builder extends DeviceBuilder<Builder> {
            Builder() { super("EventSequence"); }
            /**
             * Both overloads append. The Event.Builder form is built at the call, so later edits
             * to that builder are not included.
             */
            public Builder addEvent(Event v) { return set("event", v); }
            public Builder addEvent(Event.Builder v) { return set("event", v); }
            public Builder addClickEvent(ClickEvent.Builder v) { return set("click_event", v); }
            public int getEventCount() { return count("event"); }
            /**
             * Removes every appended event but keeps the device fields, which then carry over to
             * whatever is added next.
             */
            public Builder clearEvent() { builder.clearField(builder.getDescriptorForType().findFieldByName("event")); return this; }
            public EventSequence build() { return new EventSequence(builder.build()); }
        }
    }

    public static final class Session extends Message {
        Session(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends AbstractBuilder<Builder> {
            Builder() { super("Session"); }
            public Builder setName(String v) { return set("name", v); }
            public Builder setSessionId(String v) { return set("session_id", v); }
            public Builder setStartTime(long v) { return set("start_time", v); }
            /**
             * Reads the field back from the builder; an unset start_time yields the proto2 default
             * of 0.
             */
            public long getStartTime() { return (Long) builder.getField(builder.getDescriptorForType().findFieldByName("start_time")); }
            public Builder setEndTime(long v) { return set("end_time", v); }
            public Builder setResumeTime(long v) { return set("resume_time", v); }
            public Session build() { return new Session(builder.build()); }
        }
    }

    public static final class SessionInfo extends Message {
        SessionInfo(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends AbstractBuilder<Builder> {
            Builder() { super("SessionInfo"); }
            /**
             * Takes a built Session, whereas ClickEvent's setters take builders.
             */
            public Builder setSession(Session v) { return set("session", v); }
            public Builder setTimestamp(long v) { return set("timestamp", v); }
            public SessionInfo build() { return new SessionInfo(builder.build()); }
        }
    }

    public static final class SessionSequence extends Message {
        SessionSequence(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }
        public static SessionSequence parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new SessionSequence(parse("SessionSequence", data));
        }

        public static final class Builder extends DeviceBuilder<Builder> {
            Builder() { super("SessionSequence"); }
            public Builder addSessionInfo(SessionInfo v) { return set("session_info", v); }
            /**
             * Counts the entries appended so far, before build.
             */
            public int getSessionInfoCount() { return count("session_info"); }
            /**
             * Clears only the session list; the device fields stay set.
             */
            public Builder clearSessionInfo() { builder.clearField(builder.getDescriptorForType().findFieldByName("session_info")); return this; }
            public SessionSequence build() { return new SessionSequence(builder.build()); }
        }
    }

    /**
     * Its schema entry lists no fields, so each one added to a NetworkSequence becomes an empty
     * element.
     */
    public static final class NetworkInfo extends Message {
        NetworkInfo(DynamicMessage m) { super(m); }
    }

    public static final class NetworkSequence extends Message {
        NetworkSequence(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder extends AbstractBuilder<Builder> {
            Builder() { super("NetworkSequence"); }
            public Builder addNetworkInfo(NetworkInfo v) { return set("network_info", v); }
            public NetworkSequence build() { return new NetworkSequence(builder.build()); }
        }
    }

    /**
     * Holds only the DEVICE fields, numbered 1 to 13.
     */
    public static final class UserInfo extends Message {
        UserInfo(DynamicMessage m) { super(m); }
        public static Builder newBuilder() { return new Builder(); }
        public static UserInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return new UserInfo(parse("UserInfo", data));
        }

        public static final class Builder extends DeviceBuilder<Builder> {
            Builder() { super("UserInfo"); }
            public UserInfo build() { return new UserInfo(builder.build()); }
        }
    }
}
