/*
 * Turns a window-size setting into a Selenium Dimension. Text holding two comma-separated numbers
 * sets width and height directly. Any other text is looked up as a named resolution or as
 * maximize. When a named resolution is set, the getters parse its string sizes instead of reading
 * the numeric fields.
 */
package hiro.yoshioka.selenium;

import hiro.yoshioka.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.Dimension;

public class WindowSize {

	/**
	 * w,h 指定の場合のウインドウサイズ
	 */
	private int width;
	private int height;

	/**
	 * 解像度指定の場合のディスプレイ変数
	 */
	public enum DisplayResolution {
		HVGA("480", "320", "iPhone, 3G, 3GS"),
		VGA("640", "480", "DOS/V"),
		WVGA("800", "480", "Nexus One"), // 5:3
		SVGA("800", "600", "DOS/V"), // 4:3
		XGA("1024", "768", "IBM PS/2"), // 4:3
		HD720p("1280", "720", "HD (720p)"),
		WXGA("1280", "768", "B5サイズ程度のノートパソコン"), // 15:9
		XGAplus("1152", "864", "XGA+"),
		iPhone6 ("1334", "750" , "iPhone6"), // 16:9
		WXGAWideXGA("1280", "800", "WXGA (Wide XGA)"),// 16:10
		HD("1366", "768", "2008年ノートパソコン"), // 16:9
		FWXGAFull_WXGA("1366", "768", "FWXGA (Full-WXGA)"), // 16:9
		SXGA("1280", "1024", "SXGA"), // 5:4
		SXGAplus("1400", "1050", "SXGA+"), // 4:3
		FHD("1920", "1080", "一般的なディスプレイ"), // 16:9
		/**
		 * Has empty sizes, so getWidth, getHeight and getDimension throw NumberFormatException for
		 * it; callers must check isMaximize first.
		 */
		Maximize("", "", ""),
		;

		public String width;
		public String height;
		public String info;

		private DisplayResolution(String width, String height, String info) {
			this.width = width;
			this.height = height;
			this.info = info;
		}

		public String getWidth() {
			return width;
		}

		public String getHeight() {
			return height;
		}

		public String getInfo() {
			return info;
		}

		public static DisplayResolution parse(String text) {

			// "max" and "maximize" are checked first, ignoring case. Other text matches a constant
			// name ignoring case or an info string exactly, and the first match wins. So "DOS/V"
			// gives VGA, not SVGA. A null text throws.
			if ( text.equalsIgnoreCase("max") || text.equalsIgnoreCase( "maximize")) {
				return Maximize;
			}

			// Enum と一致させる
			else {
				for (DisplayResolution me : DisplayResolution.values()) {
					if (me.name().equalsIgnoreCase(text) || me.getInfo().equals(text)) {
						return me;
					}
				}
			}
			return null;
		}

	};
	public DisplayResolution display_resolution;

	/**
	 * find searches anywhere in the text for two digit runs around a comma, with optional spaces.
	 * For example, " 800 , 600 " yields 800 and 600.
	 */
	Pattern sizePattern = Pattern.compile("[ ]*(\\d+)[ ]*,[ ]*(\\d+)[ ]*");

	WindowSize(String target) {
		Matcher m = sizePattern.matcher(target);
		if (m.find()) {
			width = StringUtil.parseIntNoneException(m.group(1), 100);
			height = StringUtil.parseIntNoneException(m.group(2), 100);
		}
		else {
			// When the text holds no numeric pair and matches no resolution, display_resolution
			// stays null and both sizes stay 0.
			display_resolution = DisplayResolution.parse(target);
		}

	}

	public int getWidth() {
		if (display_resolution != null) {
			return Integer.parseInt(display_resolution.getWidth());
		}
		return width;
	}

	public int getHeight() {
		if (display_resolution != null) {
			return Integer.parseInt(display_resolution.getHeight());
		}
		return height;
	}

	public Dimension getDimension() {
		return new Dimension(getWidth(), getHeight());
	}

	public DisplayResolution getDisplay_resolution() {
		return display_resolution;
	}

	/**
	 * True only when the text resolved to Maximize; a numeric pair or unmatched text gives false.
	 */
	public boolean isMaximize() {
		if (this.display_resolution == null) {
			return false;
		}
		else {
			return DisplayResolution.Maximize.equals(this.display_resolution);
		}

	}

}
