// Stand-in for the AMap geocoding result (com.amap.api.services.geocoder.GeocodeResult); this tree only names it.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
