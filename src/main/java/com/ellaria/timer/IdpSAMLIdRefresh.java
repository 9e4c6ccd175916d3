/*
 * Marker type for the timer job that purges expired SAML Ids.
 */
package com.ellaria.timer;

public interface IdpSAMLIdRefresh extends TimerJob {}
