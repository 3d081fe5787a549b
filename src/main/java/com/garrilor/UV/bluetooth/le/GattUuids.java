/*
 * Holds UUID strings as public static fields, along with a private map from some UUIDs to readable
 * names. The static initializer fills the map once, when the class loads.
 */
package com.garrilor.UV.bluetooth.le;

import java.util.HashMap;

// A class containing some GATT UUIDs and names for some of them.
public class GattUuids {
    
    public static String heartRateMeasurementUuid = "00002a37-0000-1000-8000-00805f9b34fb";
    
    /**
     * This holds the same value as clientConfigDescriptorUuid.
     */
    public static String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
    public static String uuidF221 = "0000f221-0000-1000-8000-00805f9b34fb";
    public static String uuidF224 = "0000f224-0000-1000-8000-00805f9b34fb";
    public static String uuidF220 = "0000f220-0000-1000-8000-00805f9b34fb";
    
    
	public static String clientConfigDescriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
   
    // Maps UUIDs to readable names.
    private static HashMap<String, String> uuidNames;

    static {
        uuidNames = new HashMap<>();

        uuidNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");

        uuidNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");

        // Uses the field's value at the time of class initialization; reassigning the non-final
        // field later does not change this key.
        uuidNames.put(heartRateMeasurementUuid, "Heart Rate Measurement");
        uuidNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        uuidNames.put("F000F220-0451-4000-B000-000000000000", "RRR1");
        uuidNames.put("F000F221-0451-4000-B000-000000000000", "RRR2");
        uuidNames.put("F000F224-0451-4000-B000-000000000000", "RRR3");
    }

}
