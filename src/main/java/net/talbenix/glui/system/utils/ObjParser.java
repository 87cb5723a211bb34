/*
 * Loads a Wavefront OBJ file, plus any MTL library it names, into a tree of ModelGroup objects.
 * The constructor reads the whole file and runs parse, which dispatches each line by its keyword
 * prefix. Vertex, normal and texture lines fill index-aligned lists, mtllib and usemtl fill and
 * select a current colour, and g selects a current group. Each f line becomes shapes that take the
 * current colour and go into the current group. That state is read when a face is parsed, so
 * usemtl and g only affect later faces, and a usemtl before its mtllib falls back to the default
 * colour.
 */
package net.talbenix.glui.system.utils;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.stream.Collectors;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.model.model.PlaneShape;
import net.talbenix.glui.model.model.PolygonShape;

public class ObjParser {

	/**
	 * Default face colour, in the same RGBA packing that selectMateial produces; it is used
	 * whenever usemtl names an unknown material.
	 */
	private static final int DEFAULT_COLOR = 0xDEDACBFF;

	private final TextureInfo texture;
	private final String file;
	private final String src;

	/**
	 * Filled in file order, so the n-th v line ends up at index n; a face index of 0 means
	 * "absent" and is checked before any lookup.
	 */
	private final List<Vector> points = new ArrayList<>();
	private final List<Vector> normals = new ArrayList<>();
	private final List<Vector> textures = new ArrayList<>();

	/**
	 * Maps a group name to its group; "_root" maps to root, and getModel(String) returns null for
	 * names never seen.
	 */
	private final Map<String, ModelGroup> groups = new HashMap<>();
	private final Map<String, Color> materials = new HashMap<>();

	/**
	 * Colour given to every face parsed from here on; only usemtl lines change it.
	 */
	private int mat = DEFAULT_COLOR;

	private ModelGroup root = new ModelGroup();
	/**
	 * Faces are added here; until the first g line this is root itself.
	 */
	private ModelGroup group = root;

	public ObjParser(final String file, final TextureInfo texture) throws FileNotFoundException {
		this.file = file;
		this.texture = texture;
		this.src = FileUtils.loadFile(file);

		// OBJ indices start at 1, so index 0 is a placeholder
		this.points.add(null);
		this.normals.add(null);
		this.textures.add(null);
		// The material name "None" is available before any mtllib is read.
		this.materials.put("None", Color.decode("#dedacb"));
		this.groups.put("_root", root);

		// Parsing runs inside the constructor, so a constructed parser already holds the complete
		// model.
		this.parse();
	}

	public ModelGroup getModel() {
		return this.root;
	}

	public ModelGroup getModel(final String name) {
		return this.groups.get(name);
	}

	private void parse() {
		try (Scanner scan = new Scanner(this.src)) {
			while (scan.hasNextLine()) {
				final String line = scan.nextLine();
				// Each prefix includes its trailing space, so "vn " and "vt " lines never match "v
				// ". Lines with any other prefix or with leading whitespace are skipped.
				if (line.startsWith("v ")) {
					this.parseVector(line);
				} else if (line.startsWith("vn ")) {
					this.parseNormal(line);
				} else if (line.startsWith("vt ")) {
					this.parseTexture(line);
				} else if (line.startsWith("f ")) {
					this.parseFace(line);
				} else if (line.startsWith("mtllib ")) {
					this.parseMaterial(line);
				} else if (line.startsWith("usemtl ")) {
					this.selectMateial(line);
				} else if (line.startsWith("g ")) {
					this.selectGroup(line);
				}
			}
		}
		// Called once, only after every face is in the tree.
		this.root.callConfirmCoordinate();
		this.root.setBound();
	}

	private void selectGroup(final String line) {
		// The key is the text between "g " and the last underscore, so "g body_1" and "g body_2"
		// share the group "body". A name without an underscore is used whole.
		final int end = line.lastIndexOf("_");
		final String name = line.substring(2, end < 0 ? line.length() : end);
		// A repeated name reuses its group instead of adding a second child to root, so its faces
		// accumulate in one place.
		if (!this.groups.containsKey(name)) {
			this.group = new ModelGroup();
			this.groups.put(name, this.group);
			this.root.addModels(this.group);
		} else {
			this.group = this.groups.get(name);
		}
	}

