package com.seldania.sanscreen.server.interfaces.data.reservation;

import java.util.List;

/**
 * Requirement for a number of LUNs of a given size on a given tier. The constructor stores the
 * values unchecked, so zero or negative counts and sizes are kept.
 */
public class LunRequirement extends Requirement {

    private static final long serialVersionUID = 1L;

    private float size;
    private long tierId;
    private int  lunCount;

    /**
     * @param objid
     * @param note
     * @param lunCount
     * @param size
     * @param tierId
     */
    public LunRequirement(
            long objid,
            String note,
            int lunCount,
            float size,
            long tierId,
            List<Reservation> reservations) {
        super(objid, note, reservations);
        this.size = size;
        this.tierId = tierId;
        this.lunCount = lunCount;
    }

    /**
     * Default constructor
     */
    public LunRequirement() {
        // Uses -1 for the id and the tier id and zero for count and size. The null reservations
        // become an empty list in the base class.
        this(-1L, "", 0, 0, -1L,
                null);
    }

    /**
     * @return the size
     */
    public float getSize() {
        return this.size;
    }

    /**
     * @param size
     *            the size to set
     */
    public void setSize(float size) {
        this.size = size;
    }

    /**
     * @return the tierId
     */
    public long getTierId() {
        return this.tierId;
    }

    /**
     * @param tierId
     *            the tierId to set
     */
    public void setTierId(long tierId) {
        this.tierId = tierId;
    }

    /**
     * @return the lunCount
     */
    public int getLunCount() {
        return this.lunCount;
    }

    /**
     * @param lunCount
     *            the count to set
     */
    public void setLunCount(int lunCount) {
        this.lunCount = lunCount;
    }

    /**
     * Widens the package-private abstract method to public.
     */
    @Override
    public Type getType() {
        return Type.LUN;
    }

}
