/*
 * Serializable tab-bar style; FullNewsDelegate parses its hex colors and uses defaults for empty
 * ones.
 */
package com.yd.em;

import java.io.Serializable;

public class EmTabStyle implements Serializable {

    public String normalTextColor;
    public String selectedTextColor;
    public String indicatorColor;
    public int indicatorHeight;
    public String backgroundColor;

}
