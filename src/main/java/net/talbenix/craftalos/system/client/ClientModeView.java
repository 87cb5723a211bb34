/*
 * Builds the client HUD from two XML layouts, a loading screen and the in-game root, then inserts
 * code-made parts into their named slots. Setters refresh the FPS, endurance, energy, crosshair
 * and key hints. The constructor only creates and looks up components, so initUI must run
 * afterwards to size the crosshair images and fill the state layout. The text manager is handed
 * three named sub-layouts of the root layout.
 */
package net.talbenix.craftalos.system.client;

import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.glui.system.utils.GluiXMLLayoutParser;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.Image;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.CenterLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

class ClientModeView {

  /**
   * Loading indicator whose text cycles through zero to three dots.
   */
  private static class LoadingLabel extends Label {
    private static final int TIME = 60;
    private int time = 0;
    private int cnt = 0;

    protected LoadingLabel(DisplayInfo display) {
      super(display, 64, ".");
      this.setWidth(50);
    }

    @Override
    protected void draw(int x, int y, int width, int height) {
      super.draw(x, y, width, height);
      // Counts draw calls, not elapsed time, so the dot count advances every 60 frames and its
      // speed follows the frame rate; from cnt 3, (3+1)%4 gives 0 and an empty text.
      if (++time < TIME) {
        return;
      } else {
        time = 0;
        cnt = (cnt + 1) % 4;
      }
      String s = "";
      for (int i = 0; i < cnt; i++) {
        s += ".";
      }
      setText(s);

    }
  }

  private final DisplayInfo uiDisplay;
  final Component loadingLayout;
  final Component rootLayout;
  final Layout center;

  private final Label fpsLabel;
  private final Label enduranceLabel;
  private final Component energyBar;

  private final Component normalCenter;
  private final Component hitCenter;

  private final ClientModeTextManager textManager;

  public ClientModeView(DisplayInfo uiDisplay) {
    this.uiDisplay = uiDisplay;
    // The null-returning supplier is what parseOrElse is given as a fallback; the next line
    // assumes the result has a Layout named "loading-frame".
    loadingLayout = new GluiXMLLayoutParser().parseOrElse(uiDisplay,
        getClass().getResourceAsStream("loading_layout.xml"), () -> null);
    ((Layout) loadingLayout.getComponentByName("loading-frame")).add(new LoadingLabel(uiDisplay));
    rootLayout = new GluiXMLLayoutParser().parseOrElse(uiDisplay,
        getClass().getResourceAsStream("client_mode_layout.xml"), () -> null);
    fpsLabel = (Label) rootLayout.getComponentByName("fps-label");
    // Built in code rather than in XML; initUI places it in the state layout under the energy bar.
    enduranceLabel = new Label(uiDisplay, 45);
    energyBar = new Background(uiDisplay, UIColor.WHITE, UIColor.NONE, 0);
    center = new CenterLayout(uiDisplay);
    normalCenter = new Image(uiDisplay, TextureEnum.UI_CLIENT_CENTER.getAsInfo());
    hitCenter = new Image(uiDisplay, TextureEnum.UI_CLIENT_CENTER_HIT.getAsInfo());
    textManager = new ClientModeTextManager(uiDisplay, (Layout) rootLayout.getComponentByName("big-label-layout"),
        (Layout) rootLayout.getComponentByName("mission-label-layout"),
        (Layout) rootLayout.getComponentByName("tips-label-layout"));
  }

  void initUI() {
    // Crosshair images are 128 units scaled by the display, e.g. scale 1.5 gives 192.
    normalCenter.setWidth((int) (128 * uiDisplay.getScale()));
    normalCenter.setHeight((int) (128 * uiDisplay.getScale()));
    hitCenter.setWidth((int) (128 * uiDisplay.getScale()));
    hitCenter.setHeight((int) (128 * uiDisplay.getScale()));

    // Starts with the restart hint shown.
    setOpLayout(true);

    VerticalLinearLayout stateLayout = (VerticalLinearLayout) rootLayout.getComponentByName("state-layout");
    stateLayout.setAlign(VerticalLinearLayout.LEFT);
    stateLayout.setMargin(30);
    stateLayout.add(energyBar);
    // The bar's height is fixed here; setEnergy sets its width.
    energyBar.setMinHeight(8);
    stateLayout.add(enduranceLabel);
    enduranceLabel.setMinWidth(90);
    enduranceLabel.setAlign(Label.Align.RIGHT);
  }

  /**
   * Rebuilds the hints in the order flip, optional restart, action; clearing first makes repeated
   * calls replace the hints rather than append them.
   */
  void setOpLayout(boolean canRestart) {
    Layout opLayout = (Layout) rootLayout.getComponentByName("op-layout");
    opLayout.clear();
    Label label = new Label(uiDisplay, 30);
    label.setText(StringManager.lang.clientFlipKey("F"));
    opLayout.add(label);
    if (canRestart) {
      label = new Label(uiDisplay, 30);
      label.setText(StringManager.lang.clientRestartKey("Enter"));
      opLayout.add(label);
    }
    label = new Label(uiDisplay, 30);
    label.setText(StringManager.lang.clientActionKey("Z"));
    opLayout.add(label);
  }

  /**
   * Removing before adding keeps a single copy when the same minimap is set again.
   */
  void setMiniMap(MiniMap miniMap) {
    Layout frame = (Layout) rootLayout.getComponentByName("map-frame");
    frame.remove(miniMap.getComponent());
    frame.add(miniMap.getComponent());
  }

  void setFps(float fps) {
    fpsLabel.setText(String.format("%.1f", fps));
  }

  void setEndurance(int endurance, boolean red) {
    enduranceLabel.setText(String.format("%d", endurance));
    // The flag switches the label between the two packed colors, the first when red is true.
    enduranceLabel.setColor(red ? 0xA00000FF : 0xFFFFFFFF);
  }

  void setEnergy(double energy) {
    // Energy is a fraction of the endurance label's preferred width, e.g. 0.5 with a width of 90
    // gives a bar 45 wide.
    energyBar.setMinWidth((int) (energy * enduranceLabel.getPreferredWidth()));
  }

  void setCenter(boolean hit) {
    // The center layout holds exactly one of the two images at a time.
    center.clear();
    center.add(hit ? hitCenter : normalCenter);
  }

  ClientModeTextManager getTextManager() {
    return textManager;
  }
}
