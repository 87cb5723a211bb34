/*
 * Builds the editor's palette column: category headers, each a colored swatch with a name, and
 * under each an indented list of sample blocks. Every sample's component is registered in makers
 * with a BlockMaker that builds new blocks of the same kind. ProgramMode looks up the pressed
 * component with getMaker and calls make to get the blocks to drag, so the samples themselves stay
 * in the palette. Blocks that open a body are made together with their closing block, and the
 * if-else sample also with its else block, so a drop brings a whole structure.
 */
package net.talbenix.craftalos.system.program;

import static net.talbenix.glui.ui.UIColor.BLUE;
import static net.talbenix.glui.ui.UIColor.BRIGHT_YELLOW;
import static net.talbenix.glui.ui.UIColor.DARK_GRAY;
import static net.talbenix.glui.ui.UIColor.GRAY;
import static net.talbenix.glui.ui.UIColor.GREEN;
import static net.talbenix.glui.ui.UIColor.GREEN_BLUE;
import static net.talbenix.glui.ui.UIColor.NONE;
import static net.talbenix.glui.ui.UIColor.ORANGE;
import static net.talbenix.glui.ui.UIColor.PINK;

import java.util.HashMap;
import java.util.Map;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.block.AddBlock;
import net.talbenix.craftalos.system.program.block.AndBlock;
import net.talbenix.craftalos.system.program.block.AryBlock;
import net.talbenix.craftalos.system.program.block.AryDecBlock;
import net.talbenix.craftalos.system.program.block.ArySetBlock;
import net.talbenix.craftalos.system.program.block.BlockCloseBlock;
import net.talbenix.craftalos.system.program.block.DivBlock;
import net.talbenix.craftalos.system.program.block.ElseBlock;
import net.talbenix.craftalos.system.program.block.EqBlock;
import net.talbenix.craftalos.system.program.block.FGetBlock;
import net.talbenix.craftalos.system.program.block.FKeyBlock;
import net.talbenix.craftalos.system.program.block.FKeyDownBlock;
import net.talbenix.craftalos.system.program.block.FSetBlock;
import net.talbenix.craftalos.system.program.block.FunBlock;
import net.talbenix.craftalos.system.program.block.FunDecBlock;
import net.talbenix.craftalos.system.program.block.FunReturnBlock;
import net.talbenix.craftalos.system.program.block.IfBlock;
import net.talbenix.craftalos.system.program.block.IncludeBlock;
import net.talbenix.craftalos.system.program.block.LsBlock;
import net.talbenix.craftalos.system.program.block.LseBlock;
import net.talbenix.craftalos.system.program.block.MulBlock;
import net.talbenix.craftalos.system.program.block.NeqBlock;
import net.talbenix.craftalos.system.program.block.NotBlock;
import net.talbenix.craftalos.system.program.block.OrBlock;
import net.talbenix.craftalos.system.program.block.SubBlock;
import net.talbenix.craftalos.system.program.block.VarBlock;
import net.talbenix.craftalos.system.program.block.VarDecSetBlock;
import net.talbenix.craftalos.system.program.block.VarSetBlock;
import net.talbenix.craftalos.system.program.block.WhileBlock;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.GravityLeftLayout;
import net.talbenix.ui.layout.HorizontalLinearLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

class ProgramPalette {
	/**
	 * Maps each sample component to its maker. It is filled only by makePalette, so it is empty
	 * until that has run, and getMaker returns null for any component that is not a sample.
	 */
	private final Map<Component, BlockMaker> makers = new HashMap<Component, BlockMaker>();
	/**
	 * Handed to the function and include blocks that the makers return; the samples of those kinds
	 * get null instead.
	 */
	private final ProgramMode editer;

	ProgramPalette(final ProgramMode editer) {
		this.editer = editer;
	}

	/**
	 * A null result tells ProgramMode that the press was not on a palette sample, so it hands the
	 * component to the program view instead.
	 */
	BlockMaker getMaker(final Component c) {
		return makers.get(c);
	}

