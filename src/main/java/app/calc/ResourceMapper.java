package app.calc;

import com.beltelio.supercalcfree.R;

/**
 * Maps binary digit strings to string resources.
 */
public abstract class ResourceMapper {

    /**
     * Returns the string resource for a binary value from "0" to "1111";
     * any other number maps to R.string.Z0. The input is parsed with
     * Integer.parseInt, so a non-numeric string throws NumberFormatException.
     */
    public static int getBinaryLabelRes(String data) {
        // The digits are parsed as decimal, so leading zeros drop out: "0101" becomes 101 and maps
        // to R.string.G. A digit above 1, such as "2", or a negative value falls to the default.
        switch (Integer.parseInt(data)) {
            case 0: return R.string.B;
            case 1: return R.string.C;
            case 10: return R.string.D;
            case 11: return R.string.E;
            case 100: return R.string.F;
            case 101: return R.string.G;
            case 110: return R.string.H;
            case 111: return R.string.I;
            case 1000: return R.string.J;
            case 1001: return R.string.K;
            case 1010: return R.string.L;
            case 1011: return R.string.M;
            case 1100: return R.string.N;
            case 1101: return R.string.O;
            case 1110: return R.string.P;
            case 1111: return R.string.Q;
            default: return R.string.Z0;
        }
    }

}
