/*
 * Casts rays at a 2×2×2 box centred on the origin and checks the hit distance, point and face
 * normal, and that a ray ending too soon or passing to the side returns null.
 */
package net.talbenix.glui.model.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.model.utils.RayCast;

class RayCastBoxShapeTest {
	private static BoxShape box() {
		BoxShape box = new BoxShape(2, 2, 2, new TextureInfo(0, 0, 0, 128, 128));
		// Global coordinates are confirmed first, then the bound is built over them.
		box.callConfirmCoordinate();
		box.setBound();
		return box;
	}

	@Test
	void aRayHitsTheNearFaceOfABox() {
		RayCast.CastResult r = new RayCast(new MutVector().set(0.3, 0.2, -10), new MutVector().set(0, 0, 1), 100)
				.cast(box());
		assertNotNull(r);
		// From z = −10 to the near face at z = −1 is 9.
		assertEquals(9, r.dist, 1e-6);
		assertEquals(-1, r.point.getZ(), 1e-6);
		// the face met is the one facing the ray
		assertEquals(-1, Vector.Dot(r.getNormal(), new MutVector().set(0, 0, 1)), 1e-6);
	}

	@Test
	void aRayThatEndsShortOrPassesBesideMissesTheBox() {
		// A length of 8.5 ends 0.5 short of the face 9 away.
		assertNull(new RayCast(new MutVector().set(0, 0, -10), new MutVector().set(0, 0, 1), 8.5).cast(box()));
		// x = 1.5 lies beyond the box's half width of 1.
		assertNull(new RayCast(new MutVector().set(1.5, 0, -10), new MutVector().set(0, 0, 1), 100).cast(box()));
	}
}
