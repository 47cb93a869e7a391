package com.lorririx.smart.core;

/**
 * The decode times CodecEngine keeps for its frames.
 */
class ListTime {
}
