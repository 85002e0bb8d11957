/*
 * Holds one odds table: column headers, rows of Odd, a display value and a title.
 */
package com.torravio.f24.euro.data.model;

import java.util.ArrayList;

public class MatchOdds {
    public ArrayList<String> header;
    public ArrayList<Odd> list;
    public String display;
    public String title;
}
