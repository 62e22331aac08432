/*
 * Exposes one public static key string; being non-final, any code may reassign it.
 */
package com.ixvozo.wifiassist;

public class CellTowerConstants {
    public static String registeredKey ="CELL_TOWER_SSID_REGISTERED";
}
