/*
 * Holds the protocol's enumerations for video and audio stream parameters: colour space, colour
 * range, pixel format, video codec, channel layout, sample format and audio codec, each a
 * protobuf-lite enum that maps wire numbers to constants. Every enum follows one scheme: forNumber
 * turns a wire number into a constant or null, the value map and the verifier both route through
 * forNumber so lookups and range checks agree, and getNumber turns a constant back into its
 * number. UNRECOGNIZED is protobuf's marker for a number the enum does not list. It stores -1, but
 * forNumber never yields it and getNumber refuses it, so it cannot round-trip. The outer class
 * cannot be instantiated from outside and registers no extensions.
 */
package cg.protocol;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Internal;

public final class CgProtocolDef {
    /**
     * The private constructor keeps code outside the class from creating instances; the class only
     * groups the nested enums.
     */
    private CgProtocolDef() {
    }

    /**
     * Wire numbers 0 to 2 name the colour spaces; UNRECOGNIZED stands for any other number a
     * message carries and has no number of its own to send.
     */
    public enum VideoColorSpaceType implements Internal.EnumLite {
        VideoColorSpaceSDR(0),
        VideoColorSpaceHLG(1),
        VideoColorSpacePQ(2),
        /**
         * Its -1 is stored only so the constructor has a value: getNumber throws before returning
         * it, and forNumber(-1) gives null, not this constant.
         */
        UNRECOGNIZED(-1);
        
        /**
         * These repeat the constructor arguments as compile-time ints; forNumber compares against
         * literals rather than these, so renumbering a value means editing the constructor
         * argument, this constant and forNumber together.
         */
        public static final int VideoColorSpaceHLG_VALUE = 1;
        public static final int VideoColorSpacePQ_VALUE = 2;
        public static final int VideoColorSpaceSDR_VALUE = 0;
        /**
         * Shared, stateless lookup handed out by internalGetValueMap; it delegates to forNumber,
         * so it returns null for any number outside 0 to 2.
         */
        private static final Internal.EnumLiteMap<VideoColorSpaceType> internalValueMap = new Internal.EnumLiteMap<VideoColorSpaceType>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public final VideoColorSpaceType findValueByNumber(int i) {
                return VideoColorSpaceType.forNumber(i);
            }
        };
        /**
         * The wire number fixed at construction; the shown code reads it only through getNumber.
         */
        private final int value;

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            // UNRECOGNIZED is checked by identity, so its stored -1 is never handed out as a wire
            // number.
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        /**
         * Kept as an alias of forNumber; unlike Enum.valueOf(String), it takes a number and
         * returns null instead of throwing on an unknown one.
         */
        @Deprecated
        public static VideoColorSpaceType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * Example: forNumber(1) fails the first test, matches the second and returns
         * VideoColorSpaceHLG; forNumber(7) fails both, fails the i != 2 test and returns null.
         */
        public static VideoColorSpaceType forNumber(int i) {
            if (i == 0) {
                return VideoColorSpaceSDR;
            }
            if (i == 1) {
                return VideoColorSpaceHLG;
            }
            // Any number other than 0, 1 or 2, including -1, ends here with null.
            if (i != 2) {
                return null;
            }
            return VideoColorSpacePQ;
        }

        public static Internal.EnumLiteMap<VideoColorSpaceType> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Tells whether a raw number is a known value; the answer comes from forNumber, so it
         * cannot drift from the lookup.
         */
        public static Internal.EnumVerifier internalGetVerifier() {
            return VideoColorSpaceTypeVerifier.INSTANCE;
        }

        /**
         * Stateless, so one shared INSTANCE serves every caller; the private constructor keeps
         * code outside CgProtocolDef from creating others.
         */
        private static final class VideoColorSpaceTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new VideoColorSpaceTypeVerifier();

            private VideoColorSpaceTypeVerifier() {
            }

