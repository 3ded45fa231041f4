/*
 * Holds one status snapshot as eight parallel lists, where index i in every list describes the
 * same satellite, because add appends to all eight in one call and clear empties all eight. A
 * static pool of at most four instances lets repeated snapshots reuse objects: obtain takes the
 * last pooled bean or makes a new one, and recycle empties a bean before pooling it.
 */
package com.volcengine.cloudcore.service.location;

import java.util.ArrayList;
import java.util.List;

/**
 * The satellites in view at one moment: for each, its constellation type, id, PRN, flags
 * (bit 0 ephemeris, 1 almanac, 2 used in fix), azimuth, carrier-to-noise density, elevation and
 * signal-to-noise. Instances are pooled: obtain one, recycle it when done.
 */
public class SatelliteBean {
    /**
     * At most four beans wait in the pool; a bean recycled while four are already pooled is left
     * for the garbage collector.
     */
    private static final int POOL_SIZE = 4;
    /**
     * Shared by every thread that obtains or recycles, so each access locks on the list itself.
     */
    private static final List<SatelliteBean> sPool = new ArrayList<>(POOL_SIZE);

    private final List<Integer> types = new ArrayList<>();
    private final List<Integer> svids = new ArrayList<>();
    private final List<Integer> prn = new ArrayList<>();
    private final List<Integer> gnssflags = new ArrayList<>();
    private final List<Float> azimuths = new ArrayList<>();
    private final List<Float> cn0dbhz = new ArrayList<>();
    private final List<Float> elevations = new ArrayList<>();
    private final List<Float> snr = new ArrayList<>();

    /**
     * Takes from the end of the list, so removal shifts nothing. When the pool is empty a fresh
     * bean is made, and it is empty like a pooled one because recycle clears before pooling.
     */
    public static SatelliteBean obtain() {
        synchronized (sPool) {
            if (!sPool.isEmpty()) {
                return sPool.remove(sPool.size() - 1);
            }
        }
        return new SatelliteBean();
    }

    public static void recycle(SatelliteBean bean) {
        bean.clear();
        synchronized (sPool) {
            // The contains check keeps a bean recycled twice from sitting in the pool twice, where
            // two later obtain calls would otherwise share one object.
            if (sPool.size() < POOL_SIZE && !sPool.contains(bean)) {
                sPool.add(bean);
            }
        }
    }

    /**
     * Adds one satellite.
     */
    public void add(int type, int svid, int prnValue, int flags, float azimuth, float cn0, float elevation, float snrValue) {
        types.add(type);
        svids.add(svid);
        prn.add(prnValue);
        gnssflags.add(flags);
        azimuths.add(azimuth);
        cn0dbhz.add(cn0);
        elevations.add(elevation);
        snr.add(snrValue);
    }

    private void clear() {
        types.clear();
        svids.clear();
        prn.clear();
        gnssflags.clear();
        azimuths.clear();
        cn0dbhz.clear();
        elevations.clear();
        snr.clear();
    }

    /**
     * The getters return the live lists, not copies: they grow with add and are emptied by
     * recycle, so read or copy them before recycling the bean.
     */
    public List<Integer> getTypes() {
        return types;
    }

    public List<Integer> getSvids() {
        return svids;
    }

    public List<Integer> getPrn() {
        return prn;
    }

    public List<Integer> getGnssflags() {
        return gnssflags;
    }

    public List<Float> getAzimuths() {
        return azimuths;
    }

    public List<Float> getCn0dbhz() {
        return cn0dbhz;
    }

    public List<Float> getElevations() {
        return elevations;
    }

    public List<Float> getSnr() {
        return snr;
    }

    @Override
    public String toString() {
        return "SatelliteBean{count=" + svids.size() + ", svids=" + svids + '}';
    }
}
