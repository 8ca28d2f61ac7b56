/*
 * Latitude/longitude pair with no setters that normalizes its inputs in the constructor. Equality
 * compares the stored doubles exactly.
 */
package unnamed;

import java.io.Serializable;

public class GeoPoint2 implements Serializable {

    /**
     * Example: latitude 100 and longitude 10 give lat = (190 % 360 + 360) % 360 = 190, which is
     * over 180, so lat becomes 170 and longitude 190. The stored latitude is 170 - 90 = 80 and the
     * longitude is (730 % 360) - 180 = -170.
     */
    public GeoPoint2(double latitude, double longitude) {
        // wrap the values into the latitude and longitude ranges
        double lat = (((latitude + 90) % 360) + 360) % 360;
        if (lat > 180) {
            lat = 360 - lat;
            longitude += 180;
        }
        this.latitude = lat - 90;
        this.longitude = (((longitude + 180 + 360) % (360)) - 180);
    }
    /**
     * 纬度
     */
    private double latitude;
    /**
     * 经度
     */
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public GeoPoint2 copy() {
        GeoPoint2 geoPoint = new GeoPoint2(latitude, longitude);
        return geoPoint;
    }

    @Override
    public String toString() {
        return latitude + " " + longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        final GeoPoint2 other = (GeoPoint2) o;
        return other.latitude == this.latitude && other.longitude == this.longitude;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds each double's 64-bit pattern into 32 bits by XORing its high and low halves.
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.latitude) ^ (Double.doubleToLongBits(this.latitude) >>> 32));
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.longitude) ^ (Double.doubleToLongBits(this.longitude) >>> 32));
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Goes through copy, which passes the stored values through the normalizing constructor
        // again.
        return this.copy();
    }
}
