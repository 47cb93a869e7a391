/*
 * Serializable holder of the ad count that accompanies a WebItem.
 */
package com.lorririx.smart.domain;

import java.io.Serializable;

/**
 * The ads that come with a WebItem.
 */
class AdInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int adCount;

	public int getAdCount() {
		return adCount;
	}
}
