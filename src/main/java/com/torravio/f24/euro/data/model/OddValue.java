/*
 * Plain holder of one odds value's id, name, value and action strings.
 */
package com.torravio.f24.euro.data.model;

public class OddValue {
    public String id;
    public String name;
    public String value;
    public String action;
}
