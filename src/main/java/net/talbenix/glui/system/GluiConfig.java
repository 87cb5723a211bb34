/*
 * Stores display and audio settings and persists the UI scale, volumes and AL unit in config.ini
 * as key=value lines under a section header. load parses each line and passes its key and value to
 * loadParam. save builds the text through saveParams and writes it, and subclasses can override
 * both hooks to add keys.
 */
package net.talbenix.glui.system;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Scanner;

import lombok.SneakyThrows;
import net.talbenix.glui.system.utils.FileUtils;

/**
 * 設定
 */
public class GluiConfig {
	private float fovy = 1.16f;
	private String fontName = null;
	private double uiScale = 1.0;
	private float volumeIn = 1f;
	private float volumeOut = 1f;
	private float alUnit = 3f;
	private float volumeUi = 0.5f;
	
	/**
	 * @return 視野の広さを返す
	 */
	public float getFovy() {
		return fovy;
	}
	
	/**
	 * @param d 視野を設定する
	 */
	public void setFovy(float d) {
		fovy = d;
	}
	
	/**
	 * @return 設定されたフォント名を返す
	 */
	public String getFontName() {
		return fontName;
	}
	
	/**
	 * @param name1 設定するフォント名
	 */
	public void setFontName(String name1) {
		fontName = name1;
	}
	
	/**
	 * @return UIのスケールを返す
	 */
	public double getUiScale() {
		return uiScale;
	}
	
	/**
	 * @param scale 設定するUIのスケール
	 */
	public void setUiScale(double scale) {
		uiScale = scale;
	}
	
	/**
	 * @return 音量(volume_in)
	 */
	public float getVolumeIn() {
		return volumeIn;
	}
	
	/**
	 * @param v 音量(volume_in)
	 */
	public void setVolumeIn(float v) {
		volumeIn = v;
	}
	
	/**
	 * @return 音量(volume_out)
	 */
	public float getVolumeOut() {
		return volumeOut;
	}
	
	/**
	 * @param v 音量(volume_out)
	 */
	public void setVolumeOut(float v) {
		volumeOut = v;
	}
	
	/**
	 * @return ALのアトリビュートに使う値
	 */
	public float getAlUnit() {
		return alUnit;
	}
	
	/**
	 * @param unit ALのアトリビュートに使う値
	 */
	public void setAlUnit(float unit) {
		alUnit = unit;
	}
	
	/**
	 * @return UIの音量
	 */
	public float getVolumeUi() {
		return volumeUi;
	}
	
	/**
	 * @param v UIの音量
	 */
	public void setVolumeUi(float v) {
		volumeUi = v;
	}
	
	/**
	 * 「config.ini」を保存時に使用します。
	 * 
	 * @param sb 文字列に連結するためのStringBuilder
	 */
	protected void saveParams(StringBuilder sb) {
		sb.append("[glui_config]\n");
		// Locale.ROOT keeps '.' as the decimal separator so the parse calls in loadParam read it
		// back; values are rounded to two places, e.g. 1.0 becomes "ui_scale=1.00".
		sb.append(String.format(Locale.ROOT, "ui_scale=%.2f\n", uiScale));
		sb.append(String.format(Locale.ROOT, "volume_in=%.2f\n", volumeIn));
		sb.append(String.format(Locale.ROOT, "volume_out=%.2f\n", volumeOut));
		sb.append(String.format(Locale.ROOT, "al_unit=%.2f\n", alUnit));
		sb.append(String.format(Locale.ROOT, "volume_ui=%.2f\n", getVolumeUi()));
	}
	
	/**
	 * 「config.ini」を読み込み時に使用します。
	 * 
	 * @param q 文字列
	 * @param v 値
	 */
	protected void loadParam(String q, String v) {
		switch(q) {
		case "ui_scale":
			uiScale = Double.parseDouble(v);
			break;
		case "volume_in":
			volumeIn = Float.parseFloat(v);
			break;
		case "volume_out":
			volumeOut = Float.parseFloat(v);
			break;
		case "al_unit":
			alUnit = Float.parseFloat(v);
			break;
		case "volume_ui":
			setVolumeUi(Float.parseFloat(v));
			break;
		default:
			// Unknown keys are reported and skipped; a malformed number throws
			// NumberFormatException out of load, keeping values parsed before it.
			System.err.println("Unknown config : \"" + q + "\"");
		}
	}
	
	/**
	 * 「config.ini」に保存します。
	 */
	public void save() {
		StringBuilder sb = new StringBuilder();
		saveParams(sb);
		FileUtils.writeFile("config.ini", sb.toString());
	}
	
	/**
	 * 「config.ini」を読み込みます。
	 */
	@SneakyThrows
	public void load() {
		// A FileNotFoundException while opening lands in the empty catch below, leaving the
		// defaults.
		try (Scanner sc = new Scanner(FileUtils.loadFile("config.ini"))) {
			while (sc.hasNextLine()) {
				String line = sc.nextLine().trim();
				if (line.isEmpty()) continue;
				if (line.startsWith("#")) continue;
				if (line.startsWith(";")) continue;
				// Blank lines, comments starting with # or ;, and [section] headers are skipped,
				// so keys from every section are read.
				if (line.matches("\\[.+\\]")) continue;
				if (line.matches("([a-zA-Z0-9_]+) *= *\"?(.*)\"?")) {
					// For volume_in = "0.50", this pattern leaves "volume_in", and the next one's
					// lazy value group, followed by the optional quote before $, yields 0.50
					// without quotes.
					String q = line.replaceAll("([a-zA-Z0-9_]+) *= *\"?(.*)\"?", "$1");
					String v = line.replaceAll("([a-zA-Z0-9_]+) *= *\"?(.*?)\"?$", "$2");
					loadParam(q, v);
				} else {
					System.err.println("Invalid config : \"" + line + "\"");
				}
			}
		} catch (FileNotFoundException ex) {
		}
	}
	
}
