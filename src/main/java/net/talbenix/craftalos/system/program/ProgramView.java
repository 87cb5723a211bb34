/*
 * Holds the ordered list of program blocks, keeps it in step with a vertical layout, and turns the
 * list into indented source text. Dragging is done in steps: pickBlock lifts a block, or a ring of
 * linked blocks, out of the list and leaves a placeholder label in its place. Calls to dropBlock
 * with drop false then move that placeholder or highlight a target input, and a call with drop
 * true inserts the blocks. addBlocks checks nesting against the indent the block before the insert
 * point hands on.
 */
package net.talbenix.craftalos.system.program;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talbenix.glui.ui.Label;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.layout.VerticalLinearLayout;

class ProgramView {

	private final VerticalLinearLayout view;
	
	private final List<ProgramBlock> list = new ArrayList<ProgramBlock>();
	/**
	 * Each linked block maps to the next one in its ring, so any member leads round to all the
	 * others.
	 */
	private final Map<ProgramBlock, ProgramBlock> linkMap = new HashMap<ProgramBlock, ProgramBlock>();

	/**
	 * Placeholder row shown where dragged blocks would land; dropIndex is its position in the
	 * layout, or -1 while it is not shown.
	 */
	private final Label dropPlace;
	/**
	 * Block whose input is highlighted as a drop target for a single value block; check() is
	 * called on it when the highlight ends.
	 */
	private ProgramBlock dropBlock = null;
	private int dropIndex = -1;
	
	ProgramView(DisplayInfo display){
		this.view = new VerticalLinearLayout(display, 0);
		this.view.setAlign(VerticalLinearLayout.LEFT);
		this.view.setPadding(8);
		this.dropPlace = new Label(display, 32, "");
		this.dropPlace.setBackground(ProgramBlock.COLOR_INPUT_ACTIVE.code());
	}
	
	Component getComponent() {
		return this.view;
	}
	
	/**
	 * A component that heads a list entry selects that block together with all the blocks linked
	 * to it. Any other component is passed to each block's own pickBlock, and the first match is
	 * returned alone.
	 */
	public ProgramBlock[] pickBlock(Component c, boolean pick) {
		int index = this.findIndexByComponent(c);
		if (index >= 0) {
			int start = index;
			int end = index;
			if (this.linkMap.containsKey(this.list.get(index))) {
				// follow the ring of linked blocks to find the full range
				for (int j = index; ; ) {
					start = Math.min(start, j);
					end = Math.max(end, j);
					// Steps to the next member of the ring. For example, with blocks 2 and 5
					// linked, a click on 5 visits 5, then 2, then 5 again, so the range is 2..5.
					j = this.list.indexOf(this.linkMap.get(this.list.get(j)));
					if (j == index) break;
				}
			}
			// The range end becomes exclusive, as subList expects.
			end++;
			return pickBlock(start, end, pick);
		} else {
			for (ProgramBlock block : this.list) {
				ProgramBlock rtn = block.pickBlock(c, pick);
				if (rtn != null) return new ProgramBlock[] {rtn};
			}
			return null;
		}
	}
	
	private int findIndexByComponent(Component c) {
		for (int i = 0; i < this.list.size(); i++) {
			if (this.list.get(i).getComponent() == c) return i;
		}
		return -1;
	}
	
	/**
	 * The range is copied before any removal, so the array stays valid after the subList view
	 * changes.
	 */
	public ProgramBlock[] pickBlock(int start, int end, boolean pick) {
		ProgramBlock[] rtn = this.list.subList(start, end).toArray(new ProgramBlock[end - start]);
		if (pick) {
			// Removes the blocks from the model and the layout, then puts the placeholder at start
			// so the gap stays visible while dragging.
			this.list.removeAll(this.list.subList(start, end));
			for (ProgramBlock b : rtn) {
				b.setTopMargin(true);
				this.view.remove(b.getComponent());
			}
			this.dropIndex = start;
			this.view.add(this.dropIndex, this.dropPlace);
		}
		return rtn;
	}
	