	private void selectMateial(final String line) {
		// Everything after "usemtl ", including any spaces, is the lookup key.
		final String materialName = line.substring(7);
		if (this.materials.containsKey(materialName)) {
			final Color c = this.materials.get(materialName);
			// Color.getRGB is ARGB: shifting left by 8 drops the alpha byte and the OR puts it
			// back at the bottom, giving RGBA. For red 255 and alpha 128, 0x80FF0000 << 8 is
			// 0xFF000000, and OR 0x80 gives 0xFF000080.
			this.mat = c.getRGB() << 8 | c.getAlpha();
		} else {
			System.err.println("Material \"" + materialName + "\" not found.");
			this.mat = DEFAULT_COLOR;
		}
	}

	private void parseMaterial(final String line) {
		final String fileName = line.substring(7);
		// The library path is resolved against the OBJ file's directory.
		final File dir = new File(this.file).getParentFile();
		try {
			final String src = FileUtils.loadFile(new File(dir, fileName).getPath());
			String mat = "";

			try (Scanner scan = new Scanner(src)) {
				while (scan.hasNextLine()) {
					final String line2 = scan.nextLine();
					if (line2.startsWith("newmtl ")) {
						mat = line2.substring(7);
						// A new material is light gray until a Kd line replaces it; Kd and d lines
						// apply to the most recent newmtl name.
						this.materials.put(mat, Color.LIGHT_GRAY);
					} else if (line2.startsWith("Kd ")) {
						try (Scanner lineScan = new Scanner(line2)) {
							lineScan.next();
							// Each Kd component is square-rooted, so Kd 0.25 0.25 0.25 becomes a
							// colour with every channel at 0.5.
							this.materials.put(mat,
									new Color((float) Math.sqrt(lineScan.nextFloat()),
											(float) Math.sqrt(lineScan.nextFloat()),
											(float) Math.sqrt(lineScan.nextFloat())));
						}
					} else if (line2.startsWith("d ")) {
						try (Scanner lineScan = new Scanner(line2)) {
							lineScan.next();
							final Color c = this.materials.get(mat);
							// Keeps the Kd colour and sets alpha to sqrt(d) * 255, truncated, so d
							// 0.25 gives alpha 127.
							this.materials.put(mat, new Color(c.getRed(), c.getGreen(), c.getBlue(),
									(int) (Math.sqrt(lineScan.nextFloat()) * 255)));
						}
					}
				}
			}

		} catch (final FileNotFoundException e) {
			// A missing library is reported and parsing goes on, leaving its material names
			// unresolved for usemtl.
			System.err.println("Cannot read mtl file : \"" + new File(dir, fileName).getPath() + "\"");
		}
	}

	private void parseVector(final String line) {
		try (Scanner scan = new Scanner(line)) {
			scan.next();
			// X is negated on read; ObjWriter negates it again when writing.
			this.points.add(new MutVector().set(-Double.parseDouble(scan.next()), Double.parseDouble(scan.next()),
					Double.parseDouble(scan.next())));
		}
	}

	private void parseNormal(final String line) {
		try (Scanner scan = new Scanner(line)) {
			scan.next();
			this.normals.add(new MutVector().set(-Double.parseDouble(scan.next()), Double.parseDouble(scan.next()),
					Double.parseDouble(scan.next())));
		}
	}

	private void parseTexture(final String line) {
		try (Scanner scan = new Scanner(line)) {
			scan.next();
			// V is stored as 1 - v, so vt 0.2 0.3 becomes (0.2, 0.7, 0).
			this.textures
					.add(new MutVector().set(Double.parseDouble(scan.next()), 1 - Double.parseDouble(scan.next()), 0));
		}
	}

