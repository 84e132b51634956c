/*
 * Serializable holder for the H5 title bar's height and hex color strings.
 */
package com.yd.em;

import java.io.Serializable;

public class EmH5BarStyle implements Serializable {

    public int barHeight;//H5标题栏高度
    public String backgroundColor;//标题栏背景色,十六进制描述
    public String iconColor;//标题栏中的返回和分享按钮颜色,十六进制描述
}