	/**
	 * Clears any earlier highlight or placeholder first, so each call begins from the plain list;
	 * nothing else happens when inView is false.
	 */
	public void dropBlock(ProgramBlock[] blocks, int x, int y, boolean drop, boolean inView) {
		if (this.dropBlock != null) {
			this.dropBlock.check();
			this.dropBlock = null;
		}
		if (this.dropIndex >= 0) {
			this.view.remove(this.dropIndex);
			this.dropIndex = -1;
		}
		if (inView) {
			// A single value block is offered first to the inputs of existing blocks; on a preview
			// it lights up the label under the pointer.
			if (blocks.length == 1 && blocks[0].hasValue()) {
				for (ProgramBlock block : this.list) {
					if (block.dropBlock(blocks[0], x, y, drop)) {
						if (!drop) {
							this.dropBlock = block;
							Label dropLabel = (Label)this.view.getClickedComponent(x, y);
							dropLabel.setBackground(ProgramBlock.COLOR_INPUT_ACTIVE.code());
						}
						return;
					}
				}
			}
			// Finds the first block whose vertical midpoint lies at or below y, so the drop goes
			// above the block the pointer is on.
			int i = 0;
			while (i < this.list.size() &&
					this.list.get(i).getComponent().getRect().getY() +
					this.list.get(i).getComponent().getRect().getHeight() / 2 < y) i++;
			
			if (drop) this.addBlocks(i, true, blocks);
			else if (this.addBlocks(i, false, blocks)) {
				this.dropIndex = i;
				this.view.add(this.dropIndex, this.dropPlace);
			}
		}
	}
	
	public ProgramBlock findBlockByLabel(Component c) {
		for (ProgramBlock block : this.list) {
			ProgramBlock rtn = block.pickBlock(c, false);
			if (rtn != null) return rtn;
		}
		return null;
	}
	
	public void clear() {
		this.view.clear();
		this.list.clear();
	}
	
	public void addBlock(ProgramBlock block) {
		this.addBlock(this.list.size(), block);
	}
	
	private void addBlock(int index, ProgramBlock block) {
		// The new block's indent comes from the block now before it, so it follows an opening or
		// closing block.
		if (index > 0) {
			block.setIndent(this.list.get(index - 1).getNextIndent());
		}
		block.setTopMargin(false);
		this.list.add(index, block);
		this.view.add(index, block.getComponent());
	}
	
	public boolean addBlocks(int start, boolean add, ProgramBlock... blocks) {
		int indent = 0;
		if (start > 0) indent = this.list.get(start - 1).getNextIndent();
		// At indent zero the first block must accept top level; inside a body it must accept being
		// in a function. Only the first block is checked. With add false, nothing is inserted and
		// the method only answers whether the insert is allowed.
		if (indent == 0 && !blocks[0].isTopLevel()) return false;
		if (indent > 0 && !blocks[0].isInFunction()) return false;
		
		if (add) for (int i = 0;i < blocks.length;i++) this.addBlock(start + i, blocks[i]);
		return true;
	}
	
	public void addLink(ProgramBlock...blocks) {
		// Links each block to the next and the last back to the first; for a, b and c this gives a
		// to b, b to c and c to a.
		for (int i = 0;i < blocks.length;i++) this.linkMap.put(blocks[i], blocks[(i+1) % blocks.length]);
	}

	public String makeCode() {
		StringBuilder sb = new StringBuilder();
		for (ProgramBlock b : this.list) {
			// Each line gets one tab per indent level, taken from the block's getIndent, which
			// opening and closing blocks change.
			for (int i = 0;i < b.getIndent();i++) sb.append('\t');
			sb.append(b.getCodeAsSentence());
			sb.append('\n');
		}
		return sb.toString();
	}
	
	public int getSize() {
		return this.list.size();
	}

	/**
	 * After the block holding label c, its next slot is tried; if there is none, the first slot of
	 * each later block is tried in order.
	 */
	public BlockTextInput getNextInput(Label c) {
		for (int i = 0;i < this.list.size();i++) {
			ProgramBlock pb = this.list.get(i).pickBlock(c, false);
			if (pb != null) {
				BlockTextInput rtn = this.list.get(i).nextSlot(c);
				if (rtn != null) return rtn;
				
				for (int j = i+1;j < this.list.size();j++) {
					rtn = this.list.get(j).firstSlot(0);
					if (rtn != null) return rtn;
				}
			}
		}
		return null;
	}

}
