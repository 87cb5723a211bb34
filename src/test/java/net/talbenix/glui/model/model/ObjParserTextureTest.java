/*
 * Writes a small OBJ file with one textured quad and one plain triangle, parses it, and checks the
 * texture rectangle each shape takes from the given texture area.
 */
package net.talbenix.glui.model.model;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.glui.system.utils.ObjParser;

class ObjParserTextureTest {
	@Test
	void aQuadWithTextureCoordinatesTakesThatPartOfTheTexture() throws Exception {
		Path file = Path.of(FileUtils.APP_DIR, "objparser_test.obj");
		Files.writeString(file, String.join("\n",
				"v 0 0 0", "v 1 0 0", "v 1 0 1", "v 0 0 1",
				"vt 0.25 0.75", "vt 0.75 0.75", "vt 0.75 0.25", "vt 0.25 0.25",
				"f 1/1 2/2 3/3 4/4", "f 1 2 3", ""));
		try {
			// A texture area at (1024, 512), 256 pixels wide and 128 high.
			var parser = new ObjParser("objparser_test.obj", new TextureInfo(0, 1024, 512, 256, 128));
			var shapes = parser.getModel().getAllChildren();
			// One shape per face, in file order.
			assertEquals(2, shapes.size());
			// the quad passes D,A,B,C: from D (0.25, v=1-0.25) to B (0.75, v=1-0.75)
			float[] quad = ((PlaneShape) shapes.get(0)).getTexCoords();
			// x = 1024 + 0.25×256 = 1088, y = 512 + (1 − 0.25)×128 = 608, width = (0.75 −
			// 0.25)×256 = 128, height = ((1 − 0.75) − (1 − 0.25))×128 = −64.
			assertArrayEquals(new float[] { 1024 + 64, 512 + 96, 128, -64 }, new float[] { quad[0], quad[1], quad[2], quad[3] });
			// a face without coordinates takes the whole texture
			float[] tri = ((PolygonShape) shapes.get(1)).getTexCoords();
			assertArrayEquals(new float[] { 1024, 512, 256, 128 }, new float[] { tri[0], tri[1], tri[2], tri[3] });
		} finally {
			Files.delete(file);
		}
	}
}
