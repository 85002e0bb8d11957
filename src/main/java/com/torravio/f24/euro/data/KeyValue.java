/*
 * Holds one public string key paired with one string value.
 */
package com.torravio.f24.euro.data;

public class KeyValue {
    public String key;
    public String value;
}
