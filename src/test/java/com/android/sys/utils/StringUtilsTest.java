/*
 * Checks the StringUtils input checks for mobile and landline numbers, passwords, emails, integers
 * and empty text, plus its MD5 password digest. Each test calls the static helpers with edge
 * inputs: one character too few or too many, surrounding spaces, non-ASCII text, null and the
 * literal text "null".
 */
package com.android.sys.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input checks the login, password and profile screens rest on. */
public class StringUtilsTest {

    @Test
    public void mobileIsElevenDigitsStartingWith13To19() {
        assertTrue(StringUtils.isPhoneNumber("13800000001"));
        // Spaces around the number are trimmed before the check.
        assertTrue(StringUtils.isMobile(" 19912345678 "));
        // The second digit 2 falls outside 3 to 9, so the number is rejected.
        assertFalse(StringUtils.isMobile("12800000001"));
        assertFalse(StringUtils.isMobile("1380000000"));
        assertFalse(StringUtils.isMobile("138000000012"));
        assertFalse(StringUtils.isMobile("1380000000a"));
        assertFalse(StringUtils.isPhoneNumber(null));
    }

    @Test
    public void phoneIsAMobileOrALandlineWithOptionalAreaCodeAndExtension() {
        assertTrue(StringUtils.isValidPhone("13800000001"));
        // A landline may carry an area code joined with a dash.
        assertTrue(StringUtils.isValidPhone("0571-88886666"));
        assertTrue(StringUtils.isValidPhone("88886666"));
        // A trailing dash and an extension are accepted after the local number.
        assertTrue(StringUtils.isValidPhone("010-1234567-123"));
        assertFalse(StringUtils.isValidPhone("12345"));
        assertFalse(StringUtils.isValidPhone("0571-888"));
    }

    @Test
    public void passwordIsSixToSixteenPrintableCharactersWithoutSpaces() {
        assertTrue(StringUtils.isValidPassword("abc123"));
        // Exactly sixteen characters still pass, and the seventeen in the next check do not.
        assertTrue(StringUtils.isValidPassword("Abc!23456789012_"));
        assertFalse(StringUtils.isValidPassword("abc12"));
        assertFalse(StringUtils.isValidPassword("Abc!23456789012_x"));
        assertFalse(StringUtils.isValidPassword("abc 123"));
        // Non-ASCII characters fail the check even when the length fits.
        assertFalse(StringUtils.isValidPassword("密码123456"));
        assertFalse(StringUtils.isValidPassword(null));
    }

    @Test
    public void emailAndNumberChecks() {
        assertTrue(StringUtils.isEmail("doctor.zhang@example.cn"));
        assertFalse(StringUtils.isEmail("doctor@example"));
        assertFalse(StringUtils.isEmail("doctor example.cn"));
        assertTrue(StringUtils.isNumeric("-42"));
        assertFalse(StringUtils.isNumeric("4.2"));
    }

    @Test
    public void emptyCoversNullBlankAndTheTextNull() {
        // The cast selects the CharSequence overload of isEmpty for the bare null.
        assertTrue(StringUtils.isEmpty((CharSequence) null));
        assertTrue(StringUtils.isEmpty(""));
        // The literal text "null" counts as empty.
        assertTrue(StringUtils.isEmpty("null"));
        // A space is not empty, though isBlank below treats whitespace as blank.
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isBlank(" \t"));
        // Zero counts as not valid, while any other digit here passes.
        assertFalse(StringUtils.isValid("0"));
        assertTrue(StringUtils.isValid("7"));
    }

    @Test
    public void passwordDigestIsLowerCaseMd5() {
        // The digest is the 32-character lower-case hex MD5 of the input.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", StringUtils.encryptPassword("123456"));
        // Both encode and encrypt must give the same digest.
        assertEquals(StringUtils.encrypt("test1234"), StringUtils.encode("test1234"));
        assertEquals("", StringUtils.encrypt(""));
    }
}
