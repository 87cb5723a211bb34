package net.talbenix.glui.model;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.FloatBuffer;

import org.junit.jupiter.api.Test;

import net.talbenix.glui.display.DualDrawData;
import net.talbenix.glui.model.model.BoxShape;

/** What a frame hands the renderer, as GLRenderer fills one DualDrawData per frame. */
class ShapeDrawTest {
	private static final TextureInfo TEX = new TextureInfo(0, 0, 0, 128, 128);

	@Test
	void aFixedMapDrawsNoShapeOfAHiddenGroup() {
		// as RoboConMap2022 builds its walls: a hidden group of colliders beside a shown one
		ModelGroup shown = new ModelGroup(true, true), hidden = new ModelGroup(false, true), map = new ModelGroup();
		shown.addModels(new BoxShape(1, 1, 1, TEX));
		hidden.addModels(new BoxShape(1, 1, 1, TEX));
		map.addModels(shown, hidden);
		map.fix();
		DualDrawData data = new DualDrawData(1000);
		map.putDrawData(data);
		assertEquals(12 * 3, data.getOpaqueData().getIndexNum(), "one box, twelve triangles");
	}

	@Test
	void aTextureSetAfterDrawingReachesTheNextFrame() {
		BoxShape box = new BoxShape(2, 2, 2, TEX);
		box.callConfirmCoordinate();
		DualDrawData data = new DualDrawData(1000);
		box.putDrawData(data);
		data.reset();
		// as MotorBlock marks a side: both triangles of it
		box.setTex(0, new TextureInfo(0, 512, 256, 128, 128));
		box.setTex(1, new TextureInfo(0, 512, 256, 128, 128));
		box.putDrawData(data);
		FloatBuffer area = FloatBuffer.allocate(1000);
		data.getOpaqueData().setTextureAreaToBuffer(area);
		// a corner of that side
		int corner = box.getFaces()[0];
		assertEquals(512, area.get(corner * 4));
		assertEquals(256, area.get(corner * 4 + 1));
	}
}
