package com.torravio.f24.euro.data;

/**
 * Three integer counts, distinguished only by position.
 */
class Counters {
    int first;
    int second;
    int third;
}
