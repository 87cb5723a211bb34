/*
 * Builds a box-shaped block whose size comes from a two-digit type code and whose color comes from
 * an eight-entry palette. The constructor resolves the code through Type, then init derives
 * corners, weight, center and inertia tensor from the dimensions before the palette color is
 * applied. setColor later maps any color string to the nearest palette entry, and writeInfo writes
 * the code plus that string.
 */
package net.talbenix.craftalos.game.parts;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.talbenix.craftalos.game.Block;
import net.talbenix.craftalos.game.ColorEnum;
import net.talbenix.craftalos.game.ColorSettable;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.model.BoxShape;

public class NormalBlock extends Block implements ColorSettable {
	// tens digit selects width and height, units digit the depth
	private enum Type {
		S_ONE(11),
		S_TWO(12),
		S_THREE(13),
		S_FOUR(14),
		S_SIX(16),
		S_EIGHT(18),
		W_ONE(21),
		W_TWO(22),
		W_THREE(23),
		W_FOUR(24),
		W_SIX(26),
		W_EIGHT(28),
		H_TWO(42),
		H_THREE(43),
		H_FOUR(44),
		H_SIX(46),
		H_EIGHT(48);

		private final int value;
		private final int width;
		private final int depth;
		private final int height;

		private static final Map<Integer, Type> MAP = new HashMap<Integer, Type>();
		static {
			for (final Type t: Type.values())
				MAP.put(t.value, t);
		}

		private Type(final int value) {
			this.value = value;
			// Tens 1 gives width 2, tens 2 and 4 give width 4, and only tens 4 gives height 1:
			// W_THREE (23) is 4 wide, 6 deep and 2 high.
			this.width = ((value / 10 - 1) % 2 + 1) * 2;
			this.depth = value % 10 * 2;
			this.height = value / 10 > 2 ? 1 : 2;
		}
		int getValue() { return value; }
		int getWidth() { return width; }
		int getDepth() { return depth; }
		int getHeight() { return height; }
		public static Type getByValue(int value) {
			// Codes not in the table fall back to S_ONE instead of failing.
			return MAP.getOrDefault(value, S_ONE); }
	}
	private static final ColorEnum[] COLOR = {ColorEnum.WHITE, ColorEnum.BLACK, ColorEnum.RED, ColorEnum.GREEN, ColorEnum.BLUE, ColorEnum.PURPLE, ColorEnum.ORANGE, ColorEnum.YELLOW};
	private int weight;
	private final Type type;
	private ColorEnum tex;
	private String color;

	public NormalBlock(final int type, final int texY) {
		// Assigned before init(), which reads its dimensions.
		this.type = Type.getByValue(type);
		final float[] vertex = init();
		// texY must be 0 to 7; the one-argument constructor passes 2, which is RED.
		tex = COLOR[texY];
		setModel(new BoxShape(vertex, TextureEnum.WHITE.getAsInfo()));
		setTex(tex);
	}
	public NormalBlock(final int type) {
		this(type, 2);
	}
	private float[] init() {
		final int x = type.getDepth();
		final int y = type.getHeight();
		final int z = type.getWidth();
		// Integer division: S_ONE gives 2*2*2/4 = 2 and H_TWO gives 4*1*4/4 = 4. It is set before
		// setTensor, which reads it through getWeight.
		weight = (x * y * z / 4);
		final float[] vertex = {0, y, 0, x, y, 0, x, y, z, 0, y, z, 0, 0, 0, x, 0, 0, x, 0, z, 0, 0, z};
		setCenterLocal(new MutVector().set((double)x / 2, (double)y / 2, (double)z / 2));
		setTensor(PhysicsObject.getBoxTensor(x, y, z, getWeight()));
		return vertex;
	}
	@Override
	public int getWeight()
		{ return weight; }
	@Override
	public double getInitialEndurance()
		{ return weight * type.getHeight(); }
	public void setColor(final String color) {
		this.color = color;
		final Color c = Color.decode(color);
		// Color.decode throws NumberFormatException on a malformed string. Otherwise the palette
		// entry with the smallest dist is shown, while the raw string is kept for writeInfo.
		tex = Arrays.stream(COLOR).sorted((a, b) -> Double.compare(a.dist(c), b.dist(c))).findFirst().get();
		setTex(tex);
	}
	@Override
	public void setTex(final ColorEnum color)
		{ getModel().setColor(color.getRgba()); }
	@Override
	public void setColorType(final boolean opaque, final boolean dark) {
		getModel().setOpaque(opaque);
		getModel().setColor(opaque ? dark ? tex.getDarkRgba() : tex.getRgba() : tex.getTransparentRgba());
	}
	@Override
	public void writeInfo(final StringBuilder sb) {
		sb.append(getClass().getSimpleName());
		sb.append("(");
		sb.append(type.getValue());
		sb.append(",");
		// The quoted string appears only once setColor has stored one, as in
		// NormalBlock(23,"#ff0000", followed by the writePlace output.
		if (color != null) {
			sb.append('"');
			sb.append(color);
			sb.append('"');
			sb.append(",");
		}
		writePlace(sb);
		sb.append(")");
	}
}
