/*
 * Builds and updates the edit-mode display. The layout tree is loaded from an XML resource, and
 * its named components are looked up once and kept in fields; other labels are made in code. The
 * constructor sizes the block and color label grids from the two selectors before init fills them,
 * so each grid has the selector's shape. Callers push state in through the setters and redraw the
 * bottom selector strip with drawBlockArea or drawColorArea. The save notice runs on a deadline:
 * showSaveLabel arms it, and only updateSaveLabel removes it, so updateSaveLabel must be called
 * again after the deadline for the notice to go.
 */
package net.talbenix.craftalos.system.edit;

import net.talbenix.craftalos.EditModeKeyConfig;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.glui.system.utils.GluiXMLLayoutParser;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.glui.ui.UIDisplay;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.AlignmentLayout;
import net.talbenix.ui.layout.FrameLayout;
import net.talbenix.ui.layout.HorizontalLinearLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

class EditModeUI {

	private final UIDisplay uiDisplay;

	private final AlignmentLayout rootLayout;

	private final Label nameLabel;
	private final Label selectedPartsLabel;

	private final Label blockNumLabel, partsNumLabel, weightLabel;

	private long saveLabelTime = 0L;
	private final Label saveLabel;

	private final Layout blockUIArea;

	private final Layout selectedFrame;
	private final Label[][] blockComponents;
	private final Label[][] colorComponents;

	private final Layout blockDescriptionFrame;
	private final Layout blockDescription;

	EditModeUI( UIDisplay uiDisplay, CrossBarSelecter<BlockFactory> blockSelecter, CrossBarSelecter<String> colorSelecter, EditModeKeyConfig keyConfig ) {
		this.uiDisplay = uiDisplay;

		// The fallback supplier yields null, so if the resource cannot be parsed, the lookups
		// below throw NullPointerException.
		this.rootLayout = (AlignmentLayout) new GluiXMLLayoutParser().parseOrElse( uiDisplay, getClass().getResourceAsStream( "edit_mode_layout.xml" ), () -> null );

		this.nameLabel = new Label( uiDisplay, 30 );
		// These names must match component names in edit_mode_layout.xml. A component of another
		// type makes the cast throw ClassCastException.
		this.selectedPartsLabel = (Label) rootLayout.getComponentByName( "selected-parts-label" );

		this.blockNumLabel = (Label) rootLayout.getComponentByName( "block-num-label" );
		this.partsNumLabel = (Label) rootLayout.getComponentByName( "parts-num-label" );
		this.weightLabel = (Label) rootLayout.getComponentByName( "weight-label" );

		this.saveLabel = new Label( uiDisplay, 30 );

		this.blockUIArea = (Layout) rootLayout.getComponentByName( "block-ui-frame" );

		this.selectedFrame = new FrameLayout( uiDisplay );
		selectedFrame.setBackground( new Background( uiDisplay, UIColor.ASH.code() ) );

		this.blockDescriptionFrame = (Layout) rootLayout.getComponentByName( "block-description-frame" );
		this.blockDescription = new VerticalLinearLayout( uiDisplay, 0 );

		// The arrays are jagged: column i gets getHeight(i) rows. For example, a width of 3 with
		// heights 4, 2 and 5 gives columns of those lengths.
		this.blockComponents = new Label[blockSelecter.getWidth()][];
		for ( int i = 0 ; i < blockSelecter.getWidth() ; i++ ) {
			this.blockComponents[i] = new Label[blockSelecter.getHeight( i )];
		}
		this.colorComponents = new Label[colorSelecter.getWidth()][];
		for ( int i = 0 ; i < colorSelecter.getWidth() ; i++ ) {
			this.colorComponents[i] = new Label[colorSelecter.getHeight( i )];
		}

		// This must run after both grids are allocated, because the init helpers fill the arrays
		// in place.
		init( blockSelecter, keyConfig );
	}

