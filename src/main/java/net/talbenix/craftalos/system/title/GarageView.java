/*
 * Shows the garage grid: previews of the user's machines plus sample, library and mission-reward
 * machines, sorted by name ignoring case, followed by an "add" tile. The config's file name is the
 * shared selection. Adding, copying and renaming go through onMachineClicked, which deselects the
 * old preview, selects the new one and saves the config. The edit, program and test buttons open
 * whatever is selected. Preview models load on a thread pool that onClose shuts down, and a
 * right-click opens a duplicate, delete and rename menu, with delete and rename disabled for
 * samples.
 */
package net.talbenix.craftalos.system.title;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.talbenix.craftalos.CraftalosConfig;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.mission.MissionData;
import net.talbenix.craftalos.system.client.PlayMode;
import net.talbenix.craftalos.system.edit.EditMode;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.glui.system.DialogBuilder;
import net.talbenix.glui.ui.Background;
import net.talbenix.glui.ui.ButtonLayout;
import net.talbenix.glui.ui.Image;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.TextInput;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.glui.ui.UIDisplay;
import net.talbenix.ui.core.ClickListener;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.AbsoluteLayout;
import net.talbenix.ui.layout.GravityBottomLayout;
import net.talbenix.ui.layout.GridLayout;
import net.talbenix.ui.layout.ScrollLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

class GarageView extends TitleModeView {
	private final CraftalosConfig config;
	private final ExecutorService threads;
	private final ScrollLayout scroll;
	private final GridLayout grid;
	private final Component addButton;

