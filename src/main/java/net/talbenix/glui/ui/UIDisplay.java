/*
 * Turns one frame of component drawing into a ModelGroup. draw() clears the group, lays the root
 * FrameLayout over the whole size and draws it; components add their models through draw(Model),
 * and the group's coordinates are confirmed last. The size is 1000 by 1000 until setSize is
 * called, and the scale is read from the game's config.
 */
package net.talbenix.glui.ui;

import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.system.Game;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.core.Rect;
import net.talbenix.ui.layout.FrameLayout;

public class UIDisplay extends DisplayInfo {

	private int width = 1000, height = 1000;
	private final ModelGroup modelGroup = new ModelGroup();
	private final Layout root = new FrameLayout(this);
	private final Game context;

	public UIDisplay(Game context) {
		this.context = context;
	}

	public Game getContext() {
		return context;
	}

	public Layout getRootLayout() {
		return root;
	}

	/**
	 * Also resets the clip rect to the new full area, replacing the Short.MAX_VALUE default from
	 * DisplayInfo.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		setClipRect(new Rect(0, 0, width, height));
	}

	/**
	 * The clear has to come before the tree is drawn, or the previous frame's models would stay in
	 * the group next to the new ones.
	 */
	public void draw() {
		modelGroup.clearChildren();
		root.setRect(0, 0, getWidth(), getHeight());
		root.callDraw();
		modelGroup.callConfirmCoordinate();
	}

	public void draw(Model model) {
		modelGroup.addModels(model);
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public double getScale() {
		return context.getConfig().getUiScale();
	}

	public ModelGroup getModel() {
		return modelGroup;
	}

}
