package com.ralnovio.sensor;

/**
 * Implemented by interested classes in order to receive step events
 */
public interface StepListener
{
    /**
     * Called when a step occurs
     */
    void step(long timeNs);
}
