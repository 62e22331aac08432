/*
 * Marker interface with no methods; ServiceHolder implements it.
 */
package com.ixvozo.wifiassist;

public interface ServiceLink {

}
