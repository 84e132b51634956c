/*
 * Serializable colors and sizes for title and source text.
 */
package com.yd.em;

import java.io.Serializable;

public class EmTextStyle implements Serializable {

    public String titleColor;
    public String sourceColor;
    public int titleSize;
    public int sourceSize;
}
