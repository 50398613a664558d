package com.quasavex.cvclient;

/**
 * The buttons whose state CVController reports.
 */
public enum ButtonNum {
    home, app, click, volumeUp, volumeDown, buttonAX, buttonBY, buttonLG, buttonRG
}
