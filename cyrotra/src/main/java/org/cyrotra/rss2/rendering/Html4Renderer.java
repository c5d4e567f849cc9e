/*
 * Reuses Html3Renderer's table-based rendering unchanged and overrides nothing.
 */
package org.cyrotra.rss2.rendering;

public class Html4Renderer extends Html3Renderer {

}