	/**
	 * Each category follows the same steps: a header from makeLabel, a left-aligned list with
	 * spacing 15 and a left margin of 10, then each sample added to that list and registered with
	 * its maker.
	 */
	Component makePalette(final DisplayInfo display) {
		final VerticalLinearLayout layout = new VerticalLinearLayout(display, 10);
		layout.setPadding(8);
		layout.setAlign(VerticalLinearLayout.LEFT);
		// Headers and lists are added alternately to the outer column, so the order of these calls
		// is the order shown on screen.
		layout.add(makeLabel(display, StringManager.lang.programCategoryOutput(), BLUE));
		final VerticalLinearLayout setLayout = new VerticalLinearLayout(display, 15);
		setLayout.setAlign(VerticalLinearLayout.LEFT);
		setLayout.setMarginLeft(10);
		layout.add(setLayout);
		final ProgramBlock fSetBlock = new FSetBlock(display);
		setLayout.add(fSetBlock.getComponent());
		// Each make call returns new instances, so every drag gets its own blocks and never shares
		// one with the sample or with an earlier drag.
		makers.put(fSetBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new FSetBlock(display) };
			}
		});
		// The input category has three samples, each making one block of its own kind.
		layout.add(makeLabel(display, StringManager.lang.programCategoryInput(), GREEN_BLUE));
		final VerticalLinearLayout getLayout = new VerticalLinearLayout(display, 15);
		getLayout.setAlign(VerticalLinearLayout.LEFT);
		getLayout.setMarginLeft(10);
		layout.add(getLayout);
		final ProgramBlock fGetBlock = new FGetBlock(display);
		getLayout.add(fGetBlock.getComponent());
		makers.put(fGetBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new FGetBlock(display) };
			}
		});
		final ProgramBlock fKeyBlock = new FKeyBlock(display);
		getLayout.add(fKeyBlock.getComponent());
		makers.put(fKeyBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new FKeyBlock(display) };
			}
		});
		final ProgramBlock fKeyDownBlock = new FKeyDownBlock(display);
		getLayout.add(fKeyDownBlock.getComponent());
		makers.put(fKeyDownBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new FKeyDownBlock(display) };
			}
		});
		// Control samples make their opening block plus the blocks that close it.
		layout.add(makeLabel(display, StringManager.lang.programCategoryControl(), BRIGHT_YELLOW));
		final VerticalLinearLayout ctrlLayout = new VerticalLinearLayout(display, 15);
		ctrlLayout.setAlign(VerticalLinearLayout.LEFT);
		ctrlLayout.setMarginLeft(10);
		layout.add(ctrlLayout);
		// The if sample makes two blocks: an if block and its closing block.
		final ProgramBlock ifBlock = new IfBlock(display);
		ctrlLayout.add(ifBlock.getComponent());
		makers.put(ifBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new IfBlock(display), new BlockCloseBlock(display) };
			}
		});
		// The if-else sample is two sample blocks stacked with no spacing, and each half is
		// registered on its own.
		final Layout ifElseLayout = new VerticalLinearLayout(display, 0);
		ctrlLayout.add(ifElseLayout);
		final ProgramBlock ifBlock2 = new IfBlock(display);
		// The map key is the if block's own component, not the GravityLeftLayout wrapped around
		// it.
		ifElseLayout.add(new GravityLeftLayout(display, ifBlock2.getComponent()));
		makers.put(ifBlock2.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new IfBlock(display), new ElseBlock(display), new BlockCloseBlock(display) };
			}
		});
		// The else half maps to the same three blocks as the if half (if, else, close), so
		// pressing either half gives the whole if-else structure.
		final ProgramBlock elseBlock = new ElseBlock(display);
		ifElseLayout.add(elseBlock.getComponent());
		makers.put(elseBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new IfBlock(display), new ElseBlock(display), new BlockCloseBlock(display) };
			}
		});
		// The while sample, like the if sample, makes its block followed by a closing block.
		final ProgramBlock whileBlock = new WhileBlock(display);
		ctrlLayout.add(whileBlock.getComponent());
		makers.put(whileBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new WhileBlock(display), new BlockCloseBlock(display) };
			}
		});
		// Each calculation sample makes a single block of its own kind, with no closing block.
		layout.add(makeLabel(display, StringManager.lang.programCategoryCalculation(), GREEN));
		final VerticalLinearLayout calcLayout = new VerticalLinearLayout(display, 15);
		calcLayout.setAlign(VerticalLinearLayout.LEFT);
		calcLayout.setMarginLeft(10);
		layout.add(calcLayout);
		final ProgramBlock addBlock = new AddBlock(display);
		calcLayout.add(addBlock.getComponent());
		makers.put(addBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new AddBlock(display) };
			}
		});
		final ProgramBlock subBlock = new SubBlock(display);
		calcLayout.add(subBlock.getComponent());
		makers.put(subBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new SubBlock(display) };
			}
		});
		final ProgramBlock mulBlock = new MulBlock(display);
		calcLayout.add(mulBlock.getComponent());
		makers.put(mulBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new MulBlock(display) };
			}
		});
		final ProgramBlock divBlock = new DivBlock(display);
		calcLayout.add(divBlock.getComponent());
		makers.put(divBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new DivBlock(display) };
			}
		});
		final ProgramBlock lsBlock = new LsBlock(display);
		calcLayout.add(lsBlock.getComponent());
		makers.put(lsBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new LsBlock(display) };
			}
		});
		final ProgramBlock lseBlock = new LseBlock(display);
		calcLayout.add(lseBlock.getComponent());
		makers.put(lseBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new LseBlock(display) };
			}
		});
		final ProgramBlock eqBlock = new EqBlock(display);
		calcLayout.add(eqBlock.getComponent());
		makers.put(eqBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new EqBlock(display) };
			}
		});
		final ProgramBlock neqBlock = new NeqBlock(display);
		calcLayout.add(neqBlock.getComponent());
		makers.put(neqBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new NeqBlock(display) };
			}
		});
		final ProgramBlock andBlock = new AndBlock(display);
		calcLayout.add(andBlock.getComponent());
		makers.put(andBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new AndBlock(display) };
			}
		});
		final ProgramBlock orBlock = new OrBlock(display);
		calcLayout.add(orBlock.getComponent());
		makers.put(orBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new OrBlock(display) };
			}
		});
		final ProgramBlock notBlock = new NotBlock(display);
		calcLayout.add(notBlock.getComponent());
		makers.put(notBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new NotBlock(display) };
			}
		});
		// Variable and array samples likewise make one block each.
		layout.add(makeLabel(display, StringManager.lang.programCategoryVariable(), ORANGE));
		final VerticalLinearLayout varLayout = new VerticalLinearLayout(display, 15);
		varLayout.setAlign(VerticalLinearLayout.LEFT);
		varLayout.setMarginLeft(10);
		layout.add(varLayout);
		final ProgramBlock varDecSetBlock = new VarDecSetBlock(display);
		varLayout.add(varDecSetBlock.getComponent());
		makers.put(varDecSetBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new VarDecSetBlock(display) };
			}
		});
		final ProgramBlock varSetBlock = new VarSetBlock(display);
		varLayout.add(varSetBlock.getComponent());
		makers.put(varSetBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new VarSetBlock(display) };
			}
		});
		final ProgramBlock varBlock = new VarBlock(display);
		varLayout.add(varBlock.getComponent());
		makers.put(varBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new VarBlock(display) };
			}
		});
		final ProgramBlock aryDecBlock = new AryDecBlock(display);
		varLayout.add(aryDecBlock.getComponent());
		makers.put(aryDecBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new AryDecBlock(display) };
			}
		});
		final ProgramBlock arySetBlock = new ArySetBlock(display);
		varLayout.add(arySetBlock.getComponent());
		makers.put(arySetBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new ArySetBlock(display) };
			}
		});
		final ProgramBlock aryBlock = new AryBlock(display);
		varLayout.add(aryBlock.getComponent());
		makers.put(aryBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new AryBlock(display) };
			}
		});
		layout.add(makeLabel(display, StringManager.lang.programCategoryFunction(), PINK));
		final VerticalLinearLayout funcLayout = new VerticalLinearLayout(display, 15);
		funcLayout.setAlign(VerticalLinearLayout.LEFT);
		funcLayout.setMarginLeft(10);
		layout.add(funcLayout);
		// The function samples are built with null instead of the editor; only the blocks their
		// makers return get the editor.
		final ProgramBlock funDecBlock = new FunDecBlock(display, null);
		funcLayout.add(funDecBlock.getComponent());
		makers.put(funDecBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				// The declaration comes with a closing block drawn in the function color with the
				// text "}", unlike the plain closing block used by if and while.
				return new ProgramBlock[] { new FunDecBlock(display, editer), new BlockCloseBlock(display, ProgramBlock.COLOR_FUN, "}") };
			}
		});
		funDecBlock.getComponent().setMargin(0);
		final ProgramBlock funBlock = new FunBlock(display, null);
		funcLayout.add(funBlock.getComponent());
		makers.put(funBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new FunBlock(display, editer) };
			}
		});
		final ProgramBlock funReturnBlock = new FunReturnBlock(display);
		funcLayout.add(funReturnBlock.getComponent());
		makers.put(funReturnBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new FunReturnBlock(display) };
			}
		});
		layout.add(makeLabel(display, StringManager.lang.programCategoryOther(), GRAY));
		final VerticalLinearLayout otherLayout = new VerticalLinearLayout(display, 15);
		otherLayout.setAlign(VerticalLinearLayout.LEFT);
		otherLayout.setMarginLeft(10);
		layout.add(otherLayout);
		// Same pattern as the function samples: null for the sample, the editor for each made
		// block.
		final ProgramBlock includeBlock = new IncludeBlock(display, null);
		otherLayout.add(includeBlock.getComponent());
		makers.put(includeBlock.getComponent(), new BlockMaker() {
			@Override
			public ProgramBlock[] make() {
				return new ProgramBlock[] { new IncludeBlock(display, editer) };
			}
		});
		// The caller wraps this column in a scroll pane, so its length is not limited by the
		// window.
		return layout;
	}

	/**
	 * Supplies the blocks for one palette sample; ProgramMode places index 0 first in the held
	 * column and the rest below it in order.
	 */
	interface BlockMaker {
		ProgramBlock[] make();
	}

	/**
	 * Builds one header row; its top margin of 10 separates it from the list above.
	 */
	private static Component makeLabel(final DisplayInfo display, final String text, final UIColor color) {
		final Layout layout = new HorizontalLinearLayout(display, 0);
		layout.setMarginTop(10);
		final Label label = new Label(display, 20, text);
		label.setBackground(DARK_GRAY.code());
		label.setPaddingLeft(30);
		label.setPaddingRight(30);
		// The swatch is a plain background of the category color, at least 10 wide, placed left of
		// the name, which has size 20 and padding of 30 on each side over dark gray.
		final Component c = new Background(display, color, NONE, 0);
		c.setMinWidth(10);
		layout.add(c);
		layout.add(label);
		return layout;
	}
}
