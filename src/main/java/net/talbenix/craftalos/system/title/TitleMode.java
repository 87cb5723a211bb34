/*
 * Runs the title screen: it builds the UI from an XML layout resource, wires four tab buttons that
 * swap the content view, and wires a quit button that asks for confirmation first. Static fields
 * outlive each instance, so the last tab shown and a declined tutorial prompt carry over to the
 * next title screen. Each tab switch goes through setView(ViewMode), which sets the buttons and
 * heading and then hands a fresh view to setView(TitleModeView). That second method closes the old
 * view and replaces both the UI content and the 3D models. Resize and close events are forwarded
 * to whichever view is current.
 */
package net.talbenix.craftalos.system.title;

import java.util.function.Function;

import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.mission.MissionData;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.system.DialogBuilder;
import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.utils.GluiXMLLayoutParser;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.ButtonLayout;
import net.talbenix.glui.ui.Image;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.Layout;

public class TitleMode extends GameMode {
	/**
	 * Set to false when the player picks skip on the tutorial prompt; being static, the prompt
	 * then stays hidden for later title screens.
	 */
	private static boolean showTutorial = true;
	/**
	 * Records whether tutorial missions were pending when the class loaded; the constructor
	 * compares it with the current state to show the completion message once, then clears it.
	 */
	private static boolean remainTutorial = MissionData.isTutorialRemains();
	/**
	 * Opens on the mission tab while tutorials remain, else the garage; setView(ViewMode)
	 * overwrites it, so a new TitleMode reopens the tab last shown.
	 */
	private static ViewMode lastMode = remainTutorial ? ViewMode.MISSION : ViewMode.GARAGE;
	
	private final Component rootLayout;
	private final Label titleLabel;
	private final Layout contentFrame;
	private final ButtonLayout garageButton, missionButton, freeButton, settingButton;
	
	private TitleModeView view;
	
	public TitleMode(Game game) {
		super(game, 60);
		showPointer(true);
		setCamera(Vector.ZERO, Vector.Z_AXIS, Vector.Y_AXIS);
		// Every name looked up below must exist in this layout resource, with a type that matches
		// its cast.
		rootLayout = new GluiXMLLayoutParser().parseOrElse(uiDisplay, getClass().getResourceAsStream("title_mode_layout.xml"), () -> null);
		addUI(rootLayout);
		titleLabel = (Label)rootLayout.getComponentByName("title-label");
		contentFrame = (Layout)rootLayout.getComponentByName("content-frame");
		
		Label garageLabel = (Label)rootLayout.getComponentByName("garage-label");
		garageLabel.setText(StringManager.lang.modeGarage());
		garageButton = (ButtonLayout)rootLayout.getComponentByName("garage-button");
		garageButton.setClickListener(() -> setView(ViewMode.GARAGE));
		Label missionLabel = (Label)rootLayout.getComponentByName("mission-label");
		missionLabel.setText(StringManager.lang.modeMission());
		missionButton = (ButtonLayout)rootLayout.getComponentByName("mission-button");
		missionButton.setClickListener(() -> setView(ViewMode.MISSION));
		Label freeLabel = (Label)rootLayout.getComponentByName("free-label");
		freeLabel.setText(StringManager.lang.modeFree());
		freeButton = (ButtonLayout)rootLayout.getComponentByName("free-button");
		freeButton.setClickListener(() -> setView(ViewMode.FREE));
		Label settingLabel = (Label)rootLayout.getComponentByName("setting-label");
		settingLabel.setText(StringManager.lang.modeSetting());
		settingButton = (ButtonLayout)rootLayout.getComponentByName("setting-button");
		settingButton.setClickListener(() -> setView(ViewMode.SETTING));
		
		Label quitLabel = (Label)rootLayout.getComponentByName("quit-label");
		quitLabel.setText(StringManager.lang.titleQuit());
		ButtonLayout quitButton = (ButtonLayout)rootLayout.getComponentByName("quit-button");
		quitButton.setClickListener(() -> {
			DialogBuilder dialog = DialogBuilder.newYesNoDialog(this, StringManager.lang.titleQuitMessage(),
					StringManager.lang.generalYes(), StringManager.lang.generalCancel(),
					() -> Main.exit(), () -> {});
			showDialog(dialog);
		});
		
		// The tab is set before any dialog is queued; the message left by the previous mode is
		// shown before Main.reset() runs.
		setView(lastMode);
		if(Main.returnMessage != null) {
			DialogBuilder dialog = DialogBuilder.newMessageDialog(this, Main.returnMessage);
			showDialog(dialog);
		}
		Main.reset();
		// Offered only when the tutorial tab isn't already showing and the player hasn't declined
		// before; show switches to the mission tab, skip clears showTutorial.
		if(showTutorial && (lastMode != ViewMode.MISSION) && MissionData.isTutorialRemains()) {
			DialogBuilder dialog = DialogBuilder.newYesNoDialog(this, StringManager.lang.titleTutorialRemains(), StringManager.lang.titleTutorialShow(), StringManager.lang.titleTutorialSkip(), () -> setView(ViewMode.MISSION), () -> showTutorial = false);
			showDialog(dialog);
		}
		// True only when tutorials were pending at class load but are now all done, so the
		// completion message appears a single time.
		if(remainTutorial && !MissionData.isTutorialRemains()) {
			remainTutorial = false;
			DialogBuilder dialog = DialogBuilder.newMessageDialog(this, StringManager.lang.titleTutorialComplete());
			showDialog(dialog);
		}
	}
	
