/*
 * Checks that the selenium enums' parse methods accept an enum name in any case, a display label
 * or a symbol, and return null for unknown or null text. It also checks how WindowSize reads a
 * "width,height" pair, a resolution name, or MAX.
 */
package hiro.yoshioka.selenium;

import static org.junit.Assert.*;

import hiro.yoshioka.selenium.WindowSize.DisplayResolution;
import hiro.yoshioka.selenium.inspect.BrowserAction;
import hiro.yoshioka.selenium.inspect.DatabaseAction;
import hiro.yoshioka.selenium.inspect.ExpectionType;
import hiro.yoshioka.selenium.inspect.VariableControlType;

import org.junit.Test;

public class SeleniumEnumTest {

	@Test
	public void enumsParseByNameLabelOrSymbol() {
		// The enum name matches regardless of case.
		assertEquals(SelectorType.name, SelectorType.parse("NAMEATTRIBUTE"));
		assertEquals(SelectorType.xpath, SelectorType.parse("XPATH指定"));
		assertNull(SelectorType.parse("nothing"));
		assertEquals(TestBrowserType.Chrome, TestBrowserType.parse("chrome"));
		assertNull(TestBrowserType.parse(null));
		assertEquals(ExpectionType.greater_equal, ExpectionType.parse(">="));
		assertEquals(ExpectionType.issue_c_or_u_or_d, ExpectionType.parse("issue create, update or delete"));
		assertNull(ExpectionType.parse("?"));
		assertFalse(ExpectionType.match.needsBeforeSql());
		assertTrue(ExpectionType.increase.needsBeforeSql());
		assertEquals(BrowserAction.element_text, BrowserAction.parse("element text"));
		assertEquals(DatabaseAction.count_table, DatabaseAction.parse("COUNT_TABLE"));
		assertEquals(VariableControlType.storeFromSelectorsValue, VariableControlType.parse("store from selector's value"));
		// The list holds exactly ten MIME types.
		assertEquals(10, NeverAskMimeType.getMimeList().size());
	}

	@Test
	public void windowSizeReadsPairResolutionAndMax() {
		// Spaces around both numbers are ignored.
		WindowSize pair = new WindowSize(" 800 , 600");
		assertEquals(800, pair.getDimension().getWidth());
		assertEquals(600, pair.getHeight());
		assertFalse(pair.isMaximize());
		// A resolution name, in any case, gives that resolution's width.
		assertEquals(1024, new WindowSize("xga").getWidth());
		assertEquals(DisplayResolution.HD, new WindowSize("2008年ノートパソコン").getDisplay_resolution());
		assertEquals(DisplayResolution.FWXGAFull_WXGA, new WindowSize("FWXGA (Full-WXGA)").getDisplay_resolution());
		assertTrue(new WindowSize("MAX").isMaximize());
		// Unknown text gives no resolution and a width of 0, rather than an exception.
		WindowSize unknown = new WindowSize("huge");
		assertNull(unknown.getDisplay_resolution());
		assertEquals(0, unknown.getWidth());
	}
}
