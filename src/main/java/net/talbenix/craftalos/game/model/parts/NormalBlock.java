/*
 * Plain structural blocks whose box dimensions are decoded from a two-digit size code and whose
 * colour is held both as an RGBA value on the model and as a "#rrggbb" string. The constructor
 * looks up the Type, init derives weight, centre and tensor from its dimensions, and a colour
 * index picks from a fixed palette. setColor and setTex keep the string in step with the model
 * colour. setColorType rebuilds RGBA from the string to apply opacity and darkening. writeInfo
 * serialises the size code, the colour string when present, and the placement.
 */
package net.talbenix.craftalos.game.model.parts;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import net.talbenix.craftalos.game.ColorEnum;
import net.talbenix.craftalos.game.ColorSettable;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.model.Block;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.model.BoxShape;

public class NormalBlock extends Block implements ColorSettable {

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
		HS_ONE(31),
		HS_TWO(32),
		HS_THREE(33),
		HS_FOUR(34),
		HS_SIX(36),
		HS_EIGHT(38),
		HW_ONE(41),
		HW_TWO(42),
		HW_THREE(43),
		HW_FOUR(44),
		HW_SIX(46),
		HW_EIGHT(48);

		private final int value;
		private final int width;
		private final int depth;
		private final int height;

		Type(final int value) {
			this.value = value;
			// The tens digit selects the family: tens 1 and 3 give width 2, tens 2 and 4 give
			// width 4, and tens above 2 halve the height to 1, while the units digit doubled is
			// the depth. Example: 24 gives width 4, depth 8 and height 2, and 33 gives width 2,
			// depth 6 and height 1.
			this.width = ((value / 10 - 1) % 2 + 1) * 2;
			this.depth = value % 10 * 2;
			this.height = value / 10 > 2 ? 1 : 2;
		}

		int getValue() {
			return value;
		}

		int getWidth() {
			return width;
		}

		int getDepth() {
			return depth;
		}

		int getHeight() {
			return height;
		}

		private static final Map<Integer, Type> MAP = new HashMap<>();
		static {
			for (Type t : Type.values()) {
				MAP.put(t.value, t);
			}
		}

		public static Type getByValue(int value) {
			// Unknown codes fall back to S_ONE instead of failing, so an invalid size builds the
			// code 11 block.
			return MAP.getOrDefault(value, S_ONE);
		}

	}

	/**
	 * Indexed by the constructor's colour argument; an index outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final ColorEnum[] COLOR = {
			ColorEnum.WHITE,
			ColorEnum.BLACK,
			ColorEnum.RED,
			ColorEnum.GREEN,
			ColorEnum.BLUE,
			ColorEnum.PURPLE,
			ColorEnum.ORANGE,
			ColorEnum.YELLOW
	};

	private int weight;
	private final Type type;

	private String color;

	public NormalBlock(int size, int color) {
		type = Type.getByValue(size);
		float[] vertex = init();
		setModel(new BoxShape(vertex, TextureEnum.WHITE.getAsInfo()));
		setTex(COLOR[color].getRgba());
	}

	public NormalBlock(int size) {
		// Colour index 2 selects RED from the palette.
		this(size, 2);
	}

	private float[] init() {
		int x = type.getDepth();
		int y = type.getHeight();
		int z = type.getWidth();
		// Depth runs along local X and width along Z, and weight is assigned here before setTensor
		// reads it through getWeight. For code 24 this gives 8 * 2 * 4 / 4 = 16.
		weight = x * y * z / 4;
		float[] vertex = { 0, y, 0, x, y, 0, x, y, z, 0, y, z, 0, 0, 0, x, 0, 0, x, 0, z, 0, 0, z };
		setCenterLocal(new MutVector().set(x / 2., y / 2., z / 2.));
		setTensor(PhysicsObject.getBoxTensor(x, y, z, getWeight()));
		return vertex;
	}

	@Override
	public int getWeight() {
		return weight;
	}

	@Override
	public double getInitialEndurance() {
		// For code 24 this gives 16 * 2 = 32; half-height blocks get only their weight.
		return weight * type.getHeight();
	}

	public void setColor(String color) {
		this.color = color;
		Color c = Color.decode(color);
		// Color.decode throws on an unparsable string. getRGB puts alpha in the top byte, so
		// shifting left by 8 drops it and OR-ing 0xff yields an opaque RRGGBBAA value, which
		// setTex then reformats back into the color field.
		setTex(c.getRGB() << 8 | 0xff);
	}

	public String getColor() {
		return color;
	}

	@Override
	public void setTex(int rgba) {
		// Shifting right by 8 removes the alpha byte and the mask clears sign-extended bits,
		// leaving the 24-bit RGB as six lowercase hex digits.
		color = String.format("#%06x", rgba >> 8 & 0xFFFFFF);
		getModel().setColor(rgba);
	}

	@Override
	public void setColorType(boolean opaque, boolean dark) {
		// color was filled by the setTex call in the constructor, so decode has a string to parse
		// here; the stored alpha is replaced with 0xff.
		Color c = Color.decode(color);
		int rgba = c.getRGB() << 8 | 0xff;
		getModel().setOpaque(opaque);
		// Opaque mode uses the base colour or its darker form, while non-opaque mode uses the
		// transparent form whatever dark is.
		getModel().setColor(opaque ? (dark ? ColorEnum.darker(rgba) : rgba) : ColorEnum.transparent(rgba));
	}

	@Override
	public String getFactoryName() {
		if (type.getHeight() == 2) {
			// Width and depth are in model units, so halving gives block counts; code 24 reads
			// "Normal 2x4".
			return "Normal " + type.width / 2 + "x" + type.depth / 2;
		}
		return "Half " + type.width / 2 + "x" + type.depth / 2;
	}

	@Override
	public void writeInfo(StringBuilder sb) {
		sb.append(getClass().getSimpleName());
		sb.append("(");
		sb.append(type.getValue());
		sb.append(",");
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
