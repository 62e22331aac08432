/*
 * Empty package-private class with no members or behavior.
 */
package com.ixvozo.wifiassist;

class Marker {}
