package cn.briletia.martin.service.onroad;

/**
 * Holds acceleration constants used in on-road tracking.
 */
public class AccelConfig {
    // Default for the stored average acceleration magnitude
    public static final Float ACCEL_LIMIT = 9.98f;
}
