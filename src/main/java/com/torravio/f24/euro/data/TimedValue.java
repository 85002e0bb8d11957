package com.torravio.f24.euro.data;

import java.util.Date;

/**
 * Pairs a code and text with the time they were last updated.
 */
class TimedValue {
    Date updatedAt;
    int code;
    String text;
}