	/**
	 * Disables the chosen tab's button and enables the other three, so only inactive tabs can be
	 * clicked; each call builds a new view. The mission heading appends the completion percent:
	 * with 40 it reads "<mission> (40%)", where %% prints a literal percent sign.
	 */
	private void setView(ViewMode mode) {
		garageButton.setEnable(mode != ViewMode.GARAGE);
		missionButton.setEnable(mode != ViewMode.MISSION);
		freeButton.setEnable(mode != ViewMode.FREE);
		settingButton.setEnable(mode != ViewMode.SETTING);
		switch (mode) {
		case GARAGE:
			titleLabel.setText(StringManager.lang.modeGarage());
			setView(new GarageView(this, uiDisplay));
			break;
		case MISSION:
			titleLabel.setText(String.format("%s (%d%%)", StringManager.lang.modeMission(), MissionData.getCompletePercent()));
			setView(new MissionView(this, uiDisplay));
			break;
		case FREE:
			titleLabel.setText(StringManager.lang.modeFree());
			setView(new FreePlayView(this, uiDisplay));
			break;
		case SETTING:
			titleLabel.setText(StringManager.lang.modeSetting());
			setView(new SettingView(this, uiDisplay));
			break;
		default:
			break;
		}
		lastMode = mode;
	}
	
	/**
	 * this.view is null only on the first call, from the constructor. The old content and models
	 * are cleared before the new ones are attached, so views never overlap.
	 */
	private void setView(TitleModeView view) {
		if(this.view != null) this.view.onClose();
		this.view = view;
		contentFrame.clear();
		mainModel.clearChildren();
		// A view that supplies no 3D models gets a tinted background image tiled every 256 pixels,
		// added before the view's component. The cast holds because getModel returns the view's
		// ModelGroup.
		if(((ModelGroup)view.getModel()).getAllChildren().size() == 0) {
			Image bg = new Image(uiDisplay, TextureEnum.UI_BACKGROUND.getAsInfo());
			bg.setColor(0x606080FF);
			bg.setRepeatUnit(256, 256);
			contentFrame.add(bg);
		}
		contentFrame.add(view.getComponent());
		mainModel.addModels(view.getModel());
		// Called after attaching, so the view can lay itself out against the current display size.
		view.onSizeChanged();
	}
	
	@Override
	protected void onFrame() {
		mainModel.callConfirmCoordinate();
	}
	
	@Override
	public void showDialog(DialogBuilder dialog) {
		// Every dialog on this screen, including those opened by views through this method, gets a
		// transparent black container background.
		dialog.setContainerBackground(new Background(uiDisplay, UIColor.TRANSPARENT_BLACK, UIColor.NONE, 0));
		super.showDialog(dialog);
	}
	
	/**
	 * These overrides only call super; redeclaring them in this class gives the views in this
	 * package access, since Java extends protected access to the declaring class's package.
	 */
	@Override
	protected void setMode(Function<Game, GameMode> modeFactory) { super.setMode(modeFactory); }
	
	@Override
	protected void addUI(Component c) { super.addUI(c); }
	
	@Override
	protected void removeUI(Component c) { super.removeUI(c); }
	
	@Override
	public void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		// view is never null here because the constructor always calls setView.
		view.onSizeChanged();
	}
	
	@Override
	public void onClose() {
		view.onClose();
	}
	
	private enum ViewMode {
		GARAGE, MISSION, FREE, SETTING
	}
}
