package net.talbenix.craftalos.game.model;

/**
 * Model contained in the part, but only composes
 * it, do not change movement of the part itself.
 * It has a name for some use with external programs.
 */
public abstract class FunctionalBlock extends Block {
	
	/**
	 * A name to identify this block in Part.
	 */
	private String ident;
	
	private double lastValue;
	
	public FunctionalBlock(String ident) {
		setIdent(ident);
	}
	
	@Override
	public void setColorType(boolean opaque, boolean isSensor) {
		getModel().setOpaque(opaque);
		// Opaque sensors are grey, other opaque blocks white, and non-opaque blocks translucent
		// white.
		getModel().setColor(opaque ? isSensor ? 0x888888FF : 0xFFFFFFFF : 0xFFFFFF88);
	}

	public abstract String getPrefix();

	/**
	 * Methods for referencing block from another thread.
	 * 
	 * @return name
	 */
	public final String getIdent() {
		return ident;
	}
	
	public final void setIdent(String ident) {
		this.ident = ident;
		
	}
	
	/**
	 * A dead block keeps reporting the last value read while alive, or 0 if none was read.
	 */
	public double getValueIfAlive() {
		if(isAlive()) {
			lastValue = getValue();
		}
		return lastValue;
	}

	public void setValueIfAlive(double value) {
		// A dead block is always sent 0 instead of the requested value.
		setValue(isAlive() ? value : 0);
	}
	/**
	 * Method for wrap outer signal.
	 * It is also used as lamp/display output.
	 * @return > 0 is true, others is false.
	 */
	protected double getValue() {
		return 0;
	};
	
	protected void setValue(double value) {
	};
	
	/**
	 * Callback function after thread, it was not registed in actor method.
	 * Use with cautions.
	 */
	public void update() {
	}
	
	@Override
	public void writeInfo(StringBuilder b) {
		b.append(getClass().getSimpleName());
		b.append("(");
		b.append(getIdent());
		b.append(",");
		writePlace(b);
		b.append(")");
	}
}
