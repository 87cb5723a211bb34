/*
 * Builds a scrollable menu from lines of text and wires its buttons, sliders and forms to
 * callbacks registered by name. set() resolves a resource path, records it in a history stack and
 * hands the file text to setContents(), which rebuilds the vertical layout one line at a time
 * through parseLine(). parseLine() picks a widget kind by regular expression, labels take their
 * text from the string getters, and clicks go through call(), which splits a "name?k=v&..." target
 * and runs the matching listener. String and component getters are read while the text is parsed,
 * so they must be registered before set() or setContents(); listeners are looked up only when
 * clicked.
 */
package net.talbenix.glui.system.utils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.talbenix.glui.ui.ButtonLayout;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.Slider;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.ui.core.ClickListener;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.ScrollLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

/**
 * テキストからメニューを自動的に作る<br/>
 * 書き方
 * <dl>
 * <dt>文字列</dt>
 * <dd>普通に置くと文字列になる<br/>
 * $hogeと書くとsetGetter()で設定した内容になる</dd>
 * <dt>[文字列](名前?a=b&c=d)</dt>
 * <dd>ボタンを作る<br/>
 * 押すとsetListener()で設定したリスナーを実行する<br/>
 * '?'以降はリスナーの引数になる<br/>
 * 名前が./か/で始まるとそのファイルを開く</dd>
 * <dt>$hoge = _+_</dt>
 * <dd>スライダーを作る<br/>
 * 押すとsetListener()で$hogeに設定したリスナーを実行する</dd>
 * <dt>$hoge = _+_(値)</dt>
 * <dd>初期位置を指定したスライダーを作る<br/>
 * 値が$で始まるとsetGetter()で設定した内容を使う</dd>
 * <dt>$fuga = ___</dt>
 * <dd>フォームを作る<br/>
 * 押すとsetListener()で$fugaに設定したリスナーを実行する</dd>
 * <dt>$fuga = ___[数](文字列)</dt>
 * <dd>文字列を表示したフォームを作る</dd>
 * <dt>$piyo</dt>
 * <dd>setComponentGetter()で設定したコンポーネントを置く</dd>
 * </dl>
 */
public class MenuManager {
	/**
	 * Index 0 is the size for plain lines, and indices 1 to 4 serve one to four leading '#'
	 * characters, so "#" gives 40 and "####" gives 28.
	 */
	private static final int[] FONT_SIZE = { 24, 40, 36, 32, 28 };
	private static final int MIN_WIDTH = 400;
	private static final int MAX_WIDTH = 800;

	/**
	 * Shared by every instance and used by parseButton() for each new button.
	 */
	private static Function<DisplayInfo, ButtonLayout> buttonFactory = d -> new ButtonLayout(d);

	private final DisplayInfo display;

	private final Layout layout;
	private final Layout scroll;

	/**
	 * Keyed by the full "$name", dollar sign included, exactly as written in the menu text.
	 */
	private final Map<String, Function<Map<String, String>, String>> stringGetters = new HashMap<>();
	private final Map<String, Function<Map<String, String>, Component>> componentGetters = new HashMap<>();

	/**
	 * Button targets are looked up without a dollar sign, while sliders and forms use their
	 * "$name"; the constructor presets "_back".
	 */
	private final Map<String, Consumer<Map<String, String>>> listeners = new HashMap<>();
	/**
	 * setContents() does not clear this map, so an entry stays until a later line reuses the name.
	 */
	private final Map<String, Component> components = new HashMap<>();

	/**
	 * Each opened path is appended, so the last entry is the page currently shown.
	 */
	private final Deque<String> history = new ArrayDeque<>();
	/**
	 * Directory of the current file with a trailing slash, used to resolve paths that start with
	 * "./".
	 */
	private String path = "./";

	/**
	 * 初期化
	 *
	 * @param display
	 */
	public MenuManager(final DisplayInfo display) {
		this.display = display;
		this.layout = new VerticalLinearLayout(display, 0);
		((VerticalLinearLayout) this.layout).setAlign(VerticalLinearLayout.CENTER);
		this.layout.setMarginLeft(40);
		this.layout.setMarginRight(40);
		this.scroll = new ScrollLayout(display, this.layout, true, false);
		// Drops the current page, then pops the previous one and reopens it; set() appends it
		// again, so history [a, b] becomes [a]. Needs at least two entries.
		this.listeners.put("_back", args -> {
			this.history.removeLast();
			this.set(this.history.removeLast());
		});
	}

	/**
	 * ファイルを設定する<br/>
	 * パスが./で始まっていたら今のファイルと同じ場所からのパスになる
	 *
	 * @param path
	 */
	public void set(String path) {
		if (path.startsWith("./")) {
			// With path "/menu/", the argument "./sub/x.txt" becomes "/menu/sub/x.txt".
			path = this.path + path.substring(2);
		}
		this.history.addLast(path);
		// Keeps everything up to the last slash, so the example above leaves path as "/menu/sub/".
		this.path = path.substring(0, path.lastIndexOf("/") + 1);
		// Class.getResourceAsStream treats a leading "/" as the classpath root and resolves other
		// names against this class's package.
		final String text = FileUtils.loadFromStream(this.getClass().getResourceAsStream(path));
		this.setContents(text);
	}

