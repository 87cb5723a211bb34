/*
 * Settings page that loads a language-specific menu file into a MenuManager. It binds the file's
 * $-prefixed keys to getters that show config values and to listeners that edit them. Sound,
 * sensitivity and key edits end with config.save(), so they persist at once. UI scale and language
 * changes show a dialog whose action rebuilds TitleMode.
 */
package net.talbenix.craftalos.system.title;

import net.talbenix.craftalos.CraftalosConfig;
import net.talbenix.craftalos.EditModeKeyConfig;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.glui.system.DialogBuilder;
import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.OperationEvent.KeyCode;
import net.talbenix.glui.system.utils.MenuManager;
import net.talbenix.glui.ui.InteractiveComponent;
import net.talbenix.glui.ui.Slider;
import net.talbenix.glui.ui.TextInput;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

class SettingView extends TitleModeView
{
    private final CraftalosConfig config;
    private final MenuManager menu;

    public SettingView(TitleMode context, DisplayInfo display)
    {
        super(context, display, "setting_view_layout.xml");
        config = (CraftalosConfig) context.getGame().getConfig();
        Layout frame = (Layout) component.getComponentByName("setting-frame");
        menu = new MenuManager(display);
        frame.add(menu.getComponent());
        menu.set(StringManager.lang.titleMenuPath() + "settings.md");
        menu.set(StringManager.lang.titleMenuPath() + "settings.md");
        setSoundSettings();
        setDisplaySettings();
        setLanguageSettings();
        setKeyEditSettings();
    }

    private void setDisplaySettings()
    {
        // Shown with one decimal place, so 1.25 displays as "1.3".
        menu.setGetter("$ui_scale", args -> String.format("%.1f", config.getUiScale()));
        menu.setListener("$ui_scale", args -> context.setActiveComponent(new TextInput(menu.getForm("$ui_scale"), () ->
        {
            double scale;
            try
            {
                // The input is clamped to [0.1, 5.0]: "7" becomes 5.0, and unparsable text such as
                // "abc" falls back to 1.0. The normalized value is then written back into the
                // form.
                scale = Math.min(Math.max(Double.parseDouble(menu.getForm("$ui_scale").getText()), 0.1), 5.0);
            } catch (NumberFormatException e)
            {
                scale = 1.0;
            }
            menu.getForm("$ui_scale").setText(String.format("%.1f", scale));
            // scale is assigned in two branches, so it is copied into a local that never changes
            // before the dialog lambda captures it.
            double uiScale = scale;
            DialogBuilder dialog = DialogBuilder.newMessageDialog(
                    context,
                    StringManager.lang.settingRestartToLoad(),
                    "OK",
                    () ->
                    {
                        // The scale is saved only when the dialog is confirmed; TitleMode is then
                        // rebuilt so the new scale takes effect.
                        config.setUiScale(uiScale);
                        config.save();
                        context.setMode(game -> new TitleMode(game));
                    }
            );
            context.showDialog(dialog);
        })));
    }

    private void setSoundSettings()
    {
        menu.setGetter("$volume_bgm", args -> String.valueOf(config.getVolumeBgm()));
        // Each volume listener activates the menu's slider and gives it a close callback. The
        // callback reads the slider position when it closes, stores it as a float and saves. The
        // other three volumes follow the same pattern.
        menu.setListener("$volume_bgm", args ->
        {
            Slider slider = menu.getSlider("$volume_bgm");
            slider.setCloseFunc(() ->
            {
                config.setVolumeBgm((float) slider.getPos());
                config.save();
            });
            context.setActiveComponent(slider);
        });
        menu.setGetter("$volume_se", args -> String.valueOf(config.getVolumeSe()));
        menu.setListener("$volume_se", args ->
        {
            Slider slider = menu.getSlider("$volume_se");
            slider.setCloseFunc(() ->
            {
                config.setVolumeSe((float) slider.getPos());
                config.save();
            });
            context.setActiveComponent(slider);
        });
        menu.setGetter("$volume_ui", args -> String.valueOf(config.getVolumeUi()));
        menu.setListener("$volume_ui", args ->
        {
            Slider slider = menu.getSlider("$volume_ui");
            slider.setCloseFunc(() ->
            {
                config.setVolumeUi((float) slider.getPos());
                config.save();
            });
            context.setActiveComponent(slider);
        });
        menu.setGetter("$volume_voice", args -> String.valueOf(config.getVolumeVoice()));
        menu.setListener("$volume_voice", args ->
        {
            Slider slider = menu.getSlider("$volume_voice");
            slider.setCloseFunc(() ->
            {
                config.setVolumeVoice((float) slider.getPos());
                config.save();
            });
            context.setActiveComponent(slider);
        });
    }

