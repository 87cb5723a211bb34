/*
 * Title-screen page with a mission map: a tiled background image and one button per mission from
 * MissionData, each placed at the mission's coordinates. Hovering a button fills the detail frame
 * with a new layout from mission_detail_layout.xml. Clicking one resets global state in Main and
 * switches to local play on the mission's map. That play uses the mission's own machine if it has
 * one, otherwise the config's file name, which the constructor reads once.
 */
package net.talbenix.craftalos.system.title;

import net.talbenix.craftalos.CraftalosConfig;
import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.mission.Mission;
import net.talbenix.craftalos.mission.MissionData;
import net.talbenix.craftalos.system.client.PlayMode;
import net.talbenix.glui.system.utils.GluiXMLLayoutParser;
import net.talbenix.glui.ui.ButtonLayout;
import net.talbenix.glui.ui.Image;
import net.talbenix.glui.ui.Label;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.TileLayout;

class MissionView extends TitleModeView
{
    private final String fileName;
    private final TileLayout tiles;
    private final Layout detailFrame;

    public MissionView(TitleMode context, DisplayInfo display)
    {
        super(context, display, "mission_map_view_layout.xml");
        fileName = ((CraftalosConfig) context.getGame().getConfig()).getFileName();
        Label machineNameLabel = ((Label) component.getComponentByName("machine-name-label"));
        // The config file name may be null, and the label then reads "not selected"; the label is
        // added to the tiles before the background and the buttons.
        machineNameLabel.setText(fileName != null ? fileName : "not selected");
        detailFrame = ((Layout) component.getComponentByName("mission-detail-frame"));
        tiles = (TileLayout) component.getComponentByName("mission-map-tiles");
        tiles.add(machineNameLabel);
        Image bg = new Image(display, TextureEnum.MISSION_MAP.getAsInfo());
        tiles.add(bg);
        // The background is offset by -0.5 in both tile coordinates and scaled 16 times.
        tiles.setPlace(bg, -0.5, -0.5);
        tiles.setScale(bg, 16.0);
        MissionData.getMissions().forEach(m -> addMission(m));
    }

    private void addMission(Mission mission)
    {
        ButtonLayout button = new ButtonLayout(display, TextureEnum.UI_BUTTON.getAsInfo(), 24);
        button.setClickListener(() -> startMission(mission));
        button.setHoverEnterListener(() -> showMissionDetail(mission));
        button.setMargin(1);
        // Missions whose getState is true get blue tones and the rest get red; the same flag adds
        // the clear image in showMissionDetail.
        if (mission.getState())
        {
            button.setBaseColor(0xAAAAFFFF);
            button.setHoverColor(0xCCCCFFFF);
            button.setPressedColor(0xAAAACCFF);
        } else
        {
            button.setBaseColor(0xFF6666FF);
            button.setHoverColor(0xFF8888FF);
            button.setPressedColor(0xAA8888FF);
        }
        tiles.add(button);
        tiles.setPlace(button, mission.getX(), mission.getY());
    }

    private void showMissionDetail(Mission mission)
    {
        // The detail layout is parsed again on every hover, so each mission gets fresh labels.
        Component detailLayout = new GluiXMLLayoutParser().parseOrElse(display,
                getClass().getResourceAsStream("mission_detail_layout.xml"), () -> null);
        Label titleLabel = ((Label) detailLayout.getComponentByName("title-label"));
        titleLabel.setText(mission.getTitle());
        Label mapLabel = ((Label) detailLayout.getComponentByName("map-label"));
        mapLabel.setText(mission.getMapName());
        Label descriptionLabel = ((Label) detailLayout.getComponentByName("description-label"));
        descriptionLabel.setText(mission.getDescription());
        if (mission.getState())
        {
            Layout imageFrame = (Layout) detailLayout.getComponentByName("clear-image-frame");
            Image image = new Image(display, TextureEnum.UI_CLEAR.getAsInfo());
            image.setColor(0xFF6644CC);
            imageFrame.add(image);
        }
        // Clearing first keeps only the most recently hovered mission in the frame.
        detailFrame.clear();
        detailFrame.add(detailLayout);
    }

    private void startMission(Mission mission)
    {
        Main.reset();
        // Global state is reset first, and then the mission id is stored on Main for the play
        // mode.
        Main.missionID = mission.getMissionID();
        RoomConfig roomConfig = new RoomConfig();
        roomConfig.setMap(mission.getMapID());
        // The mission's own machine takes priority; the config file name is used only when the
        // mission has none.
        if (mission.getMachine() != null)
        {
            context.setMode(game -> PlayMode.LocalPlay(game, mission.getMachine(), Main.Mode.PLAY, roomConfig, 0));
        } else
        {
            context.setMode(game -> PlayMode.LocalPlay(game, fileName, Main.Mode.PLAY, roomConfig, 0));
        }
    }
}
