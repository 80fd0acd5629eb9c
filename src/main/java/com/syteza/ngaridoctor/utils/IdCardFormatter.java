package com.syteza.ngaridoctor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks resident identity card numbers (15 or 18 characters) and reads the birthday and sex they
 * carry. The check methods return "" for a valid number and the reason otherwise.
 */
public class IdCardFormatter {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final Pattern DIGITS_15 = Pattern.compile("\\d{15}");
    private static final Pattern DIGITS_18 = Pattern.compile("\\d{17}[\\dXx]");
    private static final String[] PROVINCE_CODES = {"11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
            "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};

    public static final String MALE = "男";
    public static final String FEMALE = "女";

    /**
     * Birthday ("yyyy-MM-dd") and sex ("男"/"女") read from a card number.
     */
    public static class IdCardInfo {
        private final String birthday;
        private final String sex;

        public IdCardInfo(String birthday, String sex) {
            this.birthday = birthday;
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getSex() {
            return sex;
        }

        public String getGender() {
            return sex;
        }
    }

    /**
     * "" when the number is valid, otherwise the reason it is not.
     */
    public static String checkIdCard(String idCard) {
        if (idCard == null || idCard.length() == 0) {
            return "身份证号码不能为空";
        }
        idCard = idCard.trim();
        if (idCard.length() != 15 && idCard.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        if (idCard.length() == 15 ? !DIGITS_15.matcher(idCard).matches() : !DIGITS_18.matcher(idCard).matches()) {
            return "身份证号码格式错误";
        }
        if (!isProvinceCode(idCard.substring(0, 2))) {
            return "身份证地区编码错误";
        }
        if (readBirthday(idCard) == null) {
            return "身份证生日无效";
        }
        if (idCard.length() == 18 && Character.toUpperCase(idCard.charAt(17)) != checkCode(idCard)) {
            return "身份证无效，不是合法的身份证号码";
        }
        return "";
    }

    public static String validate(String idCard) {
        return checkIdCard(idCard);
    }

    public static String format(String idCard) {
        return checkIdCard(idCard);
    }

    /**
     * Birthday and sex of a valid number; null for an invalid one.
     */
    public static IdCardInfo parseIdCard(String idCard) {
        if (!"".equals(checkIdCard(idCard))) {
            return null;
        }
        idCard = idCard.trim();
        Date birthday = readBirthday(idCard);
        // The sequence digit before the check code (18) or the last digit (15) is odd for men.
        char sexDigit = idCard.length() == 18 ? idCard.charAt(16) : idCard.charAt(14);
        String sex = (sexDigit - '0') % 2 == 1 ? MALE : FEMALE;
        return new IdCardInfo(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(birthday), sex);
    }

    public static IdCardInfo parseInfo(String idCard) {
        return parseIdCard(idCard);
    }

    private static boolean isProvinceCode(String code) {
        for (String c : PROVINCE_CODES) {
            if (c.equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static char checkCode(String idCard) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }

    /**
     * The birthday the number carries, or null when it is no real date, lies in the future or
     * more than 150 years back.
     */
    private static Date readBirthday(String idCard) {
        String text = idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date date = format.parse(text);
            Calendar oldest = Calendar.getInstance();
            oldest.add(Calendar.YEAR, -150);
            if (date.after(new Date()) || date.before(oldest.getTime())) {
                return null;
            }
            return date;
        } catch (ParseException e) {
            return null;
        }
    }
}
