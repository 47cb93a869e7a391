/*
 * Serializable type with no fields of its own besides serialVersionUID.
 */
package com.lorririx.smart.domain;

import java.io.Serializable;

/**
 * One episode in a WebItem's episode list.
 */
class DramaItem implements Serializable {

	private static final long serialVersionUID = 1L;
}
