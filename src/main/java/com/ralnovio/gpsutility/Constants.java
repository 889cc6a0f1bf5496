package com.ralnovio.gpsutility;

/**
 * Application constants
 */
public interface Constants {

    /** Index for km unit */
    int INDEX_KM = 0;

    /** Index for miles */
    int INDEX_MILES = 1;

    /** Unit multipliers, based on the index */
    double[] UNIT_MULTIPLIERS = { 0.001, 0.000621371192 };

    /** Multiplies the m/s with seconds in an hour to produce km/h or mph */
    int HOUR_MULTIPLIER = 3600;    

    /**
     * Worked conversion with the constants above: 10 m/s × 3600 × 0.001 = 36 km/h, or ×
     * 0.000621371192 ≈ 22.4 mph.
     */
    int DEFAULT_SPEED_LIMIT = 80;   

    int TEXT_SIZE_LARGE = 80;

    int TEXT_SIZE_SMALL = 15;    
}