    private void setLanguageSettings()
    {
        menu.setListener("language", args ->
        {
            // The language comes from the link's "lang" argument, and choosing the current
            // language does nothing. Strings are reloaded before the dialog is built, so its text
            // is already in the new language.
            String language = args.get("lang");
            if (!config.getLanguage().equals(language))
            {
                config.setLanguage(language);
                config.save();
                StringManager.loadLang(config);
                context.showDialog(DialogBuilder.newMessageDialog(
                        context,
                        StringManager.lang.settingRestartToLoad(),
                        "OK",
                        () -> context.setMode(game -> new TitleMode(game))
                ));
            }
        });
    }

    private void setKeyEditSettings()
    {
        // The stored sensitivity is twice the slider value: the getter halves it and the close
        // callback doubles it, so a stored 1.0 shows as 0.5.
        menu.setGetter("$mouse_sensitivity", args -> String.valueOf(config.getMouseSensitivity() / 2));
        menu.setListener("$mouse_sensitivity", args ->
        {
            Slider slider = menu.getSlider("$mouse_sensitivity");
            slider.setCloseFunc(() ->
            {
                config.setMouseSensitivity((float) slider.getPos() * 2);
                config.save();
            });
            context.setActiveComponent(slider);
        });
        EditModeKeyConfig keyConfig = config.getEditModeKeyConfig();
        // Registers one getter and listener pair per key name in the edit-mode key config, under
        // the key "$" + name.
        keyConfig.getKeySet().stream().forEach(name ->
        {
            menu.setGetter("$" + name, args -> keyConfig.getKey(name).toString());
            menu.setListener("$" + name, args ->
            {
                DialogBuilder dialog = DialogBuilder.newMessageOnlyDialog(context, StringManager.lang.settingPressKey());
                context.showDialog(dialog);
                // The capture component polls the keyboard every frame while the "press a key"
                // dialog is open.
                context.setActiveComponent(new InteractiveComponent()
                {
                    boolean close = false;

                    @Override public void frame(GameMode mode)
                    {
                        // The close happens on the frame after a key is detected, when the dialog
                        // is closed and the active component is released.
                        if (close)
                        {
                            dialog.close();
                            context.setActiveComponent(null);
                            return;
                        }
                        // Escape is checked before the scan, so it cancels instead of being
                        // offered as a binding.
                        if (context.getKeyDown(KeyCode.KEY_ESCAPE))
                        {
                            close = true;
                            return;
                        }
                        // The first pressed key in KeyCode.values() order wins and is offered in a
                        // yes/no dialog; Cancel leaves the binding unchanged.
                        for (KeyCode key : KeyCode.values())
                        {
                            if (context.getKeyDown(key))
                            {
                                close = true;
                                context.showDialog(DialogBuilder.newYesNoDialog(
                                        context,
                                        key.toString(),
                                        StringManager.lang.generalOK(),
                                        StringManager.lang.generalCancel(),
                                        () ->
                                        {
                                            // Confirming updates the displayed form, the key
                                            // config and the saved file together.
                                            menu.getForm("$" + name).setText(key.toString());
                                            keyConfig.setKey(name, key);
                                            config.save();
                                        },
                                        () ->
                                        {
                                        }
                                ));
                                return;
                            }
                        }
                    }
                });
            });
        });
    }
}