	private void parseFace(final String line) {
		try (Scanner scan = new Scanner(line)) {
			scan.next();

			final List<String[]> strList = new ArrayList<>();
			while (scan.hasNext()) {
				strList.add(scan.next().split("/"));
			}

			// Each corner token becomes {vertex, texture, normal}, with an absent or blank field
			// read as 0. For example, "4//7" gives {4, 0, 7} and "4" gives {4, 0, 0}.
			final List<Integer[]> list = new ArrayList<>(strList.stream().map(s -> {
				Integer[] v = new Integer[3];
				v[0] = Integer.parseInt(s[0]);
				v[1] = s.length >= 2 && !s[1].isBlank() ? Integer.parseInt(s[1]) : 0;
				v[2] = s.length >= 3 && !s[2].isBlank() ? Integer.parseInt(s[2]) : 0;

				return v;
			}).collect(Collectors.toList()));

			// Exactly four corners make one quad, with the fourth corner passed first: corners 1 2
			// 3 4 become A=4, B=1, C=2, D=3.
			if (list.size() == 4) {
				final Shape shape = this.makeFace4(list.get(3)[0], list.get(0)[0], list.get(1)[0], list.get(2)[0],
						list.get(3)[1], list.get(0)[1], list.get(1)[1], list.get(2)[1], list.get(3)[2], list.get(0)[2],
						list.get(1)[2], list.get(2)[2]);
				this.group.addModels(shape);
			} else {
				// Any other count becomes a fan of triangles around the first corner. With fewer
				// than two corners, remove throws; with exactly two, no shape is added.
				Integer[] first = list.remove(0);
				Integer[] prev = list.remove(0);
				boolean toggle = true;

				while (!list.isEmpty()) {
					final Integer[] cur = list.remove(0);

					Shape shape;
					// The alternating branches give the same triangles as a plain fan but rotate
					// each one's starting corner. For example, corners 1 2 3 4 5 give (1,2,3),
					// (3,4,1) and (1,4,5).
					if (toggle) {
						shape = this.makeFace3(first[0], prev[0], cur[0], first[1], prev[1], cur[1], first[2], prev[2],
								cur[2]);
					} else {
						shape = this.makeFace3(prev[0], cur[0], first[0], prev[1], cur[1], first[1], prev[2], cur[2],
								first[2]);
					}
					this.group.addModels(shape);

					prev = cur;
					toggle = !toggle;
				}

			}
		}
	}

	private Shape makeFace4(final int pointA, final int pointB, final int pointC, final int pointD, final int texA,
			final int texB, final int texC, final int texD, final int normA, final int normB, final int normC,
			final int normD) {
		TextureInfo texture = this.texture;
		// A texture region is used only when all four corners have texture indices, with ta and tc
		// taken as opposite corners. For example, ta (0.25, 0.75) and tc (0.5, 0.5) give
		// subInfo(0.25, 0.75, 0.25, -0.25); otherwise the parser's whole TextureInfo is used.
		if (texA > 0 && texB > 0 && texC > 0 && texD > 0) {
			final Vector ta = this.textures.get(texA);
			final Vector tb = this.textures.get(texB);
			final Vector tc = this.textures.get(texC);
			final Vector td = this.textures.get(texD);
			texture = this.texture.subInfo(ta.getX(), ta.getY(), tc.getX() - ta.getX(), tc.getY() - ta.getY());
		}
		Shape shape;
		// Normals are passed only when all four are present; a single missing index drops them
		// all.
		if (normA > 0 && normB > 0 && normC > 0 && normD > 0) {
			shape = new PlaneShape(this.points.get(pointA), this.points.get(pointB), this.points.get(pointC),
					this.points.get(pointD), this.normals.get(normA), this.normals.get(normB), this.normals.get(normC), this.normals.get(normD),
					texture);
		} else {
			shape = new PlaneShape(this.points.get(pointA), this.points.get(pointB), this.points.get(pointC),
					this.points.get(pointD), texture);
		}
		shape.setTexture(texture.getTex());
		shape.setColor(this.mat);
		return shape;
	}

	private Shape makeFace3(final int pointA, final int pointB, final int pointC, final int texA, final int texB,
			final int texC, final int normA, final int normB, final int normC) {
		final Shape shape;
		// Triangles always use the parser's whole TextureInfo; normals follow the same
		// all-or-nothing rule as quads.
		if (normA > 0 && normB > 0 && normC > 0) {
			shape = new PolygonShape(this.points.get(pointA), this.points.get(pointB), this.points.get(pointC),
					this.normals.get(normA), this.normals.get(normB), this.normals.get(normC), this.texture);
		} else {
			shape = new PolygonShape(this.points.get(pointA), this.points.get(pointB), this.points.get(pointC),
					this.texture);
		}
		shape.setTexture(this.texture.getTex());
		shape.setColor(this.mat);
		return shape;
	}
}
