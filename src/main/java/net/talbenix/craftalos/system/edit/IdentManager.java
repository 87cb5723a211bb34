/*
 * Hands out unique identifiers by keeping every ident in use in a set.
 */
package net.talbenix.craftalos.system.edit;

import java.util.HashSet;
import java.util.Set;

import net.talbenix.craftalos.game.FunctionalBlock;

class IdentManager {

	private final Set<String> identSet;

	IdentManager() {
		this.identSet = new HashSet<>();
	}

	void clear() {
		identSet.clear();
	}

	void add( String ident ) {
		identSet.add( ident );
	}

	void remove( String ident ) {
		identSet.remove( ident );
	}

	boolean contains( String ident ) {
		return identSet.contains( ident );
	}

	/**
	 * Returns the prefix followed by the smallest free non-negative number, e.g. "a2" when "a0"
	 * and "a1" are taken. It does not reserve the result; setIdent does.
	 */
	String getIdent( String prefix ) {
		for ( int i = 0 ;; i++ ) {
			String candidate = prefix + i;
			if ( !identSet.contains( candidate ) ) {
				return candidate;
			}
		}
	}

	void setIdent( FunctionalBlock block ) {
		setIdent( block, getIdent( block.getPrefix() ) );
	}

	void setIdent( FunctionalBlock block, String ident ) {
		identSet.add( ident );
		block.setIdent( ident );
	}

}
