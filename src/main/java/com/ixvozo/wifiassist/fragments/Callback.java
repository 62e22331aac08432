/*
 * Empty interface that declares no methods, so any class can implement it.
 */
package com.ixvozo.wifiassist.fragments;

public interface Callback {
}
