/*
 * Routes incoming text to one of three layouts by its prefix, replacing that layout's contents
 * with one label per text line. Mission and tips text stays until replaced, while unprefixed text
 * is shown large and cleared later by update. setText and update share bigRemainTime, a countdown
 * that only unprefixed text arms and that update lowers once per call.
 */
package net.talbenix.craftalos.system.client;

import net.talbenix.glui.ui.Label;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

class ClientModeTextManager {
  private final DisplayInfo uiDisplay;
  private final Layout bigLayout;
  private final Layout missionLayout;
  private final Layout tipsLayout;
  private int bigRemainTime = -1;

  public ClientModeTextManager(DisplayInfo uiDisplay, Layout bigLayout, Layout missionLayout, Layout tipsLayout) {
    this.uiDisplay = uiDisplay;
    this.bigLayout = bigLayout;
    this.missionLayout = missionLayout;
    this.tipsLayout = tipsLayout;
  }

  public void setText(String text) {
    if (text.startsWith("#mission")) {
      missionLayout.clear();
      // substring(8) drops the "#mission" prefix; each remaining line becomes its own trimmed
      // size-30 label, so "#mission\n a\n b" yields two labels.
      text.substring(8).trim().lines().map(t -> new Label(uiDisplay, 30, t.trim()))
          .forEach(label -> missionLayout.add(label));
    } else if (text.startsWith("#tips")) {
      tipsLayout.clear();
      text.substring(5).trim().lines().map(t -> new Label(uiDisplay, 30, t.trim()))
          .forEach(label -> tipsLayout.add(label));
    } else if (text.startsWith("#big")) {
      bigLayout.clear();
      text.substring(4).trim().lines().map(t -> new Label(uiDisplay, 96, t.trim()))
          .forEach(label -> bigLayout.add(label));
      // -1 disarms the countdown, so "#big" text stays until the next text replaces it.
      bigRemainTime = -1;
    } else {
      bigLayout.clear();
      // Other text only loses its first character; an empty string throws
      // StringIndexOutOfBoundsException here, and null already throws at startsWith.
      text.substring(1).trim().lines().map(t -> new Label(uiDisplay, 72, t.trim()))
          .forEach(label -> bigLayout.add(label));
      bigRemainTime = 180;
    }
  }

  public void update() {
    // Post-decrement: starting from 180, the call that sees 1 leaves 0 and clears the layout,
    // which is the 180th update after setText.
    if (bigRemainTime-- >= 0) {
      if (bigRemainTime == 0) {
        bigLayout.clear();
      }
    }
  }
}