	private void init( CrossBarSelecter<BlockFactory> blockSelecter, EditModeKeyConfig keyConfig ) {
		AlignCornerLayout offset = new AlignCornerLayout( uiDisplay );
		offset.add( nameLabel );
		nameLabel.setMargin( 10 );
		( (Layout) rootLayout.getComponentByName( "center-frame" ) ).add( offset );

		// The text is set once here. The label is attached to the tree only while showSaveLabel's
		// deadline is pending.
		saveLabel.setText( StringManager.lang.editModelSaved() );
		saveLabel.setMargin( 30 );

		initOperationArea( keyConfig );
		initBlockUIArea( blockSelecter );
		initColorUIArea();

		blockDescription.setPadding( 15 );
		blockDescription.setBackground( new Background( uiDisplay, UIColor.DARK_GRAY, UIColor.WHITE, 1 ) );
	}

	/**
	 * Adds one label per key binding to op-layout, in the order of the add calls. Each label shows
	 * the binding's short key name in the localized text.
	 */
	private void initOperationArea( EditModeKeyConfig keyConfig ) {
		Layout opLayout = (Layout) rootLayout.getComponentByName( "op-layout" );

		Label label;

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editPlaceKey( keyConfig.place().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editRemoveKey( keyConfig.remove().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editUndoKey( keyConfig.undo().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editRedoKey( keyConfig.redo().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editSaveKey( keyConfig.save().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editEditModeKey( keyConfig.modeEdit().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editRotateKey( keyConfig.rotate().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editChangeKey( keyConfig.blockChange().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editPartKey( keyConfig.partMove().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editCopyKey( keyConfig.partCopy().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editRenameKey( keyConfig.rename().getShortName() ) );
		opLayout.add( label );

		label = new Label( uiDisplay, 30 );
		label.setText( StringManager.lang.editColorModeKey( keyConfig.modeColor().getShortName() ) );
		opLayout.add( label );
	}

	private void initBlockUIArea( CrossBarSelecter<BlockFactory> blockSelecter ) {
		for ( int i = 0 ; i < blockComponents.length ; i++ ) {
			for ( int j = 0 ; j < blockComponents[i].length ; j++ ) {
				Label label = new Label( uiDisplay, 40 );
				label.setMargin( 4 );
				label.setBackground( UIColor.DARK_GRAY.code() );
				// Each label takes the name of the factory at the same column and row of the
				// selector.
				label.setText( blockSelecter.get( i, j ).getName() );
				blockComponents[i][j] = label;
			}
		}
	}

	private void initColorUIArea() {
		for ( int i = 0 ; i < colorComponents.length ; i++ ) {
			for ( int j = 0 ; j < colorComponents[i].length ; j++ ) {
				Label label = new Label( uiDisplay, 40 );
				label.setMargin( 4 );
				// The color comes from the row index j, so every column uses the same color
				// sequence. A column taller than the number of UIColor constants would go past the
				// end of values().
				label.setBackground( UIColor.values()[j].code() );
				// The text is blank spaces: it gives the swatch its size without showing any text.
				label.setText( "        " );
				colorComponents[i][j] = label;
			}
		}
	}

	Layout getRootLayout() {
		return this.rootLayout;
	}

	void setSelectedParts( String name ) {
		// A null name stands for the root part and is shown as "ROOT".
		String text = ( name != null ) ? name : "ROOT";
		selectedPartsLabel.setText( text );
	}

	void setName( String name ) {
		nameLabel.setText( name );
		// An empty name hides the label. A null name throws at length().
		nameLabel.setVisible( name.length() != 0 );
	}

	void updateInfo( int blockNum, int partsNum, int weight ) {
		this.blockNumLabel.setText( blockNum + " blocks" );
		this.partsNumLabel.setText( partsNum + " parts" );
		// Weights above 750 get a trailing "!": 751 gives "751 g!", while 750 gives "750 g".
		this.weightLabel.setText( ( weight > 750 ) ? ( weight + " g!" ) : ( weight + " g" ) );
	}

	void setBlockDescription( String text ) {
		// Empty text removes the description box. Any other text rebuilds it line by line.
		if ( text.isEmpty() ) {
			blockDescriptionFrame.remove( this.blockDescription );
		} else {

			blockDescription.clear();
			// String.lines splits on \n, \r or \r\n. Blank lines become labels with font size 7,
			// which makes a small gap between paragraphs.
			text.lines().forEach( line -> {
				Label label = new Label( uiDisplay, 30, line );
				if ( line.isEmpty() ) {
					label.setFontSize( 7 );
				}
				blockDescription.add( label );
			} );

			blockDescriptionFrame.add( this.blockDescription );
		}
	}

	void showSaveLabel() {
		// The notice is armed only while none is pending. A second save within the 2 seconds
		// neither adds a second copy nor extends the deadline.
		if ( saveLabelTime == 0L ) {
			saveLabelTime = System.currentTimeMillis() + 2000L;
			rootLayout.add( saveLabel );
			rootLayout.setVerticalAlign( saveLabel, AlignmentLayout.VERTICAL_TOP );
		}
	}

	void updateSaveLabel() {
		if ( saveLabelTime > 0L && saveLabelTime < System.currentTimeMillis() ) {
			rootLayout.remove( saveLabel );
			// Resetting the deadline to 0 lets the next showSaveLabel arm the notice again.
			saveLabelTime = 0L;
		}
	}

	/**
	 * blockTypeY holds the selected row of each column. blockTypeX is the active column.
	 */
	void drawBlockArea( boolean open, int blockTypeX, int[] blockTypeY ) {
		drawBottomArea( blockComponents, open, blockTypeX, blockTypeY );
	}

	void drawColorArea( boolean open, int blockTypeX, int[] blockTypeY ) {
		drawBottomArea( colorComponents, open, blockTypeX, blockTypeY );
	}

	private void drawBottomArea( Label[][] labels, boolean open, int selectedX, int[] selectedY ) {
		// The strip is rebuilt from scratch on every call. The same Label objects are reused, so
		// the font size of each one is set again on every draw.
		blockUIArea.clear();
		if ( open ) {
			HorizontalLinearLayout horizontal = new HorizontalLinearLayout( uiDisplay, 2 );
			horizontal.setAlign( HorizontalLinearLayout.BOTTOM );
			for ( int x = 0 ; x < labels.length ; x++ ) {
				VerticalLinearLayout vertical = new VerticalLinearLayout( uiDisplay, 2 );
				vertical.setAlign( VerticalLinearLayout.CENTER );
				vertical.setReverse( true );
				horizontal.add( vertical );

				if ( x == selectedX ) {
					for ( int j = 0 ; j < labels[x].length ; j++ ) {
						// Lists the active column starting at its selected row and wrapping
						// around. With length 4 and selected row 2, j = 0..3 gives rows 2, 3, 0,
						// 1.
						int y = ( selectedY[x] + labels[x].length + j ) % labels[x].length;
						if ( y == selectedY[x] ) {
							labels[x][y].setFontSize( 40 );
							// selectedFrame is a single shared instance, so it is emptied first
							// and only ever wraps the one highlighted label.
							selectedFrame.clear();
							selectedFrame.add( labels[x][y] );
							vertical.add( selectedFrame );
						} else {
							// Resets to 28 because this label may have been enlarged to 40 on an
							// earlier draw.
							labels[x][y].setFontSize( 28 );
							vertical.add( labels[x][y] );
						}
					}
				} else {
					labels[x][selectedY[x]].setFontSize( 28 );
					vertical.add( labels[x][selectedY[x]] );
				}
			}
			blockUIArea.add( horizontal );
		} else {
			// When the strip is closed, only the selected entry of the active column is shown.
			blockUIArea.add( labels[selectedX][selectedY[selectedX]] );
		}
	}

}
