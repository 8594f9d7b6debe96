/*
 * Stand-in for SVGAVideoEntity of SVGAPlayer, which no registry serves: a parsed animation.
 * The stand-in keeps only the file's bytes; it draws no frames.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
