/*
 * Stand-in for the LCD (second screen) device handle of the smart-glasses device SDK
 * (com.selvovel.glass3): no glasses are attached here, so it carries nothing.
 */
package com.selvovel.glass3.sdk.lcd;

public class LcdDevice {
}
