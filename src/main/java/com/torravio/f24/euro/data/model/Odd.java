/*
 * Holds one odds row: a title and its list of OddValue entries.
 */
package com.torravio.f24.euro.data.model;

import java.util.ArrayList;

public class Odd {
    public String title;
    public ArrayList<OddValue> values;
}
