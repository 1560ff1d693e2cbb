/*
 * Static helpers format angles and coordinates as degree strings, map a bearing to one of eight
 * compass points, and convert speeds and distances using the public factor fields. The factors are
 * mutable statics, so changing one changes every later conversion.
 */
package compass;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class UnitConverter {

    public static double KMH_FACTOR = 3.6;
    public static double MPH_FACTOR = 2.23;
    public static double FEET_PER_METER = 3.2808399;
    public static double KM_PER_METER = 0.001;
    public static double MILES_PER_METER = 0.0006214;

    public static String formatDegreesMinutes(double degrees) {
        // Exact zero returns a fixed padded string instead of the computed form.
        if(degrees == 0.0) return "00°00.00";
        // The sign is kept apart, since (int) -0.3763 is 0: it gives "-0°22.579'".
        String sign = degrees < 0 ? "-" : "";
        int wholeDegrees = (int)Math.abs(degrees);
        // Example: 12.5 gives 12 whole degrees and 0.5 × 60 = 30 minutes, shown as "12°30'"; the
        // decimal separator follows the device locale.
        degrees = (Math.abs(degrees) - wholeDegrees) * 60.00;

        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMaximumFractionDigits(3);
        // UP rounds away from zero, so 22.5781 minutes shows as 22.579.
        formatter.setRoundingMode(RoundingMode.UP);
        formatter.setGroupingUsed(false);
        String strMins = formatter.format(degrees);
        return String.format("%s%d°%s'", sign, wholeDegrees, strMins);
    }

    public static String formatLatitude(double lat) {
        if(lat == 0.0) return "00°00'00''";

        double oLat = lat;

        if(oLat < 0.0) lat *= -1.0;

        // Example: -33.8688 loses its sign, giving 33 degrees, then 0.8688 × 60 = 52.128, so 52
        // minutes, then 0.128 × 60 = 7.68, so 7 seconds; truncation yields "33°52'7'' S".
        int degree = (int) lat;

        lat = Math.abs(lat - (int)lat) * 60.00;

        int min = (int)lat;

        lat = Math.abs(lat - min) * 60.00;

        int sec = (int)lat;

        String strDegree = (oLat < 0.0) ? String.format("%d°%d'%d'' S", degree, min, sec):
                String.format("%d°%d'%d'' N", degree, min, sec);

        return strDegree;
    }

    /**
     * Uses the same steps as formatLatitude, with W for negative values and E otherwise.
     */
    public static String formatLongitude(double lng) {
        if(lng == 0.0) return "00°00'00''";

        double oLng = lng;

        if(oLng < 0.0) lng *= -1.0;

        int degree = (int) lng;

        lng = Math.abs(lng - (int)lng) * 60.00;

        int min = (int)lng;

        lng = Math.abs(lng - min) * 60.00;

        int sec = (int)lng;

        String valFormat = (oLng < 0.0) ? String.format("%d°%d'%d'' W", degree, min, sec):
                String.format("%d°%d'%d'' E", degree, min, sec);

        return valFormat;
    }

    public static String bearingToDirection(int bearing) {
        // Ranges are checked in order; anything at or above 339 or at or below 22 gives N,
        // including negatives and values over 360, while 45 gives NE and 338 gives NW.
        if (bearing >= 339 || bearing <= 22) return "N";

        if (bearing > 22 && bearing <= 68) return "NE";

        if (bearing > 68 && bearing <= 113) return "E";

        if (bearing > 113 && bearing <= 158) return "SE";

        if (bearing > 158 && bearing <= 203) return "S";

        if (bearing > 203 && bearing <= 248) return "SW";

        if (bearing > 248 && bearing <= 293) return "W";

        if (bearing > 293 && bearing <= 338) return "NW";

        return "";
    }

    /**
     * 1 m/s is 3.6 km/h; with MPH_FACTOR at 2.23, 10 m/s gives 22.3.
     */
    public static double msToKmh(double ms) {
        return ms * KMH_FACTOR;
    }

    public static double msToMph(double ms) {
        return ms * MPH_FACTOR;
    }

    public static double metersToKm(double meters) {
        return meters * KM_PER_METER;
    }

    public static double metersToMiles(double meters) {
        return meters * MILES_PER_METER;
    }

    public static double metersToFeet(double meters) {
        return meters * FEET_PER_METER;
    }

}
