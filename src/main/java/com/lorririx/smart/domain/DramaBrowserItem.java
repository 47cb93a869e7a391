/*
 * Serializable type with no fields besides its serialVersionUID.
 */
package com.lorririx.smart.domain;

import java.io.Serializable;

/**
 * One site's way of showing a WebItem's episodes.
 */
class DramaBrowserItem implements Serializable {

	private static final long serialVersionUID = 1L;
}
