package com.fensatec.libbase;

import java.util.Calendar;

/**
 * Checks Chinese resident id numbers (GB 11643): 18 digits, the last a check digit or X, or the
 * older 15 digits with a 19yy birth date.
 */
public class IdCardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isValidCard(String card) {
        if (card == null || birthDate(card) == null) {
            return false;
        }
        if (card.length() == 15) {
            return card.matches("\\d{15}");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        return card.matches("\\d{17}[\\dX]") && card.charAt(17) == CHECK_CODES.charAt(sum % 11);
    }

    /**
     * Age in full years today; -1 when the card holds no real birth date.
     */
    public static int getAgeByCard(String card) {
        int[] birth = card == null ? null : birthDate(card);
        if (birth == null) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth[0];
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < birth[1] * 100 + birth[2]) {
            age--;
        }
        return age;
    }

    /**
     * {year, month, day} of a real birth date not in the future, else null.
     */
    private static int[] birthDate(String card) {
        String date;
        if (card.length() == 18) {
            date = card.substring(6, 14);
        } else if (card.length() == 15) {
            date = "19" + card.substring(6, 12);
        } else {
            return null;
        }
        if (!date.matches("\\d{8}")) {
            return null;
        }
        int y = Integer.parseInt(date.substring(0, 4));
        int m = Integer.parseInt(date.substring(4, 6));
        int d = Integer.parseInt(date.substring(6));
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(y, m - 1, 1);
        if (m < 1 || m > 12 || d < 1 || d > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return null;
        }
        cal.set(Calendar.DAY_OF_MONTH, d);
        return cal.after(Calendar.getInstance()) ? null : new int[]{y, m, d};
    }
}
