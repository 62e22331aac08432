package com.ixvozo.toolkit.extensions;

/**
 * An extension added to the toolkit service while it is configured (ActivityEventLogger.addExtension).
 */
public class ServiceExtension {
}
