/*
 * Holds the advertising id that ApplicationInfo.getAdId returns.
 */
package com.torravio.f24.euro.data.model;

class AdInfo {
    String id;
}
