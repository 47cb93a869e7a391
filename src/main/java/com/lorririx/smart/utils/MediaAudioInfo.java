package com.lorririx.smart.utils;

/**
 * One audio stream of a media file.
 */
public class MediaAudioInfo {
}
