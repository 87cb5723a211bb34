/*
 * Base for program nodes that carry a name used for declaration lookups.
 */
package net.talbenix.craftalos.program;

/**
 * Ident情報を持つノード
 */
public abstract class IdentNode extends ProgramNode {

	private final String ident;

	protected IdentNode(ProgramNode parent, int srcAt, String ident) {
		super(parent, srcAt);
		this.ident = ident;
	}

	public String getIdent() {
		return ident;
	}

}
