/*
 * Serialises models into OBJ text held in memory. Each add call flattens a model to its shapes and
 * appends an o block, with deduplicated v lines followed by f lines. write saves everything
 * accumulated so far.
 */
package net.talbenix.glui.system.utils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.model.PlaneShape;

public class ObjWriter {

	private final StringBuilder sb = new StringBuilder();

	private int size = 0;
	/**
	 * Maps each vertex to its 1-based index. The map is cleared per model but size is not, so if a
	 * first model has 8 vertices, the second's start at 9.
	 */
	private final Map<Vector, Integer> vertices = new LinkedHashMap<>();

	public void add(final Model model) {
		this.vertices.clear();

		this.sb.append("o Model\n");

		// Insertion order of the LinkedHashMap makes the v lines come out in index order.
		this.flatMap(model).flatMap(s -> Arrays.stream(s.getVertexGlobal())).forEach(v -> {
			if (!this.vertices.containsKey(v)) {
				this.vertices.put(v, ++this.size);
			}
		});
		// X is negated back, and Locale.ROOT keeps a dot as the decimal separator.
		this.vertices.keySet().stream()
				.forEach(v -> this.sb.append(String.format(Locale.ROOT, "v %.3f %.3f %.3f\n", -v.getX(), v.getY(), v.getZ())));

		this.flatMap(model).forEach(s -> {
			// A plane becomes one four-index face; every other shape emits one triangle per face.
			if (s instanceof PlaneShape) {
				this.sb.append(String.format("f %d %d %d %d\n", this.vertices.get(s.getVertexGlobal()[0]),
						this.vertices.get(s.getVertexGlobal()[1]), this.vertices.get(s.getVertexGlobal()[2]),
						this.vertices.get(s.getVertexGlobal()[3])));
			} else {
				Arrays.stream(s.getFacesArray())
						.forEach(f -> this.sb.append(String.format("f %d %d %d\n", this.vertices.get(f.getA()),
								this.vertices.get(f.getB()), this.vertices.get(f.getC()))));
			}
		});
	}

	private Stream<Shape> flatMap(final Model model) {
		if (model instanceof Shape) {
			return Stream.of((Shape) model);
		}
		// Anything that is not a Shape is cast to ModelGroup and expanded recursively.
		return ((ModelGroup) model).getAllChildren().stream().flatMap(child -> this.flatMap(child));
	}

	public void write(final String path) {
		FileUtils.writeFile(path, this.sb.toString());
	}
}
