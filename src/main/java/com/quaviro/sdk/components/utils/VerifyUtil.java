/*
 * Checks the format of 18- or 15-character ID numbers. It tests the embedded date with DateUtil
 * and, for 18 characters, a weighted check character.
 */
package com.quaviro.sdk.components.utils;

import com.quaviro.sdk.inner.util.DateUtil;

public class VerifyUtil {

    /**
     * 校验18位或15位中国居民身份证号码的有效性
     * @param idCard 身份证号码
     * @return true：有效 false：无效
     */
    public static boolean isIDCardNumberValid(String idCard) {
        //为空或长度不为18,15,过滤掉
        if (idCard == null) {
            return false;
        }
        // Lowercasing lets an uppercase X in the last position match "x" in valCodeArr.
        idCard = idCard.toLowerCase();
        if ((idCard.length() != 18) && (idCard.length() != 15)) {
            return false;
        }
        //校验规则
        String[] valCodeArr = { "1", "0", "x", "9", "8", "7", "6", "5", "4", "3", "2" };
        boolean pass = false;
        try {
            if (idCard.length() == 18) {
                boolean isDate = DateUtil.isValidDate(idCard.substring(6, 14));
                //每位加权因子
                int[] wi = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
                int total = 0;
                for (int i = 0; i < idCard.length() - 1; i++) {
                    total += Integer.parseInt(idCard.substring(i, i + 1)) * wi[i];
                }
                // The remainder indexes valCodeArr. A total of 23 gives 23 % 11 = 1, so the last
                // character must be "0". Any non-digit among the first 17 makes parseInt throw,
                // and the result stays false.
                int verifyNum = total % 11;
                pass = valCodeArr[verifyNum].equals(idCard.substring(17)) && isDate;
            } else {
                // The 15-character form holds a six-digit date, so "19" is added in front before
                // the check.
                boolean isDate = DateUtil.isValidDate("19" + idCard.substring(6, 12));
                pass = isDate;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return pass;
    }
}
