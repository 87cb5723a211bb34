/*
 * Block with an ident and a value channel that subclasses fill by overriding getValue, setValue
 * and update. The IfAlive wrappers keep destroyed blocks from reporting fresh values or receiving
 * nonzero ones.
 */
package net.talbenix.craftalos.game;

public abstract class FunctionalBlock extends Block {
	private String ident;
	private double lastValue;
	
	public FunctionalBlock(String ident) {
		setIdent(ident);
	}

	@Override
	public void setColorType(boolean opaque, boolean dark) {
		getModel().setOpaque(opaque);
		// Opaque dark gives 0x888888ff, opaque light 0xffffffff, and non-opaque 0xffffff88.
		getModel().setColor(opaque ? dark ? 0x88888800 | 0xff : 0xffffff00 | 0xff : 0xffffff00 | 0x88);
	}
	
	/**
	 * ブロックの機能の種類を表すidentの接頭辞を返す。
	 */
	public abstract String getPrefix();
	
	public final String getIdent() {
		return ident;
	}
	
	public final void setIdent(String ident) {
		this.ident = ident;
	}
	
	public double getValueIfAlive() {
		// A destroyed block keeps returning the last value read while it was alive.
		if(isAlive()) lastValue = getValue();
		return lastValue;
	}
	
	public void setValueIfAlive(double value) {
		// A destroyed block is driven with 0.
		setValue(isAlive() ? value : 0);
	}
	
	protected double getValue() {
		return 0;
	}
	
	protected void setValue(double value) {
		
	}
	
	public void update() {
		
	}
	
	@Override
	public void writeInfo(StringBuilder sb) {
		// Produces ClassName(ident,x axis, y axis, z axis, origin), with the placement taken from
		// writePlace.
		sb.append(getClass().getSimpleName());
		sb.append("(");
		sb.append(getIdent());
		sb.append(",");
		writePlace(sb);
		sb.append(")");
	}
}
