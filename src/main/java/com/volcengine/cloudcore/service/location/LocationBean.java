/*
 * Plain data holder for one location event: an operation code plus an optional payload. The
 * payload carries position, motion, accuracy figures, satellite info and NMEA sentences. Every
 * field is a boxed type or a reference, so a value that was never set stays null instead of
 * becoming zero or false. The setters store what they are given and the getters return it
 * unchanged. Nothing here checks ranges or consistency.
 */
package com.volcengine.cloudcore.service.location;

import java.util.List;

public class LocationBean {

    /**
     * Integer rather than int, so a missing operation code reads as null, not 0.
     */
    private Integer op_type;
    /**
     * Null until setEvent_data is called; callers must check before reading the nested values.
     */
    private EventDataBean event_data;

    public Integer getOp_type() {
        return op_type;
    }

    public void setOp_type(Integer op_type) {
        this.op_type = op_type;
    }

    public EventDataBean getEvent_data() {
        return event_data;
    }

    public void setEvent_data(EventDataBean event_data) {
        this.event_data = event_data;
    }

    /**
     * Static nested class, so it can be built and filled without an outer LocationBean.
     */
    public static class EventDataBean {

        private String provider;
        /**
         * Long is used for both time values so each can be absent; nothing here ties one to the
         * other.
         */
        private Long time;
        private Long elapsedRealtimeNanos;
        /**
         * Each coordinate and motion value is a Double that may be null; code that unboxes one
         * into a primitive throws NullPointerException when it is unset.
         */
        private Double latitude;
        private Double altitude;
        private Double longitude;
        private Double speed;
        private Double bearing;
        /**
         * The four accuracy fields follow the same rule: any of them may be null independently of
         * the position values.
         */
        private Double accuracyMeters;
        private Double verticalAccuracyMeters;
        private Double speedAccuracyMetersPerSecond;
        private Double bearingAccuracyDegrees;
        /**
         * Held by reference; its printed form in toString comes from SatelliteBean's own toString.
         */
        private SatelliteBean gnssSvInfo;
        /**
         * The setter stores the list reference it receives, so later changes to that list by the
         * caller show in this bean.
         */
        private List<String> nmea;

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public Long getTime() {
            return time;
        }

        public void setTime(Long time) {
            this.time = time;
        }

        public Long getElapsedRealtimeNanos() {
            return elapsedRealtimeNanos;
        }

        public void setElapsedRealtimeNanos(Long elapsedRealtimeNanos) {
            this.elapsedRealtimeNanos = elapsedRealtimeNanos;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getAltitude() {
            return altitude;
        }

        public void setAltitude(Double altitude) {
            this.altitude = altitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public Double getSpeed() {
            return speed;
        }

        public void setSpeed(Double speed) {
            this.speed = speed;
        }

        public Double getBearing() {
            return bearing;
        }

        public void setBearing(Double bearing) {
            this.bearing = bearing;
        }

        public Double getAccuracyMeters() {
            return accuracyMeters;
        }

        public void setAccuracyMeters(Double accuracyMeters) {
            this.accuracyMeters = accuracyMeters;
        }

        public Double getVerticalAccuracyMeters() {
            return verticalAccuracyMeters;
        }

        public void setVerticalAccuracyMeters(Double verticalAccuracyMeters) {
            this.verticalAccuracyMeters = verticalAccuracyMeters;
        }

        public Double getSpeedAccuracyMetersPerSecond() {
            return speedAccuracyMetersPerSecond;
        }

        public void setSpeedAccuracyMetersPerSecond(Double speedAccuracyMetersPerSecond) {
            this.speedAccuracyMetersPerSecond = speedAccuracyMetersPerSecond;
        }

        public Double getBearingAccuracyDegrees() {
            return bearingAccuracyDegrees;
        }

        public void setBearingAccuracyDegrees(Double bearingAccuracyDegrees) {
            this.bearingAccuracyDegrees = bearingAccuracyDegrees;
        }

        public SatelliteBean getGnssSvInfo() {
            return gnssSvInfo;
        }

        public void setGnssSvInfo(SatelliteBean gnssSvInfo) {
            this.gnssSvInfo = gnssSvInfo;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through the returned list
         * alter this bean.
         */
        public List<String> getNmea() {
            return nmea;
        }

        public void setNmea(List<String> nmea) {
            this.nmea = nmea;
        }

        /**
         * Prints every field in declaration order. Unset values appear as the text null, and nmea
         * is printed with the list's own formatting.
         */
        @Override
        public String toString() {
            return "EventDataBean{" +
                    "provider='" + provider + '\'' +
                    ", time=" + time +
                    ", elapsedRealtimeNanos=" + elapsedRealtimeNanos +
                    ", latitude=" + latitude +
                    ", altitude=" + altitude +
                    ", longitude=" + longitude +
                    ", speed=" + speed +
                    ", bearing=" + bearing +
                    ", accuracyMeters=" + accuracyMeters +
                    ", verticalAccuracyMeters=" + verticalAccuracyMeters +
                    ", speedAccuracyMetersPerSecond=" + speedAccuracyMetersPerSecond +
                    ", bearingAccuracyDegrees=" + bearingAccuracyDegrees +
                    ", gnssSvInfo=" + gnssSvInfo +
                    ", nmea=" + nmea +
                    '}';
        }
    }
}
