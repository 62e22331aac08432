/*
 * Final, package-private implementation of Callback with no members or behaviour.
 */
package com.ixvozo.wifiassist.fragments;

final class DefaultCallback implements Callback {
}
