/*
 * Saves an edited machine as text and as an image. makeString turns the part tree, rooted at the
 * first pair's part, into nested brace blocks. saveModel writes that text to a .bcm file, then
 * loads and compiles the file again to confirm that it parses. saveImage writes the mode's pixel
 * buffer as a PNG.
 */
package net.talbenix.craftalos.system.edit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.game.Block;
import net.talbenix.craftalos.game.ConnectionBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.system.MachineChecker;
import net.talbenix.glui.display_lwjgl.GLDataUtil;
import net.talbenix.glui.system.utils.FileUtils;

class MachineWriter {

	private final EditMode mode;

	MachineWriter( EditMode mode ) {
		this.mode = mode;
	}

	/**
	 * Returns true whenever the written file compiles, even if the checker rejects the machine;
	 * that is only printed as a warning. Returns false on a compile error or a missing file.
	 */
	boolean saveModel( Machine machine, List<EditMode.Pair<ConnectionBlock, Part>> partsList, String fileName ) {
		FileUtils.writeFile( fileName + ".bcm", makeString( machine, partsList ) );

		try {
			Machine m = MachineCompiler.compile( FileUtils.loadFile( fileName + ".bcm" ) );
			MachineChecker checker = new MachineChecker( m );
			if ( !checker.check() ) {
				System.out.println( "Warning: " + checker.getMessage() );
			}
			System.out.println( "model saved." );
			return true;
		} catch ( CompileException | FileNotFoundException e ) {
			System.out.println( "save failed." );
			return false;
		}
	}

	String makeString( Machine machine, List<EditMode.Pair<ConnectionBlock, Part>> partsList ) {

		// The model coordinates and the part center are settled before any block is printed.
		machine.getModel().callConfirmCoordinate();
		machine.getMachinePart().computeCenter();

		// The first pair's part is the root, and its key is not used here. An empty list throws
		// IndexOutOfBoundsException.
		return printPart( partsList.get( 0 ).value, 0, new StringBuilder(), partsList ).toString();
	}

	/**
	 * Each block line is indented one tab deeper than the enclosing brace. A ConnectionBlock is
	 * followed at once by the nested block of the part paired with it; the first pair whose key is
	 * that same object wins. A root whose connection block leads to a child with one block b gives
	 * "{\n\t<conn>{\n\t\t<b>\n\t}\n}".
	 */
	private StringBuilder printPart( Part part, int space, StringBuilder sb, List<EditMode.Pair<ConnectionBlock, Part>> partsList ) {
		sb.append( "{\n" );
		part.getAllBlocks().forEach( block -> {
			printBlock( block, space + 1, sb );

			if ( block instanceof ConnectionBlock ) {
				for ( EditMode.Pair<ConnectionBlock, Part> p : partsList ) {
					if ( p.key == block ) {
						printPart( p.value, space + 1, sb, partsList );
						break;
					}
				}
			}

			sb.append( "\n" );
		} );
		for ( int i = 0 ; i < space ; i++ ) {
			sb.append( "\t" );
		}
		sb.append( "}" );
		return sb;
	}

	private static void printBlock( Block block, int space, StringBuilder sb ) {
		for ( int i = 0 ; i < space ; i++ ) {
			sb.append( "\t" );
		}
		block.writeInfo( sb );
	}

	/**
	 * The buffer is turned into an image using the mode's width and height. A write failure is
	 * only printed, and the caller gets no result.
	 */
	void saveImage( String fileName ) {
		byte[] buf = mode.getImage();
		BufferedImage img = GLDataUtil.byteToImage( buf, mode.getWidth(), mode.getHeight() );
		try {
			ImageIO.write( img, "png", new File( FileUtils.APP_DIR + fileName + ".png" ) );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

}