	/**
	 * 内容を設定する<br/>
	 * 行頭の#の数で文字の大きさを決める。#の後に空白が無いとそのまま文字列になる
	 *
	 * @param text
	 */
	public void setContents(final String text) {
		// Clearing first makes each call replace the page instead of appending to it.
		this.layout.clear();
		for (String s : text.split("\n")) {
			if (s.length() != 0) {
				int size = 0;
				while (size < s.length() && s.charAt(size) == '#') {
					size++;
				}
				// A heading needs 1 to 4 '#' followed by a space: "## Title" becomes "Title" at
				// size 36, while "##Title" or "#####x" stays as written at size 24.
				if (size > 0 && size < MenuManager.FONT_SIZE.length && size < s.length() && s.charAt(size) == ' ') {
					s = s.substring(size + 1);
				} else {
					size = 0;
				}
				final Component line = this.parseLine(s, MenuManager.FONT_SIZE[size]);
				line.setMinWidth(MenuManager.MIN_WIDTH);
				line.setMaxWidth(MenuManager.MAX_WIDTH);
				this.layout.add(line);
			}
		}
	}

	private Component parseLine(final String s, final int fontSize) {
		// The order of these tests decides the widget, so a line matching the slider pattern never
		// becomes a button.
		if (s.matches("^(\\$[a-zA-Z0-9_]+) *= *_\\+_(\\(.*\\))?")) {
			// スライダー設定
			return this.parseSlider(s);
		}
		if (s.matches("^\\[.+\\]\\(.*\\)$")) {
			// ボタン設定
			return this.parseButton(s, fontSize);
		}
		if (s.matches("^(\\$[a-zA-Z0-9_]+) *= *___(\\[[0-9]+\\])?(\\(.*\\))?")) {
			// フォーム設定
			return this.parseForm(s, fontSize);
		}
		// An unregistered "$name" falls through and becomes a label, and the getter receives null
		// rather than an argument map.
		if (s.matches("^\\$[a-zA-Z0-9_]+") && this.componentGetters.containsKey(s)) {
			// コンポーネント設定
			return this.componentGetters.get(s).apply(null);
		}

		// ただの文字列
		final Label label = this.parseLabel(s, fontSize);
		// Spacing grows with the font: size 24 gives 6 and size 40 gives 30, times the display
		// scale.
		label.setMarginTop((int) ((fontSize - 20) * 1.5 * this.display.getScale()));
		return label;
	}

	private Label parseLabel(String s, final int fontSize) {
		// Only text that is exactly one "$name" is replaced; text that mixes words and names is
		// shown as written.
		if (s.matches("\\$[a-zA-Z0-9_]+")) {
			s = this.getString(s);
		}
		final Label label = new Label(this.display, fontSize, s);
		label.setBackground(0);
		label.setAlign(Label.Align.CENTER);
		return label;
	}

	private Component parseForm(final String s, final int fontSize) {
		// "$n = ___[10](Bob)" becomes ["$n", "[10]", "(Bob)"], and the -1 limit keeps empty
		// groups, so parts always has three entries.
		final String[] parts = s.replaceAll("^(\\$[a-zA-Z0-9_]+) *= *___(\\[[0-9]+\\])?(\\(.*\\))?", "$1\n$2\n$3")
				.split("\n", -1);
		final String target = parts[0];
		// Strips the parentheses; the inner text goes through parseLabel(), so "($x)" shows the
		// getter's value.
		final String str = parts[2].length() > 0 ? parts[2].substring(1, parts[2].length() - 1) : "";

		final Label form = this.parseLabel(str, fontSize);
		form.setBackground(UIColor.DARK_GRAY.code());
		form.setClickListener(new ClickListener().setOnButton1Pressed((x, y) -> this.call(target)));
		form.setMarginTop((int) ((fontSize - 20) * 1.5 * this.display.getScale()));
		this.components.put(target, form);
		return form;
	}

	private Component parseButton(final String s, final int fontSize) {
		// Takes the text between the first "(" and the first ")" after "]": "[Start](play?lv=2)"
		// gives target "play?lv=2" and caption "Start".
		final String target = s.substring(s.indexOf("(", s.indexOf("]")) + 1, s.indexOf(")", s.indexOf("]")));
		final String str = s.substring(s.indexOf("[") + 1, s.indexOf("]"));

		final ButtonLayout button = MenuManager.getButton(this.display);
		button.add(this.parseLabel(str, fontSize));
		button.setClickListener(() -> {
			// Targets starting with "./" or "/" open another file and push history; every other
			// target goes to a listener.
			if (target.startsWith("./") || target.startsWith("/")) {
				this.set(target);
			} else {
				this.call(target);
			}
		});
		button.setMarginTop((int) ((fontSize - 20) * 1.5 * this.display.getScale()));
		return button;
	}

