/*
 * Plain holder a player fills to answer getSegmentInfo; a single-file player reports segment 0 of
 * 1, starting at 0 and ending at the duration.
 */
package com.lorririx.smart.play.call;

import com.lorririx.smart.domain.SubItem;

/**
 * Where a position falls among a video's segments: the segment, its count, the offset inside the
 * segment, and the segment's start and end on the whole timeline, all in ms.
 */
public class SegmentInfo {

	private int segId;
	private int segCount;
	/**
	 * Offset inside the segment, not on the whole timeline.
	 */
	private int segPos;
	private int segStart;
	private int segEnd;
	/**
	 * The segment's SubItem; null for a single file with no segment map.
	 */
	private SubItem subItem;

	public int getSegId() {
		return segId;
	}

	public void setSegId(int segId) {
		this.segId = segId;
	}

	public int getSegCount() {
		return segCount;
	}

	public void setSegCount(int segCount) {
		this.segCount = segCount;
	}

	public int getSegPos() {
		return segPos;
	}

	public void setSegPos(int segPos) {
		this.segPos = segPos;
	}

	public int getSegStart() {
		return segStart;
	}

	public void setSegStart(int segStart) {
		this.segStart = segStart;
	}

	public int getSegEnd() {
		return segEnd;
	}

	public void setSegEnd(int segEnd) {
		this.segEnd = segEnd;
	}

	public SubItem getSubItem() {
		return subItem;
	}

	public void setSubItem(SubItem subItem) {
		this.subItem = subItem;
	}
}
