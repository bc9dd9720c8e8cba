/*
 * Static helpers do decimal add, subtract, multiply and divide through BigDecimal and return the
 * results as plain strings or BigDecimal. Methods taking doubles go through Double.toString first,
 * so short decimals keep their written value. String inputs are parsed directly and throw
 * NumberFormatException if they are not numeric. The Scaled variants round with a caller-given
 * scale and a legacy int rounding mode, then strip trailing zeros. The format helpers round
 * through DecimalFormat, or through setScale followed by regex trimming.
 */
package com.brirerix.optimotion.tv.base.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BigDecimalUtil {
    /**
     * Example: 0.1 and 0.2 become "0.1" and "0.2" via Double.toString, so the sum is exactly 0.3
     * rather than the long binary expansion that new BigDecimal(double) would give.
     */
    public static BigDecimal add2(double value1, double value2) {
        BigDecimal v1 = new BigDecimal(Double.toString(value1));
        BigDecimal v2 = new BigDecimal(Double.toString(value2));
        BigDecimal result = v1.add(v2);
        return result;
    }

    public static String addToPlainString(String v1, String v2) {
        BigDecimal bigDecimal2 = new BigDecimal(v1);
        BigDecimal bigDecimal3 = new BigDecimal(v2);
        return bigDecimal2.add(bigDecimal3).toPlainString();
    }

    /**
     * roundingMode takes the BigDecimal.ROUND_* int constants. Example: "1.005" plus "2" at scale
     * 2 with ROUND_HALF_UP gives "3.01". "1.5" plus "2.5" gives 4.00, which is stripped to "4".
     * toPlainString keeps a result like 400 as "400" rather than 4E+2.
     */
    public static String addScaled(String v1, String v2, int scale, int roundingMode) {
        BigDecimal bigDecimal2 = new BigDecimal(v1);
        BigDecimal bigDecimal3 = new BigDecimal(v2);
        return bigDecimal2.add(bigDecimal3).setScale(scale, roundingMode).stripTrailingZeros().toPlainString();
    }

    /**
     * Each float is converted through its exact binary value, so the rounding comes from setScale
     * alone. Example: 0.1f plus 0.2f sums to 0.300000004470348358154296875, which at scale 2 with
     * ROUND_HALF_UP becomes 0.30 and then "0.3".
     */
    public static String addScaledFloat(float value1, float value2, int scale, int roundingMode) {
        BigDecimal bigDecimal2 = new BigDecimal(value1);
        BigDecimal bigDecimal3 = new BigDecimal(value2);
        return bigDecimal2.add(bigDecimal3).setScale(scale, roundingMode).stripTrailingZeros().toPlainString();
    }

    public static BigDecimal subtract2(double value1, double value2) {
        BigDecimal v1 = new BigDecimal(Double.toString(value1));
        BigDecimal v2 = new BigDecimal(Double.toString(value2));
        BigDecimal result = v1.subtract(v2);
        return result;
    }

    /**
     * Unlike addToPlainString, trailing zeros are stripped: "5.50" minus "1.20" gives "4.3".
     */
    public static String subtractToPlainString(String v1, String v2) {
        BigDecimal bigDecimal2 = new BigDecimal(v1);
        BigDecimal bigDecimal3 = new BigDecimal(v2);
        return bigDecimal2.subtract(bigDecimal3).stripTrailingZeros().toPlainString();
    }

    public static String subtractScaled(String v1, String v2, int scale, int roundingMode) {
        BigDecimal bigDecimal2 = new BigDecimal(v1);
        BigDecimal bigDecimal3 = new BigDecimal(v2);
        return bigDecimal2.subtract(bigDecimal3).setScale(scale, roundingMode).stripTrailingZeros().toPlainString();
    }

    public static String multiply2(double value1, double value2) {
        BigDecimal v1 = new BigDecimal(Double.toString(value1));
        BigDecimal v2 = new BigDecimal(Double.toString(value2));

        return v1.multiply(v2).toPlainString();
    }

    /**
     * The exact product is truncated to two decimals by formatWithRounding. Example: "1.25" times
     * "1.5" is 1.875, returned as "1.87".
     */
    public static String multiplyAndHalve(String v1, String v2){
        BigDecimal bigDecimal1 = new BigDecimal(v1);
        BigDecimal bigDecimal2 = new BigDecimal(v2);
        String number = formatWithRounding(bigDecimal1.multiply(bigDecimal2).toPlainString(),"2",RoundingMode.DOWN);
        return number;
    }

    public static String multiplyScaled(String v1, String v2, int scale, int roundingMode) {
        BigDecimal bigDecimal2 = new BigDecimal(v1);
        BigDecimal bigDecimal3 = new BigDecimal(v2);

        return bigDecimal2.multiply(bigDecimal3).setScale(scale, roundingMode).stripTrailingZeros().toPlainString();
    }

    /**
     * The result always has scale 2 with ROUND_HALF_UP: 10 divided by 3 gives 3.33, and 1 divided
     * by 8 gives 0.13. A zero divisor throws ArithmeticException.
     */
    public static BigDecimal divide2(double value1, double value2) {
        BigDecimal v1 = new BigDecimal(Double.toString(value1));
        BigDecimal v2 = new BigDecimal(Double.toString(value2));
        BigDecimal result = v1.divide(v2, 2, BigDecimal.ROUND_HALF_UP);
        return result;
    }

    public static String divideToPlainString(String v1, String v2) {
        BigDecimal bigDecimal2 = new BigDecimal(v1);
        BigDecimal bigDecimal3 = new BigDecimal(v2);
        return bigDecimal2.divide(bigDecimal3, 2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Stripping happens after rounding, so 1 divided by 4 at scale 3 gives "0.25", not "0.250".
     */
    public static String divideScaled(String v1, String v2, int scale, int roundingMode) {
        BigDecimal bigDecimal2 = new BigDecimal(v1);
        BigDecimal bigDecimal3 = new BigDecimal(v2);
        return bigDecimal2.divide(bigDecimal3, scale, roundingMode).stripTrailingZeros().toPlainString();
    }

    /**
     * 保留指定位数的小数，decimal为空时保留2位；source为空时返回0.00...
     */
    public static String formatWithRounding(String source, String decimal, RoundingMode roundingMode){
        // A null or empty decimal means 2 places, and a non-numeric one makes parseInt throw.
        // Example: decimal "3" builds the pattern "#0.000", so source "2.3456" with HALF_UP gives
        // "2.346".
        decimal = TextUtils.isEmpty(decimal)?"2":decimal;
        StringBuffer sb = new StringBuffer();
        sb.append("#0.");
        int len = Integer.parseInt(decimal);
        for(int i = 0;i<len;i++){
            sb.append("0");
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("0.");
        for(int i = 0; i<len;i++){
            stringBuffer.append("0");
        }
        // DecimalFormat uses the default locale's decimal separator. The empty-source fallback is
        // a literal "0." followed by zeros, so it always uses a dot.
        DecimalFormat df = new DecimalFormat(sb.toString());
        df.setRoundingMode(roundingMode);
        return TextUtils.isEmpty(source)?stringBuffer.toString():df.format(new BigDecimal(source));
    }

    /**
     * 保留8位小数（舍去），去掉末尾多余的0
     */
    public static String formatEightDecimals(String num) {
        // Non-numeric input throws NumberFormatException from the BigDecimal constructor.
        if (num == null) {
            return "";
        } else {
            BigDecimal decimal = new BigDecimal(num);
            decimal = decimal.setScale(8, RoundingMode.DOWN);
            String priceStr = decimal.toPlainString();
            // Trimming runs only when a dot is present, so integers such as "100" keep their
            // zeros. "1.50000000" becomes "1.5", and "2.00000000" becomes "2.", then "2".
            if (priceStr.indexOf(".") > 0) {
                // The lazy quantifier still consumes every trailing zero, because the match must
                // reach the end anchor.
                priceStr = priceStr.replaceAll("0+?$", "");//去掉多余的0
                priceStr = priceStr.replaceAll("[.]$", "");//如最后一位是.则去掉
            }
            return priceStr;
        }
    }

    public static String formatScaledTrimmed(String num, int scale) {
        if (num == null) {
            return "";
        } else {
            BigDecimal decimal = new BigDecimal(num);
            // The value is truncated toward zero at the caller's scale: "3.14159" at scale 3 gives
            // "3.141". "-2.5" at scale 0 gives "-2", which has no dot to trim.
            decimal = decimal.setScale(scale, RoundingMode.DOWN);
            String priceStr = decimal.toPlainString();
            if (priceStr.indexOf(".") > 0) {
                priceStr = priceStr.replaceAll("0+?$", "");
                priceStr = priceStr.replaceAll("[.]$", "");
            }
            return priceStr;
        }
    }

    /**
     * 保留2位小数，不够补0
     */
    public static String formatTwoDecimalsString(String num) {
        // TextUtils.isEmpty covers both null and "".
        if (TextUtils.isEmpty(num)) {
            return "0.00";
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.DOWN);
            // Parsing goes through double, so precision is limited to double before truncating.
            // "1.239" gives "1.23", and "-0.999" gives "-0.99".
            String temp = df.format(Double.parseDouble(num));
            return temp;
        }
    }

    /**
     * The number is padded to two decimals and truncated: 3 gives "3.00", and 2.789 gives "2.78".
     */
    public static String formatTwoDecimals(BigDecimal number) {
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(number);
    }

    public static String formatOneDecimal(BigDecimal decimal) {
        // One truncated decimal is kept, then a zero tenth is dropped: 2.96 gives "2.9", and 5.04
        // gives "5".
        decimal = decimal.setScale(1, RoundingMode.DOWN);
        String priceStr = decimal.toPlainString();
        if (priceStr.indexOf(".") > 0) {
            priceStr = priceStr.replaceAll("0+?$", "");//去掉多余的0
            priceStr = priceStr.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return priceStr;
    }
}
