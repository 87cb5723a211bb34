/*
 * Projects tracked models onto a square overhead map that is centered on a viewer position and
 * turned to the viewer's heading. Models are registered either as sized dots or as rectangular
 * area outlines. setCenter fixes the position and axes, and update then repositions every
 * component. The model-to-component map is what update walks and removeModel looks up.
 */
package net.talbenix.craftalos.system.client;

import java.util.HashMap;
import java.util.Map;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.utils.Bound;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.MultiLineComponent;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.layout.AbsoluteLayout;

/**
 * 簡易的なマップです。
 */
class MiniMap {
  private static final int SIZE = 250;
  /**
   * World distance from the map center to its edge: with 2000, a point 1000 units along an axis
   * lands on the border.
   */
  private static final double SCALE = 2000d;
  private final DisplayInfo display;
  private final AbsoluteLayout layout;
  /**
   * The component's type picks the update path: MultiLineComponent entries are redrawn as
   * outlines, all others are moved as dots.
   */
  private final Map<Model, Component> models = new HashMap<>();
  private Vector pos = Vector.ZERO;
  private Vector x = Vector.X_AXIS;
  /**
   * Kept mutable and reused, so setCenter overwrites it in place.
   */
  private MutVector z = new MutVector().set(Vector.Z_AXIS);

  public MiniMap(DisplayInfo display) {
    this.display = display;
    this.layout = new AbsoluteLayout(display);
    layout.setWidth((int) (SIZE * display.getScale()));
    layout.setHeight((int) (SIZE * display.getScale()));
  }

  public void addModel(Model model, int color, int size) {
    if (model == null)
      return;
    Component component = new Background(display, color);
    component.setWidth((int) (size * display.getScale()));
    component.setHeight((int) (size * display.getScale()));
    models.put(model, component);
    layout.add(component);
  }

  public void addArea(Model model, int color) {
    if (model == null)
      return;
    Component component = new MultiLineComponent(display, color);
    component.setWidth((int) (SIZE * display.getScale()));
    component.setHeight((int) (SIZE * display.getScale()));
    models.put(model, component);
    layout.add(component);
  }

  public void removeModel(Model model) {
    layout.remove(models.remove(model));
  }

  public void clearModel() {
    models.clear();
    layout.clear();
  }

  public void setCenter(Vector pos, Vector axis) {
    this.pos = pos;
    // The axis is made orthogonal to Y and resized to length 1; x is its cross product with Y,
    // also unit length, and these two become the map's screen axes.
    z.set(axis).toOrthogonal(Vector.Y_AXIS).resize(1);
    x = MutVector.Cross(z, Vector.Y_AXIS).resize(1);
  }

  public void update() {
    models.entrySet().stream().forEach(e -> {
      Model m = e.getKey();
      Component c = e.getValue();
      if (c instanceof MultiLineComponent) {
        updateArea(m, (MultiLineComponent) c);
      } else {
        // Combines pos with the model's bound center, then places the component so its middle, not
        // its corner, sits on the projected point.
        Vector modelPos = new MutVector().set(pos, m.getBound().getCenter());
        layout.setPlace(c, worldToMapX(modelPos) - c.getRect().getWidth() / 2,
            worldToMapY(modelPos) - c.getRect().getHeight() / 2);
      }
    });
  }

  private void updateArea(Model m, MultiLineComponent c) {
    Bound b = m.getBound();
    // Corners of the bound's footprint at y=0, made relative to pos by adding -1 times pos; the
    // four lines join a-b-c-d-a to close the rectangle.
    MutVector va = new MutVector().set(b.getMinX(), 0, b.getMinZ()).add(pos, -1);
    MutVector vb = new MutVector().set(b.getMaxX(), 0, b.getMinZ()).add(pos, -1);
    MutVector vc = new MutVector().set(b.getMaxX(), 0, b.getMaxZ()).add(pos, -1);
    MutVector vd = new MutVector().set(b.getMinX(), 0, b.getMaxZ()).add(pos, -1);
    // Cleared first so each update redraws the outline instead of piling up lines.
    c.clear();
    c.addLine(worldToMapX(va), worldToMapY(va), worldToMapX(vb), worldToMapY(vb));
    c.addLine(worldToMapX(vb), worldToMapY(vb), worldToMapX(vc), worldToMapY(vc));
    c.addLine(worldToMapX(vc), worldToMapY(vc), worldToMapX(vd), worldToMapY(vd));
    c.addLine(worldToMapX(vd), worldToMapY(vd), worldToMapX(va), worldToMapY(va));
  }

  private int worldToMapX(Vector modelPos) {
    // Map center minus the projection scaled by width/SCALE, so positive x moves left; width 250
    // and dot 400 give 125 - 50 = 75.
    return (int) (layout.getRect().getWidth() / 2 - Vector.Dot(x, modelPos) * layout.getRect().getWidth() / SCALE);
  }

  private int worldToMapY(Vector modelPos) {
    // Same mapping on z, so positive z moves up the map.
    return (int) (layout.getRect().getHeight() / 2 - Vector.Dot(z, modelPos) * layout.getRect().getHeight() / SCALE);
  }

  public Component getComponent() {
    return layout;
  }
}