            @Override // com.google.protobuf.Internal.EnumVerifier
            public final boolean isInRange(int i) {
                // Example: isInRange(2) is true; isInRange(-1) is false because forNumber does not
                // return UNRECOGNIZED.
                return VideoColorSpaceType.forNumber(i) != null;
            }
        }

        /**
         * Enum constructors are implicitly private; each constant fixes its wire number here.
         */
        VideoColorSpaceType(int i) {
            this.value = i;
        }
    }

    /**
     * Two known values, LIMITED as 0 and FULL as 1, plus the UNRECOGNIZED marker.
     */
    public enum VideoColorRangeType implements Internal.EnumLite {
        VideoColorRangeLIMITED(0),
        VideoColorRangeFULL(1),
        UNRECOGNIZED(-1);
        
        public static final int VideoColorRangeFULL_VALUE = 1;
        public static final int VideoColorRangeLIMITED_VALUE = 0;
        /**
         * Delegates to forNumber, so it answers null for every number except 0 and 1.
         */
        private static final Internal.EnumLiteMap<VideoColorRangeType> internalValueMap = new Internal.EnumLiteMap<VideoColorRangeType>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public final VideoColorRangeType findValueByNumber(int i) {
                return VideoColorRangeType.forNumber(i);
            }
        };
        private final int value;

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static VideoColorRangeType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * Example: forNumber(0) returns VideoColorRangeLIMITED at the first test; forNumber(2)
         * fails that test, trips i != 1 and returns null. Only 1 reaches the final return.
         */
        public static VideoColorRangeType forNumber(int i) {
            if (i == 0) {
                return VideoColorRangeLIMITED;
            }
            if (i != 1) {
                return null;
            }
            return VideoColorRangeFULL;
        }

        public static Internal.EnumLiteMap<VideoColorRangeType> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * The verifier and the value map both go through forNumber, so exactly the numbers 0 and 1
         * count as in range.
         */
        public static Internal.EnumVerifier internalGetVerifier() {
            return VideoColorRangeTypeVerifier.INSTANCE;
        }

        private static final class VideoColorRangeTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new VideoColorRangeTypeVerifier();

            private VideoColorRangeTypeVerifier() {
            }

            @Override // com.google.protobuf.Internal.EnumVerifier
            public final boolean isInRange(int i) {
                return VideoColorRangeType.forNumber(i) != null;
            }
        }

        VideoColorRangeType(int i) {
            this.value = i;
        }
    }

    /**
     * Five pixel layouts numbered 0 to 4 in declaration order, so each of these constants has an
     * ordinal equal to its number; UNRECOGNIZED, declared last, has ordinal 5 but number -1.
     */
    public enum VideoPixelFormatType implements Internal.EnumLite {
        VideoPixelFormatYUV420P(0),
        VideoPixelFormatYUV422P(1),
        VideoPixelFormatYUV444P(2),
        VideoPixelFormatYUVNV12(3),
        VideoPixelFormatYUVNV21(4),
        UNRECOGNIZED(-1);
        
        public static final int VideoPixelFormatYUV420P_VALUE = 0;
        public static final int VideoPixelFormatYUV422P_VALUE = 1;
        public static final int VideoPixelFormatYUV444P_VALUE = 2;
        public static final int VideoPixelFormatYUVNV12_VALUE = 3;
        public static final int VideoPixelFormatYUVNV21_VALUE = 4;
        private static final Internal.EnumLiteMap<VideoPixelFormatType> internalValueMap = new Internal.EnumLiteMap<VideoPixelFormatType>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public final VideoPixelFormatType findValueByNumber(int i) {
                return VideoPixelFormatType.forNumber(i);
            }
        };
        private final int value;

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            // The identity check comes first, so calling getNumber on UNRECOGNIZED throws
            // IllegalArgumentException instead of returning -1.
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static VideoPixelFormatType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * A chain of equality tests: forNumber(3) fails the tests for 0, 1 and 2 and returns
         * VideoPixelFormatYUVNV12; forNumber(5) falls through to the i != 4 test and gets null. A
         * new format needs its own test before that last check, or it will map to null.
         */
        public static VideoPixelFormatType forNumber(int i) {
            if (i == 0) {
                return VideoPixelFormatYUV420P;
            }
            if (i == 1) {
                return VideoPixelFormatYUV422P;
            }
            if (i == 2) {
                return VideoPixelFormatYUV444P;
            }
            if (i == 3) {
                return VideoPixelFormatYUVNV12;
            }
            if (i != 4) {
                return null;
            }
            return VideoPixelFormatYUVNV21;
        }

        public static Internal.EnumLiteMap<VideoPixelFormatType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return VideoPixelFormatTypeVerifier.INSTANCE;
        }

        private static final class VideoPixelFormatTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new VideoPixelFormatTypeVerifier();

            private VideoPixelFormatTypeVerifier() {
            }

            @Override // com.google.protobuf.Internal.EnumVerifier
            public final boolean isInRange(int i) {
                return VideoPixelFormatType.forNumber(i) != null;
            }
        }

        VideoPixelFormatType(int i) {
            this.value = i;
        }
    }

    /**
     * Codec choices numbered 0 to 2, with the same number scheme as the other enums here.
     */
    public enum VideoCodecType implements Internal.EnumLite {
        VideoCodecAVC(0),
        VideoCodecHEVC(1),
        VideoCodecVVC(2),
        UNRECOGNIZED(-1);
        
        public static final int VideoCodecAVC_VALUE = 0;
        public static final int VideoCodecHEVC_VALUE = 1;
        public static final int VideoCodecVVC_VALUE = 2;
        private static final Internal.EnumLiteMap<VideoCodecType> internalValueMap = new Internal.EnumLiteMap<VideoCodecType>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public final VideoCodecType findValueByNumber(int i) {
                return VideoCodecType.forNumber(i);
            }
        };
        private final int value;

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static VideoCodecType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * Example: forNumber(1) returns VideoCodecHEVC; forNumber(-1) and forNumber(3) both fail
         * the i != 2 test and return null.
         */
        public static VideoCodecType forNumber(int i) {
            if (i == 0) {
                return VideoCodecAVC;
            }
            if (i == 1) {
                return VideoCodecHEVC;
            }
            if (i != 2) {
                return null;
            }
            return VideoCodecVVC;
        }

        public static Internal.EnumLiteMap<VideoCodecType> internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Backed by forNumber, so only 0, 1 and 2 pass.
         */
        public static Internal.EnumVerifier internalGetVerifier() {
            return VideoCodecTypeVerifier.INSTANCE;
        }

        private static final class VideoCodecTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new VideoCodecTypeVerifier();

            private VideoCodecTypeVerifier() {
            }

            @Override // com.google.protobuf.Internal.EnumVerifier
            public final boolean isInRange(int i) {
                return VideoCodecType.forNumber(i) != null;
            }
        }

        VideoCodecType(int i) {
            this.value = i;
        }
    }

    /**
     * Channel layouts numbered 0 to 8. AudioChannelLayoutUnknown at 0 is a declared, sendable
     * constant, unlike UNRECOGNIZED: it is a listed number, while UNRECOGNIZED covers numbers not
     * in this list.
     */
    public enum AudioChannelLayoutType implements Internal.EnumLite {
        AudioChannelLayoutUnknown(0),
        AudioChannelLayoutMono(1),
        AudioChannelLayoutStereo(2),
        AudioChannelLayout2Point1(3),
        AudioChannelLayout5Point1(4),
        AudioChannelLayout5Point1Back(5),
        AudioChannelLayout7Point1(6),
        AudioChannelLayout7Point1Wide(7),
        AudioChannelLayout7Point1WideBack(8),
        UNRECOGNIZED(-1);
        
        /**
         * These constants are sorted by name, not by number, so check each one against its
         * constructor argument when editing.
         */
        public static final int AudioChannelLayout2Point1_VALUE = 3;
        public static final int AudioChannelLayout5Point1Back_VALUE = 5;
        public static final int AudioChannelLayout5Point1_VALUE = 4;
        public static final int AudioChannelLayout7Point1WideBack_VALUE = 8;
        public static final int AudioChannelLayout7Point1Wide_VALUE = 7;
        public static final int AudioChannelLayout7Point1_VALUE = 6;
        public static final int AudioChannelLayoutMono_VALUE = 1;
        public static final int AudioChannelLayoutStereo_VALUE = 2;
        public static final int AudioChannelLayoutUnknown_VALUE = 0;
        private static final Internal.EnumLiteMap<AudioChannelLayoutType> internalValueMap = new Internal.EnumLiteMap<AudioChannelLayoutType>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public final AudioChannelLayoutType findValueByNumber(int i) {
                return AudioChannelLayoutType.forNumber(i);
            }
        };
        private final int value;

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static AudioChannelLayoutType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * A switch over 0 to 8 replaces the if chain. Example: forNumber(5) returns
         * AudioChannelLayout5Point1Back; forNumber(9) hits default and returns null.
         */
        public static AudioChannelLayoutType forNumber(int i) {
            switch (i) {
                case 0:
                    return AudioChannelLayoutUnknown;
                case 1:
                    return AudioChannelLayoutMono;
                case 2:
                    return AudioChannelLayoutStereo;
                case 3:
                    return AudioChannelLayout2Point1;
                case 4:
                    return AudioChannelLayout5Point1;
                case 5:
                    return AudioChannelLayout5Point1Back;
                case 6:
                    return AudioChannelLayout7Point1;
                case 7:
                    return AudioChannelLayout7Point1Wide;
                case 8:
                    return AudioChannelLayout7Point1WideBack;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<AudioChannelLayoutType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return AudioChannelLayoutTypeVerifier.INSTANCE;
        }

        private static final class AudioChannelLayoutTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new AudioChannelLayoutTypeVerifier();

            private AudioChannelLayoutTypeVerifier() {
            }

            @Override // com.google.protobuf.Internal.EnumVerifier
            public final boolean isInRange(int i) {
                return AudioChannelLayoutType.forNumber(i) != null;
            }
        }

        AudioChannelLayoutType(int i) {
            this.value = i;
        }
    }

    /**
     * Sample formats numbered 0 to 11: 0 to 4 are U8, S16, S32, Flt and Dbl; 5 to 9 repeat them
     * with a p suffix; S64 and S64p take 10 and 11 after the p group instead of sitting next to
     * S32.
     */
    public enum AudioSampleFormatType implements Internal.EnumLite {
        AudioSampleFormatU8(0),
        AudioSampleFormatS16(1),
        AudioSampleFormatS32(2),
        AudioSampleFormatFlt(3),
        AudioSampleFormatDbl(4),
        AudioSampleFormatU8p(5),
        AudioSampleFormatS16p(6),
        AudioSampleFormatS32p(7),
        AudioSampleFormatFltp(8),
        AudioSampleFormatDblp(9),
        AudioSampleFormatS64(10),
        AudioSampleFormatS64p(11),
        UNRECOGNIZED(-1);
        
        /**
         * Sorted by name, so the numbers here are out of order; each must still equal its
         * constructor argument.
         */
        public static final int AudioSampleFormatDbl_VALUE = 4;
        public static final int AudioSampleFormatDblp_VALUE = 9;
        public static final int AudioSampleFormatFlt_VALUE = 3;
        public static final int AudioSampleFormatFltp_VALUE = 8;
        public static final int AudioSampleFormatS16_VALUE = 1;
        public static final int AudioSampleFormatS16p_VALUE = 6;
        public static final int AudioSampleFormatS32_VALUE = 2;
        public static final int AudioSampleFormatS32p_VALUE = 7;
        public static final int AudioSampleFormatS64_VALUE = 10;
        public static final int AudioSampleFormatS64p_VALUE = 11;
        public static final int AudioSampleFormatU8_VALUE = 0;
        public static final int AudioSampleFormatU8p_VALUE = 5;
        private static final Internal.EnumLiteMap<AudioSampleFormatType> internalValueMap = new Internal.EnumLiteMap<AudioSampleFormatType>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public final AudioSampleFormatType findValueByNumber(int i) {
                return AudioSampleFormatType.forNumber(i);
            }
        };
        private final int value;

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static AudioSampleFormatType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * Example: forNumber(7) returns AudioSampleFormatS32p; forNumber(12) and any negative
         * number return null through default.
         */
        public static AudioSampleFormatType forNumber(int i) {
            switch (i) {
                case 0:
                    return AudioSampleFormatU8;
                case 1:
                    return AudioSampleFormatS16;
                case 2:
                    return AudioSampleFormatS32;
                case 3:
                    return AudioSampleFormatFlt;
                case 4:
                    return AudioSampleFormatDbl;
                case 5:
                    return AudioSampleFormatU8p;
                case 6:
                    return AudioSampleFormatS16p;
                case 7:
                    return AudioSampleFormatS32p;
                case 8:
                    return AudioSampleFormatFltp;
                case 9:
                    return AudioSampleFormatDblp;
                case 10:
                    return AudioSampleFormatS64;
                case 11:
                    return AudioSampleFormatS64p;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<AudioSampleFormatType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return AudioSampleFormatTypeVerifier.INSTANCE;
        }

        private static final class AudioSampleFormatTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new AudioSampleFormatTypeVerifier();

            private AudioSampleFormatTypeVerifier() {
            }

            @Override // com.google.protobuf.Internal.EnumVerifier
            public final boolean isInRange(int i) {
                return AudioSampleFormatType.forNumber(i) != null;
            }
        }

        AudioSampleFormatType(int i) {
            this.value = i;
        }
    }

    /**
     * One known codec, at 0; any other number in a message is unknown here.
     */
    public enum AudioCodecType implements Internal.EnumLite {
        AudioCodecAAC(0),
        UNRECOGNIZED(-1);
        
        public static final int AudioCodecAAC_VALUE = 0;
        private static final Internal.EnumLiteMap<AudioCodecType> internalValueMap = new Internal.EnumLiteMap<AudioCodecType>() {
            @Override // com.google.protobuf.Internal.EnumLiteMap
            public final AudioCodecType findValueByNumber(int i) {
                return AudioCodecType.forNumber(i);
            }
        };
        private final int value;

        @Override // com.google.protobuf.Internal.EnumLite
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.value;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        @Deprecated
        public static AudioCodecType valueOf(int i) {
            return forNumber(i);
        }

        /**
         * Only 0 maps to a constant: forNumber(1) returns null, so the verifier's isInRange(1) is
         * false as well.
         */
        public static AudioCodecType forNumber(int i) {
            if (i != 0) {
                return null;
            }
            return AudioCodecAAC;
        }

        public static Internal.EnumLiteMap<AudioCodecType> internalGetValueMap() {
            return internalValueMap;
        }

        public static Internal.EnumVerifier internalGetVerifier() {
            return AudioCodecTypeVerifier.INSTANCE;
        }

        private static final class AudioCodecTypeVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new AudioCodecTypeVerifier();

            private AudioCodecTypeVerifier() {
            }

            @Override // com.google.protobuf.Internal.EnumVerifier
            public final boolean isInRange(int i) {
                // Exactly the number 0 passes this check.
                return AudioCodecType.forNumber(i) != null;
            }
        }

        AudioCodecType(int i) {
            this.value = i;
        }
    }

    /**
     * Leaves the given registry unchanged, as no extensions are defined in this file.
     */
    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }
}