	public GarageView(TitleMode context, DisplayInfo display) {
		super(context, display, "garage_view_layout.xml");
		this.config = (CraftalosConfig) context.getGame().getConfig();
		// One thread fewer than the processor count but never below one: 8 processors give 7
		// threads, 1 processor gives 1.
		this.threads = Executors.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors() - 1, 1));
		this.scroll = (ScrollLayout) this.component.getComponentByName("machine-scroll");
		this.grid = (GridLayout) this.component.getComponentByName("machine-grid");
		setEditListeners();
		loadMachineList();
		// Added after the machine list so the add tile is the grid's last child.
		this.addButton = makeAddButton();
		grid.add(addButton);
	}

	@Override
	public void onSizeChanged() {
		this.scroll.resetScroll();
		((UIDisplay) this.display).draw();
		// The instanceof filter skips the add tile, which also lives in the grid.
		this.grid.getChildren().stream().filter(m -> m instanceof MachinePreview).map(m -> (MachinePreview) m)
				.filter(mp -> mp.nameEquals(this.config.getFileName())).findAny()
				.ifPresent(mp -> this.scroll.scroll(0, -mp.getRect().getY() + mp.getRect().getHeight()));
	}

	private void setEditListeners() {
		Label editLabel = (Label) this.component.getComponentByName("edit-label");
		editLabel.setText(StringManager.lang.modeEdit());
		ButtonLayout editButton = (ButtonLayout) this.component.getComponentByName("edit-button");
		editButton.setClickListener(() -> {
			// A null file name means nothing is selected, so the button does nothing.
			if (this.config.getFileName() != null)
				this.context.setMode(g -> new EditMode(g, this.config.getFileName()));
		});
		Label programLabel = (Label) this.component.getComponentByName("program-label");
		programLabel.setText(StringManager.lang.modeProgram());
		ButtonLayout programButton = (ButtonLayout) this.component.getComponentByName("program-button");
		programButton.setClickListener(() -> {
			if (this.config.getFileName() != null)
				this.context.setMode(g -> new ProgramMode(g, this.config.getFileName()));
		});
		Label testLabel = (Label) this.component.getComponentByName("test-label");
		testLabel.setText(StringManager.lang.modeTest());
		ButtonLayout testButton = (ButtonLayout) this.component.getComponentByName("test-button");
		testButton.setClickListener(() -> {
			if (this.config.getFileName() != null)
				this.context.setMode(g -> PlayMode.TestPlay(g, this.config.getFileName()));
		});
	}

	private Layout makeAddButton() {
		Layout addLayout = new GravityBottomLayout(this.display);
		// Scaled from the same 256 base size passed to each MachinePreview, so the tile matches
		// the previews.
		addLayout.setMinWidth((int) (256.0 * this.display.getScale()));
		addLayout.setMinHeight((int) (256.0 * this.display.getScale()));
		Label addLabel = new Label(this.display, 32, StringManager.lang.titleNewMachine());
		addLabel.setAlign(Label.Align.CENTER);
		addLabel.setMargin(5);
		addLabel.setBackground(UIColor.DARK_GRAY.code());
		addLayout.add(addLabel);
		Component addIcon = new Image(this.display, TextureEnum.UI_GARAGE_ADD.getAsInfo());
		addIcon.setPadding(30);
		addLayout.setBackground(addIcon);
		addLayout.setClickListener(new ClickListener().setOnButton1Pressed((x, y) -> onAddButtonClicked()));
		return addLayout;
	}

	private void onAddButtonClicked() {
		// Starts from "machine/new" and takes "machine/new_copy", then "machine/new_copy_copy" and
		// so on while a name is taken.
		String name = checkName("machine/new");
		MachineDataUtils.add(name);
		// Inserting at size minus one places the new preview just before the add tile.
		onMachineClicked(addMachine(grid.size() - 1, name));
	}

	private void loadMachineList() {
		List<String> machineList = MachineDataUtils.load("machine");
		List<String> sampleList = MachineDataUtils.load("res/sample");
		machineList.addAll(sampleList);
		List<String> libList = MachineDataUtils.load("res/stdlib");
		machineList.addAll(libList);
		List<String> distroList = MachineDataUtils.load("res/distro");
		// Distro machines appear only if they are also among the mission rewards.
		distroList.retainAll(MissionData.getRewards());
		machineList.addAll(distroList);
		machineList.stream().sorted((a, b) -> a.toLowerCase().compareTo(b.toLowerCase())).forEach(n -> addMachine(n));
		// The add tile is not in the grid yet, so every child here is a MachinePreview and the
		// cast holds.
		Optional<MachinePreview> selected = grid.getChildren().stream().map(m -> (MachinePreview) m)
				.filter(mp -> mp.nameEquals(this.config.getFileName())).findAny();
		// If the saved selection matches no preview, it falls back to the alphabetically first
		// machine, or null when no machines exist, and saves that choice.
		if (selected.isEmpty()) {
			this.config.setFileName(
					machineList.stream().sorted((a, b) -> a.toLowerCase().compareTo(b.toLowerCase())).findFirst()
							.orElse(null));
			this.config.save();
			selected = grid.getChildren().stream().map(m -> (MachinePreview) m)
					.filter(mp -> mp.nameEquals(this.config.getFileName())).findAny();
		}
		selected.ifPresent(p -> p.setSlected(true));
	}

	private MachinePreview addMachine(String name) {
		return addMachine(grid.size(), name);
	}

	private MachinePreview addMachine(int index, String name) {
		MachinePreview prev = new MachinePreview(this.display, name, 256,
				name.startsWith("res/") ? name.startsWith("res/stdlib/") ? "library" : "sample" : null, this.config);
		// The model loads asynchronously on the pool while the preview is placed in the grid at
		// once.
		this.threads.execute(() -> prev.loadModel());
		ClickListener listener = new ClickListener();
		listener.setOnButton1Pressed((x, y) -> onMachineClicked(prev));
		listener.setOnButton2Pressed((x, y) -> onMachineRightClicked(prev, x, y));
		prev.setClickListener(listener);
		// Only non-sample previews get a clickable label for renaming.
		if (!prev.isSample()) {
			ClickListener labelListener = new ClickListener();
			labelListener.setOnButton1Pressed((x, y) -> changeMachineName(prev));
			prev.getLabel().setClickListener(labelListener);
		}
		this.grid.add(index, prev);
		// The 3D model is registered with mainModel, which is why delete also removes it there.
		this.mainModel.addModels(prev.get3DModel());
		return prev;
	}

	private void onMachineClicked(MachinePreview prev) {
		grid.getChildren().stream().filter(m -> m instanceof MachinePreview).forEach(m -> {
			MachinePreview mp = (MachinePreview) m;
			// Deselects the preview matching the current config name before the selection is
			// replaced.
			if (mp.nameEquals(this.config.getFileName()))
				mp.setSlected(false);
		});
		prev.setSlected(true);
		this.config.setFileName(prev.getMachineName());
		this.config.save();
	}

	private void onMachineRightClicked(MachinePreview prev, int mx, int my) {
		// Right-click selects the machine first. A full overlay is then added that removes itself
		// on a left click, and the menu list is placed at the cursor.
		onMachineClicked(prev);
		AbsoluteLayout layout = new AbsoluteLayout(this.display);
		layout.setClickListener(new ClickListener().setOnButton1Pressed((x, y) -> this.context.removeUI(layout)));
		VerticalLinearLayout list = new VerticalLinearLayout(this.display, 1);
		list.setPadding(1);
		list.setBackground(new Background(this.display, UIColor.WHITE, UIColor.NONE, 0));
		ButtonLayout copy = new ButtonLayout(this.display, new Label(this.display, 30, StringManager.lang.titleDuplicate()));
		copy.setClickListener(() -> {
			copy(prev);
			context.removeUI(layout);
		});
		list.add(copy);
		ButtonLayout delete = new ButtonLayout(this.display, new Label(this.display, 30, StringManager.lang.titleDelete()));
		delete.setClickListener(() -> {
			DialogBuilder dialog = DialogBuilder.newYesNoDialog(this.context, StringManager.lang.titleDeleteConfirm(), StringManager.lang.titleDelete(), StringManager.lang.generalCancel(),
					() -> delete(prev),
					() -> {});
			this.context.showDialog(dialog);
			// The overlay is removed at once, while the confirmation dialog stays open until
			// answered.
			this.context.removeUI(layout);
		});
		list.add(delete);
		ButtonLayout rename = new ButtonLayout(this.display, new Label(this.display, 30, StringManager.lang.titleRename()));
		rename.setClickListener(() -> {
			changeMachineName(prev);
			this.context.removeUI(layout);
		});
		list.add(rename);
		if (prev.isSample()) {
			delete.setEnable(false);
			rename.setEnable(false);
		}
		layout.add(list);
		layout.setPlace(list, mx, my);
		this.context.addUI(layout);
	}

	private void copy(MachinePreview prev) {
		String name = prev.getMachineName();
		// Only the last path segment is kept under "machine/": copying "res/sample/foo" yields
		// "machine/foo", or "machine/foo_copy" if that is taken. The copy is inserted right after
		// the original.
		String newName = checkName("machine/" + name.substring(name.lastIndexOf("/") + 1));
		MachineDataUtils.copy(name, newName);
		onMachineClicked(addMachine(grid.indexOf(prev) + 1, newName));
	}

	private void delete(MachinePreview prev) {
		MachineDataUtils.delete(prev.getMachineName());
		this.grid.remove(prev);
		this.mainModel.removeModel(prev.get3DModel());
		// The selection is cleared after a delete, and the edit, program and test buttons then do
		// nothing.
		this.config.setFileName(null);
		this.config.save();
	}

	private void changeMachineName(MachinePreview prev) {
		String oldName;
		String path;
		// Splits at the last slash: "machine/abc" gives path "machine/" and old name "abc".
		path = prev.getMachineName().substring(0, prev.getMachineName().lastIndexOf("/") + 1);
		oldName = prev.getMachineName().substring(prev.getMachineName().lastIndexOf("/") + 1);
		context.setActiveComponent(new TextInput(prev.getLabel(), () -> {
			// Unchanged text skips the rename. Empty text makes checkName return null, so the
			// label reverts to the old name.
			if (!oldName.equals(prev.getLabel().getText())) {
				String name = checkName(prev.getLabel().getText().isEmpty() ? "" : path + prev.getLabel().getText());
				if (name != null) {
					prev.setMachineName(name);
					MachineDataUtils.rename(path + oldName, name);
				} else
					prev.getLabel().setText(oldName);
			}
			// Reselects after the commit so the config stores the possibly renamed machine.
			onMachineClicked(prev);
		}));
		onMachineClicked(prev);
	}

	// replaces spaces and appends "_copy" until the name is not taken
	private String checkName(String name) {
		// A null result tells the rename handler to reject a blank name.
		if (name.length() == 0)
			return null;
		String replacedName = name.replaceAll(" ", "_");
		// Only the user's machine directory is checked: "my car" becomes "my_car", then
		// "my_car_copy" if that exists.
		if (MachineDataUtils.load("machine").contains(replacedName))
			return checkName(replacedName + "_copy");
		return replacedName;
	}

	@Override
	public void onClose() {
		// Stops accepting new model loads; loads already submitted still run to completion.
		this.threads.shutdown();
	}
}
