package net.talbenix.craftalos.system.program;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Collects the variable and array names defined before a line.
 */
public class VariableResolver {
	private final List<ProgramBlock> code;

	public VariableResolver(List<ProgramBlock> code) {
		this.code = code;
	}

	/**
	 * Finds all the variables which can be used at the time when a code is executed.
	 * @param line Executed line number. All variables in the lines before this are listed.
	 * @return Collection of variable names.
	 */
	public Collection<String> getDefinedVariables(int line) {
		return this.getDefinedIdents(line, (b, s) -> b.addDefinedVariables(s));
	}

	public Collection<String> getDefinedArrays(int line) {
		return this.getDefinedIdents(line, (b, s) -> b.addDefinedArrays(s));
	}

	/**
	 * This walks back from line - 1. On reaching a linked set, it jumps to the set's first member
	 * and only that block contributes. For example, a closer at 7 linked to an if at 2 moves i to
	 * 2.
	 */
	private Collection<String> getDefinedIdents(int line, BiConsumer<ProgramBlock, Set<String>> f) {
		Set<String> idents = new HashSet<>();
		ProgramBlock block, link;
		int index;

		for (int i = line - 1; i >= 0; i--) {
			block = code.get(i);

			if (block.getLink() != null) {
				link = block;

				// Skip back to the first block of the linked group.
				do {
					link = link.getLink();
					index = code.indexOf(link);

					// Linked blocks not in the list are ignored.
					if (index >= 0)
						i = Math.min(i, index);
				} while (link != block);

				block = code.get(i);
			}

			f.accept(block, idents);
		}

		return idents;
	}
}
