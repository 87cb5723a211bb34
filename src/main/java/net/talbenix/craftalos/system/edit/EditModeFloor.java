/*
 * Builds the static floor model for edit mode: white slabs stepping from 2 to 14 wide as z falls
 * from 7 to 1, a 6 by 10 slab at z -5, and a 72 by 72 base beneath them all.
 */
package net.talbenix.craftalos.system.edit;

import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.model.BoxShape;

class EditModeFloor {
    static Model makeFloor() {
        ModelGroup group = new ModelGroup();
        Shape box = new BoxShape(2, 1, 2, TextureEnum.WHITE.getAsInfo());
        box.moveP(Vector.Y_AXIS, -0.5);
        box.moveP(Vector.Z_AXIS, 7);
        group.addModels(box);
        box = new BoxShape(6, 1, 2, TextureEnum.WHITE.getAsInfo());
        box.moveP(Vector.Y_AXIS, -0.5);
        box.moveP(Vector.Z_AXIS, 5);
        group.addModels(box);
        box = new BoxShape(10, 1, 2, TextureEnum.WHITE.getAsInfo());
        box.moveP(Vector.Y_AXIS, -0.5);
        box.moveP(Vector.Z_AXIS, 3);
        group.addModels(box);
        box = new BoxShape(14, 1, 2, TextureEnum.WHITE.getAsInfo());
        box.moveP(Vector.Y_AXIS, -0.5);
        box.moveP(Vector.Z_AXIS, 1);
        group.addModels(box);
        box = new BoxShape(6, 1, 10, TextureEnum.WHITE.getAsInfo());
        box.moveP(Vector.Y_AXIS, -0.5);
        box.moveP(Vector.Z_AXIS, -5);
        group.addModels(box);

        Shape floor = new BoxShape(72, 1, 72, TextureEnum.WHITE.getAsInfo());
        floor.setColor(0x888888FF);
        // Moved 0.01 further down than the slabs so the base's top face does not coincide with
        // theirs.
        floor.moveP(Vector.Y_AXIS, -0.51);
        group.addModels(floor);
        return group;
    }
}
