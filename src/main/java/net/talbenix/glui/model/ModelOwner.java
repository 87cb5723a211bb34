/*
 * Marker type for model owners; declares no members.
 */
package net.talbenix.glui.model;

public interface ModelOwner {
}
