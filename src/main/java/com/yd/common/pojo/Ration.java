/*
 * Describes an ad channel with its weight, priority and placements, and orders instances by
 * priority alone, so sorting puts the lowest priority value first.
 */
package com.yd.common.pojo;

import java.io.Serializable;
import java.util.List;

public class Ration implements Serializable, Comparable<Ration> {

	private static final long serialVersionUID = -8074961668872458031L;

	public int type = 0;

	public String name = "";

	public double weight = 0;

	public int priority = 0;

	public String suffixKey = "";

	public String typeKey = "";

	public int isNative = 0;

    public int isChina;// 是否是国内渠道

	/** 广告渠道所对应的广告位*/
	public List<AdPlace> adplaces;

    public int advertiserId;

	/**
	 * Example: priorities 1 and 3 give -1, so 1 sorts first; equal priorities give 0 whatever the
	 * weight.
	 */
	@Override
	public int compareTo(Ration another) {
		if(this.priority < another.priority) {
			return  -1;
		} else if(this.priority > another.priority) {
			return  1;
		}
		return 0;
	}
}