	private Component parseSlider(final String s) {
		// "$vol = _+_(0.5)" splits into ["$vol", "(0.5)"]; without a value the second entry is
		// empty.
		final String[] parts = s.replaceAll("^(\\$[a-zA-Z0-9_]+) *= *_\\+_(\\(.*\\))?", "$1\n$2").split("\n", -1);

		final Slider slider = new Slider(this.display);
		slider.setClickListener(new ClickListener().setOnButton1Pressed((x, y) -> this.call(parts[0])));

		if (parts[1].length() > 0) {
			String str = parts[1].substring(1, parts[1].length() - 1);
			if (str.matches("\\$[a-zA-Z0-9_]+")) {
				str = this.getString(str);
			}
			// A "$name" is read from its getter first, and text that is not a number, including
			// the fallback "($name)", makes parseDouble throw NumberFormatException.
			slider.setPos(Double.parseDouble(str));
		}
		this.components.put(parts[0], slider);
		return slider;
	}

	private void call(final String target) {
		final Map<String, String> args = new HashMap<>();

		final String name;
		// "save?a=1&b=2" calls listener "save" with {a=1, b=2}; without '?' the map stays empty.
		if (target.indexOf('?') >= 0) {
			name = target.substring(0, target.indexOf('?'));
			MenuManager.parseArgs(args, target.substring(target.indexOf('?') + 1));
		} else {
			name = target;
		}

		if (this.listeners.containsKey(name)) {
			this.listeners.get(name).accept(args);
		} else {
			// A missing listener is only reported, so the click has no other effect.
			System.err.println("listener \"" + name + "\" not found");
		}
	}

	private String getString(final String target) {
		final Map<String, String> args = new HashMap<>();

		final String name;
		if (target.indexOf('?') >= 0) {
			name = target.substring(0, target.indexOf('?'));
			MenuManager.parseArgs(args, target.substring(target.indexOf('?') + 1));
		} else {
			name = target;
		}
		if (this.stringGetters.containsKey(name)) {
			return this.stringGetters.get(name).apply(args);
		}
		// With no getter registered, "$score" is shown as "($score)".
		return "(" + name + ")";
	}

	private static void parseArgs(final Map<String, String> args, String s) {
		// Splits on each '&', then each pair at its first '=': "a=1&b=x=y" gives {a=1, b=x=y}, a
		// repeated key keeps its last value, and a pair lacking '=' throws
		// StringIndexOutOfBoundsException.
		while (s.indexOf('&') >= 0) {
			final String arg = s.substring(0, s.indexOf('&'));
			s = s.substring(s.indexOf('&') + 1);
			args.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		args.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
	}

	/**
	 * 名前を決めて処理を登録する
	 *
	 * @param name
	 * @param listener
	 */
	public void setListener(final String name, final Consumer<Map<String, String>> listener) {
		// Null unregisters the name; setGetter() and setComponentGetter() follow the same rule.
		if (listener == null) {
			this.listeners.remove(name);
		} else {
			this.listeners.put(name, listener);
		}
	}

	/**
	 * ラベルの内容を決める
	 *
	 * @param name
	 * @param getter
	 */
	public void setGetter(final String name, final Function<Map<String, String>, String> getter) {
		if (getter == null) {
			this.stringGetters.remove(name);
		} else {
			this.stringGetters.put(name, getter);
		}
	}

	/**
	 * 名前を決めてコンポーネントの生成器を登録する
	 *
	 * @param name
	 * @param getter
	 */
	public void setComponentGetter(final String name, final Function<Map<String, String>, Component> getter) {
		if (getter == null) {
			this.componentGetters.remove(name);
		} else {
			this.componentGetters.put(name, getter);
		}
	}

	/**
	 * 指定した名前のフォームを取得する
	 *
	 * @param name
	 * @return
	 */
	public Label getForm(final String name) {
		// Returns null for an unknown name and throws ClassCastException if the name belongs to a
		// slider.
		return (Label) this.components.get(name);
	}

	/**
	 * 指定した名前のスライダーを取得する
	 *
	 * @param name
	 * @return
	 */
	public Slider getSlider(final String name) {
		return (Slider) this.components.get(name);
	}

	/**
	 * メニュー全体のコンポーネントを取得する
	 *
	 * @return
	 */
	public Component getComponent() {
		return this.scroll;
	}

	/**
	 * メニューの時に使うボタンの生成器を設定する
	 *
	 * @param fuctory
	 */
	public static void setButtonFactory(final Function<DisplayInfo, ButtonLayout> fuctory) {
		// Affects only buttons built after the call, in every instance.
		MenuManager.buttonFactory = fuctory;
	}

	public static ButtonLayout getButton(final DisplayInfo display) {
		return MenuManager.buttonFactory.apply(display);
	}
}
