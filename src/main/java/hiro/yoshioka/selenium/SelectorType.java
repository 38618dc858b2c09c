/*
 * Maps a selector kind to a Selenium By locator. parse turns user text into a constant, and
 * createBy then builds the locator from the selector value. Each constant has an English and a
 * Japanese label that parse also accepts.
 */
package hiro.yoshioka.selenium;

import org.openqa.selenium.By;

public enum SelectorType {
	cssSelector("cssSelector" , "CSSセレクタ"),
	className( "className" , "クラス名指定"),
	id("id" , "ID指定"),
	name("nameAttribute" , "name属性指定"),
	tagName  ("tagName" , "タグ名指定"),
	linkText("perfectLinkText" , "リンク完全一致"),
	partialLinkText("partialLinkText" , "リンク部分一致"),
	xpath("xpath"  , "XPATH指定"),
	;

	private String en;
	private String ja;

	private SelectorType(String en, String ja ) {
		this.en = en;
		this.ja = ja;
	}

	public String getEn() {
		return en;
	}

	public String getJa() {
		return ja;
	}

	/**
	 * Switches on this constant to pick the matching By factory, and passes val through without
	 * checking it.
	 */
	public By createBy(String val){
		switch(this){
		case cssSelector:return By.cssSelector(val);
		case className: return By.className(val);
		case id: return By.id(val);
		case name: return By.name(val);
		case tagName: return By.tagName(val);
		case linkText: return By.linkText(val);
		case partialLinkText: return By.partialLinkText(val);
		case xpath: return By.xpath(val);
		}
		// Reached only by a constant that has no case above; every current constant has one.
		return null;
	}

	public static SelectorType parse(String v ){
		// Matching ignores case and compares against the constant name, the English label or the
		// Japanese label. So "name", "nameAttribute" and "name属性指定" all give name. A null v throws
		// here, and text with no match returns null.
		v = v.toLowerCase();
		for(SelectorType me : values()){
			String s = me.name().toLowerCase();
			if( s.equals(v) || me.getEn().toLowerCase().equals(v) || me.getJa().toLowerCase().equals(v) ){
				return me;
			}
		}
		return null;
	}
}
