/*
 * Parts whose color can be chosen receive a palette entry through setTex.
 */
package net.talbenix.craftalos.game;

/**
 * 色を選択できる部品に用います
 */
public interface ColorSettable {
	void setTex(ColorEnum color);
}
